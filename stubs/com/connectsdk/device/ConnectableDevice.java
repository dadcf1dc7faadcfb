/*
 * Part of the ConnectSDK stand-in (see com.connectsdk.discovery.DiscoveryManager): a device found
 * on the network, with the services it speaks and the capabilities they give. Connecting makes it
 * ready at once; pairing takes any key.
 */
package com.connectsdk.device;

import com.connectsdk.service.DeviceService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConnectableDevice {
    private final String mId;
    private final String mFriendlyName;
    private final String mModelName;
    private final String mModelNumber;
    private final List<DeviceService> mServices = new ArrayList<>();
    private final Map<Class<?>, Object> mCapabilities = new HashMap<>();
    private final List<String> mCapabilityNames = new ArrayList<>();
    private final List<ConnectableDeviceListener> mListeners = new ArrayList<>();
    private boolean mIsConnected;

    public ConnectableDevice(final String id, final String friendlyName, final String modelName, final String modelNumber) {
        mId = id;
        mFriendlyName = friendlyName;
        mModelName = modelName;
        mModelNumber = modelNumber;
    }

    /** The device speaks the service and can do what the capability, of its type, does. */
    public void addService(final DeviceService service, final Class<?> type, final Object capability, final String... names) {
        mServices.add(service);
        if (capability != null)
            mCapabilities.put(type, capability);
        for (final String name : names)
            mCapabilityNames.add(name);
    }

    public String getId() {
        return mId;
    }

    public String getFriendlyName() {
        return mFriendlyName;
    }

    public String getModelName() {
        return mModelName;
    }

    public String getModelNumber() {
        return mModelNumber;
    }

    public Collection<DeviceService> getServices() {
        return new ArrayList<>(mServices);
    }

    public boolean hasCapability(final String capability) {
        return mCapabilityNames.contains(capability);
    }

    public <T> T getCapability(final Class<T> type) {
        return type.cast(mCapabilities.get(type));
    }

    public boolean isConnected() {
        return mIsConnected;
    }

    /**
     * Marks the device connected and calls onDeviceReady at once on the caller's thread without
     * connecting any service, unlike ConnectSDK, which connects each service and reports ready
     * when they are.
     */
    public void connect() {
        mIsConnected = true;
        for (final ConnectableDeviceListener listener : new ArrayList<>(mListeners))
            listener.onDeviceReady(this);
    }

    public void disconnect() {
        mIsConnected = false;
        for (final ConnectableDeviceListener listener : new ArrayList<>(mListeners))
            listener.onDeviceDisconnected(this);
    }

    /**
     * Any key connects, unlike ConnectSDK, which hands the key to its services.
     */
    public void sendPairingKey(final String pairingKey) {
        connect();
    }

    public void addListener(final ConnectableDeviceListener listener) {
        if (!mListeners.contains(listener))
            mListeners.add(listener);
    }

    public void removeListener(final ConnectableDeviceListener listener) {
        mListeners.remove(listener);
    }
}

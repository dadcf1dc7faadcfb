/*
 * Stand-in for ConnectSDK (com.connectsdk), which no registry here serves; the TVs and sticks it
 * finds on the network are not rebuilt. Discovery finds no device by itself: a device given to
 * addDevice is reported while discovery runs, if it has the capabilities the filters ask for.
 */
package com.connectsdk.discovery;

import android.content.Context;

import com.connectsdk.device.ConnectableDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DiscoveryManager {
    private static DiscoveryManager sInstance;

    private final List<DiscoveryManagerListener> mListeners = new ArrayList<>();
    private final List<ConnectableDevice> mDevices = new ArrayList<>();
    private final ConnectableDeviceStore mStore = new ConnectableDeviceStore();
    private List<CapabilityFilter> mFilters = new ArrayList<>();
    private boolean mIsRunning;

    private DiscoveryManager() {
    }

    public static synchronized void init(final Context context) {
        if (sInstance == null)
            sInstance = new DiscoveryManager();
    }

    public static synchronized DiscoveryManager getInstance() {
        return sInstance;
    }

    public static synchronized void destroy() {
        sInstance = null;
    }

    public void setCapabilityFilters(final CapabilityFilter... filters) {
        mFilters = Arrays.asList(filters);
    }

    public ConnectableDeviceStore getConnectableDeviceStore() {
        return mStore;
    }

    public void addListener(final DiscoveryManagerListener listener) {
        if (!mListeners.contains(listener))
            mListeners.add(listener);
    }

    public void removeListener(final DiscoveryManagerListener listener) {
        mListeners.remove(listener);
    }

    public void start() {
        mIsRunning = true;
        for (final ConnectableDevice device : mDevices)
            report(device);
    }

    public void stop() {
        mIsRunning = false;
    }

    /** A device appears on the network. */
    public void addDevice(final ConnectableDevice device) {
        mDevices.add(device);
        if (mIsRunning)
            report(device);
    }

    private void report(final ConnectableDevice device) {
        // Every filter must match here; in ConnectSDK a device passes when all capabilities of any
        // one filter are present.
        for (final CapabilityFilter filter : mFilters)
            for (final String capability : filter.capabilities)
                if (!device.hasCapability(capability))
                    return;
        for (final DiscoveryManagerListener listener : new ArrayList<>(mListeners))
            listener.onDeviceAdded(this, device);
    }
}

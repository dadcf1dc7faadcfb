/*
 * Turns remote-device events into analytics events sent through GrootHelper.trackGroot, tagged
 * with the app version and subsite id given at construction. The first device added anywhere in
 * the process reports availability once. A connection reports cast on with the device name, a
 * disconnection reports cast off, and a removal reports nothing.
 */
package ru.valvonex.framework.model;

import com.connectsdk.device.ConnectableDevice;

import java.util.concurrent.atomic.AtomicBoolean;

import ru.valvonex.framework.media.remoteplayer.RemoteDevice;
import ru.valvonex.framework.media.remoteplayer.RemoteDeviceController;
import ru.valvonex.framework.model.groot.GrootCastData;
import ru.valvonex.framework.model.groot.GrootHelper;
import ru.valvonex.framework.model.groot.GrootTrackData;

public class GrootCastAvailableTracker implements RemoteDeviceController.OnDeviceEventsListener {

    /**
     * Static, so the availability event is sent at most once per process across all tracker
     * instances; compareAndSet lets only one of several concurrent first calls win.
     */
    private static final AtomicBoolean sCastAvailableEventTracked = new AtomicBoolean(false);

    private final int mAppVersion;
    private final int mSubsiteId;

    public GrootCastAvailableTracker(int versionCode, int subsiteId) {
        mAppVersion = versionCode;
        mSubsiteId = subsiteId;
    }

    @Override
    public void onDeviceAdded(ConnectableDevice device) {
        if (sCastAvailableEventTracked.compareAndSet(false, true)) {
            GrootHelper.trackGroot(new GrootTrackData("cast_available", mAppVersion, mSubsiteId));
        }
    }

    @Override
    public void onDeviceRemoved(ConnectableDevice device) {
    }

    @Override
    public void onDeviceConnected(RemoteDevice oldDevice, RemoteDevice device) {
        if (device != null) {
            GrootHelper.trackGroot(new GrootCastData("cast_on", mAppVersion, mSubsiteId, device.getDeviceName()));
        } else {
            GrootHelper.trackGroot(new GrootTrackData("cast_off", mAppVersion, mSubsiteId));
        }
    }
}

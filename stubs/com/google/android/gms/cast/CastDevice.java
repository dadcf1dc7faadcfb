/*
 * Part of the Cast stand-in (see Cast): a cast device's identity, carried in a media route's
 * extras.
 */
package com.google.android.gms.cast;

import android.os.Bundle;

public class CastDevice {
    private static final String KEY = "com.google.android.gms.cast.EXTRA_CAST_DEVICE";

    private final String mDeviceId;
    private final String mFriendlyName;
    private final String mModelName;
    private final String mDeviceVersion;

    public CastDevice(String deviceId, String friendlyName, String modelName, String deviceVersion) {
        mDeviceId = deviceId;
        mFriendlyName = friendlyName;
        mModelName = modelName;
        mDeviceVersion = deviceVersion;
    }

    public static CastDevice getFromBundle(Bundle extras) {
        Bundle device = extras == null ? null : extras.getBundle(KEY);
        if (device == null)
            return null;
        return new CastDevice(device.getString("id"), device.getString("name"), device.getString("model"), device.getString("version"));
    }

    /**
     * The four fields go in as a nested Bundle of strings, where the library stores the parcelable
     * device itself under this key.
     */
    public void putInBundle(Bundle extras) {
        Bundle device = new Bundle();
        device.putString("id", mDeviceId);
        device.putString("name", mFriendlyName);
        device.putString("model", mModelName);
        device.putString("version", mDeviceVersion);
        extras.putBundle(KEY, device);
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getFriendlyName() {
        return mFriendlyName;
    }

    public String getModelName() {
        return mModelName;
    }

    public String getDeviceVersion() {
        return mDeviceVersion;
    }
}

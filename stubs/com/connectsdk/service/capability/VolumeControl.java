/*
 * Part of the ConnectSDK stand-in (see com.connectsdk.discovery.DiscoveryManager): a device's
 * volume.
 */
package com.connectsdk.service.capability;

import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceSubscription;

/**
 * Declares no getVolume or mute methods, unlike ConnectSDK's VolumeControl.
 */
public interface VolumeControl {
    interface VolumeListener extends ResponseListener<Float> {
    }

    ServiceSubscription<VolumeListener> subscribeVolume(VolumeListener listener);

    void setVolume(float volume, ResponseListener<Object> listener);

    void volumeUp(ResponseListener<Object> listener);

    void volumeDown(ResponseListener<Object> listener);
}

/*
 * Part of the ConnectSDK stand-in (see com.connectsdk.discovery.DiscoveryManager): playing media on
 * a device.
 */
package com.connectsdk.service.capability;

import com.connectsdk.core.MediaInfo;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.sessions.LaunchSession;

/**
 * Declares only playMedia and closeMedia; ConnectSDK's MediaPlayer also has displayImage.
 */
public interface MediaPlayer {
    class MediaLaunchObject {
        public LaunchSession launchSession;
        public MediaControl mediaControl;

        public MediaLaunchObject(final LaunchSession launchSession, final MediaControl mediaControl) {
            this.launchSession = launchSession;
            this.mediaControl = mediaControl;
        }
    }

    interface LaunchListener extends ResponseListener<MediaLaunchObject> {
    }

    void playMedia(MediaInfo mediaInfo, boolean shouldLoop, LaunchListener listener);

    void closeMedia(LaunchSession launchSession, ResponseListener<Object> listener);
}

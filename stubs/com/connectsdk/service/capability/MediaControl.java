/*
 * Part of the ConnectSDK stand-in (see com.connectsdk.discovery.DiscoveryManager): control of what
 * a device plays.
 */
package com.connectsdk.service.capability;

import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceSubscription;

/**
 * Declares only part of ConnectSDK's MediaControl, which also has stop, rewind and fastForward.
 */
public interface MediaControl {
    String PlayState_Subscribe = "MediaControl.PlayState.Subscribe";

    enum PlayStateStatus {
        Unknown, Idle, Playing, Paused, Buffering, Finished
    }

    interface PlayStateListener extends ResponseListener<PlayStateStatus> {
    }

    interface DurationListener extends ResponseListener<Long> {
    }

    interface PositionListener extends ResponseListener<Long> {
    }

    void play(ResponseListener<Object> listener);

    void pause(ResponseListener<Object> listener);

    void seek(long position, ResponseListener<Object> listener);

    void getDuration(DurationListener listener);

    void getPosition(PositionListener listener);

    ServiceSubscription<PlayStateListener> subscribePlayState(PlayStateListener listener);
}

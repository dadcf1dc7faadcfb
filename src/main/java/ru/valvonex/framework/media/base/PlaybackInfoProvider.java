/*
 * Adds a playing flag, a remote flag and a lifecycle state to position reporting. PlaybackWatcher
 * treats PREPARING, PREPARED and STARTED as the states in which a stalled position means
 * buffering.
 */
package ru.valvonex.framework.media.base;

public interface PlaybackInfoProvider extends MediaPositionProvider {

    public enum PlaybackState {
        IDLE,
        PREPARING,
        PREPARED,
        STARTED,
        PAUSED,
        STOPPED,
        COMPLETED,
        ERROR
    }

    public interface OnPlaybackStateChangedListener {
        void onPlaybackStateChanged(PlaybackState playbackState);
    }

    public boolean isPlaying();

    public boolean isRemote();

    public PlaybackState getPlaybackState();
}

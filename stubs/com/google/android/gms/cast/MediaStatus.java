/*
 * Part of the Cast stand-in (see Cast): a receiver's player state, as its media channel reports it.
 */
package com.google.android.gms.cast;

public class MediaStatus {
    public static final int PLAYER_STATE_UNKNOWN = 0;
    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;

    private final int mPlayerState;
    private final long mStreamPosition;

    MediaStatus(int playerState, long streamPosition) {
        mPlayerState = playerState;
        mStreamPosition = streamPosition;
    }

    public int getPlayerState() {
        return mPlayerState;
    }

    public long getStreamPosition() {
        return mStreamPosition;
    }
}

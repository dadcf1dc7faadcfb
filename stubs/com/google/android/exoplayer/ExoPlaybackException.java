/*
 * Part of the ExoPlayer 1.x stand-in (see ExoPlayer): a failure while preparing or playing.
 */
package com.google.android.exoplayer;

public class ExoPlaybackException extends Exception {
    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}

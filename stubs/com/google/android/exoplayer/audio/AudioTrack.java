/*
 * Part of the ExoPlayer 1.x stand-in (see ExoPlayer): the audio output's failures.
 */
package com.google.android.exoplayer.audio;

public final class AudioTrack {

    private AudioTrack() {
    }

    public static final class InitializationException extends Exception {
        public InitializationException(String message) {
            super(message);
        }
    }

    public static final class WriteException extends Exception {
        public WriteException(String message) {
            super(message);
        }
    }
}

/*
 * Declares the player error types for an unsupported content format, a missing video stream and a
 * missing audio stream. Each is created with its own name and passed through registerErrorType
 * when the class is initialised, and ExoPlayerError instances are built from one of them.
 */
package ru.valvonex.framework.media.exoplayer;

import ru.valvonex.framework.media.PlayerError;

public class ExoPlayerError extends PlayerError {

    public static final ExoPlayerErrorType TYPE_UNSUPPORTED_CONTENT_FORMAT = registerErrorType(new ExoPlayerErrorType("ANDROID_UNSUPPORTED_CONTENT_FORMAT_ERROR"));
    public static final ExoPlayerErrorType TYPE_VIDEO_STREAM_NOT_FOUND = registerErrorType(new ExoPlayerErrorType("ANDROID_VIDEO_STREAM_NOT_FOUND_ERROR"));
    public static final ExoPlayerErrorType TYPE_AUDIO_STREAM_NOT_FOUND = registerErrorType(new ExoPlayerErrorType("ANDROID_AUDIO_STREAM_NOT_FOUND_ERROR"));

    ExoPlayerError(ExoPlayerErrorType type) {
        super(type);
    }

    public static class ExoPlayerErrorType extends ErrorType {
        protected ExoPlayerErrorType(String name) {
            super(name);
        }
    }
}

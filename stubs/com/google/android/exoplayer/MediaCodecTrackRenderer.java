/*
 * Part of the ExoPlayer 1.x stand-in (see ExoPlayer): the base of the two renderers, keeping
 * where their events go.
 */
package com.google.android.exoplayer;

import android.media.MediaCodec;
import android.os.Handler;

public abstract class MediaCodecTrackRenderer extends TrackRenderer {

    public interface EventListener {
        void onDecoderInitializationError(DecoderInitializationException e);

        void onCryptoError(MediaCodec.CryptoException e);

        void onDecoderInitialized(String decoderName, long elapsedRealtimeMs, long initializationDurationMs);
    }

    public static class DecoderInitializationException extends Exception {
        public DecoderInitializationException(String message) {
            super(message);
        }
    }

    protected final Handler eventHandler;

    MediaCodecTrackRenderer(SampleSource source, Handler eventHandler) {
        super(source);
        this.eventHandler = eventHandler;
    }
}

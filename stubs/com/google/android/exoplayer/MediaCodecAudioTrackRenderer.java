/*
 * Part of the ExoPlayer 1.x stand-in (see ExoPlayer): the audio renderer.
 */
package com.google.android.exoplayer;

import android.os.Handler;

import com.google.android.exoplayer.audio.AudioTrack;
import com.google.android.exoplayer.drm.StreamingDrmSessionManager;

public class MediaCodecAudioTrackRenderer extends MediaCodecTrackRenderer {

    public interface EventListener extends MediaCodecTrackRenderer.EventListener {
        void onAudioTrackInitializationError(AudioTrack.InitializationException e);

        void onAudioTrackWriteError(AudioTrack.WriteException e);

        void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs);
    }

    public MediaCodecAudioTrackRenderer(SampleSource source, MediaCodecSelector mediaCodecSelector,
            Handler eventHandler, EventListener eventListener) {
        this(source, mediaCodecSelector, null, false, eventHandler, eventListener);
    }

    public MediaCodecAudioTrackRenderer(SampleSource source, MediaCodecSelector mediaCodecSelector,
            StreamingDrmSessionManager drmSessionManager, boolean playClearSamplesWithoutKeys, Handler eventHandler,
            EventListener eventListener) {
        // The DRM arguments and eventListener are dropped, so no audio event is ever reported,
        // unlike ExoPlayer, which reports audio track errors.
        super(source, eventHandler);
    }

    @Override
    int trackType() {
        return SampleSource.TRACK_AUDIO;
    }
}

/*
 * Part of the ExoPlayer 1.x stand-in (see ExoPlayer): the video renderer; it keeps the surface
 * that it is sent.
 */
package com.google.android.exoplayer;

import android.content.Context;
import android.os.Handler;
import android.view.Surface;

import com.google.android.exoplayer.drm.StreamingDrmSessionManager;

public class MediaCodecVideoTrackRenderer extends MediaCodecTrackRenderer {
    public static final int MSG_SET_SURFACE = 1;

    public interface EventListener extends MediaCodecTrackRenderer.EventListener {
        void onDroppedFrames(int count, long elapsed);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onDrawnToSurface(Surface surface);
    }

    private final EventListener mEventListener;
    private Surface mSurface;

    public MediaCodecVideoTrackRenderer(Context context, SampleSource source, MediaCodecSelector mediaCodecSelector,
            int videoScalingMode, long allowedJoiningTimeMs, Handler eventHandler, EventListener eventListener,
            int maxDroppedFrameCountToNotify) {
        this(context, source, mediaCodecSelector, videoScalingMode, allowedJoiningTimeMs, null, false, eventHandler,
                eventListener, maxDroppedFrameCountToNotify);
    }

    public MediaCodecVideoTrackRenderer(Context context, SampleSource source, MediaCodecSelector mediaCodecSelector,
            int videoScalingMode, long allowedJoiningTimeMs, StreamingDrmSessionManager drmSessionManager,
            boolean playClearSamplesWithoutKeys, Handler eventHandler, EventListener eventListener,
            int maxDroppedFrameCountToNotify) {
        super(source, eventHandler);
        mEventListener = eventListener;
    }

    /** Tells the listener the video's size that the source read. */
    @Override
    void onPrepared() {
        final int[] size = source.getVideoSize();
        if (size != null && mEventListener != null) {
            // Rotation and pixel ratio are fixed at 0 and 1 here; ExoPlayer takes them from the
            // decoded format.
            mEventListener.onVideoSizeChanged(size[0], size[1], 0, 1f);
        }
    }

    @Override
    int trackType() {
        return SampleSource.TRACK_VIDEO;
    }

    @Override
    public void handleMessage(int messageType, Object message) {
        if (messageType == MSG_SET_SURFACE) {
            // The surface is only kept; nothing is drawn, so onDrawnToSurface and onDroppedFrames
            // never fire.
            mSurface = (Surface) message;
        }
    }
}

/*
 * Builds renderers for a single media file read straight from its URL, with no manifest step. One
 * ExtractorSampleSource loads videoUrl.url and is shared by the video and audio renderers.
 */
package ru.valvonex.framework.media.exoplayer;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Handler;
import android.util.Pair;

import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

import ru.valvonex.framework.model.value.MediaFile;
import ru.valvonex.framework.model.value.VideoUrl;

@TargetApi(16)
class ExoPlayerMp4RenderersBuilder extends BaseExoPlayerRenderersBuilder {

    /**
     * 64 KiB allocation unit for the extractor's allocator.
     */
    private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
    /**
     * Buffer limit is 256 × 65,536 = 16,777,216 bytes (16 MiB), shared by both renderers.
     */
    private static final int BUFFER_SEGMENT_COUNT = 256;

    ExoPlayerMp4RenderersBuilder(Handler handler, ExoPlayerListener exoPlayerListener) {
        super(handler, exoPlayerListener);
    }

    /**
     * Overrides buildRenderers itself rather than buildRenderersInner, since there is no manifest
     * to fetch or parse.
     */
    @Override
    public Pair<MediaCodecVideoTrackRenderer, MediaCodecAudioTrackRenderer> buildRenderers(Context context,
                                                                                           int token,
                                                                                           int appVersion,
                                                                                           String session,
                                                                                           int contentId,
                                                                                           MediaFile mediaFile,
                                                                                           VideoUrl videoUrl) {
        DefaultAllocator allocator = new DefaultAllocator(BUFFER_SEGMENT_SIZE);
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultUriDataSource dataSource = new DefaultUriDataSource(context, bandwidthMeter, "!!!TEST!!!");
        // The extractor source detects the container from the stream data, and videoUrl.url must
        // be non-null for Uri.parse.
        SampleSource sampleSource = new ExtractorSampleSource(Uri.parse(videoUrl.url), dataSource, allocator,
                BUFFER_SEGMENT_COUNT * BUFFER_SEGMENT_SIZE);
        // Same video settings as the other builders: 5000 ms joining time, a notification every 50
        // dropped frames, and no DRM session manager.
        MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(context, sampleSource,
                MediaCodecSelector.DEFAULT, MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT,
                5000, mHandler, mListener, 50);
        MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource,
                MediaCodecSelector.DEFAULT, mHandler, mListener);
        return new Pair<>(videoRenderer, audioRenderer);
    }
}

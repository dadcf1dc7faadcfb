/*
 * Builds the video and audio renderers for an HLS stream from an already parsed master playlist.
 * Both renderers read from one HlsSampleSource. Its chunk source picks variants with the default
 * HLS track selector and switches between them by measured bandwidth in splice mode. Unlike the
 * DASH builder, it uses no DRM session manager and no clock offset step.
 */
package ru.valvonex.framework.media.exoplayer;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaCodec;
import android.os.Handler;
import android.util.Pair;

import com.google.android.exoplayer.DefaultLoadControl;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecUtil;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.hls.DefaultHlsTrackSelector;
import com.google.android.exoplayer.hls.HlsChunkSource;
import com.google.android.exoplayer.hls.HlsPlaylist;
import com.google.android.exoplayer.hls.HlsPlaylistParser;
import com.google.android.exoplayer.hls.HlsSampleSource;
import com.google.android.exoplayer.hls.HlsTrackSelector;
import com.google.android.exoplayer.hls.PtsTimestampAdjusterProvider;
import com.google.android.exoplayer.upstream.BandwidthMeter;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.upstream.UriDataSource;
import com.google.android.exoplayer.upstream.UriLoadable;
import com.google.android.exoplayer.util.ManifestFetcher;

import ru.valvonex.framework.model.value.MediaFile;
import ru.valvonex.framework.model.value.VideoUrl;

/**
 * @see ExoPlayerDashRenderersBuilder
 */
@TargetApi(16)
class ExoPlayerHlsRenderersBuilder extends BaseExoPlayerManifestedRenderersBuilder<HlsPlaylist> {

    /**
     * 64 KiB allocation unit for the load control's allocator.
     */
    private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
    /**
     * Total buffer is 256 × 65,536 = 16,777,216 bytes (16 MiB), shared by audio and video since
     * both read one sample source.
     */
    private static final int BUFFER_SEGMENT_COUNT = 256;

    ExoPlayerHlsRenderersBuilder(Handler handler, ExoPlayerListener exoPlayerListener) {
        super(handler, exoPlayerListener);
    }

    @Override
    protected UriLoadable.Parser<HlsPlaylist> getParser() {
        return new HlsPlaylistParser();
    }

    @Override
    protected Pair<MediaCodecVideoTrackRenderer, MediaCodecAudioTrackRenderer> buildRenderersInner(Context context,
                                                                                                   int token,
                                                                                                   int appVersion,
                                                                                                   String session,
                                                                                                   int contentId,
                                                                                                   MediaFile mediaFile,
                                                                                                   VideoUrl videoUrl,
                                                                                                   UriDataSource manifestDataSource,
                                                                                                   ManifestFetcher<HlsPlaylist> manifestFetcher,
                                                                                                   HlsPlaylist manifest)
            throws MediaCodecUtil.DecoderQueryException {
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // Provides the PTS timestamp adjusters the chunk source uses to place segment timestamps
        // on one timeline.
        PtsTimestampAdjusterProvider timestampAdjusterProvider = new PtsTimestampAdjusterProvider();
        DataSource dataSource = new DefaultUriDataSource(context, bandwidthMeter, "!!!TEST!!!");
        HlsTrackSelector trackSelector = DefaultHlsTrackSelector.newDefaultInstance(context);
        // The manifest is treated as a master playlist; in splice mode an adaptive switch splices
        // overlapping segments of the old and new variant.
        HlsChunkSource chunkSource = new HlsChunkSource(true /* isMaster */, dataSource, manifest,
                trackSelector, bandwidthMeter, timestampAdjusterProvider, HlsChunkSource.ADAPTIVE_MODE_SPLICE);
        // This single source feeds both renderers below; token identifies it as the event source,
        // and no handler or listener is attached.
        SampleSource sampleSource = new HlsSampleSource(chunkSource, new DefaultLoadControl(new DefaultAllocator(BUFFER_SEGMENT_SIZE)),
                BUFFER_SEGMENT_COUNT * BUFFER_SEGMENT_SIZE, null, null, token);
        // 5000 ms allowed joining time and a notification after 50 dropped frames; this
        // constructor takes no DRM session manager.
        MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(context, sampleSource,
                MediaCodecSelector.DEFAULT, MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT,
                5000, mHandler, mListener, 50);
        MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource, MediaCodecSelector.DEFAULT,
                mHandler, mListener);
        return new Pair<>(videoRenderer, audioRenderer);
    }
}

/*
 * Part of the ExoPlayer 1.x stand-in (see ExoPlayer): an HLS stream. From a master playlist it
 * loads the selected variant's media playlist; its length is the length of the stream.
 */
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.upstream.BandwidthMeter;
import com.google.android.exoplayer.upstream.DataSource;

import java.io.IOException;
import java.io.InputStream;

public class HlsChunkSource {
    public static final int ADAPTIVE_MODE_SPLICE = 3;

    private final DataSource mDataSource;
    private final HlsPlaylist mPlaylist;
    private final HlsTrackSelector mTrackSelector;
    /** The selected variant's RESOLUTION, or null. */
    volatile int[] videoSize;

    /**
     * The bandwidth meter, timestamp adjuster and adaptive mode are ignored, so no variant
     * switching happens.
     */
    public HlsChunkSource(boolean isMaster, DataSource dataSource, HlsPlaylist playlist,
            HlsTrackSelector trackSelector, BandwidthMeter bandwidthMeter,
            PtsTimestampAdjusterProvider timestampAdjusterProvider, int adaptiveMode) {
        mDataSource = dataSource;
        mPlaylist = playlist;
        mTrackSelector = trackSelector;
    }

    long prepare() throws IOException {
        HlsPlaylist media = mPlaylist;
        if (media.isMaster()) {
            final String variantUrl = mTrackSelector.select(media.variantUrls);
            videoSize = media.variantSizes.get(media.variantUrls.indexOf(variantUrl));
            try (InputStream in = mDataSource.open(variantUrl)) {
                media = new HlsPlaylistParser().parse(variantUrl, in);
            }
        }
        return media.live ? ExoPlayer.UNKNOWN_TIME : media.durationUs / 1000;
    }
}

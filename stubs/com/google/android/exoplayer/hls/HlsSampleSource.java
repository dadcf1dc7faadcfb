/*
 * Part of the ExoPlayer 1.x stand-in (see ExoPlayer): the sample source of an HLS stream, whose
 * segments carry both video and audio.
 */
package com.google.android.exoplayer.hls;

import android.os.Handler;

import com.google.android.exoplayer.LoadControl;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.chunk.ChunkSampleSource;

import java.io.IOException;

public final class HlsSampleSource implements SampleSource {
    private final HlsChunkSource mChunkSource;

    /**
     * Load control, buffer size and event listener are ignored; no samples load.
     */
    public HlsSampleSource(HlsChunkSource chunkSource, LoadControl loadControl, int bufferSizeContribution,
            Handler eventHandler, ChunkSampleSource.EventListener eventListener, int eventSourceId) {
        mChunkSource = chunkSource;
    }

    @Override
    public long prepare() throws IOException {
        return mChunkSource.prepare();
    }

    @Override
    public boolean hasTrack(int trackType) {
        return true;
    }

    @Override
    public int[] getVideoSize() {
        return mChunkSource.videoSize;
    }
}

/*
 * Part of the ExoPlayer 1.x stand-in (see ExoPlayer): a sample source over a chunk source.
 */
package com.google.android.exoplayer.chunk;

import android.os.Handler;

import com.google.android.exoplayer.LoadControl;
import com.google.android.exoplayer.SampleSource;

import java.io.IOException;

public class ChunkSampleSource implements SampleSource {

    public interface EventListener {
        void onLoadStarted(int sourceId, long length, int type, int trigger, Format format, long mediaStartTimeMs,
                long mediaEndTimeMs);

        void onLoadCompleted(int sourceId, long bytesLoaded, int type, int trigger, Format format,
                long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs);

        void onLoadCanceled(int sourceId, long bytesLoaded);

        void onLoadError(int sourceId, IOException e);

        void onUpstreamDiscarded(int sourceId, long mediaStartTimeMs, long mediaEndTimeMs);

        void onDownstreamFormatChanged(int sourceId, Format format, int trigger, long mediaTimeMs);
    }

    private final ChunkSource mChunkSource;

    public ChunkSampleSource(ChunkSource chunkSource, LoadControl loadControl, int bufferSizeContribution,
            Handler eventHandler, EventListener eventListener, int eventSourceId) {
        // loadControl, the buffer size and the event listener are ignored, so no load event is
        // reported, unlike ExoPlayer, which reports them.
        mChunkSource = chunkSource;
    }

    @Override
    public long prepare() throws IOException {
        return mChunkSource.prepare();
    }

    @Override
    public boolean hasTrack(int trackType) {
        return mChunkSource.hasTrack(trackType);
    }

    @Override
    public int[] getVideoSize() {
        return null;
    }
}

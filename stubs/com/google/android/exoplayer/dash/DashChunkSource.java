/*
 * Part of the ExoPlayer 1.x stand-in (see ExoPlayer): one kind of track of a DASH manifest that
 * the fetcher already loaded; a static manifest gives its length, a dynamic one is live.
 */
package com.google.android.exoplayer.dash;

import android.os.Handler;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TimeRange;
import com.google.android.exoplayer.chunk.ChunkSource;
import com.google.android.exoplayer.chunk.FormatEvaluator;
import com.google.android.exoplayer.dash.mpd.AdaptationSet;
import com.google.android.exoplayer.dash.mpd.MediaPresentationDescription;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.util.ManifestFetcher;

import java.io.IOException;

public class DashChunkSource implements ChunkSource {

    public interface EventListener {
        void onAvailableRangeChanged(int sourceId, TimeRange availableRange);
    }

    private final ManifestFetcher<MediaPresentationDescription> mManifestFetcher;
    private final DefaultDashTrackSelector mTrackSelector;

    public DashChunkSource(ManifestFetcher<MediaPresentationDescription> manifestFetcher,
            DefaultDashTrackSelector trackSelector, DataSource dataSource, FormatEvaluator adaptiveFormatEvaluator,
            long liveEdgeLatencyMs, long elapsedRealtimeOffsetMs, Handler eventHandler, EventListener eventListener,
            int eventSourceId) {
        mManifestFetcher = manifestFetcher;
        mTrackSelector = trackSelector;
    }

    @Override
    public long prepare() throws IOException {
        final MediaPresentationDescription manifest = mManifestFetcher.getManifest();
        if (manifest == null) {
            // This throws at once when no manifest is loaded yet, where ExoPlayer's source returns
            // not-ready and tries again later.
            throw new IOException("The manifest is not loaded");
        }
        return manifest.dynamic ? ExoPlayer.UNKNOWN_TIME : manifest.duration;
    }

    @Override
    public boolean hasTrack(int trackType) {
        final int wanted = trackType == SampleSource.TRACK_VIDEO ? AdaptationSet.TYPE_VIDEO : AdaptationSet.TYPE_AUDIO;
        if (wanted != mTrackSelector.adaptationSetType) {
            return false;
        }
        // Only the first period is checked; ExoPlayer's source reads every period of the manifest.
        for (AdaptationSet adaptationSet : mManifestFetcher.getManifest().getPeriod(0).adaptationSets) {
            if (adaptationSet.type == wanted) {
                return true;
            }
        }
        return false;
    }
}

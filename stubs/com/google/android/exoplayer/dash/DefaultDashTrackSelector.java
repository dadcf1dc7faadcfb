/*
 * Part of the ExoPlayer 1.x stand-in (see ExoPlayer): picks the adaptation sets of one kind.
 */
package com.google.android.exoplayer.dash;

import android.content.Context;

import com.google.android.exoplayer.dash.mpd.AdaptationSet;

public final class DefaultDashTrackSelector {
    final int adaptationSetType;

    public static DefaultDashTrackSelector newVideoInstance(Context context, boolean filterVideoRepresentations,
            boolean filterProtectedHdContent) {
        // Both filter flags are ignored here, unlike ExoPlayer.
        return new DefaultDashTrackSelector(AdaptationSet.TYPE_VIDEO);
    }

    public static DefaultDashTrackSelector newAudioInstance() {
        return new DefaultDashTrackSelector(AdaptationSet.TYPE_AUDIO);
    }

    private DefaultDashTrackSelector(int adaptationSetType) {
        this.adaptationSetType = adaptationSetType;
    }
}

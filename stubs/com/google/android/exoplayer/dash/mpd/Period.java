/*
 * Part of the ExoPlayer 1.x stand-in (see ExoPlayer): a period of a DASH manifest.
 */
package com.google.android.exoplayer.dash.mpd;

import java.util.List;

public class Period {
    public final List<AdaptationSet> adaptationSets;

    Period(List<AdaptationSet> adaptationSets) {
        this.adaptationSets = adaptationSets;
    }
}

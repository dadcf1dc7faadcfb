/*
 * Part of the ExoPlayer 1.x stand-in (see ExoPlayer): a DASH manifest (MPD).
 */
package com.google.android.exoplayer.dash.mpd;

import java.util.List;

public class MediaPresentationDescription {
    public final boolean dynamic;
    /** mediaPresentationDuration in ms, or ExoPlayer.UNKNOWN_TIME. */
    public final long duration;
    public final UtcTimingElement utcTiming;
    private final List<Period> mPeriods;

    MediaPresentationDescription(boolean dynamic, long duration, UtcTimingElement utcTiming, List<Period> periods) {
        this.dynamic = dynamic;
        this.duration = duration;
        this.utcTiming = utcTiming;
        mPeriods = periods;
    }

    public Period getPeriod(int index) {
        return mPeriods.get(index);
    }
}

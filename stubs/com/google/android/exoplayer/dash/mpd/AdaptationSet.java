/*
 * Part of the ExoPlayer 1.x stand-in (see ExoPlayer): an adaptation set of a DASH period.
 */
package com.google.android.exoplayer.dash.mpd;

public class AdaptationSet {
    public static final int TYPE_UNKNOWN = -1;
    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_AUDIO = 1;
    public static final int TYPE_TEXT = 2;

    public final int type;
    private final int mContentProtectionCount;

    AdaptationSet(int type, int contentProtectionCount) {
        this.type = type;
        mContentProtectionCount = contentProtectionCount;
    }

    public boolean hasContentProtection() {
        return mContentProtectionCount > 0;
    }
}

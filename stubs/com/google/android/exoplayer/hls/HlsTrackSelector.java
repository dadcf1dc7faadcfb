/*
 * Part of the ExoPlayer 1.x stand-in (see ExoPlayer): which variants of a master playlist play.
 */
package com.google.android.exoplayer.hls;

import java.util.List;

public interface HlsTrackSelector {
    /** The variant to play first. */
    String select(List<String> variantUrls);
}

/*
 * Part of the ExoPlayer 1.x stand-in (see ExoPlayer): plays the master playlist's first variant.
 */
package com.google.android.exoplayer.hls;

import android.content.Context;

import java.util.List;

public final class DefaultHlsTrackSelector implements HlsTrackSelector {

    public static DefaultHlsTrackSelector newDefaultInstance(Context context) {
        return new DefaultHlsTrackSelector();
    }

    private DefaultHlsTrackSelector() {
    }

    @Override
    public String select(List<String> variantUrls) {
        // Always the first variant; ExoPlayer switches variants by bandwidth.
        return variantUrls.get(0);
    }
}

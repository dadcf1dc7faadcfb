/*
 * Part of the ExoPlayer 1.x stand-in (see ExoPlayer): an HLS playlist, either a master playlist
 * (its variants' URLs and their RESOLUTION, or null) or a media playlist (its segments' total length, and whether it ends).
 */
package com.google.android.exoplayer.hls;

import java.util.List;

public final class HlsPlaylist {
    public final String baseUri;
    public final List<String> variantUrls;
    public final List<int[]> variantSizes;
    public final long durationUs;
    public final boolean live;

    HlsPlaylist(String baseUri, List<String> variantUrls, List<int[]> variantSizes, long durationUs, boolean live) {
        this.baseUri = baseUri;
        this.variantUrls = variantUrls;
        this.variantSizes = variantSizes;
        this.durationUs = durationUs;
        this.live = live;
    }

    public boolean isMaster() {
        return !variantUrls.isEmpty();
    }
}

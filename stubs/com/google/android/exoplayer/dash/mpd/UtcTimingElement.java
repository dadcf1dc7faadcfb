/*
 * Part of the ExoPlayer 1.x stand-in (see ExoPlayer): a DASH UTCTiming element.
 */
package com.google.android.exoplayer.dash.mpd;

public final class UtcTimingElement {
    public final String schemeIdUri;
    public final String value;

    UtcTimingElement(String schemeIdUri, String value) {
        this.schemeIdUri = schemeIdUri;
        this.value = value;
    }

    @Override
    public String toString() {
        return schemeIdUri + ", " + value;
    }
}

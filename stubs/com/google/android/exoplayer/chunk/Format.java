/*
 * Part of the ExoPlayer 1.x stand-in (see ExoPlayer): one representation of a stream.
 */
package com.google.android.exoplayer.chunk;

public class Format {
    public final String id;
    public final String mimeType;

    public Format(String id, String mimeType) {
        this.id = id;
        this.mimeType = mimeType;
    }
}

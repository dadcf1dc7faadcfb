/*
 * Part of the ExoPlayer 1.x stand-in (see ExoPlayer): what a renderer counted.
 */
package com.google.android.exoplayer;

public final class CodecCounters {
    public int codecInitCount;
}

/*
 * Part of the ExoPlayer 1.x stand-in (see ExoPlayer): the segments' shared timeline; the
 * stand-in reads no segments.
 */
package com.google.android.exoplayer.hls;

public final class PtsTimestampAdjusterProvider {
}

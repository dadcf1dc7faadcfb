/*
 * Part of the ExoPlayer 1.x stand-in (see ExoPlayer): what a chunk sample source reads.
 */
package com.google.android.exoplayer.chunk;

import java.io.IOException;

public interface ChunkSource {
    /** The duration in ms, or ExoPlayer.UNKNOWN_TIME. */
    long prepare() throws IOException;

    boolean hasTrack(int trackType);
}

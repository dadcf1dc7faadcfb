/*
 * Part of the ExoPlayer 1.x stand-in (see ExoPlayer): where renderers read media from. prepare
 * loads what the source needs to know its tracks and length; it runs once however many renderers
 * share the source.
 */
package com.google.android.exoplayer;

import java.io.IOException;

public interface SampleSource {
    int TRACK_VIDEO = 1;
    int TRACK_AUDIO = 2;

    /** Loads the source and returns its duration in ms, or ExoPlayer.UNKNOWN_TIME (live). */
    long prepare() throws IOException;

    boolean hasTrack(int trackType);

    /** The video's width and height, once prepared, or null when the source doesn't tell them. */
    int[] getVideoSize();
}

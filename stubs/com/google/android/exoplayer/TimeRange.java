/*
 * Part of the ExoPlayer 1.x stand-in (see ExoPlayer): the seekable range of a live stream.
 */
package com.google.android.exoplayer;

/**
 * No bounds methods here, unlike ExoPlayer's.
 */
public interface TimeRange {
}

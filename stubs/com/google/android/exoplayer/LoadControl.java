/*
 * Part of the ExoPlayer 1.x stand-in (see ExoPlayer): how sources share their buffers.
 */
package com.google.android.exoplayer;

public interface LoadControl {
}

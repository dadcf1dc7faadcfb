/*
 * Part of the ExoPlayer 1.x stand-in (see ExoPlayer): an estimate of the network's bandwidth.
 */
package com.google.android.exoplayer.upstream;

public interface BandwidthMeter {
}

/*
 * Part of the ExoPlayer 1.x stand-in (see ExoPlayer): the stand-in loads no chunks to measure.
 */
package com.google.android.exoplayer.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter {
}

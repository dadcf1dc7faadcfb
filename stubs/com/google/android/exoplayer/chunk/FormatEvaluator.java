/*
 * Part of the ExoPlayer 1.x stand-in (see ExoPlayer): how a chunk source picks a representation;
 * the stand-in loads no chunks, so it keeps only the bandwidth meter it was given.
 */
package com.google.android.exoplayer.chunk;

import com.google.android.exoplayer.upstream.BandwidthMeter;

public interface FormatEvaluator {

    final class AdaptiveEvaluator implements FormatEvaluator {
        final BandwidthMeter bandwidthMeter;

        public AdaptiveEvaluator(BandwidthMeter bandwidthMeter) {
            this.bandwidthMeter = bandwidthMeter;
        }
    }
}

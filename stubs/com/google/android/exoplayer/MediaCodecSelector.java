/*
 * Part of the ExoPlayer 1.x stand-in (see ExoPlayer): the choice of decoder; the stand-in has
 * none to choose from.
 */
package com.google.android.exoplayer;

public interface MediaCodecSelector {
    /**
     * Empty here; ExoPlayer's DEFAULT picks decoders.
     */
    MediaCodecSelector DEFAULT = new MediaCodecSelector() {
    };
}

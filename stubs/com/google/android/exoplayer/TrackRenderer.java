/*
 * Part of the ExoPlayer 1.x stand-in (see ExoPlayer): a renderer reads its sample source; the
 * stand-in has no decoders, so a renderer counts its codec as started once its source holds a
 * track of its kind.
 */
package com.google.android.exoplayer;

public abstract class TrackRenderer implements ExoPlayer.ExoPlayerComponent {
    public final CodecCounters codecCounters = new CodecCounters();
    final SampleSource source;

    TrackRenderer(SampleSource source) {
        this.source = source;
    }

    /** The track kind this renderer plays, as SampleSource reports it. */
    abstract int trackType();

    @Override
    public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
    }

    /** Called on the player's event looper once every source is prepared. */
    void onPrepared() {
    }

    /** Once its source is prepared: counts the codec as started when the source has its track. */
    void countCodec() {
        if (source.hasTrack(trackType())) {
            codecCounters.codecInitCount++;
        }
    }
}

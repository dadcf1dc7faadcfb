/*
 * Decorates a wrapped media adapter's prepared, playback and error listeners. Each event is first
 * recorded through AbTestMp4Player under the variant the subclass reports, then forwarded to the
 * original listener when one exists. The prepared wrapper sets a flag that the error wrapper
 * reads, so errors are reported as happening before or after preparation. Selection is recorded
 * once, at construction.
 */
package ru.valvonex.framework.media.abtests;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ru.valvonex.framework.media.PlayerError;
import ru.valvonex.framework.media.base.BaseWrappedMediaAdapter;
import ru.valvonex.framework.media.base.MediaAdapter;
import ru.valvonex.framework.media.base.MediaPlayerProxy;
import ru.valvonex.framework.media.base.PreferredPlayer;

public abstract class BaseAbTestMp4PlayerMediaAdapter<A extends MediaAdapter> extends BaseWrappedMediaAdapter<A> {
    private boolean mWasPrepared = false;

    /**
     * getPreferredPlayer is called here during construction, so implementations must not depend on
     * subclass fields, which are not yet set.
     */
    protected BaseAbTestMp4PlayerMediaAdapter(A mediaAdapter) {
        super(mediaAdapter);
        AbTestMp4Player.recordSelected(getPreferredPlayer());
    }

    protected abstract PreferredPlayer getPreferredPlayer();

    @Override
    protected MediaPlayerProxy.OnPreparedListener getOnPreparedListener(final MediaPlayerProxy.OnPreparedListener listener) {
        return new MediaPlayerProxy.OnPreparedListener() {
            @Override
            public void onPrepared(@NonNull MediaPlayerProxy player, int ticket) {
                // Set before forwarding, so an error raised from the listener's own onPrepared is
                // already counted as after preparation.
                mWasPrepared = true;
                AbTestMp4Player.recordStarted(getPreferredPlayer());
                if (listener != null) {
                    listener.onPrepared(player, ticket);
                }
            }
        };
    }

    @Override
    protected MediaPlayerProxy.PlaybackListener getPlaybackListener(final MediaPlayerProxy.PlaybackListener listener) {
        return new MediaPlayerProxy.PlaybackListener() {
            @Override
            public void onPlay(@NonNull MediaPlayerProxy player, int ticket, int startPosition) {
                if (listener != null) {
                    listener.onPlay(player, ticket, startPosition);
                }
            }

            @Override
            public void onPause(@NonNull MediaPlayerProxy player, int ticket, int pausePosition) {
                if (listener != null) {
                    listener.onPause(player, ticket, pausePosition);
                }
            }

            @Override
            public void onResume(@NonNull MediaPlayerProxy player, int ticket, int resumePosition) {
                if (listener != null) {
                    listener.onResume(player, ticket, resumePosition);
                }
            }

            @Override
            public void onStop(@NonNull MediaPlayerProxy player, int ticket, int stopPosition, boolean complete) {
                // Recorded before forwarding, together with the stop position and whether playback
                // completed.
                AbTestMp4Player.recordStopped(
                        getPreferredPlayer(),
                        stopPosition,
                        complete
                );

                if (listener != null) {
                    listener.onStop(player, ticket, stopPosition, complete);
                }
            }
        };
    }

    private static final String UNKNOWN_ERROR = "(unknown)";

    @Override
    protected MediaPlayerProxy.OnErrorListener getOnErrorListener(final MediaPlayerProxy.OnErrorListener listener) {
        return new MediaPlayerProxy.OnErrorListener() {
            @Override
            public boolean onError(@Nullable MediaPlayerProxy player, int priority, @NonNull PlayerError error) {
                // The null check covers callers that ignore the NonNull annotation, falling back
                // to (unknown).
                AbTestMp4Player.recordError(
                        getPreferredPlayer(),
                        error != null ? error.toString() : UNKNOWN_ERROR,
                        mWasPrepared
                );

                // Reports unhandled (false) when no listener is set; otherwise returns the
                // original listener's answer.
                return listener != null && listener.onError(player, priority, error);
            }
        };
    }
}

/*
 * Part of the ExoPlayer 1.x stand-in (see ExoPlayer): the player. Sources load on a thread of
 * their own; events go to the listeners on the looper that made the player (else the main one).
 * The position runs with SystemClock while the player is ready and asked to play.
 */
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

final class ExoPlayerImpl implements ExoPlayer {
    private final Handler mEventHandler;
    private final CopyOnWriteArraySet<Listener> mListeners = new CopyOnWriteArraySet<>();
    private final Runnable mEndCheck = this::checkEnded;

    private int mState = STATE_IDLE;
    private boolean mPlayWhenReady;
    private long mDurationMs = UNKNOWN_TIME;
    /** The position at mAnchorMs, the clock time it was last fixed. */
    private long mPositionMs;
    private long mAnchorMs;
    /** Bumped by each prepare, stop and release, so an older load's answer is dropped. */
    private int mGeneration;
    private TrackRenderer[] mRenderers = new TrackRenderer[0];

    /**
     * rendererCount is ignored here; ExoPlayer keeps per-renderer track state sized by it.
     */
    ExoPlayerImpl(int rendererCount) {
        mEventHandler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    }

    @Override
    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    @Override
    public synchronized void prepare(final TrackRenderer... renderers) {
        final int generation = ++mGeneration;
        mRenderers = renderers;
        mDurationMs = UNKNOWN_TIME;
        setState(STATE_PREPARING);
        // Each prepare starts a thread of its own; ExoPlayer runs all renderer work on one
        // internal playback thread.
        new Thread(() -> {
            long durationMs = UNKNOWN_TIME;
            IOException error = null;
            final Map<SampleSource, Long> prepared = new HashMap<>();
            try {
                for (TrackRenderer renderer : renderers) {
                    if (renderer != null) {
                        Long sourceDurationMs = prepared.get(renderer.source);
                        if (sourceDurationMs == null) {
                            sourceDurationMs = renderer.source.prepare();
                            prepared.put(renderer.source, sourceDurationMs);
                        }
                        renderer.countCodec();
                        durationMs = Math.max(durationMs, sourceDurationMs);
                    }
                }
            } catch (IOException e) {
                error = e;
            }
            prepared(generation, durationMs, error);
        }, "ExoPlayerStandIn:Load").start();
    }

    private synchronized void prepared(int generation, long durationMs, IOException error) {
        if (generation != mGeneration) {
            return;
        }
        if (error != null) {
            postError(new ExoPlaybackException(error));
            setState(STATE_IDLE);
            return;
        }
        mDurationMs = durationMs;
        mEventHandler.post(() -> {
            for (TrackRenderer renderer : mRenderers) {
                if (renderer != null) {
                    renderer.onPrepared();
                }
            }
        });
        fixPosition(mDurationMs == UNKNOWN_TIME ? mPositionMs : Math.min(mPositionMs, mDurationMs));
        // Goes straight to STATE_READY and never reports STATE_BUFFERING, where ExoPlayer buffers
        // first and may fall back to buffering while it plays.
        setState(STATE_READY);
    }

    @Override
    public synchronized void setPlayWhenReady(final boolean playWhenReady) {
        if (mPlayWhenReady != playWhenReady) {
            fixPosition(getCurrentPosition());
            mPlayWhenReady = playWhenReady;
            final int state = mState;
            mEventHandler.post(() -> {
                for (Listener listener : mListeners) {
                    listener.onPlayerStateChanged(playWhenReady, state);
                    listener.onPlayWhenReadyCommitted();
                }
            });
            scheduleEndCheck();
        }
    }

    @Override
    public synchronized boolean getPlayWhenReady() {
        return mPlayWhenReady;
    }

    @Override
    public synchronized void seekTo(long positionMs) {
        fixPosition(mDurationMs == UNKNOWN_TIME ? Math.max(0, positionMs)
                : Math.max(0, Math.min(positionMs, mDurationMs)));
        if (mState == STATE_ENDED && mPositionMs < mDurationMs) {
            setState(STATE_READY);
        }
        scheduleEndCheck();
    }

    @Override
    public synchronized void stop() {
        mGeneration++;
        fixPosition(getCurrentPosition());
        mEventHandler.removeCallbacks(mEndCheck);
        setState(STATE_IDLE);
    }

    @Override
    public synchronized void release() {
        mGeneration++;
        mEventHandler.removeCallbacks(mEndCheck);
        mListeners.clear();
        mState = STATE_IDLE;
    }

    @Override
    public void sendMessage(ExoPlayerComponent target, int messageType, Object message) {
        try {
            // The message is handled at once on the calling thread; ExoPlayer delivers it on its
            // playback thread.
            target.handleMessage(messageType, message);
        } catch (ExoPlaybackException e) {
            postError(e);
        }
    }

    private void postError(final ExoPlaybackException e) {
        mEventHandler.post(() -> {
            for (Listener listener : mListeners) {
                listener.onPlayerError(e);
            }
        });
    }

    @Override
    public synchronized long getDuration() {
        return mDurationMs;
    }

    @Override
    public synchronized long getCurrentPosition() {
        long position = mPositionMs;
        if (isRunning()) {
            position += SystemClock.elapsedRealtime() - mAnchorMs;
        }
        return mDurationMs == UNKNOWN_TIME ? position : Math.min(position, mDurationMs);
    }

    /** What prepare loaded is all the stand-in buffers: the whole stream once it is ready. */
    @Override
    public synchronized int getBufferedPercentage() {
        return (mState == STATE_READY || mState == STATE_ENDED) && mDurationMs != UNKNOWN_TIME ? 100 : 0;
    }

    private boolean isRunning() {
        return mState == STATE_READY && mPlayWhenReady;
    }

    private void fixPosition(long positionMs) {
        mPositionMs = positionMs;
        mAnchorMs = SystemClock.elapsedRealtime();
    }

    private void setState(final int state) {
        mState = state;
        final boolean playWhenReady = mPlayWhenReady;
        mEventHandler.post(() -> {
            for (Listener listener : mListeners) {
                listener.onPlayerStateChanged(playWhenReady, state);
            }
        });
        scheduleEndCheck();
    }

    private void scheduleEndCheck() {
        mEventHandler.removeCallbacks(mEndCheck);
        if (isRunning() && mDurationMs != UNKNOWN_TIME) {
            mEventHandler.postDelayed(mEndCheck, Math.max(0, mDurationMs - getCurrentPosition()));
        }
    }

    private synchronized void checkEnded() {
        if (isRunning() && mDurationMs != UNKNOWN_TIME) {
            if (getCurrentPosition() >= mDurationMs) {
                fixPosition(mDurationMs);
                setState(STATE_ENDED);
            } else {
                scheduleEndCheck();
            }
        }
    }
}

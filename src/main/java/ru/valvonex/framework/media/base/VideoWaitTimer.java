/*
 * Counts seconds of waiting on the main thread by re-posting a runnable every second and passing
 * the running count and the player to an optional listener. startVideoWaitTimer resets the count
 * and restarts the chain. stopVideoWaitTimer ends it for good, and a stopped timer cannot be
 * started again.
 */
package ru.valvonex.framework.media.base;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicInteger;

public class VideoWaitTimer {

    private final MediaPlayerProxy mMediaPlayer;
    private final OnVideoWaitListener mOnVideoWaitLister;
    private AtomicInteger videoWaitTime = new AtomicInteger();
    private volatile boolean stop = false;
    private final Handler videoWaitHandler;
    private static final int ONE_SEC = 1000;

    interface OnVideoWaitListener {
        void onVideoWait(int waitTimeSec, MediaPlayerProxy player);
    }

    /**
     * Each run increments the count first, so the listener sees 1 after the first second. The stop
     * check ends the chain if a run was already queued when stop was called.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (!stop) {
                final int waitTime = videoWaitTime.incrementAndGet();
                if (waitTime >= 0 && mOnVideoWaitLister != null) {
                    mOnVideoWaitLister.onVideoWait(waitTime, mMediaPlayer);
                }
                videoWaitHandler.postDelayed(this, ONE_SEC);
            }
        }
    };

    public VideoWaitTimer(MediaPlayerProxy mediaPlayerProxy, OnVideoWaitListener listener) {
        mMediaPlayer = mediaPlayerProxy;
        mOnVideoWaitLister = listener;
        videoWaitHandler = new Handler(Looper.getMainLooper());
    }

    public void startVideoWaitTimer() {
        if (stop) throw new IllegalStateException("Can't start after stopVideoWaitTimer called, create new instance of timer");
        videoWaitTime.set(0);
        // Removing pending callbacks first keeps a repeated start from running two chains at once.
        videoWaitHandler.removeCallbacks(runnable);
        videoWaitHandler.postDelayed(runnable, ONE_SEC);
    }

    public void stopVideoWaitTimer() {
        stop = true;
        videoWaitTime.set(-1);
        videoWaitHandler.removeCallbacks(runnable);
    }
}

/*
 * Tracks one media item playing on a remote device and turns playback requests into remote
 * commands. Play, pause, seek, duration and position requests are wrapped as typed tasks and run
 * on a single-thread command pool. Their results land in volatile fields that the getters read
 * without blocking. Play state comes from a device subscription or, when there is none, is
 * inferred from command results and position polling. The prepared, state and error callbacks are
 * posted to the supplied Handler and dropped once release has run; onMediaLoaded follows
 * construction, and release ends the session for good.
 */
package ru.valvonex.framework.media.remoteplayer;

import android.os.Handler;
import android.support.annotation.NonNull;

import com.connectsdk.core.MediaInfo;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaControl.PlayStateStatus;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.command.ServiceSubscription;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import ru.valvonex.framework.model.groot.GrootHelper;
import ru.valvonex.framework.model.groot.GrootTrackData;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.utils.SingleThreadTaskPool;
import ru.valvonex.framework.utils.TypedRunnable;
import ru.valvonex.framework.utils.UniqueBlockingQueue;

/**
 * Registered as the play-state listener on the device subscription, so onSuccess and onError
 * receive both subscribed updates and the states this class infers itself.
 */
class RemotePlayMediaSession implements MediaControl.PlayStateListener {
    /**
     * Without a state subscription, the session reports Playing this many milliseconds after
     * onMediaLoaded, and that report also marks it prepared.
     */
    private static final long NOTIFY_PREPARE_DELAY = 5000;
    /**
     * Minimum gap in milliseconds between two stall checks in updatePosition, so with the 500 ms
     * polling loop not every poll result is compared.
     */
    private static final long POSITION_CHECK_INTERVAL = 1000;

    private static final String POSITION_UPDATE_THREAD_NAME_SUFFIX = " position update thread";

    /**
     * Type tags that each queued task reports through getType; play and pause share one tag.
     */
    private static final int TYPE_COMMAND_PLAY_PAUSE = 1;
    private static final int TYPE_COMMAND_SEEK_TO = 2;
    private static final int TYPE_COMMAND_UPDATE_DURATION = 3;
    private static final int TYPE_COMMAND_UPDATE_POSITION = 4;

    /**
     * Shared by all sessions so each one gets a distinct id, used only to name its threads.
     */
    private static final AtomicInteger SESSION_ID_GENERATOR = new AtomicInteger(0);

    private final MediaInfo mMediaInfo;
    private final MediaPlayer.MediaLaunchObject mLaunchObject;
    private final boolean mHasStateSubscription;
    private final long mSessionId = SESSION_ID_GENERATOR.incrementAndGet();
    private final String mThreadName = "Media session command pool " + mSessionId;
    /**
     * Runs the queued command tasks on one thread; started in the constructor and stopped in
     * release.
     */
    private final SingleThreadTaskPool<TypedRunnable> mCommandPool = new SingleThreadTaskPool<>(new UniqueBlockingQueue<TypedRunnable>());
    private final RemoteDevice.OnPreparedListener mOnPreparedListener;
    private final RemoteDevice.OnReleasedListener mOnReleasedListener;
    private final RemoteDevice.PlayStateListener mPlayStateListener;
    private final RemoteDevice.RemoteDeviceErrorListener mErrorListener;
    /**
     * Set once, on the first Playing state; it gates position polling and the single start of the
     * polling thread.
     */
    private final AtomicBoolean mIsPrepared = new AtomicBoolean(false);
    /**
     * Set once by release; queued tasks, the poll loop and the prepared, state and error callbacks
     * check it and do no work afterwards.
     */
    private final AtomicBoolean mIsReleased = new AtomicBoolean(false);
    private final Handler mCallbackHandler;
    private final Thread mUpdatePositionThread;
    /**
     * Last state seen by onSuccess, compared there so a repeated identical state produces no
     * callback.
     */
    private volatile MediaControl.PlayStateStatus mPlayStateStatus = MediaControl.PlayStateStatus.Unknown;
    private volatile int mDuration = 0;
    /**
     * Last position in ms from the device or from a finished seek; -1 until known or when the
     * device answered null.
     */
    private volatile int mPosition = -1;
    private volatile int mPositionToSeek = -1; //позиция выполняемой перемотки, -1 если перемотки нет
    /**
     * Position and time of the last stall check in updatePosition, used only without a state
     * subscription.
     */
    private volatile int mLastCheckedPosition;
    private volatile double mLastPositionCheckTime;
    private volatile ServiceSubscription<MediaControl.PlayStateListener> mServiceSubscription;
    private final int mAppVersion;
    private final VersionInfo mVersionInfo;

    /**
     * Only builds the polling thread, which onSuccess starts later on the first Playing state
     * because a Thread may be started once. The command pool starts right away so commands can be
     * queued before preparation.
     */
    public RemotePlayMediaSession(final int appVersion,
                                  @NonNull final VersionInfo versionInfo,
                                  @NonNull final MediaInfo mediaInfo,
                                  @NonNull final MediaPlayer.MediaLaunchObject launchObject,
                                  final boolean hasStateSubscription,
                                  @NonNull final Handler callbackHandler,
                                  @NonNull final RemoteDevice.OnPreparedListener onPreparedListener,
                                  @NonNull final RemoteDevice.OnReleasedListener onReleasedListener,
                                  @NonNull final RemoteDevice.PlayStateListener playStateListener,
                                  @NonNull final RemoteDevice.RemoteDeviceErrorListener errorListener) {
        mAppVersion = appVersion;
        mVersionInfo = versionInfo;
        mMediaInfo = mediaInfo;
        mLaunchObject = launchObject;
        mHasStateSubscription = hasStateSubscription;
        mOnPreparedListener = onPreparedListener;
        mOnReleasedListener = onReleasedListener;
        mPlayStateListener = playStateListener;
        mErrorListener = errorListener;
        mCallbackHandler = callbackHandler;
        mUpdatePositionThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Polls every 500 ms until release; the interrupt sent by release ends the loop
                // while it sleeps.
                while (!mIsReleased.get()) {
                    // Skipped before preparation and while a seek is running, so the seek target
                    // that getPosition returns is not overwritten.
                    if (mPositionToSeek == -1 && mIsPrepared.get()) {
                        updatePosition();
                    }
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        }, mThreadName + POSITION_UPDATE_THREAD_NAME_SUFFIX);
        mCommandPool.start();
    }

    /**
     * Called once the media is loaded on the device. With a subscription, state updates come from
     * the device; without one, Playing is assumed after NOTIFY_PREPARE_DELAY, which marks the
     * session prepared. The duration fetch is queued in both cases.
     */
    public void onMediaLoaded() {
        if (mHasStateSubscription) {
            mServiceSubscription = mLaunchObject.mediaControl.subscribePlayState(this);
        } else {
            mCallbackHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onSuccess(PlayStateStatus.Playing);
                }
            }, NOTIFY_PREPARE_DELAY);
        }
        updateDuration();
    }

    /**
     * compareAndSet lets only the first call do the work. It stops polling and the command pool,
     * and marks the state Finished so a later Finished report produces no callback. It then
     * detaches from the subscription and closes first the launch session, then the media. The
     * session close result is ignored, and onReleased is posted whether closing the media succeeds
     * or fails.
     */
    public void release(final MediaPlayer mediaPlayer) {
        if (mIsReleased.compareAndSet(false, true)) {
            mUpdatePositionThread.interrupt();
            mCommandPool.stop();
            mPlayStateStatus = MediaControl.PlayStateStatus.Finished;
            if (mServiceSubscription != null) {
                mServiceSubscription.removeListener(this);
                mServiceSubscription = null;
            }
            new RemoteCommand<Object, ResponseListener<Object>>() {
                @Override
                protected ResponseListenerFactory<Object, ResponseListener<Object>> getListenerFactory() {
                    return ResponseListenerFactory.OBJECT_LISTENER_FACTORY;
                }

                @Override
                protected void command(final ResponseListener<Object> listener) {
                    mLaunchObject.launchSession.close(listener);
                }

                @Override
                public void handleValue(Object value) {
                }

                @Override
                public void handleError(ServiceCommandError error) {
                }
            }.asyncAwait(10000L);
            new RemoteCommand<Object, ResponseListener<Object>>() {
                @Override
                protected ResponseListenerFactory<Object, ResponseListener<Object>> getListenerFactory() {
                    return ResponseListenerFactory.OBJECT_LISTENER_FACTORY;
                }

                @Override
                protected void command(final ResponseListener<Object> responseListener) {
                    mediaPlayer.closeMedia(mLaunchObject.launchSession, responseListener);
                }

                @Override
                public void handleValue(final Object object) {
                    mCallbackHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mOnReleasedListener.onReleased(mMediaInfo);
                        }
                    });
                }

                @Override
                public void handleError(final ServiceCommandError error) {
                    mCallbackHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mOnReleasedListener.onReleased(mMediaInfo);
                        }
                    });
                }
            }.asyncAwait(10000L);
        }
    }

    /**
     * Receives device updates and the states inferred here. On a change, the first Playing also
     * sets the prepared flag through compareAndSet, before posting, so only one caller can win.
     * The posted runnable starts polling and reports preparation before the state change, and does
     * nothing if release ran in between.
     */
    @Override
    public void onSuccess(final PlayStateStatus playStateStatus) {
        if (mPlayStateStatus != playStateStatus) {
            mPlayStateStatus = playStateStatus;
            final boolean wasPrepared = playStateStatus == PlayStateStatus.Playing && mIsPrepared.compareAndSet(false, true);
            mCallbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!mIsReleased.get()) {
                        if (wasPrepared) {
                            mUpdatePositionThread.start();
                            mOnPreparedListener.onPrepared();
                        }
                        mPlayStateListener.onPlayStateChange(playStateStatus);
                    }
                }
            });
        }
    }

    @Override
    public void onError(ServiceCommandError error) {
        notifyError(error);
    }

    /**
     * Posts the error to the handler, where it is tracked as a cast_error event through
     * GrootHelper and passed to the error listener unless the session was released.
     */
    public void notifyError(final ServiceCommandError error) {
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mIsReleased.get()) {
                    GrootHelper.trackGroot(new GrootTrackData("cast_error", mAppVersion, mVersionInfo.subsite_id));
                    mErrorListener.onError(error);
                }
            }
        });
    }

    public String getUrl() {
        return mMediaInfo.getUrl();
    }

    /**
     * Queues a play command. On success it reports Playing itself when there is no subscription,
     * then queues a seek to msec so playback continues at that offset.
     */
    public void play(final int msec) {
        mCommandPool.submit(new TypedRunnable() {
            @Override
            public int getType() {
                return TYPE_COMMAND_PLAY_PAUSE;
            }

            @Override
            public void run() {
                if (!mIsReleased.get()) {
                    new RemoteCommand<Object, ResponseListener<Object>>() {
                        @Override
                        protected ResponseListenerFactory<Object, ResponseListener<Object>> getListenerFactory() {
                            return ResponseListenerFactory.OBJECT_LISTENER_FACTORY;
                        }

                        @Override
                        protected void command(final ResponseListener<Object> listener) {
                            mLaunchObject.mediaControl.play(listener);
                        }

                        @Override
                        public void handleValue(final Object o) {
                            if (!mHasStateSubscription) {
                                onSuccess(PlayStateStatus.Playing);
                            }
                            // Runs as a separate queued task, not inside this one.
                            seekTo(msec);
                        }

                        @Override
                        public void handleError(final ServiceCommandError error) {
                            notifyError(error);
                        }
                    }.asyncAwait(10000L);
                }
            }
        });
    }

    /**
     * Same shape as play: without a subscription a successful pause is reported as Paused.
     */
    public void pause() {
        mCommandPool.submit(new TypedRunnable() {
            @Override
            public int getType() {
                return TYPE_COMMAND_PLAY_PAUSE;
            }

            @Override
            public void run() {
                if (!mIsReleased.get()) {
                    new RemoteCommand<Object, ResponseListener<Object>>() {
                        @Override
                        protected ResponseListenerFactory<Object, ResponseListener<Object>> getListenerFactory() {
                            return ResponseListenerFactory.OBJECT_LISTENER_FACTORY;
                        }

                        @Override
                        protected void command(final ResponseListener<Object> listener) {
                            mLaunchObject.mediaControl.pause(listener);
                        }

                        @Override
                        public void handleValue(final Object o) {
                            if (!mHasStateSubscription) {
                                onSuccess(PlayStateStatus.Paused);
                            }
                        }

                        @Override
                        public void handleError(final ServiceCommandError error) {
                            notifyError(error);
                        }
                    }.asyncAwait(10000L);
                }
            }
        });
    }

    /**
     * Queues a seek; a task whose target equals the seek already running does nothing. While
     * mPositionToSeek holds the target, getPosition returns it and the poll loop skips updates.
     * Success stores the target as the position; failure only clears the seek and reports the
     * error. Example: once seekTo(30000) runs, getPosition returns 30000, and keeps returning it
     * after success.
     */
    public void seekTo(final int msec) {
        mCommandPool.submit(new TypedRunnable() {
            @Override
            public int getType() {
                return TYPE_COMMAND_SEEK_TO;
            }

            @Override
            public void run() {
                if (!mIsReleased.get() && mPositionToSeek != msec) {
                    mPositionToSeek = msec;
                    new RemoteCommand<Object, ResponseListener<Object>>() {
                        @Override
                        protected ResponseListenerFactory<Object, ResponseListener<Object>> getListenerFactory() {
                            return ResponseListenerFactory.OBJECT_LISTENER_FACTORY;
                        }

                        @Override
                        protected void command(final ResponseListener<Object> listener) {
                            mLaunchObject.mediaControl.seek(msec, listener);
                        }

                        @Override
                        public void handleValue(final Object o) {
                            mPositionToSeek = -1;
                            mPosition = msec;
                        }

                        @Override
                        public void handleError(final ServiceCommandError error) {
                            mPositionToSeek = -1;
                            notifyError(error);
                        }
                    }.asyncAwait(60000L);
                }
            }
        });
    }

    /**
     * Returns the cached duration without waiting; when it is not yet known (0 or less) it also
     * queues a refresh, so this call gets that value and a later call gets the fetched one.
     */
    public int getDuration() {
        final int duration = mDuration;
        if (duration <= 0) {
            updateDuration();
        }
        return duration;
    }

    public void updateDuration() {
        mCommandPool.submit(new TypedRunnable() {
            @Override
            public int getType() {
                return TYPE_COMMAND_UPDATE_DURATION;
            }

            @Override
            public void run() {
                // Renames the pool's worker thread to this session's name each time a duration
                // task runs.
                Thread.currentThread().setName(mThreadName);
                if (!mIsReleased.get()) {
                    new RemoteCommand<Long, MediaControl.DurationListener>() {
                        @Override
                        protected ResponseListenerFactory<Long, MediaControl.DurationListener> getListenerFactory() {
                            return ResponseListenerFactory.DURATION_LISTENER_FACTORY;
                        }

                        @Override
                        protected void command(final MediaControl.DurationListener listener) {
                            mLaunchObject.mediaControl.getDuration(listener);
                        }

                        @Override
                        public void handleValue(final Long value) {
                            // Null or non-positive durations are ignored, which keeps the previous
                            // value.
                            final int duration = value != null ? value.intValue() : -1;
                            if (duration > 0) {
                                mDuration = duration;
                            }
                        }

                        @Override
                        public void handleError(final ServiceCommandError error) {
                            notifyError(error);
                        }
                    }.async();
                }
            }
        });
    }

    /**
     * Reports the seek target while a seek is running, otherwise the last polled position.
     */
    public int getPosition() {
        final int position = mPosition;
        final int positionToSeek = mPositionToSeek;
        return positionToSeek == -1 ? position : positionToSeek;
    }

    /**
     * Queues a position query. Without a subscription it also infers state from the answer: once
     * the stored position equals the duration it reports Finished. Otherwise, at most once per
     * POSITION_CHECK_INTERVAL, an unchanged position while Playing is reported as Paused and a
     * moved one while Paused as Playing.
     */
    public void updatePosition() {
        mCommandPool.submit(new TypedRunnable() {
            @Override
            public int getType() {
                return TYPE_COMMAND_UPDATE_POSITION;
            }

            @Override
            public void run() {
                if (!mIsReleased.get()) {
                    new RemoteCommand<Long, MediaControl.PositionListener>() {
                        @Override
                        protected ResponseListenerFactory<Long, MediaControl.PositionListener> getListenerFactory() {
                            return ResponseListenerFactory.POSITION_LISTENER_FACTORY;
                        }

                        @Override
                        protected void command(final MediaControl.PositionListener listener) {
                            mLaunchObject.mediaControl.getPosition(listener);
                        }

                        @Override
                        public void handleValue(final Long value) {
                            final int position = value != null ? value.intValue() : -1;
                            // Reads the position stored before this answer, so nothing is inferred
                            // until a positive position has been seen.
                            if (!mHasStateSubscription && mPosition > 0) {
                                if (mPosition == mDuration) {
                                    onSuccess(PlayStateStatus.Finished);
                                } else {
                                    final long now = System.currentTimeMillis();
                                    if (now - mLastPositionCheckTime > POSITION_CHECK_INTERVAL) {
                                        mLastPositionCheckTime = now;
                                        // Example: the last check saw 42000 and this answer, more
                                        // than 1000 ms later, is 42000 again while Playing, so
                                        // Paused is reported; a later answer of 43000 while Paused
                                        // reports Playing.
                                        if (mLastCheckedPosition == position && mPlayStateStatus == PlayStateStatus.Playing) {
                                            onSuccess(PlayStateStatus.Paused);
                                        } else if (mLastCheckedPosition != position && mPlayStateStatus == PlayStateStatus.Paused) {
                                            onSuccess(PlayStateStatus.Playing);
                                        }
                                        mLastCheckedPosition = position;
                                    }
                                }
                            }
                            // Stored even when -1, and only after the checks that compare against
                            // the old value.
                            mPosition = position;
                        }

                        @Override
                        public void handleError(final ServiceCommandError error) {
                            notifyError(error);
                        }
                    }.async();
                }
            }
        });
    }

    public boolean isPlaying() {
        return mPlayStateStatus == PlayStateStatus.Playing;
    }

    /**
     * Buffering counts together with Paused here.
     */
    public boolean isPausedOrBuffering() {
        return mPlayStateStatus == PlayStateStatus.Paused || mPlayStateStatus == PlayStateStatus.Buffering;
    }
}

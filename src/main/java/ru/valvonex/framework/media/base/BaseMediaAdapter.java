/*
 * Base for a media player adapter: it keeps the session and content parameters given to init, sets
 * up the player on the caller's thread, then runs DRM setup, URL binding (only for non-local
 * content) and prepare on a separate thread, using hooks the subclasses implement. Playback
 * requests made before prepare finishes are stored and replayed by afterPrepareInner. Events go to
 * listeners through a single-thread executor. Each event carries the token read when it was
 * queued, and it is dropped if its listener was replaced before it runs. State changes happen
 * under mLock, and done resets that state.
 */
package ru.valvonex.framework.media.base;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import junit.framework.Assert;

import ru.valvonex.framework.media.ExceptionPlayerError;
import ru.valvonex.framework.media.PlayerError;
import ru.valvonex.framework.media.drm.DrmInitializer;
import ru.valvonex.framework.media.drm.DrmInitializerTask;
import ru.valvonex.framework.media.drm.UrlBinder;
import ru.valvonex.framework.media.drm.UrlBinderTask;
import ru.valvonex.framework.model.exception.ExceptionManager;
import ru.valvonex.framework.model.value.MediaFile;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.model.value.VideoUrl;
import ru.valvonex.framework.utils.MediaUtils;

/**
 * Subclasses supply the player itself through the abstract *Inner hooks and report player events
 * back through the protected process* methods, which log each event and forward it to the
 * listeners.
 */
public abstract class BaseMediaAdapter implements MediaAdapter {
    // Listener callbacks are delivered on this single thread
    private final ExecutorService VIDEO_CALLBACK_THREAD_EXECUTOR;

    /**
     * Guards state changes made from public calls, from the process* methods and from the
     * background prepare thread; it is protected so subclasses can synchronize on the same
     * monitor.
     */
    protected final Object mLock;

    // Listeners
    private volatile MediaPlayerProxy.OnStartPreparingListener mOnStartPreparingListener;
    /**
     * Listener fields are volatile because the executor thread reads them again when an event
     * runs, to check that the listener captured at enqueue time is still the registered one.
     */
    private volatile MediaPlayerProxy.OnPreparedListener mOnPreparedListener;
    private volatile MediaPlayerProxy.OnBufferingUpdateListener mOnBufferingUpdateListener;
    private volatile MediaPlayerProxy.OnCompletionListener mOnCompletionListener;
    private volatile MediaPlayerProxy.OnErrorListener mOnErrorListener;
    private volatile MediaPlayerProxy.BufferingListener mBufferingListener;
    private volatile MediaPlayerProxy.PlaybackListener mPlaybackListener;
    private volatile MediaPlayerProxy.SeekListener mSeekListener;

    // Base params
    private volatile int mToken;
    /**
     * -1 means no app version is set; uninit puts it back to this value.
     */
    private volatile int mAppVersion;
    private volatile VersionInfo mVersionInfo;
    /**
     * Unlike the other base params, uninit does not reset the session.
     */
    private volatile String mSession;

    private volatile int mContentId;
    private volatile MediaFile mMediaFile;
    private volatile VideoUrl mVideoUrl;

    /**
     * Set by start() or start(msec) before the player is prepared, then read and cleared in
     * afterPrepareInner.
     */
    private volatile boolean mNeedToStartAfterPrepare;
    /**
     * -1 means no seek is pending. getCurrentPosition returns this value before prepare, so it
     * reports -1 until seekTo or start(msec) stores a position.
     */
    private volatile int mPositionToSeekAfterPrepare;

    /**
     * mIsStarting is true from the start of a prepare in startPrepare until processPrepared or
     * done. In this class only processPrepared sets mIsPrepared to true.
     */
    protected volatile boolean mIsStarting;
    protected volatile boolean mIsBuffering;
    protected volatile boolean mIsPrepared;

    /**
     * Starting at -1 means the first processBufferingUpdate always counts as a change and is
     * reported, even for 0.
     */
    private volatile int mBufferingPercent;
    protected volatile int mVideoWidth;
    protected volatile int mVideoHeight;
    /**
     * -1 means the duration is unknown. getDuration also returns -1 until the player is prepared.
     */
    protected volatile int mDuration;

    /**
     * A single-thread executor runs the callbacks one at a time in the order they were queued, so
     * a stop event queued before a completion event is delivered before it.
     */
    protected BaseMediaAdapter() {
        VIDEO_CALLBACK_THREAD_EXECUTOR = Executors.newSingleThreadExecutor();

        mLock = new Object();

        mOnStartPreparingListener = null;
        mOnPreparedListener = null;
        mOnBufferingUpdateListener = null;
        mOnCompletionListener = null;
        mOnErrorListener = null;
        mBufferingListener = null;
        mPlaybackListener = null;
        mSeekListener = null;

        mToken = 0;
        mAppVersion = -1;
        mVersionInfo = null;
        mSession = null;

        mContentId = 0;
        mMediaFile = null;
        mVideoUrl = null;

        mNeedToStartAfterPrepare = false;
        mPositionToSeekAfterPrepare = -1;

        mIsStarting = false;
        mIsBuffering = false;
        mIsPrepared = false;

        mBufferingPercent = -1;

        mVideoWidth = 0;
        mVideoHeight = 0;
        mDuration = -1;
    }

    /**
     * Used as the Log tag for every message this class writes.
     */
    protected abstract String getTag();

    /**
     * Called when initialization fails, before the base params are dropped
     */
    protected void uninitInner() {
        // Empty
    }

    /**
     * @param title may be null
     */
    protected abstract boolean initInner(Context context, String title);
    /**
     * Called on the caller's thread while holding mLock. Returning false ends startPrepare without
     * starting the background thread and clears mIsStarting.
     */
    protected abstract boolean initPlayer(Context context);
    /**
     * Called on the background prepare thread. The device id is passed to both the DRM and the
     * URL-binding tasks.
     */
    protected abstract String getDeviceId(Context context);
    /**
     * Returning null skips the DRM step. getUrlBinder works the same way for URL binding, and it
     * is only asked for non-local content.
     */
    protected abstract DrmInitializer getDrmInitializer(Context context);
    protected abstract UrlBinder getUrlBinder(Context context);

    /**
     * Called right after initPlayer succeeded, before the async preparation starts
     */
    protected void afterInitPlayer(Context context) {
        // Empty
    }

    /**
     * Runs on the background thread inside mLock, after processStartPreparing. A non-null result
     * or an exception is reported as an error and followed by done(true).
     */
    protected abstract PlayerError prepare(Context context) throws Exception;
    /**
     * Called from processPrepared while holding the lock, right after mIsPrepared becomes true.
     */
    protected abstract void afterPrepare();

    /**
     * Called at the end of every done, after the shared state has been reset, so the subclass can
     * release its player resources.
     */
    protected abstract void doneInner();

    /**
     * Holder for privately set options just after prepare
     */

    protected boolean getNeedToStartAfterPrepare() {
        // Overridable so a subclass can keep its own pending-start state. Note that the reset
        // methods below are final but still go through the setters.
        return mNeedToStartAfterPrepare;
    }
    protected void setNeedToStartAfterPrepare(boolean needToStartAfterPrepare) {
        mNeedToStartAfterPrepare = needToStartAfterPrepare;
    }
    protected final void resetNeedToStartAfterPrepare() {
        setNeedToStartAfterPrepare(false);
    }

    /**
     * A value of -1 means no seek is pending. resetPositionToSeekAfterPrepare restores this value.
     */
    protected int getPositionToSeekAfterPrepare() {
        return mPositionToSeekAfterPrepare;
    }
    protected void setPositionToSeekAfterPrepare(int positionToSeekAfterPrepare) {
        mPositionToSeekAfterPrepare = positionToSeekAfterPrepare;
    }
    protected final void resetPositionToSeekAfterPrepare() {
        setPositionToSeekAfterPrepare(-1);
    }

    /**
     * By default these return the cached fields, which subclasses write directly because they are
     * protected. The public getters only call them once the player is prepared.
     */
    protected int getVideoWidthInner() {
        return mVideoWidth;
    }
    protected int getVideoHeightInner() {
        return mVideoHeight;
    }
    protected int getDurationInner() {
        return mDuration;
    }

    protected abstract boolean isPlayingInner();
    protected abstract int getCurrentPositionInner();

    protected abstract void startInner();
    protected abstract void startInner(int msec);
    protected abstract void pauseInner();
    protected abstract void stopInner();
    /**
     * A true result makes seekTo and afterPrepareInner report onSeekStart; a false result
     * suppresses the report.
     */
    protected abstract boolean seekToInner(int msec);

    /**
     * The pattern used by every notify* method: read the listener and token on the calling thread,
     * queue the call, and run it only if the same listener instance is still registered. Example:
     * if setOnStartPreparingListener(null) happens between queueing and running, the event is
     * dropped. If init later sets a new token, an event already queued still reports the old one.
     */
    private void notifyStartPreparing() {
        final MediaPlayerProxy.OnStartPreparingListener listener = mOnStartPreparingListener;
        if (listener != null) {
            final int token = mToken;
            VIDEO_CALLBACK_THREAD_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    if (listener == mOnStartPreparingListener) {
                        listener.onStartPreparing(BaseMediaAdapter.this, token);
                    }
                }
            });
        }
    }
    @Override
    public void setOnStartPreparingListener(MediaPlayerProxy.OnStartPreparingListener listener) {
        mOnStartPreparingListener = listener;
    }

    /**
     * Queued from processPrepared before mIsPrepared is set. The lock is held, so a listener that
     * calls a synchronized getter waits until the prepared state is in place.
     */
    private void notifyPrepared() {
        final MediaPlayerProxy.OnPreparedListener listener = mOnPreparedListener;
        if (listener != null) {
            final int token = mToken;
            VIDEO_CALLBACK_THREAD_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    if (listener == mOnPreparedListener) {
                        listener.onPrepared(BaseMediaAdapter.this, token);
                    }
                }
            });
        }
    }
    @Override
    public void setOnPreparedListener(MediaPlayerProxy.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    /**
     * Only called by processBufferingUpdate when the percent has changed.
     */
    private void notifyBufferingUpdate(final int percent) {
        final MediaPlayerProxy.OnBufferingUpdateListener listener = mOnBufferingUpdateListener;
        if (listener != null) {
            final int token = mToken;
            VIDEO_CALLBACK_THREAD_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    if (listener == mOnBufferingUpdateListener) {
                        listener.onBufferingUpdate(BaseMediaAdapter.this, token, percent);
                    }
                }
            });
        }
    }
    @Override
    public void setOnBufferingUpdateListener(MediaPlayerProxy.OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    /**
     * Sent after the onStop event with isComplete true that processCompletion queues first.
     */
    private void notifyCompletion() {
        final MediaPlayerProxy.OnCompletionListener listener = mOnCompletionListener;
        if (listener != null) {
            final int token = mToken;
            VIDEO_CALLBACK_THREAD_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    if (listener == mOnCompletionListener) {
                        listener.onCompletion(BaseMediaAdapter.this, token);
                    }
                }
            });
        }
    }
    @Override
    public void setOnCompletionListener(MediaPlayerProxy.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    /**
     * Returns true only if a listener was registered at call time. The event can still be dropped
     * if that listener is replaced before it runs. Callers in this class ignore the result.
     */
    protected boolean notifyError(final PlayerError error) {
        final MediaPlayerProxy.OnErrorListener onErrorListener = mOnErrorListener;
        boolean errorNotified = false;
        if (onErrorListener != null) {
            final int token = mToken;
            VIDEO_CALLBACK_THREAD_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    if (onErrorListener == mOnErrorListener) {
                        onErrorListener.onError(BaseMediaAdapter.this, token, error);
                    }
                }
            });
            errorNotified = true;
        }
        return errorNotified;
    }
    @Override
    public void setOnErrorListener(MediaPlayerProxy.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    /**
     * Buffering start and end share one listener field, so replacing that listener drops any
     * queued events of either kind.
     */
    private void notifyBufferingStart() {
        final MediaPlayerProxy.BufferingListener listener = mBufferingListener;
        if (listener != null) {
            final int token = mToken;
            VIDEO_CALLBACK_THREAD_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    if (listener == mBufferingListener) {
                        listener.onBufferingStart(BaseMediaAdapter.this, token);
                    }
                }
            });
        }
    }
    private void notifyBufferingEnd() {
        final MediaPlayerProxy.BufferingListener listener = mBufferingListener;
        if (listener != null) {
            final int token = mToken;
            VIDEO_CALLBACK_THREAD_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    if (listener == mBufferingListener) {
                        listener.onBufferingEnd(BaseMediaAdapter.this, token);
                    }
                }
            });
        }
    }
    @Override
    public void setBufferingListener(MediaPlayerProxy.BufferingListener listener) {
        mBufferingListener = listener;
    }

    /**
     * The position is computed on the calling thread. A negative startPosition is replaced by
     * getCurrentPosition(), which re-enters mLock; this is allowed because Java monitors are
     * reentrant. Example: processPlay(-1) reports the live player position, while
     * processPlay(5000) reports 5000.
     */
    private void notifyPlay(int startPosition) {
        final MediaPlayerProxy.PlaybackListener listener = mPlaybackListener;
        if (listener != null) {
            final int token = mToken;
            final int position = startPosition >= 0? startPosition: getCurrentPosition();
            VIDEO_CALLBACK_THREAD_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    if (listener == mPlaybackListener) {
                        listener.onPlay(BaseMediaAdapter.this, token, position);
                    }
                }
            });
        }
    }
    /**
     * The position is sampled right away, so the event reports where playback paused rather than
     * where it is when the executor runs it.
     */
    private void notifyPause() {
        final MediaPlayerProxy.PlaybackListener listener = mPlaybackListener;
        if (listener != null) {
            final int token = mToken;
            final int position = getCurrentPosition();
            VIDEO_CALLBACK_THREAD_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    if (listener == mPlaybackListener) {
                        listener.onPause(BaseMediaAdapter.this, token, position);
                    }
                }
            });
        }
    }
    private void notifyResume() {
        final MediaPlayerProxy.PlaybackListener listener = mPlaybackListener;
        if (listener != null) {
            final int token = mToken;
            final int position = getCurrentPosition();
            VIDEO_CALLBACK_THREAD_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    if (listener == mPlaybackListener) {
                        listener.onResume(BaseMediaAdapter.this, token, position);
                    }
                }
            });
        }
    }
    /**
     * The position comes from the caller: done reads it before stopInner, and processCompletion
     * may pass the duration.
     */
    private void notifyStop(final int position, final boolean isComplete) {
        final MediaPlayerProxy.PlaybackListener listener = mPlaybackListener;
        if (listener != null) {
            final int token = mToken;
            VIDEO_CALLBACK_THREAD_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    if (listener == mPlaybackListener) {
                        listener.onStop(BaseMediaAdapter.this, token, position, isComplete);
                    }
                }
            });
        }
    }
    @Override
    public void setPlaybackListener(MediaPlayerProxy.PlaybackListener listener) {
        mPlaybackListener = listener;
    }

    private void notifySeekStart(final int seekPosition) {
        final MediaPlayerProxy.SeekListener listener = mSeekListener;
        if (listener != null) {
            final int token = mToken;
            VIDEO_CALLBACK_THREAD_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    if (listener == mSeekListener) {
                        listener.onSeekStart(BaseMediaAdapter.this, token, seekPosition);
                    }
                }
            });
        }
    }
    /**
     * The position is read when the completion is reported, which is the position the seek landed
     * on rather than the one requested.
     */
    private void notifySeekComplete() {
        final MediaPlayerProxy.SeekListener listener = mSeekListener;
        if (listener != null) {
            final int token = mToken;
            final int position = getCurrentPosition();
            VIDEO_CALLBACK_THREAD_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    if (listener == mSeekListener) {
                        listener.onSeekComplete(BaseMediaAdapter.this, token, position);
                    }
                }
            });
        }
    }
    @Override
    public void setSeekListener(MediaPlayerProxy.SeekListener listener) {
        mSeekListener = listener;
    }

    /**
     * Read-only access to the parameters stored by init, for subclass hooks such as initInner and
     * prepare.
     */
    protected final int getToken() {
        return mToken;
    }
    protected final int getAppVersion() {
        return mAppVersion;
    }
    protected final VersionInfo getVersionInfo() {
        return mVersionInfo;
    }
    protected final String getSession() {
        return mSession;
    }

    protected final int getContentId() {
        return mContentId;
    }
    protected final MediaFile getMediaFile() {
        return mMediaFile;
    }
    protected final VideoUrl getVideoUrl() {
        return mVideoUrl;
    }

    /**
     * Stores every parameter before startInit, so the hooks can read them through the getters. If
     * startInit returns false, uninit clears them again. Failures later on the background thread
     * do not call uninit; they only report an error and call done(true).
     */
    @Override
    public void init(int token,
                     int appVersion,
                     @NonNull VersionInfo versionInfo,
                     String session,
                     int contentId,
                     @NonNull MediaFile mediaFile,
                     @NonNull VideoUrl videoUrl,
                     @Nullable String title) {
        mToken = token;
        mAppVersion = appVersion;
        mVersionInfo = versionInfo;
        mSession = session;

        mContentId = contentId;
        mMediaFile = mediaFile;
        mVideoUrl = videoUrl;

        if (!startInit(title)) {
            uninit();
        }
    }

    /**
     * Passes false so a player that is playing gets an onStop event and a stopInner call before
     * the subclass cleans up.
     */
    @Override
    public void stop() {
        done(false);
    }

    /**
     * Resets the flags so the public getters fall back to 0 or -1 and start() goes back to
     * queueing. With stopDirty set to true, it skips the stop event and stopInner; this is used
     * before a new prepare and after failures.
     */
    private void done(boolean stopDirty) {
        synchronized (mLock) {
            mIsStarting = false;

            mIsPrepared = false;
            mIsBuffering = false;
            mBufferingPercent = -1;

            mVideoWidth = 0;
            mVideoHeight = 0;
            mDuration = -1;

            if (!stopDirty && !isReleased() && isPlayingInner()) {
                processStop(getCurrentPositionInner()); // Must be before stopInner()
                stopInner();
            }

            doneInner();
        }
    }

    /**
     * Clears the parameters set by init, except the session, then lets the subclass undo initInner
     * before resetting the playback state without stopping.
     */
    private void uninit() {
        mToken = 0;
        mAppVersion = -1;
        mVersionInfo = null;

        mContentId = 0;
        mMediaFile = null;
        mVideoUrl = null;

        uninitInner();

        done(true);
    }

    /**
     * Returns false when the video URL is null or empty, when initInner fails, or when
     * startPrepare does not launch its thread. The view must exist at this point because its
     * context drives every init step.
     */
    private boolean startInit(final String title) {
        boolean started = false;

        final VideoUrl videoUrl = mVideoUrl;
        if (videoUrl != null && !TextUtils.isEmpty(videoUrl.url)) {
            final View view = getView();
            Assert.assertNotNull("view == null : 4028818A54528A4B0154528EBD6B0011", view);
            // This context can be changed - use it only to init - not as a child class member
            final Context context = view.getContext();
            if (initInner(context, title)) {
                started = startPrepare(context);
            }
        }

        return started;
    }

    /**
     * Any pending start or seek is cleared first, so requests made before this call are discarded.
     * Requests made after it, while prepare is still running, are kept for afterPrepareInner.
     * Returns true once the background thread has been launched, not when preparation succeeds.
     */
    protected boolean startPrepare(final Context context) {
        boolean started = false;

        final VideoUrl videoUrl = mVideoUrl;
        if (videoUrl != null && !TextUtils.isEmpty(videoUrl.url)) {
            resetNeedToStartAfterPrepare();
            resetPositionToSeekAfterPrepare();

            MediaUtils.pauseExternalMusic(context);

            // Copy info
            final int appVersion = mAppVersion;
            // The app version and session are copied into locals so the background thread uses the
            // values in effect for this call, even if init changes the fields later.
            final String session = mSession;
            synchronized (mLock) {
                // Done previous for safe. NO stopInner
                done(true);

                // Marks that a prepare is in progress. It is cleared again if initPlayer fails, or
                // by processPrepared or done later.
                mIsStarting = true;

                // Init player in sync mode
                if (!initPlayer(context)) {
                    mIsStarting = false;
                } else {
                    // After initPlayer succeeds the player is not expected to be released yet. The
                    // assertion enforces this, and the if still guards the case where assertions
                    // do not throw.
                    final boolean isReleased = isReleased();
                    Assert.assertTrue(!isReleased);
                    if (!isReleased) {
                        afterInitPlayer(context);
                        // DRM setup and URL binding run without holding mLock, so the public
                        // getters and controls stay responsive. Between steps, isReleased is
                        // checked so work stops if the player was released, and each exit calls
                        // done(true) without sending a stop.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                PlayerError playerError = null;

                                if (BaseMediaAdapter.this.isReleased()) {
                                    done(true);
                                } else {
                                    // Do drm/binder in async
                                    final String deviceId = getDeviceId(context);

                                    // Init drm
                                    DrmInitializer drmInitializer = getDrmInitializer(context);
                                    if (drmInitializer != null) {
                                        // Returns a PlayerError on failure and null on success. A
                                        // failure skips URL binding and prepare.
                                        playerError = DrmInitializerTask.initDrm(appVersion, session, videoUrl.url, deviceId, drmInitializer);
                                    }
                                    if (playerError != null) {
                                        processPlayerError(playerError);
                                        done(true);
                                    } else {
                                        if (BaseMediaAdapter.this.isReleased()) {
                                            done(true);
                                        } else {
                                            UrlBinder urlBinder = null;

                                            // Bind url only for non-local content
                                            if (!videoUrl.isLocal()) {
                                                urlBinder = getUrlBinder(context);
                                            }
                                            // A null binder, or local content, means the URL is
                                            // used without binding, and playerError stays null.
                                            if (urlBinder != null) {
                                                playerError = UrlBinderTask.bindUrl(appVersion, session, videoUrl.url, deviceId, urlBinder);
                                            }

                                            if (playerError != null) {
                                                processPlayerError(playerError);
                                                done(true);
                                            } else {
                                                // The lock is taken again so that release, stop or
                                                // start cannot interleave with the prepared check
                                                // and the prepare call.
                                                synchronized (mLock) {
                                                    if (BaseMediaAdapter.this.isReleased()) {
                                                        done(true);
                                                    } else {
                                                        processStartPreparing();
                                                        try {
                                                            playerError = prepare(context);
                                                        } catch (Exception exc) {
                                                            // done(true) has already cleaned up, and return
                                                            // skips the error check below, which applies only to
                                                            // a returned PlayerError.
                                                            processPlayerException(exc);
                                                            done(true);
                                                            return;
                                                        }
                                                        if (playerError != null) {
                                                            processPlayerError(playerError);
                                                            done(true);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }).start();
                        started = true;
                    }
                }
            }
        }

        return started;
    }

    /**
     * Run from the background thread just before prepare.
     */
    protected void processStartPreparing() {
        Log.v(getTag(), "onStartPreparing");
        synchronized (mLock) {
            notifyStartPreparing();
        }
    }

    /**
     * The only place in this class that sets mIsPrepared to true. The subclass must call it when
     * its player finishes preparing; afterPrepare then runs under the same lock.
     */
    protected void processPrepared() {
        synchronized (mLock) {
            notifyPrepared();

            mIsStarting = false;

            mIsPrepared = true;
            afterPrepare();
        }
        Log.v(getTag(), "onPrepared");
    }

    /**
     * Skips repeated values. Example: a sequence of 10, 10, 20 reports 10 and 20 and logs each
     * once.
     */
    protected void processBufferingUpdate(int percent) {
        boolean changed = false;

        synchronized (mLock) {
            if (mBufferingPercent != percent) {
                changed = true;

                mBufferingPercent = percent;

                notifyBufferingUpdate(percent);
            }
        }

        if (changed) {
            Log.v(getTag(), "onBufferingUpdate - buffer %: " + percent);
        }
    }

    protected void processBufferingStart() {
        synchronized (mLock) {
            notifyBufferingStart();
        }
        Log.v(getTag(), "onBufferingStart");
    }

    protected void processBufferingEnd() {
        synchronized (mLock) {
            notifyBufferingEnd();
        }
        Log.v(getTag(), "onBufferingEnd");
    }

    /**
     * A negative startPosition makes the event report the current position, as handled in
     * notifyPlay.
     */
    protected void processPlay(int startPosition) {
        synchronized (mLock) {
            notifyPlay(startPosition);
        }
        Log.v(getTag(), "onPlay - startPosition msec: " + startPosition);
    }

    protected void processResume() {
        synchronized (mLock) {
            notifyResume();
        }
        Log.v(getTag(), "onResume");
    }

    protected void processPause() {
        synchronized (mLock) {
            notifyPause();
        }
        Log.v(getTag(), "onPause");
    }

    protected void processSeekStart(int seekPosition) {
        synchronized (mLock) {
            notifySeekStart(seekPosition);
        }
        Log.v(getTag(), "onSeekStart - seekPosition msec: " + seekPosition);
    }

    protected void processSeekComplete() {
        synchronized (mLock) {
            notifySeekComplete();
        }
        Log.v(getTag(), "onSeekComplete");
    }

    protected void processStop(int position) {
        synchronized (mLock) {
            notifyStop(position, false);
        }
        Log.v(getTag(), "onStop - position msec: " + position);
    }

    /**
     * A negative position is replaced with getDurationInner(), which is -1 unless the subclass set
     * mDuration. The stop event with isComplete true is queued before onCompletion, and the single
     * executor keeps that order.
     */
    protected void processCompletion(int position) {
        synchronized (mLock) {
            notifyStop(position >= 0? position: getDurationInner(), true);
            notifyCompletion();
        }
        Log.v(getTag(), "onCompletion - position msec: " + position);
    }

    /**
     * Uses the player's own position, read under the lock, so the overload above reports exactly
     * where playback ended.
     */
    protected void processCompletion() {
        synchronized (mLock) {
            processCompletion(getCurrentPositionInner());
        }
    }

    /**
     * Logs the error and notifies the listener; state is not touched here. The callers in this
     * class call done(true) afterwards.
     */
    protected void processPlayerError(final PlayerError playerError) {
        String logError = "Unable to play content \"" + getVideoUrl() + "\" with error \"" + playerError + "\"";
        Log.e(getTag(), logError);

        notifyError(playerError);
    }

    /**
     * Every exception is passed to the error listener, wrapped by ExceptionPlayerError. Only
     * exceptions other than IOException also go to ExceptionManager, with subsite_id set to -1
     * when no version info is stored.
     */
    protected void processPlayerException(Throwable exc) {
        String logError = "Unable to play content \"" + getVideoUrl() + "\"";
        Log.e(getTag(), logError, exc);

        notifyError(ExceptionPlayerError.get(exc));

        if (!(exc instanceof IOException)) {
            final VersionInfo versionInfo = getVersionInfo();
            ExceptionManager.getInstance().handleException(exc,
                    getAppVersion(), (versionInfo != null? versionInfo.subsite_id: -1),
                    logError);
        }
    }

    /**
     * The pending options are read and cleared before any action, so the same requests are never
     * replayed twice. isStarted tells whether the subclass already started the player. Example:
     * start(5000) before prepare seeks to 5000 without an onSeekStart, because a start follows,
     * then starts the player and reports onPlay at 5000. seekTo(3000) alone seeks and reports
     * onSeekStart(3000) without playing.
     */
    protected void afterPrepareInner(boolean isStarted) {
        // Seek
        int positionToSeekAfterPrepare = getPositionToSeekAfterPrepare();
        // Start
        boolean needToStartAfterPrepare = getNeedToStartAfterPrepare();

        // Reset after prepare option
        resetNeedToStartAfterPrepare();
        resetPositionToSeekAfterPrepare();

        // Seek
        if (positionToSeekAfterPrepare >= 0) {
            if (seekToInner(positionToSeekAfterPrepare) && !needToStartAfterPrepare) {
                processSeekStart(positionToSeekAfterPrepare);
            }
        }

        if (needToStartAfterPrepare) {
            if (!isStarted) {
                startInner();
            }
            processPlay(positionToSeekAfterPrepare);
        }
    }

    /**
     * Returns 0 while the player is unprepared or released, rather than asking a player that may
     * not exist.
     */
    @Override
    public int getVideoWidth() {
        synchronized (mLock) {
            return !isReleased() && mIsPrepared? getVideoWidthInner(): 0;
        }
    }

    @Override
    public int getVideoHeight() {
        synchronized (mLock) {
            return !isReleased() && mIsPrepared? getVideoHeightInner(): 0;
        }
    }

    /**
     * Returns -1 until the player is prepared, the same as the unknown value stored in mDuration.
     */
    @Override
    public int getDuration() {
        synchronized (mLock) {
            return !isReleased() && mIsPrepared? getDurationInner(): -1;
        }
    }

    @Override
    public boolean isPlaying() {
        synchronized (mLock) {
            return !isReleased() && mIsPrepared && isPlayingInner();
        }
    }

    /**
     * Before prepare, this returns the pending seek position, so a UI sees the position it asked
     * for, or -1 if none was requested.
     */
    @Override
    public int getCurrentPosition() {
        synchronized (mLock) {
            if (!isReleased() && mIsPrepared) {
                return getCurrentPositionInner();
            }

            return getPositionToSeekAfterPrepare();
        }
    }

    /**
     * If the player is prepared, it starts only when not already playing. Unlike
     * afterPrepareInner, this path does not call processPlay. Before prepare, the start is queued
     * and any pending seek is kept.
     */
    @Override
    public void start() {
        synchronized (mLock) {
            if (!isReleased() && mIsPrepared) {
                resetNeedToStartAfterPrepare();
                if (!isPlayingInner()) {
                    startInner();
                }
            } else {
                // Start after prepare
                setNeedToStartAfterPrepare(true);
            }
        }
    }

    /**
     * If the player is prepared and already playing, this only seeks and sends no seek
     * notification. Before prepare, msec replaces any position stored earlier by seekTo.
     */
    @Override
    public final void start(int msec) {
        synchronized (mLock) {
            if (!isReleased() && mIsPrepared) {
                resetNeedToStartAfterPrepare();
                resetPositionToSeekAfterPrepare();

                if (!isPlayingInner()) {
                    startInner(msec);
                } else {
                    seekToInner(msec);
                }
            } else {
                // Start after prepare
                setNeedToStartAfterPrepare(true);
                setPositionToSeekAfterPrepare(msec);
            }
        }
    }

    /**
     * The pending start is cleared even before prepare, so a pause cancels a queued start. A
     * pending seek position is kept.
     */
    @Override
    public final void pause() {
        synchronized (mLock) {
            resetNeedToStartAfterPrepare();

            if (!isReleased() && mIsPrepared && isPlayingInner()) {
                pauseInner();
                processPause();
            }
        }
    }

    /**
     * Negative positions are ignored. Before prepare, the latest value wins: seekTo(1000) followed
     * by seekTo(4000) seeks to 4000 after prepare.
     */
    @Override
    public final void seekTo(int msec) {
        if (msec >= 0) {
            synchronized (mLock) {
                if (!isReleased() && mIsPrepared) {
                    if (seekToInner(msec)) {
                        processSeekStart(msec);
                    }
                } else {
                    // Save last position
                    setPositionToSeekAfterPrepare(msec);
                }
            }
        }
    }

    /**
     * This base reports local playback; subclasses may override it.
     */
    @Override
    public boolean isRemote() {
        return false;
    }
}

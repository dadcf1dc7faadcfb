/*
 * Drives one media adapter through a playback state machine and relays its events to optional
 * listeners. The public play stores the request and calls initialize. When a player container is
 * set, initialize rebuilds the adapter and its view on the main thread. One second later, a
 * background thread asks the async controller from MediaPlayerLayer to init the stream: local
 * files at once, remote URLs after an expiry check. Adapter callbacks return here; they update
 * mPlaybackState through setState, run the video-wait timeout timer and forward each event.
 * setPlayerLayout must supply a container before play, or initialize only records the request.
 * Positions are milliseconds; play takes duration in seconds.
 */
package ru.valvonex.framework.media.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.zendevia.asyncmvp.core.Presenter;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import ru.valvonex.framework.media.PlayerError;
import ru.valvonex.framework.media.VideoPlayerContainer;
import ru.valvonex.framework.media.drm.DrmInitializerFactory;
import ru.valvonex.framework.media.drm.UrlBinderFactory;
import ru.valvonex.framework.media.remoteplayer.RemoteDeviceController;
import ru.valvonex.framework.model.value.MediaFile;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.model.value.VideoUrl;
import ru.valvonex.framework.utils.L;
import ru.valvonex.framework.utils.NetworkUtils;

public class MediaAdapterController implements PlaybackInfoProvider,
        MediaPlayerProxy.OnStartPreparingListener,
        MediaPlayerProxy.OnPreparedListener, MediaPlayerProxy.OnBufferingUpdateListener, MediaPlayerProxy.OnCompletionListener, MediaPlayerProxy.OnErrorListener,
        MediaPlayerProxy.BufferingListener, MediaPlayerProxy.PlaybackListener, MediaPlayerProxy.SeekListener,
        VideoWaitTimer.OnVideoWaitListener {

    /**
     * Bound to the main looper; runOnUiThread and the layout fix in onPrepared post view work
     * through it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Written into a local VideoUrl's offset field in initialize just before the controller's init
     * call.
     */
    public static final int SECRET_FILE_OFFSET = 61;

    /**
     * Timeouts compared for equality with the waitTime that VideoWaitTimer reports to onVideoWait,
     * which logs it as seconds; getDefaultTimeout picks one by connection type.
     */
    private static final int TIMEOUT_WIDEBAND = 180;
    private static final int TIMEOUT_MOBILE = 180;

    private ViewGroup mPlayerContainer = null;
    private PlaybackState mPlaybackState = PlaybackState.IDLE;
    /**
     * Millisecond position to start from after preparing; a negative value such as the initial -1
     * means start without a position. It is also the fallback answer of getCurrentPosition.
     */
    private int mPositionToSeekAfterPrepare = -1;
    /**
     * Last known position in milliseconds, set on pause, seek, start and prepare; resume from
     * PAUSED restarts the adapter here.
     */
    private int mTimePaused = 0;
    /**
     * The request fields below are kept so that resume from IDLE or PREPARING can re-run
     * initialize with the same arguments; onCompletion clears all of them except the token.
     */
    private int mToken = 0;
    private int mAppVersion = -1;
    private VersionInfo mVersionInfo = null;
    private String mSession = null;
    private int mContentId = 0;
    @Nullable
    private MediaFile mMediaFile = null;
    @Nullable
    private VideoUrl mVideoUrl = null;
    private String mTitle;
    private boolean mIsAdv = false;
    /**
     * Milliseconds, because play multiplies its seconds argument by 1000; seekTo uses it when the
     * adapter reports no duration.
     */
    private int mDuration = 0;
    /**
     * Volatile because createMediaAdapter assigns it on the main thread, while the delayed init
     * thread and the adapter callbacks read it.
     */
    private volatile MediaAdapter mMediaAdapter;

    private final MediaAdapterProvider mMediaAdapterProvider;

    /**
     * Atomic so that onPrepared and onError can take it with getAndSet(null): whichever runs first
     * clears it, so onLoad fires at most once for each listener that play sets.
     */
    private final AtomicReference<OnLoadListener> mOnLoadListenerRef = new AtomicReference<>(null);
    /**
     * Every callback copies its listener into a local before the null check, so a setter running
     * concurrently cannot null it between check and call.
     */
    private volatile OnPlaybackStateChangedListener mOnPlaybackStateChangedListener = null;
    private volatile VideoWaitTimer.OnVideoWaitListener mOnVideoWaitListener = null;
    private volatile OnPauseCommandListener mOnPauseCommandListener = null;
    private volatile OnResumeCommandListener mOnResumeCommandListener = null;
    private volatile OnStartSeekingListener mOnStartSeekingListener = null;
    private volatile MediaPlayerProxy.OnStartPreparingListener mOnStartPreparingListener = null;
    private volatile MediaPlayerProxy.OnPreparedListener mOnPreparedListener = null;
    private volatile MediaPlayerProxy.OnBufferingUpdateListener mOnBufferingUpdateListener = null;
    private volatile MediaPlayerProxy.OnBufferingUpdateListener mOnBufferingUpdateListenerForActivity = null;
    private volatile MediaPlayerProxy.OnCompletionListener mOnCompletionListener = null;
    private volatile MediaPlayerProxy.OnErrorListener mOnErrorListener = null;
    private volatile MediaPlayerProxy.BufferingListener mBufferingListener = null;
    private volatile MediaPlayerProxy.PlaybackListener mPlaybackListener = null;
    private volatile MediaPlayerProxy.SeekListener mSeekListener = null;

    /**
     * Created per adapter by startVideoWaitTimer; its ticks arrive in onVideoWait.
     */
    private VideoWaitTimer mVideoWaitTimer;
    /**
     * Zero means no timeout was given; onVideoWait then replaces it with the default on its first
     * tick.
     */
    private int mTimeout = 0;

    /**
     * Asks NetworkUtils, with the application context from the presenter singleton, whether a
     * wideband connection is up, and returns the matching constant.
     */
    private static int getDefaultTimeout() {
        return NetworkUtils.isWidebandConnected(Presenter.getInst().getApplicationContext()) ?
                TIMEOUT_WIDEBAND : TIMEOUT_MOBILE;
    }

    public int getTimePaused() {
        return mTimePaused;
    }

    public interface OnLoadListener {
        void onLoadStarted();

        void onLoad();
    }

    public interface OnPauseCommandListener {
        void onPauseCommand();
    }

    public interface OnResumeCommandListener {
        void onResumeCommand();
    }

    public interface OnStartSeekingListener {
        void onStartSeeking(int fromPos, int toPos);
    }

    public static int countOfDecreases = 0;

    public void setOnVideoWaitListener(VideoWaitTimer.OnVideoWaitListener onVideoWaitListener) {
        mOnVideoWaitListener = onVideoWaitListener;
    }

    public void setOnPauseCommandListener(OnPauseCommandListener onPauseCommandListener) {
        mOnPauseCommandListener = onPauseCommandListener;
    }

    public void setOnResumeCommandListener(OnResumeCommandListener onResumeCommandListener) {
        mOnResumeCommandListener = onResumeCommandListener;
    }

    public void setOnStartSeekingListener(OnStartSeekingListener onStartSeekingListener) {
        mOnStartSeekingListener = onStartSeekingListener;
    }

    public MediaAdapterController(MediaAdapterProvider mediaAdapterProvider) {
        mMediaAdapterProvider = mediaAdapterProvider;
    }

    /**
     * Removes the adapter's view from the container; it touches views, so callers on other threads
     * route it through runOnUiThread.
     */
    private void clearPlayer() {
        if (mPlayerContainer != null) {
            mPlayerContainer.removeAllViews();
        }
    }

    /**
     * Stores the state first and then notifies the listener synchronously on the calling thread,
     * which may be a background thread for adapter callbacks.
     */
    private void setState(final PlaybackState playbackState) {
        mPlaybackState = playbackState;
        final OnPlaybackStateChangedListener onPlaybackStateChangedListener = mOnPlaybackStateChangedListener;
        if (onPlaybackStateChangedListener != null) {
            onPlaybackStateChangedListener.onPlaybackStateChanged(playbackState);
        }
    }

    public void setOnStateChangedListener(OnPlaybackStateChangedListener onPlaybackStateChangedListener) {
        mOnPlaybackStateChangedListener = onPlaybackStateChangedListener;
    }

    public void setOnStartPreparingListener(MediaPlayerProxy.OnStartPreparingListener onStartPreparingListener) {
        mOnStartPreparingListener = onStartPreparingListener;
    }

    public void setOnPreparedListener(MediaPlayerProxy.OnPreparedListener onPreparedListener) {
        mOnPreparedListener = onPreparedListener;
    }

    public void setOnBufferingUpdateListener(MediaPlayerProxy.OnBufferingUpdateListener onBufferingUpdateListener) {
        mOnBufferingUpdateListener = onBufferingUpdateListener;
    }

    /**
     * A second, independent buffering listener; onBufferingUpdate delivers each update to both.
     */
    public void setOnBufferingUpdateListenerForActivity(MediaPlayerProxy.OnBufferingUpdateListener onBufferingUpdateListenerForActivity) {
        mOnBufferingUpdateListenerForActivity = onBufferingUpdateListenerForActivity;
    }

    public void setOnCompletionListener(MediaPlayerProxy.OnCompletionListener onCompletionListener) {
        mOnCompletionListener = onCompletionListener;
    }

    public void setOnErrorListener(MediaPlayerProxy.OnErrorListener onErrorListener) {
        mOnErrorListener = onErrorListener;
    }

    public void setBufferingListener(MediaPlayerProxy.BufferingListener bufferingListener) {
        mBufferingListener = bufferingListener;
    }

    public void setPlaybackListener(MediaPlayerProxy.PlaybackListener playbackListener) {
        mPlaybackListener = playbackListener;
    }

    public void setSeekListener(MediaPlayerProxy.SeekListener seekListener) {
        mSeekListener = seekListener;
    }

    /**
     * Same as the full overload, with the timeout taken from getDefaultTimeout at call time.
     */
    public void play(final int token, final int appVersion, @NonNull final VersionInfo version, final String session,
                     final int contentId, @Nullable final MediaFile file,
                     @NonNull final VideoUrl videoUrl, @Nullable final String title, final boolean isAdv,
                     final int duration, final int seekTo,
                     final OnLoadListener onLoadListener) {
        play(token, appVersion, version, session, contentId, file, videoUrl, title, isAdv, duration, seekTo, getDefaultTimeout(), onLoadListener);
    }

    /**
     * Replaces any pending load listener, seek position and timeout, then hands off to initialize.
     * Example: duration 90 with seekTo 30000 stores mDuration 90000 ms, and prepared playback
     * later starts at 30000 ms.
     */
    public void play(final int token, final int appVersion, @NonNull final VersionInfo version, final String session,
                     final int contentId, @Nullable final MediaFile file,
                     @NonNull final VideoUrl videoUrl, @Nullable final String title, final boolean isAdv,
                     final int duration, final int seekTo, final int timeout,
                     final OnLoadListener onLoadListener) {
        L.d("Url: ", videoUrl.url);
        mOnLoadListenerRef.set(onLoadListener);

        L.dTag("Back", "seekTo: ", seekTo);

        mPositionToSeekAfterPrepare = seekTo;
        mTimeout = timeout;

        initialize(token, appVersion, version, session, contentId, file, videoUrl, title, isAdv, duration * 1000);
    }

    /**
     * Runs only from PREPARED, PAUSED or COMPLETED; in other states it does nothing. onPrepared
     * calls it right after moving to PREPARED. Example: with a pending position of 30000, it
     * starts the adapter at 30000 and sets mTimePaused to 30000; with -1, it starts from the
     * beginning and records 0.
     */
    private void play() {
        switch (mPlaybackState) {
            case PREPARED:
            case PAUSED:
            case COMPLETED:
                if (mPositionToSeekAfterPrepare >= 0) {
                    mTimePaused = mPositionToSeekAfterPrepare;
                    MediaPlayerLayer.getAsyncController().start(mMediaAdapter, mPositionToSeekAfterPrepare);
                } else {
                    mTimePaused = 0;
                    MediaPlayerLayer.getAsyncController().start(mMediaAdapter);
                }
                setState(PlaybackState.STARTED);
                break;
        }
    }

    /**
     * Acts only in STARTED. The position is read after the pause request, so mTimePaused holds
     * where playback actually halted; the adapter's own onPause callback also sets PAUSED.
     */
    public void pause() {
        if (mPlaybackState == PlaybackInfoProvider.PlaybackState.STARTED) {
            MediaPlayerLayer.getAsyncController().pause(mMediaAdapter);
            mTimePaused = mMediaAdapter.getCurrentPosition();

            L.dTag("Back", "Time paused: ", mTimePaused);

            setState(PlaybackState.PAUSED);

            final OnPauseCommandListener onPauseCommandListener = mOnPauseCommandListener;
            if (onPauseCommandListener != null) {
                onPauseCommandListener.onPauseCommand();
            }
        }
    }

    /**
     * From PAUSED, restarts at mTimePaused and copies it into mPositionToSeekAfterPrepare, so
     * getCurrentPosition's fallback and a later onPrepared agree on the resume point. From IDLE or
     * PREPARING, rebuilds the player from the stored request. Other states are ignored.
     */
    public void resume() {
        L.dTag("Back",
                "State: ", mPlaybackState, " Time paused: ", mTimePaused,
                " Video view: ", mMediaAdapter);
        switch (mPlaybackState) {
            case PAUSED:
                mPositionToSeekAfterPrepare = mTimePaused;
                MediaPlayerLayer.getAsyncController().start(mMediaAdapter, mTimePaused);
                setState(PlaybackState.STARTED);

                final OnResumeCommandListener onResumeCommandListener = mOnResumeCommandListener;
                if (onResumeCommandListener != null) {
                    onResumeCommandListener.onResumeCommand();
                }
                break;
            case IDLE:
            case PREPARING:
                // mVideoUrl is null before the first play and after onCompletion, so in those
                // cases resume does nothing.
                if (mVideoUrl != null) {
                    initialize(mToken, mAppVersion, mVersionInfo, mSession, mContentId, mMediaFile, mVideoUrl, mTitle, mIsAdv, mDuration);
                }
                break;
        }
    }

    /**
     * The wait timer stops in every state, but the adapter is stopped, and its view removed on the
     * main thread, only from PAUSED, COMPLETED or STARTED.
     */
    public void stop() {
        stopVideoWaitTimer();
        switch (mPlaybackState) {
            case PAUSED:
            case COMPLETED:
            case STARTED:
                MediaPlayerLayer.getAsyncController().stop(mMediaAdapter);
                setState(PlaybackState.STOPPED);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        clearPlayer();
                    }
                });
                break;
        }
    }

    /**
     * Ignored unless the adapter is prepared or playing. The start-seeking listener fires only for
     * user seeks and receives the pre-seek position first. Updating mTimePaused keeps a later
     * resume from jumping back to the old spot.
     */
    public void seekToMsec(final int msec, final boolean fromUser) {
        switch (mPlaybackState) {
            case PREPARED:
            case PAUSED:
            case COMPLETED:
            case STARTED:
                final OnStartSeekingListener onStartSeekingListener = mOnStartSeekingListener;
                if (onStartSeekingListener != null && fromUser) {
                    onStartSeekingListener.onStartSeeking(getCurrentPosition(), msec);
                }

                mTimePaused = msec;

                MediaPlayerLayer.getAsyncController().seekTo(mMediaAdapter, msec);
                break;
        }

    }

    /**
     * Percent is on a 0 to 100 scale of the adapter's duration, or of the stored mDuration when
     * the adapter reports none. Example: duration 120000 and percent 25 give (120000 / 100) * 25 =
     * 30000 ms.
     */
    public void seekTo(float percent, boolean fromUser) {
        switch (mPlaybackState) {
            case PREPARED:
            case PAUSED:
            case COMPLETED:
            case STARTED:
                int duration = mMediaAdapter.getDuration();
                if (duration <= 0) {
                    duration = mDuration;
                }
                int msec = (int) ((duration / 100.0f) * percent);
                seekToMsec(msec, fromUser);
                break;
        }
    }

    public boolean isPlaying() {
        return mPlaybackState == PlaybackState.STARTED;
    }

    /**
     * In active states it asks the adapter, but treats 0 as not yet known and returns the pending
     * seek position instead, which can be -1. Example: after resuming at 45000, while the adapter
     * still reports 0, this returns 45000. An adapter exception falls through to the default
     * branch.
     */
    public int getCurrentPosition() {
        int currentPosition;
        switch (mPlaybackState) {
            case PAUSED:
            case COMPLETED:
            case STARTED:
            case STOPPED:
                try {
                    currentPosition = mMediaAdapter.getCurrentPosition();
                    if (currentPosition == 0) {
                        currentPosition = mPositionToSeekAfterPrepare;
                    }
                    return currentPosition;
                } catch (Exception e) {
                    L.e(e);
                }
                //NO BREAK!!!
            default:
                currentPosition = mPositionToSeekAfterPrepare;
                break;
        }
        return currentPosition;
    }

    /**
     * Returns 0 outside PAUSED, COMPLETED, STARTED and STOPPED, including PREPARED.
     */
    public int getDuration() {
        switch (mPlaybackState) {
            case PAUSED:
            case COMPLETED:
            case STARTED:
            case STOPPED:
                return mMediaAdapter.getDuration();
        }
        return 0;
    }

    /**
     * Records the request, then, only when a container exists, resets the old adapter, builds a
     * new one on the main thread and schedules the delayed init. Any exception is logged and
     * swallowed, leaving the state wherever it had reached.
     */
    private void initialize(
            final int token, final int appVersion, @NonNull final VersionInfo version, final String session,
            final int contentId, @Nullable final MediaFile file,
            @NonNull final VideoUrl videoUrl, @Nullable final String title, final boolean isAdv,
            final int duration) {
        try {
            mToken = token;
            mAppVersion = appVersion;
            mVersionInfo = version;
            mSession = session;
            mContentId = contentId;
            mMediaFile = file;
            mVideoUrl = videoUrl;
            mTitle = title;
            mIsAdv = isAdv;
            mDuration = duration;
            if (mPlayerContainer != null) {
                L.dTag("Back", "creating player");
                // Stops the previous adapter and timer and sets IDLE before the new adapter
                // replaces it.
                resetMediaAdapter();
                final Handler handler = new Handler(Looper.getMainLooper());
                // On the main thread the adapter is created directly; posting and then awaiting
                // the latch there would block the very looper that must run the post.
                if (handler.getLooper().getThread() == Thread.currentThread()) {
                    createMediaAdapter(token, appVersion, version, contentId, videoUrl, isAdv);
                } else {
                    // Blocks the caller until the main thread has created the adapter, so the init
                    // thread below reads the new mMediaAdapter; an interrupt ends the wait early.
                    final CountDownLatch runnableFinishedLatch = new CountDownLatch(1);
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                createMediaAdapter(token, appVersion, version, contentId, videoUrl, isAdv);
                            } catch (Exception e) {
                                L.e("FAIL");
                            }
                            // Counted down outside the try, so a failure in createMediaAdapter
                            // still releases the waiting caller.
                            runnableFinishedLatch.countDown();
                        }
                    });
                    try {
                        runnableFinishedLatch.await();
                    } catch (InterruptedException ignored) {
                    }
                }

                long delay = 1000L; //1 sec
                // With an empty URL no init is issued, yet the state below still becomes
                // PREPARING.
                if (!TextUtils.isEmpty(videoUrl.url)) {
                    final long finalDelay = delay;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(finalDelay);
                            } catch (InterruptedException ignored) {
                            }
                            // mMediaAdapter is read when init runs, after the sleep, not when the
                            // thread was started.
                            final MediaPlayerController asyncController = MediaPlayerLayer.getAsyncController();
                            if (videoUrl.isLocal()) {
                                L.dTag("Back", "Setting video path");
                                // Local files get the fixed offset and are initialised without any
                                // network check.
                                videoUrl.offset = SECRET_FILE_OFFSET;
                                asyncController.init(mMediaAdapter, token, appVersion, version, session, contentId, file, videoUrl, title);
                            } else {
                                // Remote URLs are checked first. A valid URL leads to init; an
                                // expired one sends view message 3006 through the presenter. An
                                // HTTP failure goes through onError with a PlayerError built from
                                // the response code, and so resets the adapter.
                                videoUrl.checkIsUrlExpired(new VideoUrl.VideoUrlExpiredCheckListener() {

                                    @Override
                                    public void onVideoUrlValid(String url) {
                                        L.dTag("Back", "Setting video url");
                                        asyncController.init(mMediaAdapter, token, appVersion, version, session, contentId, file, videoUrl, title);
                                    }

                                    @Override
                                    public void onVideoUrlExpired() {
                                        Presenter.getInst().sendViewMessage(3006, 0, 0, null);
                                    }

                                    @Override
                                    public void onHttpErrorCode(int errorCode) {
                                        MediaAdapterController.this.onError(mMediaAdapter, 0, PlayerError.getHttpResponsePlayerError(errorCode));
                                    }

                                });
                            }
                        }
                    }).start();
                }
                // onPrepared moves to PREPARED and auto-plays only when it finds this state.
                setState(PlaybackState.PREPARING);
            }
        } catch (final Exception e) {
            L.e(e);
        }
    }

    @Override
    public PlaybackState getPlaybackState() {
        return mPlaybackState;
    }

    /**
     * Stops the timer and any current adapter, removes its view on the main thread, and always
     * ends in IDLE, even with no adapter. onError calls it, so ERROR is followed immediately by
     * IDLE.
     */
    public void resetMediaAdapter() {
        stopVideoWaitTimer();
        if (mMediaAdapter != null) {
            try {
                MediaPlayerLayer.getAsyncController().stop(mMediaAdapter);
                if (mPlayerContainer != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            clearPlayer();
                        }
                    });
                }
            } catch (Exception e) {
                L.e("Error while player reseting", e);
            }
        }
        setState(PlaybackState.IDLE);
    }

    /**
     * Must run on the main thread because it edits the container's views. The adapter comes from
     * the provider's factory for this version, with a URL binder and DRM initializer chosen by
     * content id and URL. On success, this object becomes every adapter listener and the adapter
     * view is added. A null result, from the factory or from an exception, is reported as
     * unsupported content.
     */
    private void createMediaAdapter(final int token, final int appVersion, final VersionInfo version,
                                    final int contentId, final VideoUrl videoUrl, final boolean isAdv) {
        if (mPlayerContainer != null) {
            mPlayerContainer.removeAllViews();
            final Context context = mPlayerContainer.getContext();

            try {
                setState(PlaybackState.IDLE);
                // Cleared first, so if getAdapter throws, the old adapter is not kept and the null
                // branch below reports the error.
                mMediaAdapter = null;
                mMediaAdapter = mMediaAdapterProvider.getFactory(version).getAdapter(
                        context, version,
                        videoUrl, true, !isAdv,
                        UrlBinderFactory.getBinderByType(context, contentId, videoUrl),
                        DrmInitializerFactory.getInitializerByType(context, appVersion, contentId, videoUrl));

                L.d("Created player ", mMediaAdapter, " for url ", videoUrl.url);
            } catch (Exception ex) {
                L.e(ex);
            }
            if (mMediaAdapter != null) {
                mMediaAdapter.setOnBufferingUpdateListener(this);
                mMediaAdapter.setOnStartPreparingListener(this);
                mMediaAdapter.setOnPreparedListener(this);
                mMediaAdapter.setOnCompletionListener(this);
                mMediaAdapter.setOnErrorListener(this);
                mMediaAdapter.setBufferingListener(this);
                mMediaAdapter.setPlaybackListener(this);
                mMediaAdapter.setSeekListener(this);

                mPlayerContainer.addView(mMediaAdapter.getView());
            } else {
                onError(null, token, new PlayerError(PlayerError.TYPE_UNSUPPORTED_CONTENT));
            }
        }
    }

    /**
     * Replaces any running timer; no timer is created while there is no adapter.
     */
    private void startVideoWaitTimer() {
        stopVideoWaitTimer();
        mVideoWaitTimer = null;
        if (mMediaAdapter != null) {
            mVideoWaitTimer = new VideoWaitTimer(mMediaAdapter, this);
            mVideoWaitTimer.startVideoWaitTimer();
        }
    }

    private void stopVideoWaitTimer() {
        if (mVideoWaitTimer != null) mVideoWaitTimer.stopVideoWaitTimer();
    }

    /**
     * Puts a fresh VideoPlayerContainer at index 0 of the layout, below its other children, after
     * detaching the old container from its parent. If the old container already sits in this
     * layout, it is kept. A null layout detaches it and clears the container, so initialize skips
     * adapter creation.
     */
    protected void setPlayerLayout(ViewGroup playerLayout) {
        if (mPlayerContainer != null) {
            final ViewGroup parent = (ViewGroup) mPlayerContainer.getParent();
            if (parent != null) {
                if (parent == playerLayout) {
                    return;
                }
                parent.removeView(mPlayerContainer);
            }
        }
        if (playerLayout != null) {
            mPlayerContainer = new VideoPlayerContainer(playerLayout.getContext());
            playerLayout.addView(mPlayerContainer, 0);
        } else {
            mPlayerContainer = null;
        }
    }

    /**
     * Fires the timeout only when waitTime equals mTimeout exactly. Example: with no timeout
     * given, mTimeout becomes 180, and the tick reporting 180 raises PlayerError.TIMEOUT through
     * onError. The outside listener still receives every tick, including that one.
     */
    @Override
    public void onVideoWait(int waitTime, MediaPlayerProxy mp) {
        mTimeout = mTimeout == 0 ? getDefaultTimeout() : mTimeout;
        if (waitTime == mTimeout) {
            L.d("Waiting for video ", waitTime, " seconds");
            onError(mMediaAdapter, 0, PlayerError.TIMEOUT);
        }
        final VideoWaitTimer.OnVideoWaitListener onVideoWaitListener = mOnVideoWaitListener;
        if (onVideoWaitListener != null) onVideoWaitListener.onVideoWait(waitTime, mp);
    }

    /**
     * Starts the timeout timer when the adapter begins preparing. onLoadStarted uses get rather
     * than getAndSet, so the same listener can still receive onLoad later.
     */
    @Override
    public void onStartPreparing(@NonNull MediaPlayerProxy mp, int token) {
        startVideoWaitTimer();
        final MediaPlayerProxy.OnStartPreparingListener onStartPreparingListener = mOnStartPreparingListener;
        if (onStartPreparingListener != null) {
            onStartPreparingListener.onStartPreparing(mp, token);
        }
        final OnLoadListener onLoadListener = mOnLoadListenerRef.get();
        if (onLoadListener != null) {
            onLoadListener.onLoadStarted();
        }
    }

    /**
     * Stops the timer, seeds mTimePaused with the pending position and releases the load listener,
     * then adjusts the view size and acts on the current state.
     */
    @Override
    public void onPrepared(@NonNull MediaPlayerProxy mp, int token) {
        stopVideoWaitTimer();
        mTimePaused = mPositionToSeekAfterPrepare;

        final OnLoadListener onLoadListener = mOnLoadListenerRef.getAndSet(null);
        if (onLoadListener != null) {
            onLoadListener.onLoad();
        }

        final int videoWidth = mp.getVideoWidth();
        final int videoHeight = mp.getVideoHeight();

        // Resizing happens only when the video reports both dimensions.
        if (videoWidth > 0 && videoHeight > 0) {
            // Posted to the main thread, because it reads measured sizes and changes layout
            // params.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (mPlayerContainer != null && mPlayerContainer.getChildCount() > 0) {

                        final View videoView = mPlayerContainer.getChildAt(0);
                        if (videoView != null) {

                            final int containerWidth = mPlayerContainer.getMeasuredWidth();
                            final int containerHeight = mPlayerContainer.getMeasuredHeight();

                            // Округлим вниз containerWidth до 32
                            final int newWidth = containerWidth & ~31;

                            // The width is rounded down to a multiple of 32, with height set to
                            // the full container height. Example: 1080 & ~31 = 1056, so the view
                            // is shrunk to 1056; a 1024-wide container is left untouched. A
                            // SurfaceView also gets a matching fixed buffer size.
                            if (containerWidth != newWidth) {
                                final ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
                                layoutParams.width = newWidth;
                                layoutParams.height = containerHeight;
                                videoView.setLayoutParams(layoutParams);
                                if (videoView instanceof SurfaceView) {
                                    ((SurfaceView) videoView).getHolder().setFixedSize(newWidth, containerHeight);
                                }
                            }
                        }
                    }
                }
            });
        }
        // PREPARING becomes PREPARED and then starts through play(). PAUSED stays paused without
        // starting. Any other state starts the adapter directly at the pending position, without a
        // state change here.
        switch (mPlaybackState) {

            case PREPARING:
                setState(PlaybackState.PREPARED);
                play();
                break;
            case PAUSED:
                break;
            default:
                L.dTag("Back", "Start in IviMediaPlayer onPrepared seekTo: ", mPositionToSeekAfterPrepare);
                if (mPositionToSeekAfterPrepare >= 0) {
                    MediaPlayerLayer.getAsyncController().start(mMediaAdapter, mPositionToSeekAfterPrepare);
                } else {
                    MediaPlayerLayer.getAsyncController().start(mMediaAdapter);
                }
                break;

        }

        // Called last, so it sees the state already updated above.
        final MediaPlayerProxy.OnPreparedListener onPreparedListener = mOnPreparedListener;
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(mp, token);
        }
    }

    @Override
    public void onBufferingUpdate(@NonNull MediaPlayerProxy mp, int token, int percent) {
        final MediaPlayerProxy.OnBufferingUpdateListener onBufferingUpdateListener = mOnBufferingUpdateListener;
        if (onBufferingUpdateListener != null) {
            onBufferingUpdateListener.onBufferingUpdate(mp, token, percent);
        }
        final MediaPlayerProxy.OnBufferingUpdateListener onBufferingUpdateListenerForActivity = mOnBufferingUpdateListenerForActivity;
        if (onBufferingUpdateListenerForActivity != null) {
            onBufferingUpdateListenerForActivity.onBufferingUpdate(mp, token, percent);
        }
    }

    @Override
    public void onCompletion(@NonNull MediaPlayerProxy mp, int token) {

        // Assigned directly rather than through setState, so the state listener is not told of
        // this change.
        mPlaybackState = PlaybackState.STOPPED;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                clearPlayer();
            }
        });

        final MediaPlayerProxy.OnCompletionListener onCompletionListener = mOnCompletionListener;
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion(mp, token);
        }

        // обнуляем входные данные после отыгрывания, чтобы не проиграть ролик два раза
        mAppVersion = -1;
        // The token, the pending seek position and mTimePaused are not cleared here.
        mVersionInfo = null;
        mSession = null;
        mContentId = 0;
        mMediaFile = null;
        mVideoUrl = null;
        mTitle = null;
        mIsAdv = false;
        mDuration = 0;
    }

    /**
     * Also reached from createMediaAdapter with a null player, and from the timeout and URL-check
     * paths. It releases any pending load listener via onLoad, so waiters are not left hanging,
     * reports ERROR and then resets to IDLE. It returns true only if an outside error listener
     * exists and reports the error handled.
     */
    @Override
    public boolean onError(@Nullable MediaPlayerProxy mp, int token, @NonNull PlayerError error) {
        stopVideoWaitTimer();

        final OnLoadListener onLoadListener = mOnLoadListenerRef.getAndSet(null);
        if (onLoadListener != null) {
            onLoadListener.onLoad();
        }

        L.e("error ", error);
        setState(PlaybackState.ERROR);
        resetMediaAdapter();
        final MediaPlayerProxy.OnErrorListener onErrorListener = mOnErrorListener;
        return onErrorListener != null && onErrorListener.onError(mp, token, error);
    }

    /**
     * Buffering and seek callbacks are forwarded unchanged, with no state change.
     */
    @Override
    public void onBufferingStart(@NonNull MediaPlayerProxy mp, int token) {
        final MediaPlayerProxy.BufferingListener bufferingListener = mBufferingListener;
        if (bufferingListener != null) bufferingListener.onBufferingStart(mp, token);
    }

    @Override
    public void onBufferingEnd(@NonNull MediaPlayerProxy mp, int token) {
        final MediaPlayerProxy.BufferingListener bufferingListener = mBufferingListener;
        if (bufferingListener != null) bufferingListener.onBufferingEnd(mp, token);
    }

    /**
     * The adapter's own play, pause, resume and stop events override mPlaybackState, keeping it in
     * step even when the controller was driven from elsewhere.
     */
    @Override
    public void onPlay(@NonNull MediaPlayerProxy mp, int token, int startPosition) {
        setState(PlaybackState.STARTED);
        final MediaPlayerProxy.PlaybackListener playbackListener = mPlaybackListener;
        if (playbackListener != null) playbackListener.onPlay(mp, token, startPosition);
    }

    @Override
    public void onPause(@NonNull MediaPlayerProxy mp, int token, int position) {
        setState(PlaybackState.PAUSED);
        final MediaPlayerProxy.PlaybackListener playbackListener = mPlaybackListener;
        if (playbackListener != null) playbackListener.onPause(mp, token, position);
    }

    @Override
    public void onResume(@NonNull MediaPlayerProxy mp, int token, int position) {
        setState(PlaybackState.STARTED);
        final MediaPlayerProxy.PlaybackListener playbackListener = mPlaybackListener;
        if (playbackListener != null) playbackListener.onResume(mp, token, position);
    }

    @Override
    public void onStop(@NonNull MediaPlayerProxy mp, int token, int position, final boolean completed) {
        setState(PlaybackState.STOPPED);
        final MediaPlayerProxy.PlaybackListener playbackListener = mPlaybackListener;
        if (playbackListener != null) playbackListener.onStop(mp, token, position, completed);
    }

    @Override
    public void onSeekStart(@NonNull MediaPlayerProxy mp, int token, int seekPosition) {
        final MediaPlayerProxy.SeekListener seekListener = mSeekListener;
        if (seekListener != null) seekListener.onSeekStart(mp, token, seekPosition);
    }

    @Override
    public void onSeekComplete(@NonNull MediaPlayerProxy mp, int token, int position) {
        final MediaPlayerProxy.SeekListener seekListener = mSeekListener;
        if (seekListener != null) seekListener.onSeekComplete(mp, token, position);
    }

    /**
     * Runs the task immediately when already on the main looper's thread and posts it otherwise; a
     * null task is ignored.
     */
    private void runOnUiThread(final Runnable runnable) {
        if (runnable != null) {
            if (Thread.currentThread().getId() == mHandler.getLooper().getThread().getId()) {
                runnable.run();
            } else {
                mHandler.post(runnable);
            }
        }
    }

    /**
     * With an adapter, its own answer counts; without one, it reports whether the remote device
     * controller has a connected device.
     */
    @Override
    public boolean isRemote() {
        return mMediaAdapter != null ? mMediaAdapter.isRemote() : RemoteDeviceController.INSTANCE.hasConnectedDevice();
    }
}

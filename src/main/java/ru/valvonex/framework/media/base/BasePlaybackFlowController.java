/*
 * Drives one player screen through Presenter messages and activity callbacks. The constructor
 * subscribes to the Presenter; playContent stores the content, shows the splash and sends the load
 * request, and handleMessage takes only the answer for the current content while a load is
 * pending. startPlayback then builds a PlaybackSessionController from that answer around the
 * shared MediaAdapterController and hands it to the PlaybackWatcher, whose ticks send progress to
 * the OnRefreshListener. Activity callbacks pause and resume local playback and stop or restart
 * the watcher; stopPlayback ends it all and unsubscribes, after which this instance gets no more
 * model answers.
 */
package ru.valvonex.framework.media.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.connectsdk.device.ConnectableDevice;
import com.moceanmobile.mast.MASTAdView;
import com.zendevia.asyncmvp.core.Presenter;

import org.json.JSONObject;

import ru.valvonex.framework.media.PlayerError;
import ru.valvonex.framework.media.adv.RpcAdvContextFactory;
import ru.valvonex.framework.media.remoteplayer.RemoteDevice;
import ru.valvonex.framework.media.remoteplayer.RemoteDeviceController;
import ru.valvonex.framework.media.timedtext.TimedTextController;
import ru.valvonex.framework.model.IAdvDatabase;
import ru.valvonex.framework.model.value.Adv;
import ru.valvonex.framework.model.value.ContentQuality;
import ru.valvonex.framework.model.value.Localization;
import ru.valvonex.framework.model.value.MediaFormat;
import ru.valvonex.framework.model.value.RpcContext;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.model.value.SubtitlesFile;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.model.value.Video;
import ru.valvonex.framework.model.value.VideoFull;
import ru.valvonex.framework.utils.L;
import ru.valvonex.framework.view.SplashController;

/**
 * Plays a content, or the videos of a collection one after the other: it asks the model for what
 * to play (model message 3001 with a VideoInputData), takes its answer (3002 with the
 * VideoOutputData, or an error message) and, once the listener starts playback, plays it in a
 * PlaybackSessionController through one MediaAdapterController. A link that expired while playing
 * (3006) is loaded again and playback goes on from where it was.
 */
public abstract class BasePlaybackFlowController<O extends VideoOutputData> implements Handler.Callback,
        RemoteDeviceController.OnDeviceEventsListener, MediaPlayerProxy.OnErrorListener {

    /**
     * Steps of the flow that the screen takes part in; the result of onInitialize decides whether
     * the splash stays up.
     */
    public interface OnPlayListener<O> {
        /** What to play is loaded; returns whether playback was started. */
        boolean onInitialize(O outputData);

        void beforePlayNext(ShortContentInfo contentInfo);

        void onNothingToPlay();

        /** Loading of the content starts. */
        void onPlay(ShortContentInfo contentInfo);

        void onPlayRemote();
    }

    /**
     * Screen updates: the title after each accepted load, ads for each new session, and progress
     * on each watcher tick while content plays.
     */
    public interface OnRefreshListener {
        void onTitleRefresh(ShortContentInfo contentInfo);

        void onAdvRefresh(ShortContentInfo contentInfo, PlaybackSessionController sessionController);

        /**
         * Called only from refreshVideo here, with needToReset false and progress as a whole
         * percent from 0.
         */
        void onVideoRefresh(ShortContentInfo contentInfo, PlaybackSessionController sessionController,
                            boolean needToReset, int duration, int currentPosition, int progress);
    }

    /**
     * One callback per kind of failure; handleMessage and onLoadingFailed pick among them by the
     * model's message code.
     */
    public interface OnErrorListener {
        void onError();

        void onVideoInitializingFailed(JSONObject error, String errorText);

        void onVideoTrailersUnavailable();

        void onVideoFilesForCastUnavailable();

        void onCheckContentForCastFailed();

        void onShowErrorLocation();

        void onReloadVideoError(int appVersion, VersionInfo versionInfo, ShortContentInfo contentInfo, @NonNull PlayerError playerError);

        void onMediaPlayerError(ShortContentInfo contentInfo, @NonNull PlayerError playerError);
    }

    /**
     * Codes shared with the model layer: 3001 goes out from loadVideo, and the rest arrive through
     * handleMessage.
     */
    private static final int MSG_LOAD_VIDEO = 3001;
    private static final int MSG_VIDEO_LOADED = 3002;
    private static final int MSG_VIDEO_LOADING_FAILED = 3003;
    private static final int MSG_NO_TRAILERS = 3004;
    private static final int MSG_NO_FILES_FOR_CAST = 3005;
    private static final int MSG_LINK_EXPIRED = 3006;
    /**
     * The model answers with these when casting is refused or the region is not served; they are
     * handled like the other loading failures.
     */
    private static final int MSG_CAST_NOT_ALLOWED = 6356;
    private static final int MSG_INVALID_LOCATION = 1097;

    /**
     * Bundle keys shared by saveParams and initFromSavedState.
     */
    private static final String KEY_POSITION = "playback_flow_position";
    private static final String KEY_VIDEO_INDEX = "playback_flow_video_index";

    /**
     * Kept from playContent so that playNext can repeat the call with the same versions and
     * subsite.
     */
    protected int mBaseAppVersion;
    protected int mCastAppVersion;
    protected int mCastSubsiteId;
    protected ShortContentInfo mContentInfo;
    protected final ContentSettingsController mContentSettingsController;
    protected final MediaAdapterController mMediaPlayer;

    /**
     * Above 0 means a trailer is played; it goes to the model in each VideoInputData.
     */
    private final int mTrailerId;
    private final boolean mIsCollection;
    /**
     * The collection's videos in order, with mVideoIndex at the current one; null outside a
     * collection, so hasNext is false.
     */
    private final Video[] mVideos;
    private final SplashController mSplashController;
    private final Video[] mWatchElseVideos;
    private final Class<? extends MediaFormat>[] mExcludedMediaTypes;
    private final TimedTextController mTimedTextController;
    private final PlaybackWatcher mPlaybackWatcher;
    private final MediaPlayerProxy.PlaybackListener mPlaybackListener;
    private final PlaybackSessionController.ControllerListener mControllerListener;
    private final PlaybackSessionController.OnPlaybackStartedListener mOnPlaybackStartedListener;
    private final OnPlayListener<O> mOnPlayListener;
    private final OnRefreshListener mOnRefreshListener;
    private final OnErrorListener mOnErrorListener;

    /**
     * Where the next start begins: from the constructor or saved state, then replaced by the
     * model's arg2 on each accepted answer and set to 0 by playNext.
     */
    private int mStartPosition;
    private int mVideoIndex = 0;
    /**
     * Made anew by each playContent and sent with every load of that content, reloads included.
     */
    private RpcContext mRpcContext = null;
    /**
     * The last accepted model answer; createSession builds each session from it, so a reload
     * replaces it before the new session is made.
     */
    private O mOutputData = null;
    private PlaybackSessionController mSessionController = null;
    /**
     * True from a load request until its answer or stopPlayback; while false, handleMessage leaves
     * every answer except MSG_LINK_EXPIRED unhandled, so answers arriving after a stop are
     * dropped.
     */
    private volatile boolean mIsLoading = false;
    /**
     * Marks a load caused by an expired link: its answer rebuilds the session in place instead of
     * going to onInitialize.
     */
    private volatile boolean mIsReloading = false;
    /**
     * Set only when an activity pause stopped local playback, so that resume doesn't start a video
     * the user had paused.
     */
    private boolean mIsPausedByActivity = false;
    /**
     * Tracked so that stopPlayback hides the splash only while it is still shown.
     */
    private boolean mIsSplashShown = false;
    private ViewGroup mPlayerLayout = null;
    private MASTAdView mMraidView = null;
    /**
     * Kept from startPlayback so that every new session, reloads included, gets the same listener.
     */
    private MediaPlayerProxy.OnBufferingUpdateListener mBufferingUpdateListener = null;

    protected BasePlaybackFlowController(int trailerId, boolean isCollection, Video[] videos, String title,
                                         int startPosition, SplashController splashController,
                                         Video[] watchElseVideos, Class<? extends MediaFormat>[] excludedMediaTypes,
                                         PlaybackWatcher.LoaderHandler loaderHandler,
                                         TimedTextController.OnTimedTextListener timedTextListener,
                                         MediaPlayerProxy.PlaybackListener playbackListener,
                                         PlaybackSessionController.ControllerListener controllerListener,
                                         PlaybackSessionController.OnPlaybackStartedListener onPlaybackStartedListener,
                                         OnPlayListener<O> onPlayListener, OnRefreshListener onRefreshListener,
                                         OnErrorListener onErrorListener) {
        mTrailerId = trailerId;
        mIsCollection = isCollection;
        mVideos = videos;
        mStartPosition = startPosition;
        mSplashController = splashController;
        mWatchElseVideos = watchElseVideos;
        mExcludedMediaTypes = excludedMediaTypes;
        mPlaybackListener = playbackListener;
        mControllerListener = controllerListener;
        mOnPlaybackStartedListener = onPlaybackStartedListener;
        mOnPlayListener = onPlayListener;
        mOnRefreshListener = onRefreshListener;
        mOnErrorListener = onErrorListener;

        // Both take the shared adapter registry; the media controller lives as long as this flow,
        // and each session is handed it.
        mContentSettingsController = new ContentSettingsController(MediaAdapterRegistry.getInstance());
        mMediaPlayer = new MediaAdapterController(MediaAdapterRegistry.getInstance());
        mTimedTextController = new TimedTextController(mMediaPlayer, timedTextListener);
        mPlaybackWatcher = new PlaybackWatcher(mMediaPlayer, loaderHandler, mTimedTextController);
        // Each watcher tick refreshes the progress shown on screen.
        mPlaybackWatcher.addOnTickListener(new Ticker.OnTickListener() {
            @Override
            public void onTick() {
                refreshVideo();
            }
        });
        // The model's answers come to the thread that makes the controller, which must have a
        // looper.
        Presenter.getInst().subscribe(this);
    }

    /**
     * Both factories are asked anew for each session that createSession builds.
     */
    protected abstract IAdvDatabase.Factory getDatabaseFactory();

    protected abstract RpcAdvContextFactory getRpcAdvContextFactory();

    /**
     * Called once for each playContent.
     */
    protected abstract RpcContext createRpcContext();

    /** Takes the loaded video before the listener hears of it; video is null for content not yet paid. */
    protected abstract void processVideoFull(VersionInfo versionInfo, VideoFull video, Class<? extends MediaFormat>[] excludedMediaTypes);

    /**
     * Call before playContent, so that loadVideo asks for the saved position; the saved index only
     * steers hasNext and playNext.
     */
    public void initFromSavedState(@Nullable Bundle savedState) {
        if (savedState != null) {
            mStartPosition = savedState.getInt(KEY_POSITION, mStartPosition);
            mVideoIndex = savedState.getInt(KEY_VIDEO_INDEX, mVideoIndex);
        }
    }

    public void saveParams(@NonNull Bundle outState) {
        // With a session the player's live position is saved, otherwise the pending start
        // position, so saving before playback begins loses nothing.
        outState.putInt(KEY_POSITION, mSessionController != null ? getCurrentPosition() : mStartPosition);
        outState.putInt(KEY_VIDEO_INDEX, mVideoIndex);
    }

    public boolean isRemote() {
        return mMediaPlayer.isRemote();
    }

    public boolean isTrailer() {
        // An id of 0 or below means the full content.
        return mTrailerId > 0;
    }

    public boolean isCollection() {
        return mIsCollection;
    }

    public boolean hasNext() {
        // With 3 videos at index 1, 2 < 3 gives true; at index 2 it gives false.
        return mVideos != null && mVideoIndex + 1 < mVideos.length;
    }

    /** Plays the next video of the collection from its start; false when there is none. */
    public boolean playNext() {
        if (!hasNext()) {
            mOnPlayListener.onNothingToPlay();
            return false;
        }
        // The index moves first; the old session stops and the start position is reset, so the
        // next video starts from 0 and not where the last one stopped.
        final ShortContentInfo next = new ShortContentInfo(mVideos[++mVideoIndex]);
        mOnPlayListener.beforePlayNext(next);
        stopSession();
        mStartPosition = 0;
        playContent(mBaseAppVersion, mCastAppVersion, mCastSubsiteId, next);
        return true;
    }

    /**
     * Asks the model for the content's files; the listener hears of them in onInitialize.
     */
    public void playContent(int appVersion, int castAppVersion, int castSubsiteId, ShortContentInfo contentInfo) {
        mBaseAppVersion = appVersion;
        mCastAppVersion = castAppVersion;
        mCastSubsiteId = castSubsiteId;
        mContentInfo = contentInfo;
        // Content given as a plain video plays that video when no player video has been set.
        if (contentInfo.videoForPlayer == null && contentInfo.isVideo) {
            contentInfo.videoForPlayer = contentInfo.video;
        }
        // A new RPC context for this content, reused by any reload of it.
        mRpcContext = createRpcContext();
        mOnPlayListener.onPlay(contentInfo);
        if (mSplashController != null) {
            mSplashController.showSplash();
        }
        loadVideo(mStartPosition);
    }

    /**
     * The pending flag is set before sending, so the answer passes the check in handleMessage
     * whenever it arrives.
     */
    private void loadVideo(int position) {
        mIsLoading = true;
        Presenter.getInst().sendModelMessage(MSG_LOAD_VIDEO, 0, position, new VideoInputData(mRpcContext, mContentInfo,
                mTrailerId, mWatchElseVideos, mExcludedMediaTypes, false, false));
    }

    /**
     * Plays what onInitialize was given in playerLayout; listener hears of the loading.
     */
    public void startPlayback(Context context, ViewGroup playerLayout, @Nullable MASTAdView mraidView, boolean startPaused,
                              MediaPlayerProxy.OnBufferingUpdateListener listener) {
        mPlayerLayout = playerLayout;
        mMraidView = mraidView;
        mBufferingUpdateListener = listener;
        // Nothing starts when no answer with a VideoFull has been accepted; createSession then
        // reports onError.
        if (createSession()) {
            mSessionController.start(mStartPosition, startPaused);
        }
    }

    private boolean createSession() {
        final O output = mOutputData;
        // processVideoFull says VideoFull is null for content not yet paid, so such an answer ends
        // here with onError.
        if (output == null || output.VideoFull == null) {
            mOnErrorListener.onError();
            return false;
        }
        // Any earlier session is torn down first, which also resets the shared media adapter
        // before the new session uses it.
        stopSession();
        mMediaPlayer.setOnBufferingUpdateListenerForActivity(mBufferingUpdateListener);
        final IAdvDatabase.Factory databaseFactory = getDatabaseFactory();
        // The session takes its data from the accepted output rather than from mContentInfo, so it
        // plays exactly what the model answered.
        mSessionController = new PlaybackSessionController(mMediaPlayer, mContentSettingsController, mTimedTextController,
                output.RpcContext, output.VersionInfo, output.ContentInfo, output.VideoFull, output.ExcludedMediaTypes,
                isTrailer(), mMraidView, new VideoStatistics(databaseFactory), getRpcAdvContextFactory(),
                databaseFactory, mPlaybackListener, this, mControllerListener, mOnPlaybackStartedListener);
        mSessionController.setPlayerLayout(mPlayerLayout);
        // The watcher now reads the new session and ticks again, each tick calling refreshVideo.
        mPlaybackWatcher.setSessionController(mSessionController);
        mPlaybackWatcher.start();
        mOnRefreshListener.onAdvRefresh(output.ContentInfo, mSessionController);
        return true;
    }

    private void refreshVideo() {
        final PlaybackSessionController sessionController = mSessionController;
        // Progress is reported only in the CONTENT stage, so no progress is reported while ads
        // play.
        if (sessionController != null && sessionController.getStage() == PlaybackSessionController.SessionStage.CONTENT) {
            final int duration = getDuration();
            final int position = getCurrentPosition();
            // The long product keeps large positions from overflowing: position 30,000,000 of
            // 60,000,000 makes 3,000,000,000 before dividing, beyond an int, and gives 50; a
            // duration of 0 or less gives 0.
            mOnRefreshListener.onVideoRefresh(mContentInfo, sessionController, false, duration, position,
                    duration > 0 ? (int) (100L * position / duration) : 0);
        }
    }

    private void stopSession() {
        // The watcher stops even without a session, and the adapter is reset in every case, so the
        // next session starts from a fresh adapter.
        mPlaybackWatcher.stop();
        if (mSessionController != null) {
            mSessionController.stop();
            mSessionController.setPlayerLayout(null);
            mPlaybackWatcher.setSessionController(null);
            mSessionController = null;
        }
        mMediaPlayer.resetMediaAdapter();
    }

    /**
     * Ends the flow: pending answers are dropped and the splash is hidden if shown; after
     * unsubscribe a playContent on this instance gets no answer, since only the constructor
     * subscribes.
     */
    public void stopPlayback() {
        mIsLoading = false;
        mIsReloading = false;
        stopSession();
        mTimedTextController.start(null);
        if (mSplashController != null && mIsSplashShown) {
            mSplashController.hideSplash();
        }
        Presenter.getInst().unsubscribe(this);
    }

    /**
     * Restarts the watcher that handleActivityStop stopped, but only while a session exists.
     */
    public void handleActivityStart() {
        if (mSessionController != null) {
            mPlaybackWatcher.start();
        }
    }

    public void handleActivityResume() {
        if (mIsPausedByActivity) {
            mIsPausedByActivity = false;
            resume();
        }
    }

    public void handleActivityPause() {
        // Remote playback goes on when the activity pauses; only a local video that is playing is
        // paused and flagged.
        if (mMediaPlayer.isPlaying() && !mMediaPlayer.isRemote()) {
            mIsPausedByActivity = true;
            pause();
        }
    }

    public void handleActivityStop() {
        mPlaybackWatcher.stop();
    }

    public void pause() {
        mMediaPlayer.pause();
        if (mSessionController != null) {
            mSessionController.onPause();
        }
    }

    public void resume() {
        mMediaPlayer.resume();
    }

    /**
     * The watcher hears of the seek before the player moves.
     */
    public void seekToMsec(int positionMs) {
        mPlaybackWatcher.handleSeek(positionMs);
        mMediaPlayer.seekToMsec(positionMs, true);
    }

    public int getDuration() {
        return mMediaPlayer.getDuration();
    }

    public int getCurrentPosition() {
        return mMediaPlayer.getCurrentPosition();
    }

    public void onSplashShowed() {
        mIsSplashShown = true;
    }

    public void onSplashHid() {
        mIsSplashShown = false;
    }

    /** The user agreed to go to the ad's owner: by the call intent, or to its link. */
    public void goToAdvOwner(Activity activity, Adv adv, String link, Intent callIntent, boolean needToCall) {
        if (mSessionController != null) {
            mSessionController.clickAdv();
        }
        if (needToCall && callIntent != null) {
            activity.startActivity(callIntent);
        } else if (!TextUtils.isEmpty(link)) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        }
    }

    /**
     * Each of these setters stores the choice in the settings controller and replays the content
     * from the current position.
     */
    protected void setLocalization(@Nullable Localization localization) {
        mContentSettingsController.setCurrentLocalization(localization, true);
        restartContent();
    }

    protected void setQuality(@NonNull ContentQuality quality) {
        mContentSettingsController.setCurrentQuality(quality, true);
        restartContent();
    }

    protected void setSubtitlesFile(@Nullable SubtitlesFile subtitlesFile) {
        mContentSettingsController.setCurrentSubtitlesFile(subtitlesFile, true);
        restartContent();
    }

    /** Plays the content again from where it is, with the file the settings now select. */
    private void restartContent() {
        if (mSessionController != null) {
            // Without a session nothing replays, but the choice stays in the settings controller
            // that each new session is given.
            mSessionController.restartContent(getCurrentPosition());
        }
    }

    @Override
    public boolean onError(@Nullable MediaPlayerProxy player, int token, @NonNull PlayerError error) {
        // Each player error goes to the listener together with the current content.
        mOnErrorListener.onMediaPlayerError(mContentInfo, error);
        return true;
    }

    // RemoteDeviceController.OnDeviceEventsListener
    @Override
    public void onDeviceAdded(ConnectableDevice device) {
    }

    @Override
    public void onDeviceRemoved(ConnectableDevice device) {
    }

    /** Playback moves to the connected device, or back here, from where it is. */
    @Override
    public void onDeviceConnected(RemoteDevice oldDevice, RemoteDevice newDevice) {
        // Without a session nothing moves; with one, onPlayRemote fires only when newDevice is not
        // null, and the content then replays from its current position.
        if (mSessionController != null) {
            if (newDevice != null) {
                mOnPlayListener.onPlayRemote();
            }
            restartContent();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean handleMessage(Message msg) {
        // An expired link is taken even when no load is pending; it reloads only while a session
        // exists and no other load runs, and the message is always consumed.
        if (msg.what == MSG_LINK_EXPIRED) {
            if (mSessionController != null && !mIsLoading) {
                mIsReloading = true;
                loadVideo(getCurrentPosition());
            }
            return true;
        }
        // Every other answer counts only while a load is pending.
        if (!mIsLoading) {
            return false;
        }
        switch (msg.what) {
            case MSG_VIDEO_LOADED:
                final O output = (O) msg.obj;
                // Compared by reference: an answer for an earlier content, such as the one before
                // playNext, returns false and is left unhandled.
                if (output.ContentInfo != mContentInfo) {
                    return false;
                }
                mIsLoading = false;
                mOutputData = output;
                // The model's arg2 sets where the next start or restart begins.
                mStartPosition = msg.arg2;
                processVideoFull(output.VersionInfo, output.VideoFull, output.ExcludedMediaTypes);
                mOnRefreshListener.onTitleRefresh(output.ContentInfo);
                if (mIsReloading) {
                    mIsReloading = false;
                    // A reload rebuilds the session from the new output and starts the content
                    // straight at the position, skipping start; with no session left, nothing
                    // restarts.
                    if (mSessionController != null && createSession()) {
                        mSessionController.startContent(mStartPosition);
                    }
                } else if (!mOnPlayListener.onInitialize(output) && mSplashController != null) {
                    mSplashController.hideSplash();
                }
                return true;
            case MSG_VIDEO_LOADING_FAILED:
            case MSG_NO_TRAILERS:
            case MSG_NO_FILES_FOR_CAST:
            case MSG_CAST_NOT_ALLOWED:
            case MSG_INVALID_LOCATION:
                // Every failure ends the load and hides the splash; whether it was a reload or a
                // first load decides the callback.
                mIsLoading = false;
                if (mSplashController != null) {
                    mSplashController.hideSplash();
                }
                // A failed reload reports the version info of the last accepted output, or null
                // when none was accepted.
                if (mIsReloading) {
                    mIsReloading = false;
                    // The reload failed in loading, not in the player.
                    mOnErrorListener.onReloadVideoError(mBaseAppVersion, mOutputData != null ? mOutputData.VersionInfo : null,
                            mContentInfo, PlayerError.NONE);
                } else {
                    onLoadingFailed(msg);
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Picks the callback for a failed first load.
     */
    private void onLoadingFailed(Message msg) {
        switch (msg.what) {
            case MSG_VIDEO_LOADING_FAILED:
                // A JSONObject goes out both as itself and as its text, any other object only as
                // text, and no object at all gives the generic error.
                if (msg.obj instanceof JSONObject) {
                    mOnErrorListener.onVideoInitializingFailed((JSONObject) msg.obj, msg.obj.toString());
                } else if (msg.obj != null) {
                    mOnErrorListener.onVideoInitializingFailed(null, msg.obj.toString());
                } else {
                    mOnErrorListener.onError();
                }
                break;
            case MSG_NO_TRAILERS:
                mOnErrorListener.onVideoTrailersUnavailable();
                break;
            case MSG_NO_FILES_FOR_CAST:
                mOnErrorListener.onVideoFilesForCastUnavailable();
                break;
            case MSG_CAST_NOT_ALLOWED:
                mOnErrorListener.onCheckContentForCastFailed();
                break;
            // Only MSG_INVALID_LOCATION reaches this branch, being the last code that
            // handleMessage passes here.
            default:
                L.d("Content ", mContentInfo.id, " is unavailable in this region");
                mOnErrorListener.onShowErrorLocation();
                break;
        }
    }
}

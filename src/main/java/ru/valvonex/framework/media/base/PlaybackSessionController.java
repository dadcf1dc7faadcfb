/*
 * Runs one playback session as a chain of stages: start either builds a pre-roll AdvBlock or goes
 * straight to playContent, the block's onFinishBlock then calls playContent, and the content's
 * onCompletion builds a post-roll block whose end calls finish. On each content start, the
 * controller sets itself as the prepared, completion, error, seek and playback listener of the
 * shared MediaAdapterController, so content events come back here. Those events are filtered by
 * stage, by whether mAdvBlock is set, or by token. The methods that start, restart or stop a stage
 * hold mLock, and the mIsStopped flag, checked inside that lock, breaks the chain after stop.
 */
package ru.valvonex.framework.media.base;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.moceanmobile.mast.MASTAdView;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArraySet;

import ru.valvonex.framework.media.IVideoStatistics;
import ru.valvonex.framework.media.PlayerError;
import ru.valvonex.framework.media.adv.AdvBlock;
import ru.valvonex.framework.media.adv.RpcAdvContextFactory;
import ru.valvonex.framework.media.timedtext.TimedTextController;
import ru.valvonex.framework.model.AdvProblemContext;
import ru.valvonex.framework.model.IAdvDatabase;
import ru.valvonex.framework.model.value.Adv;
import ru.valvonex.framework.model.value.MediaFormat;
import ru.valvonex.framework.model.value.RpcContext;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.model.value.VideoFull;
import ru.valvonex.framework.utils.L;

/**
 * One playing of a content through one MediaAdapterController: its pre-roll ads, the content, and
 * its post-roll ads, one after the other. Ads are asked for only for content that is not
 * purchased and is no trailer. It reports the stage it is in, the position on each tick and the
 * seeks, and feeds the statistics.
 */
public class PlaybackSessionController implements Ticker.OnTickListener, AdvBlock.AdvBlockListener,
        AdvProblemContext.AdvErrorListener, MediaPlayerProxy.OnPreparedListener, MediaPlayerProxy.OnCompletionListener,
        MediaPlayerProxy.OnErrorListener, MediaPlayerProxy.SeekListener, MediaPlayerProxy.PlaybackListener,
        MediaAdapterController.OnStartSeekingListener, MediaAdapterController.OnLoadListener {

    /**
     * Stages in the order a session passes through them. The field starts at PREROLL even when
     * there are no ads, and playContent then moves it to CONTENT, so PREROLL is never announced in
     * that case.
     */
    public enum SessionStage {
        PREROLL,
        CONTENT,
        POSTROLL,
        FINISHED
    }

    /**
     * Callbacks for the session's owner; every call is skipped when the listener given to the
     * constructor is null.
     */
    public interface ControllerListener {
        void onSessionStageChanged(int appVersion, VersionInfo versionInfo, SessionStage sessionStage, Adv.AdvType advType);

        /** The position in milliseconds, about every Ticker.DEFAULT_TIME_TO_TICK. */
        void onTick(int currentPosition, SessionStage sessionStage);

        /** A seek asked for by the user reached toPosition. */
        void onSeek(int fromPosition, int toPosition);

        /** The media of the stage is loaded and plays. */
        void onLoad(SessionStage sessionStage);

        /** The session played to its end. */
        void onFinish();

        /** The content itself starts to load, after its pre-roll. */
        void onStartPlayback();
    }

    /**
     * Called from onPrepared, with mMediaPlayer.isRemote() as its argument.
     */
    public interface OnPlaybackStartedListener {
        void onPlaybackStarted(boolean isRemote);
    }

    /**
     * Called through onEndAdv once for each ad that ends, in every listener registered at that
     * moment.
     */
    public interface OnAdvEndedListener {
        void onAdvEnded(Adv adv);
    }

    /** The token the content plays under; ads play under 0. */
    private static final int CONTENT_TOKEN = 1;

    /**
     * Handed to each AdvBlock and held by start, startContent, restartContent, stop, onCompletion
     * and onFinishBlock, so stage moves do not interleave.
     */
    private final Object mLock = new Object();

    private final MediaAdapterController mMediaPlayer;
    private final ContentSettingsController mContentSettingsController;
    private final TimedTextController mTimedTextController;
    private final RpcContext mRpcContext;
    private final VersionInfo mVersionInfo;
    private final ShortContentInfo mContentInfo;
    private final VideoFull mVideoFull;
    /**
     * Passed on to ContentSettingsController.select with each content selection.
     */
    private final Class<? extends MediaFormat>[] mExcludedMediaTypes;
    private final boolean mWithAdv;
    private final MASTAdView mMraidView;
    private final IVideoStatistics mStatistics;
    private final RpcAdvContextFactory mRpcAdvContextFactory;
    private final IAdvDatabase.Factory mDatabaseFactory;
    private final MediaPlayerProxy.PlaybackListener mPlaybackListener;
    private final MediaPlayerProxy.OnErrorListener mErrorListener;
    private final ControllerListener mControllerListener;
    private final OnPlaybackStartedListener mOnPlaybackStartedListener;
    /**
     * Copy-on-write, so onEndAdv can iterate while listeners are added or removed on other
     * threads; as a set it holds a listener once however often it is added.
     */
    private final Collection<OnAdvEndedListener> mOnAdvEndedListeners = new CopyOnWriteArraySet<>();

    /**
     * Volatile because getStage, startBuffering, onPause and onTick read it without mLock.
     */
    private volatile SessionStage mStage = SessionStage.PREROLL;
    private volatile boolean mIsPreparing = false;
    private volatile boolean mIsMraid = false;
    private volatile boolean mIsStopped = false;
    /**
     * Consumed by the first onPrepared after start, then cleared, so the pause applies once.
     */
    private boolean mStartPaused = false;
    /**
     * Kept from start so the content after a pre-roll begins there, through onFinishBlock; -1
     * until start sets it.
     */
    private int mStartPosition = -1;
    /**
     * Set only while an ad block runs; playContent and the end of a post-roll clear it.
     */
    private AdvBlock mAdvBlock = null;
    /**
     * URL of the file the last selection chose, sent with buffering, load time and error
     * statistics; null before the first selection.
     */
    private String mContentUrl = null;
    /**
     * Wall-clock milliseconds stamped by onLoadStarted and subtracted in onPrepared.
     */
    private long mLoadStartTime = 0;
    /**
     * Start of the last seek, from onStartSeeking, paired with the end in onSeekComplete.
     */
    private int mSeekFrom = 0;

    public PlaybackSessionController(@NonNull MediaAdapterController mediaPlayer,
                                     @NonNull ContentSettingsController contentSettingsController,
                                     @NonNull TimedTextController timedTextController,
                                     @NonNull RpcContext rpcContext, @NonNull VersionInfo versionInfo,
                                     @NonNull ShortContentInfo contentInfo, @NonNull VideoFull videoFull,
                                     Class<? extends MediaFormat>[] excludedMediaTypes, boolean isTrailer,
                                     @Nullable MASTAdView mraidView, @NonNull IVideoStatistics statistics,
                                     RpcAdvContextFactory rpcAdvContextFactory, IAdvDatabase.Factory databaseFactory,
                                     MediaPlayerProxy.PlaybackListener playbackListener,
                                     MediaPlayerProxy.OnErrorListener errorListener,
                                     ControllerListener controllerListener,
                                     OnPlaybackStartedListener onPlaybackStartedListener) {
        mMediaPlayer = mediaPlayer;
        mContentSettingsController = contentSettingsController;
        mTimedTextController = timedTextController;
        mRpcContext = rpcContext;
        mVersionInfo = versionInfo;
        mContentInfo = contentInfo;
        mVideoFull = videoFull;
        mExcludedMediaTypes = excludedMediaTypes;
        // Example: a trailer, or any content whose isPurchased() is true, gives false, so start
        // goes straight to the content and onCompletion straight to finish.
        mWithAdv = !isTrailer && !contentInfo.isPurchased();
        mMraidView = mraidView;
        mStatistics = statistics;
        mRpcAdvContextFactory = rpcAdvContextFactory;
        mDatabaseFactory = databaseFactory;
        mPlaybackListener = playbackListener;
        mErrorListener = errorListener;
        mControllerListener = controllerListener;
        mOnPlaybackStartedListener = onPlaybackStartedListener;
    }

    /** The layout's views change on the UI thread, whichever thread sets it. */
    public void setPlayerLayout(final ViewGroup playerLayout) {
        // On the main thread the layout is set at once; from any other thread it is posted and
        // applies after this call returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mMediaPlayer.setPlayerLayout(playerLayout);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mMediaPlayer.setPlayerLayout(playerLayout);
                }
            });
        }
    }

    /**
     * Starts with the pre-roll, or with the content at startPosition (ms) when there are no ads.
     */
    public void start(final int startPosition, final boolean startPaused) {
        synchronized (mLock) {
            mStartPaused = startPaused;
            mStartPosition = startPosition;
            // With ads, the pre-roll block runs first and startPosition waits in mStartPosition
            // until onFinishBlock.
            if (mWithAdv) {
                startAdvBlock(AdvBlock.Type.PREROLL, SessionStage.PREROLL);
            } else {
                playContent(startPosition);
            }
        }
    }

    /** Plays the content from position (ms), with no ads before it: after its link was renewed. */
    public void startContent(final int position) {
        synchronized (mLock) {
            playContent(position);
        }
    }

    /**
     * Plays the content again from position, with the file the settings now select: after a
     * quality, localization or subtitles change.
     */
    public void restartContent(final int position) {
        synchronized (mLock) {
            // In any other stage, or after stop, the call does nothing.
            if (mStage == SessionStage.CONTENT && !mIsStopped) {
                playContent(position);
            }
        }
    }

    public void stop() {
        synchronized (mLock) {
            // Set before the block and player stop, so that onCompletion and onFinishBlock, which
            // check it under the same lock, start no further stage.
            mIsStopped = true;
            if (mAdvBlock != null) {
                mAdvBlock.stop();
            }
            mMediaPlayer.stop();
        }
    }

    /** The user clicked the ad that plays. */
    public void clickAdv() {
        // Read once into a local, since another thread may clear the field between the check and
        // the call.
        final AdvBlock advBlock = mAdvBlock;
        if (advBlock != null) {
            advBlock.click();
        }
    }

    public SessionStage getStage() {
        return mStage;
    }

    public boolean isPreparing() {
        return mIsPreparing;
    }

    public boolean isMraid() {
        return mIsMraid;
    }

    public void startBuffering(boolean isPreparing) {
        // The parameter decides, not the mIsPreparing field: buffering reported while preparing is
        // not sent. The position goes in whole seconds, e.g. 61500 ms gives 61.
        if (mStage == SessionStage.CONTENT && !isPreparing) {
            mStatistics.sendBufferingStartEvent(mRpcContext, mContentUrl, mMediaPlayer.getCurrentPosition() / 1000, 0);
        }
    }

    public void endBuffering() {
        L.d("Buffering ended at ", mMediaPlayer.getCurrentPosition());
    }

    public void addOnAdvEndedListener(OnAdvEndedListener listener) {
        mOnAdvEndedListeners.add(listener);
    }

    public void removeOnAdvEndedListener(OnAdvEndedListener listener) {
        mOnAdvEndedListeners.remove(listener);
    }

    /** Statistics of a paused content. */
    public void onPause() {
        if (mStage == SessionStage.CONTENT) {
            mStatistics.sendVideoPause(mVideoFull);
        }
    }

    private void setStage(SessionStage stage, Adv.AdvType advType) {
        // Set before the listener runs, so getStage already returns the new stage inside
        // onSessionStageChanged.
        mStage = stage;
        if (mControllerListener != null) {
            mControllerListener.onSessionStageChanged(mRpcContext.getAppVersion(), mVersionInfo, stage, advType);
        }
    }

    private void startAdvBlock(AdvBlock.Type type, SessionStage stage) {
        // Announced with AdvType.NONE; onStartAdv announces the type of each ad as it starts.
        setStage(stage, Adv.AdvType.NONE);
        mAdvBlock = new AdvBlock(mLock, mContentSettingsController, mMediaPlayer, mMraidView, mVideoFull,
                mContentInfo.videoForPlayer.id, type, mRpcContext, mVersionInfo, mStatistics, mRpcAdvContextFactory,
                mDatabaseFactory, this);
        mAdvBlock.start(this, 0);
    }

    private void playContent(int position) {
        // With the block cleared, onTick switches to content statistics and clickAdv does nothing.
        mAdvBlock = null;
        mIsMraid = false;
        final ContentSettingsController.ContentSource source = mContentSettingsController.select(mVersionInfo,
                mVideoFull.files, mVideoFull.localizations, mVideoFull.subtitles, true, mExcludedMediaTypes);
        // No playable source: onLoad first clears mIsPreparing, then the unsupported-content error
        // goes through onError to statistics and the error listener with a null player; the stage
        // stays as it was.
        if (source == null) {
            onLoad();
            onError(null, 0, new PlayerError(PlayerError.TYPE_UNSUPPORTED_CONTENT));
            return;
        }
        mContentUrl = source.MediaFile.url;
        // Set again on each content start, so after ads the content's events reach this object;
        // buffering updates get no listener.
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setSeekListener(this);
        mMediaPlayer.setOnStartSeekingListener(this);
        mMediaPlayer.setPlaybackListener(this);
        mMediaPlayer.setOnBufferingUpdateListener(null);
        // Only the first move into CONTENT announces the stage and onStartPlayback; a
        // restartContent or startContent during content leaves both unsent.
        if (mStage != SessionStage.CONTENT) {
            setStage(SessionStage.CONTENT, Adv.AdvType.NONE);
            if (mControllerListener != null) {
                mControllerListener.onStartPlayback();
            }
        }
        // Cleared by onLoad once the media is prepared or has failed.
        mIsPreparing = true;
        mTimedTextController.start(source.SubtitlesFile);
        // Positions of 0 or less are passed as -1, e.g. a restart at 0 or a start position left at
        // -1.
        mMediaPlayer.play(CONTENT_TOKEN, mRpcContext.getAppVersion(),
                mVersionInfo, mRpcContext.session, mContentInfo.videoForPlayer.id, source.MediaFile,
                source.MediaFile.makeVideoUrl(false), mVideoFull.title, false, mVideoFull.duration,
                position > 0 ? position : -1, this);
    }

    private void finish() {
        setStage(SessionStage.FINISHED, Adv.AdvType.NONE);
        if (mControllerListener != null) {
            mControllerListener.onFinish();
        }
    }

    // MediaAdapterController.OnLoadListener, for the content
    @Override
    public void onLoadStarted() {
        mLoadStartTime = System.currentTimeMillis();
    }

    /** MediaAdapterController calls this once the media is prepared or failed, before its listeners. */
    @Override
    public void onLoad() {
        mIsPreparing = false;
    }

    @Override
    public void onPrepared(@NonNull MediaPlayerProxy player, int token) {
        // The flag is cleared before pausing, so a later prepare, such as one after
        // restartContent, plays normally.
        if (mStartPaused) {
            mStartPaused = false;
            mMediaPlayer.pause();
        }
        // The load time goes in whole seconds, truncated: a load of 2500 ms reports 2.
        mStatistics.sendStartLoadingTime(mRpcContext, mContentUrl,
                (int) ((System.currentTimeMillis() - mLoadStartTime) / 1000), mVideoFull.duration, 0);
        if (mControllerListener != null) {
            mControllerListener.onLoad(mStage);
        }
        if (mOnPlaybackStartedListener != null) {
            mOnPlaybackStartedListener.onPlaybackStarted(mMediaPlayer.isRemote());
        }
    }

    @Override
    public void onCompletion(@NonNull MediaPlayerProxy player, int token) {
        synchronized (mLock) {
            // The finish event is sent with the full duration as both position and length, and
            // before the stop check, so a stopped session still sends it.
            mStatistics.sendVideoFinish(mRpcContext, mVideoFull, mVideoFull.duration, mVideoFull.duration);
            if (mIsStopped) {
                return;
            }
            if (mWithAdv) {
                startAdvBlock(AdvBlock.Type.POSTROLL, SessionStage.POSTROLL);
            } else {
                finish();
            }
        }
    }

    @Override
    public boolean onError(@Nullable MediaPlayerProxy player, int token, @NonNull PlayerError error) {
        // Statistics are sent in every case; the result is true only when an error listener exists
        // and its onError returns true.
        mStatistics.sendError(mRpcContext, mContentInfo.videoForPlayer, mContentUrl, error.toString(), 0);
        return mErrorListener != null && mErrorListener.onError(player, token, error);
    }

    @Override
    public void onStartSeeking(int fromPos, int toPos) {
        mSeekFrom = fromPos;
    }

    @Override
    public void onSeekStart(@NonNull MediaPlayerProxy player, int token, int seekPosition) {
    }

    @Override
    public void onSeekComplete(@NonNull MediaPlayerProxy player, int token, int position) {
        if (mControllerListener != null) {
            mControllerListener.onSeek(mSeekFrom, position);
        }
    }

    // MediaPlayerProxy.PlaybackListener: only the content's own events are passed on
    @Override
    public void onPlay(@NonNull MediaPlayerProxy player, int token, int position) {
        if (token == CONTENT_TOKEN && mPlaybackListener != null) {
            mPlaybackListener.onPlay(player, token, position);
        }
    }

    @Override
    public void onStop(@NonNull MediaPlayerProxy player, int token, int position, boolean completed) {
        if (token == CONTENT_TOKEN && mPlaybackListener != null) {
            mPlaybackListener.onStop(player, token, position, completed);
        }
    }

    @Override
    public void onPause(@NonNull MediaPlayerProxy player, int token, int position) {
        if (token == CONTENT_TOKEN && mPlaybackListener != null) {
            mPlaybackListener.onPause(player, token, position);
        }
    }

    @Override
    public void onResume(@NonNull MediaPlayerProxy player, int token, int position) {
        if (token == CONTENT_TOKEN && mPlaybackListener != null) {
            mPlaybackListener.onResume(player, token, position);
        }
    }

    @Override
    public void onTick() {
        // The position is in milliseconds: the ad block gets it in seconds, content statistics
        // only while the content is actually playing, and the owner every tick in milliseconds
        // whatever the stage.
        final int position = mMediaPlayer.getCurrentPosition();
        final AdvBlock advBlock = mAdvBlock;
        if (advBlock != null) {
            advBlock.tick(position / 1000);
        } else if (mStage == SessionStage.CONTENT && mMediaPlayer.isPlaying()) {
            mStatistics.tick(mRpcContext, mVideoFull, mContentInfo.videoForPlayer, false, position / 1000, 0,
                    mMediaPlayer.getDuration() / 1000);
        }
        if (mControllerListener != null) {
            mControllerListener.onTick(position, mStage);
        }
    }

    // AdvBlock.AdvBlockListener
    @Override
    public void onStartAdv(AdvBlock.Type blockType, Adv.AdvType advType) {
        // The stage stays the same; only the ad type is announced again, and mIsMraid holds for
        // MRAID ads only.
        mIsMraid = advType == Adv.AdvType.MRAID;
        setStage(mStage, advType);
    }

    @Override
    public void onEndAdv(Adv adv) {
        for (OnAdvEndedListener listener : mOnAdvEndedListeners) {
            listener.onAdvEnded(adv);
        }
    }

    @Override
    public void onFinishBlock(AdvBlock.Type type) {
        synchronized (mLock) {
            // Cleared even after stop, so isMraid reports false once any block ends.
            mIsMraid = false;
            if (mIsStopped) {
                return;
            }
            // After a pre-roll the content begins at the position given to start; any other block
            // type drops the block and ends the session.
            if (type == AdvBlock.Type.PREROLL) {
                playContent(mStartPosition);
            } else {
                mAdvBlock = null;
                finish();
            }
        }
    }

    // AdvProblemContext.AdvErrorListener
    @Override
    public void onAdvError(AdvProblemContext.AdvErrorType advErrorType, String advUrl, String creativeId,
                           int advVideoId, int orderId, String watchId) {
        // The problem context joins the session's app version and content id with the ids the ad
        // reported.
        mStatistics.sendAdvError(new AdvProblemContext(mRpcContext.getAppVersion(), advUrl, advErrorType, null)
                .setCreativeId(creativeId).setAdvVideoId(advVideoId).setOrderId(orderId).setWatchId(watchId)
                .setContentId(mContentInfo.videoForPlayer.id));
    }
}

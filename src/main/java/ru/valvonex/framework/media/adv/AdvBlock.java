/*
 * Runs one advertising block for a video. It loads an ad list in the background, then plays the
 * ads one at a time by index, as video through the shared media adapter or as MRAID rich media in
 * a MASTAdView, and reports each step to statistics, the ad database and an error listener. start
 * registers this object for player events and then loads or plays; after loading, play picks the
 * current ad. Each finish, error or user close advances the index through playNext with a
 * shrinking time budget. The block ends through onFinishBlock when the index runs past the list,
 * the budget reaches zero or an ad cannot be shown. State is touched from the main thread, the
 * loader task, the MRAID check thread and player callbacks, so most steps hold the caller-supplied
 * lock.
 */
package ru.valvonex.framework.media.adv;

import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.URLUtil;

import com.moceanmobile.mast.MASTAdView;
import com.moceanmobile.mast.MASTAdViewDelegate;
import com.moceanmobile.mast.mraid.IWebView;

import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import junit.framework.Assert;

import ru.valvonex.framework.media.IVideoStatistics;
import ru.valvonex.framework.media.PlayerError;
import ru.valvonex.framework.media.base.ContentSettingsController;
import ru.valvonex.framework.media.base.MediaAdapterController;
import ru.valvonex.framework.media.base.MediaPlayerProxy;
import ru.valvonex.framework.media.base.UrlDataSizeGetter;
import ru.valvonex.framework.model.AdvProblemContext;
import ru.valvonex.framework.model.IAdvDatabase;
import ru.valvonex.framework.model.value.Adv;
import ru.valvonex.framework.model.value.AdvList;
import ru.valvonex.framework.model.value.AdvTimeoutParams;
import ru.valvonex.framework.model.value.RpcContext;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.model.value.VideoFull;
import ru.valvonex.framework.model.value.VideoUrl;
import ru.valvonex.framework.utils.ArrayUtils;
import ru.valvonex.framework.utils.L;
import ru.valvonex.framework.utils.MraidUtils;
import ru.valvonex.framework.utils.NetworkUtils;
import ru.valvonex.framework.utils.TokenizedEnum;

/**
 * Acts as the media adapter's buffering, completion and error listener only after start has
 * installed it; start also clears the adapter's other listeners.
 */
public class AdvBlock implements MediaPlayerProxy.OnBufferingUpdateListener, MediaPlayerProxy.OnCompletionListener, MediaPlayerProxy.OnErrorListener {

    /**
     * Reported when the MRAID URL is not an http or https URL.
     */
    private static final String ERROR_MESSAGE_FAILED_TO_CHECK_MRAID_URL = "failed_to_check_mraid_url";
    /**
     * Prefix for the report sent when the MRAID URL check gets an HTTP status code; the code is
     * appended.
     */
    private static final String ERROR_MESSAGE_SERVER_RETURN_ERROR = "server return error: ";
    /*
     * input data
     */
    private final Object mLock;
    private final ContentSettingsController mContentSettingsController;
    private final MediaAdapterController mMediaPlayer;
    private final MASTAdView mMraidView;
    private final VideoFull mVideoFull;
    private final int mVideoId;
    private final RpcContext mRpcContext;
    private final VersionInfo mVersionInfo;
    private final IVideoStatistics mStatistics;
    private final RpcAdvContextFactory mRpcAdvContextFactory;
    private final IAdvDatabase.Factory mDatabaseFactory;
    private final AdvProblemContext.AdvErrorListener mAdvErrorListener;
    /**
     * Whole-block budget in seconds; playNext subtracts the accumulated prepare time from it.
     */
    private final int mTotalTimeout;
    /**
     * Per-ad limit in seconds, used as the remaining time when an ad is started.
     */
    private final int mAdvTimeout;
    /**
     * Mutable through setType; read for listener calls, statistics and which finish time finishAdv
     * records.
     */
    private Type mType;

    /*
     * output data
     */
    private volatile AdvList mAdvList;

    /**
     * Last video ad URL handed to the player, kept so onError can report which URL failed.
     */
    private String mCurrentVideoAdvUrl;
    /**
     * Playback second of the current ad as set by tick; MRAID ads also advance it by one per tick.
     */
    private int mCurrentSec = 0;
    /**
     * Position in mAdvList.advs; only ever incremented here, and getCurrentAdv returns null once
     * it reaches the list length.
     */
    private volatile int mCurrentAdvIndex = 0;
    /**
     * When false, play does nothing, so a pending load or playNext call neither plays nor finishes
     * the block.
     */
    private volatile boolean mIsWork = true;
    private volatile boolean mIsStarted = false;
    /**
     * True from loadAdv until the loader task ends; keeps a second load from starting meanwhile.
     */
    private volatile boolean mIsLoading = false;
    /**
     * ORed in loadAdv, so a later plain loadAdv does not cancel an earlier request to play after
     * loading.
     */
    private volatile boolean mPlayAfterLoad = false;

    /**
     * Media size of the first ad as reported asynchronously by UrlDataSizeGetter; 0 until known,
     * and no kbs is sent while it is 0.
     */
    private int mCurrentSize = 0;
    /**
     * Seek position in seconds given to start, reused when playback begins after a load.
     */
    private int mTime = 0;
    /**
     * Buffering window for the kbs estimate: the start is set when the first ad finishes loading,
     * the end when buffering first reports 100 percent.
     */
    private long mBufferingStartTime = 0;
    private long mBufferingEndTime = 0;
    /**
     * Whole seconds spent preparing ads, reset by the first play of a block and summed over the
     * ads after it.
     */
    private int mTotalPrepareTime = 0;

    /**
     * Posts view work to the main thread, where the MRAID view is changed.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Guards mMraidInitThread, the background thread that checks and opens the current MRAID URL;
     * it is null when none runs.
     */
    private final Object mMraidInitLock = new Object();
    private volatile Thread mMraidInitThread = null;

    private AdvBlockListener mListener = null;

    /**
     * Callbacks for a block: onStartAdv each time play starts an ad, onEndAdv from finishAdv,
     * onFinishBlock when the block ends.
     */
    public interface AdvBlockListener {
        void onStartAdv(Type blockType, Adv.AdvType advType);

        void onEndAdv(Adv adv);

        void onFinishBlock(Type type);
    }

    public enum Type implements TokenizedEnum<Type> {
        PREROLL,
        PAUSEROLL,
        MIDROLL,
        POSTROLL,
        POSTROLL_PAUSE;

        /**
         * The token is the constant's name, e.g. PREROLL gives "PREROLL".
         */
        public String getToken() {
            return name();
        }

        @Override
        public Type getDefault() {
            // Returns null, so there is no default block type.
            return null;
        }
    }

    /**
     * Keeps the references as given and converts the two timeouts from milliseconds to whole
     * seconds.
     */
    public AdvBlock(Object lock, ContentSettingsController contentSettingsController, MediaAdapterController mediaPlayer, MASTAdView mraidView, VideoFull videoFull, int videoId, Type type, RpcContext rpcContext, VersionInfo versionInfo, IVideoStatistics statistics, RpcAdvContextFactory rpcAdvContextFactory, IAdvDatabase.Factory databaseFactory, AdvProblemContext.AdvErrorListener advErrorListener) {
        mLock = lock;
        mContentSettingsController = contentSettingsController;
        mMediaPlayer = mediaPlayer;
        mMraidView = mraidView;
        mVideoFull = videoFull;
        mVideoId = videoId;
        mType = type;
        mRpcContext = rpcContext;
        mVersionInfo = versionInfo;
        mStatistics = statistics;
        mRpcAdvContextFactory = rpcAdvContextFactory;
        mDatabaseFactory = databaseFactory;
        mAdvErrorListener = advErrorListener;

        final AdvTimeoutParams advTimeoutParams = VersionInfo.getAdvTimeoutParams(versionInfo);
        // Integer division truncates: 30000 ms gives 30, but 999 ms gives 0, and a 0 budget makes
        // play finish the block at once.
        mTotalTimeout = advTimeoutParams.adv_wait_time / 1000; // milliseconds to seconds
        mAdvTimeout = advTimeoutParams.adv_show_wait_time / 1000; // milliseconds to seconds
    }

    public Type getType() {
        return mType;
    }

    public void setType(Type type) {
        mType = type;
    }

    public int getCurrentTime() {
        return mCurrentSec;
    }

    public boolean isLoading() {
        return mIsLoading;
    }

    public AdvList getAdvList() {
        return mAdvList;
    }

    public int getCurrentAdvIndex() {
        return mCurrentAdvIndex;
    }

    public boolean isStarted() {
        return mIsStarted;
    }

    public Adv getCurrentAdv() {
        // Null before the list is loaded or once the index has passed the end, e.g. index 3 in a
        // list of 3 ads; play treats null as the end of the block.
        return mAdvList != null && mCurrentAdvIndex < mAdvList.advs.length ? mAdvList.advs[mCurrentAdvIndex] : null;
    }

    /**
     * Forwards a playback tick to the current ad's statistics. A zero argument leaves mCurrentSec
     * unchanged, so for MRAID ads, which have no player position, the increment below counts up
     * instead: at 5, calls with 0 give 6, 7 and so on.
     */
    public void tick(int seconds) {
        if (seconds != 0) {
            mCurrentSec = seconds;
        }
        synchronized (mLock) {
            final Adv adv = getCurrentAdv();
            if (adv != null && adv.advStatistics != null) {
                // Ads of type NONE get no ticks.
                if (adv.getType() != Adv.AdvType.NONE) {
                    adv.advStatistics.tick(mRpcContext, mVideoFull, mVideoId, mType, adv, seconds);
                    if (adv.getType() == Adv.AdvType.MRAID) {
                        mCurrentSec++;
                    }
                }
            }
        }
    }

    /**
     * Reports a click on the current ad, using the block type stored in the loaded list rather
     * than mType.
     */
    public void click() {
        synchronized (mLock) {
            final Adv adv = getCurrentAdv();
            if (adv != null) {
                adv.advStatistics.sendAdvClicked(mVideoId, mAdvList.blockType, adv);
            }
        }
    }

    public void setOnFinishListener(AdvBlockListener listener) {
        mListener = listener;
    }

    /**
     * Starts playing the block from a given second of its first ad. It removes the adapter's other
     * listeners so only this block reacts to player events. It then either starts a load that
     * plays when done or plays the loaded list at once with the per-ad timeout.
     */
    public void start(AdvBlockListener listener, int advPosition) {
        synchronized (mLock) {
            mListener = listener;
            mTime = advPosition;
            mIsStarted = true;
            mIsWork = true;
            mMediaPlayer.setOnBufferingUpdateListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnErrorListener(this);

            mMediaPlayer.setOnStartPreparingListener(null);
            mMediaPlayer.setOnPreparedListener(null);
            mMediaPlayer.setBufferingListener(null);
            mMediaPlayer.setPlaybackListener(null);
            mMediaPlayer.setSeekListener(null);

            if (mAdvList == null) {
                L.dTag("ADV", "Will be loading adv");
                loadAdv(true);
            } else {
                L.dTag("ADV", "Adv already loaded. Will be playing");
                play(mAdvTimeout, advPosition, true);
            }
        }
    }

    /**
     * Starts measuring the media size for the kbs estimate. mCurrentSize is zeroed first so a size
     * from an earlier ad is not reused; it stays 0 when no content source is chosen.
     */
    private void calculateSize(final Adv adv) {
        final ContentSettingsController.ContentSource contentSource = mContentSettingsController.select(mVersionInfo, adv.files, null, null, false);
        mCurrentSize = 0;
        if (contentSource != null) {
            Assert.assertNotNull(contentSource.MediaFile);
            UrlDataSizeGetter.getSize(contentSource.MediaFile.url, new UrlDataSizeGetter.OnSizeListener() {
                @Override
                public void onSize(int size) {
                    mCurrentSize = size;
                }
            });
        }
    }

    /**
     * Starts the current ad if the block is working. A non-positive budget, no current ad or a
     * seek past the ad's length finishes the block; e.g. resuming at second 15 of a 15-second ad
     * ends the block rather than moving on. calculateTraffic is true only for the first play of a
     * block, so size and prepare time are reset once and then accumulate over the following ads.
     */
    private void play(int remainingTimeInSeconds, final int seekTimeInSeconds, final boolean calculateTraffic) {
        synchronized (mLock) {
            if (mIsWork) {
                if (remainingTimeInSeconds <= 0) {
                    fireOnFinishBlock();
                } else {
                    final Adv adv = getCurrentAdv();
                    if (adv != null && seekTimeInSeconds < adv.getDuration()) {
                        final Adv.AdvType nextType = adv.getType();
                        mListener.onStartAdv(mType, nextType);
                        switch (nextType) {
                            case VIDEO:
                                if (calculateTraffic) {
                                    calculateSize(adv);
                                    mBufferingStartTime = 0;
                                    mTotalPrepareTime = 0;
                                }
                                // The seek goes to the player in milliseconds.
                                playVideoAdv(adv, seekTimeInSeconds * 1000, remainingTimeInSeconds);
                                break;
                            case MRAID:
                                if (mMraidView != null) {
                                    // Resets the video adapter before the MRAID view takes over.
                                    mMediaPlayer.resetMediaAdapter();
                                    playMraidAdv(adv);
                                } else {
                                    // Without a view an MRAID ad cannot be shown, so the whole
                                    // block ends.
                                    fireOnFinishBlock();
                                }
                                break;
                            default:
                                break;
                        }
                    } else {
                        fireOnFinishBlock();
                    }
                }
            }
        }
    }

    /**
     * Moves to the next ad with the smaller of the per-ad limit and what is left of the block
     * limit after prepare time. With a 30-second total and a 10-second per-ad limit, 4 seconds of
     * preparation gives min(26, 10) = 10; 25 seconds gives 5; 30 or more gives 0 or less, which
     * ends the block in play. Later ads always start at second 0.
     */
    private void playNext() {
        mCurrentAdvIndex++;
        final int timeout = Math.min(mTotalTimeout - mTotalPrepareTime, mAdvTimeout);

        play(timeout, 0, false);
    }

    /**
     * Plays a video ad through the shared media adapter with the chosen media file, a seek in
     * milliseconds and the remaining budget as timeout. The load listener adds the whole seconds
     * between load start and load to mTotalPrepareTime, e.g. 2500 ms adds 2. For the first ad it
     * also marks the start of the buffering window.
     */
    private void playVideoAdv(Adv adv, int timeToSeekMs, int playTimeout) {
        final ContentSettingsController.ContentSource contentSource = mContentSettingsController.select(mVersionInfo, adv.files, null, null, false);
        // Without a playable file the ad is reported and finished, which advances to the next one.
        if (contentSource == null){
            mAdvErrorListener.onAdvError(AdvProblemContext.AdvErrorType.MRAID_PLAY_ERROR, "no files loaded", adv.third_party_adv_xml_link, adv.order_id, adv.id, adv.adId);
            finishAdv();
            return;
        }
        Assert.assertNotNull(contentSource.MediaFile);

        final VideoUrl url = contentSource.MediaFile.makeVideoUrl(true);
        mMediaPlayer.play(0, mRpcContext.getAppVersion(), mVersionInfo, mRpcContext.session, 0, null, url, "", true, adv.duration, timeToSeekMs, playTimeout, new MediaAdapterController.OnLoadListener() {
            // Set when the listener is created and reset by onLoadStarted, so the measured time
            // covers the load itself.
            private long mPrepareStartTime = System.currentTimeMillis();

            @Override
            public void onLoadStarted() {
                mPrepareStartTime = System.currentTimeMillis();
            }

            @Override
            public void onLoad() {
                final long currentTime = System.currentTimeMillis();
                if (mCurrentAdvIndex == 0) {
                    mBufferingStartTime = System.currentTimeMillis();
                }
                mTotalPrepareTime += (currentTime - mPrepareStartTime) / 1000;
            }
        });

        mCurrentVideoAdvUrl = url.url;
    }

    /**
     * Opens a connection to the MRAID URL and returns true only when the connection handler runs
     * and yields TRUE. Status-code and exception failures are reported and finish the ad inside
     * the response handler, so after one of those a false result needs no further reporting.
     */
    private boolean checkMraidUrl(final String mraidUrl) {
        final Boolean result = NetworkUtils.handleConnection(mraidUrl, null, new NetworkUtils.ConnectionHandler<Boolean>() {
            @Override
            public Boolean handleConnection(HttpURLConnection conn) {
                return Boolean.TRUE;
            }
        }, new NetworkUtils.ResponseHandler() {
            @Override
            public void handleResponseCode(int code) {
                mAdvErrorListener.onAdvError(AdvProblemContext.AdvErrorType.MRAID_PLAY_ERROR, ERROR_MESSAGE_SERVER_RETURN_ERROR + code, mraidUrl, 0, 0, null);
                finishAdv();
            }

            @Override
            public void handleException(Exception ex) {
                L.e(ex);
                mAdvErrorListener.onAdvError(AdvProblemContext.AdvErrorType.MRAID_PLAY_ERROR, ex.getMessage(), mraidUrl, 0, 0, null);
                finishAdv();
            }
        });
        return result != null && result;
    }

    /**
     * Checks and opens an MRAID ad on a new thread, since the URL check does network I/O.
     * prepareStartTime is taken before the thread starts, so the prepare time added in onLoaded
     * covers both the check and the page load. The rich media listener instance is also what
     * closeMraid compares against.
     */
    private void startMraidInitThread(final Adv adv) {
        final String mraidUrl = adv.mraidUrl;
        final long prepareStartTime = System.currentTimeMillis();
        synchronized (mMraidInitLock) {
            mMraidInitThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (checkMraidUrl(mraidUrl)) {
                            openMraid(mraidUrl, new MASTAdViewDelegate.RequestListener() {
                                @Override
                                public void onReceivedAd(MASTAdView mastAdView) {
                                }

                                @Override
                                public void onFailedToReceiveAd(MASTAdView mastAdView, Exception e) {
                                    // A null exception is reported as "unknown".
                                    final String message = e != null ? e.getMessage() : "unknown";
                                    mAdvErrorListener.onAdvError(AdvProblemContext.AdvErrorType.MRAID_PLAY_ERROR, message, mraidUrl, 0, 0, null);
                                }

                                @Override
                                public void onReceivedThirdPartyRequest(MASTAdView mastAdView, Map<String, String> stringStringMap, Map<String, String> stringStringMap2) {
                                }
                            }, new MASTAdViewDelegate.LogListener() {
                                @Override
                                public boolean onLogEvent(MASTAdView mastAdView, String message, MASTAdView.LogLevel logLevel) {
                                    // Only error-level log events are reported.
                                    if (logLevel == MASTAdView.LogLevel.Error) {
                                        mAdvErrorListener.onAdvError(AdvProblemContext.AdvErrorType.MRAID_PLAY_ERROR, message, mraidUrl, 0, 0, null);

                                    }
                                    return false;
                                }
                            }, new MASTAdViewDelegate.RichMediaListener() {
                                @Override
                                public void onExpanded(MASTAdView adView) {
                                }

                                @Override
                                public void onCollapsed(MASTAdView adView) {
                                }

                                @Override
                                public void onResized(MASTAdView adView, Rect frame) {
                                }

                                @Override
                                public void onClose(MASTAdView mastAdView) {
                                    // Passes this listener so closeMraid can tell whether it is
                                    // still the installed one.
                                    closeMraid(this);
                                }

                                @Override
                                public void onLoaded(MASTAdView adView, IWebView webView) {
                                    // Injects the script built from the ad into the loaded page,
                                    // then records timing, sends the start statistic and marks the
                                    // ad as loaded.
                                    webView.injectJavascript(MraidUtils.createScript(adv));
                                    if (mCurrentAdvIndex == 0) {
                                        mBufferingStartTime = System.currentTimeMillis();
                                    }

                                    mTotalPrepareTime += (System.currentTimeMillis() - prepareStartTime) / 1000;

                                    if (adv.advStatistics != null) {
                                        adv.advStatistics.sendAdvStart(mType, adv);
                                    }

                                    adv.mraidLoaded = true;
                                }

                                @Override
                                public boolean onPlayVideo(MASTAdView adView, String s) {
                                    return false;
                                }

                                @Override
                                public void onEventProcessed(MASTAdView adView, String s) {
                                }
                            });
                        } else if (!URLUtil.isNetworkUrl(mraidUrl)) {
                            // No handler sees a URL that is empty or not http, so it is reported
                            // and finished here.
                            mAdvErrorListener.onAdvError(AdvProblemContext.AdvErrorType.MRAID_PLAY_ERROR, ERROR_MESSAGE_FAILED_TO_CHECK_MRAID_URL, mraidUrl, 0, 0, null);
                            finishAdv();
                        }
                    } finally {
                        // Clears the reference when the work ends, whichever branch ran.
                        synchronized (mMraidInitLock) {
                            mMraidInitThread = null;
                        }
                    }
                }
            });
            mMraidInitThread.start();
        }
    }

    /**
     * interrupt only sets the thread's interrupt flag; the reference is dropped at once so a new
     * thread can be started.
     */
    private void stopMraidInitThread() {
        synchronized (mMraidInitLock) {
            if (mMraidInitThread != null) {
                mMraidInitThread.interrupt();
                mMraidInitThread = null;
            }
        }
    }

    /**
     * Changes visibility directly when already on the main thread and posts the change otherwise.
     */
    private void showMraidView() {
        if (Thread.currentThread() == mHandler.getLooper().getThread()) {
            mMraidView.setVisibility(View.VISIBLE);
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mMraidView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private void hideMraidView() {
        if (Thread.currentThread() == mHandler.getLooper().getThread()) {
            L.dTag("MRAID", "Closing mraid adv");
            mMraidView.setVisibility(View.GONE);
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    L.dTag("MRAID", "Closing mraid adv");
                    mMraidView.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Installs the three listeners under the view's monitor, the same one closeMraid uses, so
     * opening and closing do not interleave; showing and rendering are posted to the main thread.
     */
    private void openMraid(final String mraidUrl, MASTAdViewDelegate.RequestListener requestListener, MASTAdViewDelegate.LogListener logListener, MASTAdViewDelegate.RichMediaListener richMediaListener) {
        synchronized (mMraidView) {
            mMraidView.setRequestListener(requestListener);
            mMraidView.setLogListener(logListener);
            mMraidView.setRichMediaListener(richMediaListener);

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showMraidView();
                    mMraidView.renderRichMediaFromUrl(mraidUrl);
                }
            });
        }
    }

    /**
     * Acts only when the given listener is still the installed one, so a close from a listener
     * replaced by a later ad is ignored. It detaches all listeners, then hides the view and
     * finishes the ad on the main thread, which advances to the next ad.
     */
    private void closeMraid(MASTAdViewDelegate.RichMediaListener richMediaListener) {
        synchronized (mMraidView) {
            if (mMraidView.getRichMediaListener() == richMediaListener) {
                mMraidView.setRequestListener(null);
                mMraidView.setLogListener(null);
                mMraidView.setRichMediaListener(null);

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideMraidView();
                        finishAdv();
                    }
                });
            }
        }
    }

    /**
     * Cancels any check still running for an earlier ad before starting one for this ad; locking
     * mMraidInitLock again inside the called methods is allowed because Java monitors are
     * reentrant.
     */
    private void playMraidAdv(final Adv adv) {
        Assert.assertNotNull(mMraidView);

        L.dTag("MRAID", "Opening mraid adv");
        synchronized (mMraidInitLock) {
            stopMraidInitThread();
            startMraidInitThread(adv);
        }
    }

    /**
     * Only sets mIsWork back to true; unlike start with a listener it neither loads nor plays.
     */
    public void start() {
        synchronized (mLock) {
            mIsWork = true;
        }
    }

    /**
     * Pauses the block: play then ignores every call, including the one after loading.
     */
    public void stop() {
        synchronized (mLock) {
            mIsWork = false;
        }
    }

    private void fireOnFinishBlock() {
        if (mListener != null) {
            mListener.onFinishBlock(mType);
        }
    }

    /**
     * True only while a load is running and no ads are present yet; once loading ends it is false
     * even for an empty list.
     */
    public boolean isEmpty() {
        return mIsLoading && (mAdvList == null || ArrayUtils.isEmpty(mAdvList.advs));
    }

    public void loadAdv() {
        loadAdv(false);
    }

    /**
     * Runs AdvLoader on an AsyncTask; a call during a load only records its play request. On
     * success each ad gets a fresh AdvStatistics under mLock. On failure the error is reported, a
     * TimeoutException is not logged, and mAdvList keeps its old value. onPostExecute then plays
     * from mTime with the per-ad budget if asked; with no list, getCurrentAdv returns null and
     * play ends the block.
     */
    private void loadAdv(boolean playAfterLoad) {
        mPlayAfterLoad |= playAfterLoad;
        if (!mIsLoading) {
            mIsLoading = true;

            new AsyncTask<Void, Void, Integer>() {
                @Override
                protected Integer doInBackground(Void... params) {
                    final AdvLoader advLoader = new AdvLoader(mVersionInfo, mRpcContext, mVideoId, mType, mVideoFull.pixelAudits, mRpcAdvContextFactory, mDatabaseFactory, mAdvErrorListener);
                    try {
                        mAdvList = advLoader.loadAdvSync();
                        synchronized (mLock) {
                            for (int i = 0; i < mAdvList.advs.length; i++) {
                                mAdvList.advs[i].advStatistics = new AdvStatistics(mDatabaseFactory);
                            }
                        }
                    } catch (Exception ex) {
                        mIsLoading = false;
                        mAdvErrorListener.onAdvError(AdvProblemContext.AdvErrorType.VAST_BLOCK_RECEIVE_ERROR, ex.getMessage(), null, 0, 0, null);
                        if (!(ex instanceof TimeoutException)) {
                            L.e(ex);
                            L.eTag("ADV", ex);
                        }
                    }
                    return 0;
                }

                @Override
                protected void onPostExecute(Integer integer) {
                    mIsLoading = false;
                    if (mPlayAfterLoad) {
                        play(mAdvTimeout, mTime, true);
                    }
                }
            }.execute();
        }
    }

    @Override
    public void onBufferingUpdate(@NonNull final MediaPlayerProxy mediaPlayer, int token, int percent) {
        // count kbs here
        if (percent == 100 && mBufferingStartTime > 0 && mBufferingEndTime == 0) {
            // Set only once per block instance, so only the first full buffer after the first ad
            // loads is measured.
            mBufferingEndTime = System.currentTimeMillis();

            if (mCurrentSize > 0) {
                // Divides the size by the milliseconds, e.g. 3,000,000 over 1500 ms gives 2000; a
                // result below 1 is not sent.
                final int buffering_time = (int) (mBufferingEndTime - mBufferingStartTime);
                if (buffering_time > 0) {
                    int kbs = mCurrentSize / buffering_time;
                    if (kbs > 0) {
                        mStatistics.sendKbs(mRpcContext, kbs);
                    }
                }
            }
        }
    }

    @Override
    public void onCompletion(@NonNull final MediaPlayerProxy mediaPlayer, int token) {
        // finish video ad
        finishAdv();
    }

    /**
     * Reports the failure with the current ad's ids (zeros and null without an ad) and the last
     * video URL. It then skips to the next ad without finishAdv, so no end event, completion
     * statistic or stored time is produced for the failed ad.
     */
    @Override
    public boolean onError(@Nullable final MediaPlayerProxy mediaPlayer, int token, @NonNull final PlayerError error) {
        L.ee("Error ocured while playing adv, play next add or finish block");
        L.ee("Error: ", error);
        final Adv adv = getCurrentAdv();
        int orderId = 0;
        int advId = 0;
        String uid = null;
        if (adv != null) {
            orderId = adv.order_id;
            advId = adv.id;
            uid = adv.adId;

        }
        mAdvErrorListener.onAdvError(AdvProblemContext.AdvErrorType.PLAYER_ERROR, error.toString(), mCurrentVideoAdvUrl, orderId, advId, uid);

        playNext();
        return true;
    }

    /**
     * Closes the current ad and moves on. It stores the finish time on the RPC context for
     * preroll, pauseroll and midroll only. It tells the listener, and when an RPC context exists
     * it sends completion statistics and saves the time in the ad database. playNext then starts
     * the next ad or ends the block.
     */
    private void finishAdv() {

        synchronized (mLock) {
            long time = System.currentTimeMillis();
            if (mRpcContext != null) {
                switch (mType) {
                    case PREROLL:
                        mRpcContext.prerollTime = time;
                        break;
                    case PAUSEROLL:
                        mRpcContext.pauserollTime = time;
                        break;
                    case MIDROLL:
                        mRpcContext.midrollTime = time;
                        break;
                    default:
                        break;
                }
            }
            final Adv adv = getCurrentAdv();
            if (adv != null) {
                if (mListener != null) {
                    mListener.onEndAdv(adv);
                }
                if (mRpcContext != null) {
                    adv.advStatistics.onVideoCompletion(mType, adv);
                    IAdvDatabase advDatabase = mDatabaseFactory.create();
                    advDatabase.updateAdvTime(adv, time);
                }
            }

            playNext();
        }
    }

    /**
     * Handles a user close: for MRAID the check thread is stopped and the view hidden, then the
     * close statistic is sent. playNext runs even without an RPC context; no end event or stored
     * time is produced.
     */
    public void onCompletionUser() {
        synchronized (mLock) {
            if (mRpcContext != null) {
                final Adv adv = getCurrentAdv();
                if (adv != null) {
                    if (adv.getType() == Adv.AdvType.MRAID) {
                        stopMraidInitThread();
                        hideMraidView();
                    }
                    adv.advStatistics.onVideoClose(adv);
                }
            }
            playNext();
        }
    }
}

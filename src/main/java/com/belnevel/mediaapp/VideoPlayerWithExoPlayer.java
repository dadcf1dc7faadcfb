/*
 * Wraps an ExoPlayer so that a native engine can play a video and receive its events. The native
 * peer stores its handle with setCppPointer and drives the player through createVideoOutput,
 * prepare, play, pause, seekTo and stop. It gets callbacks through the native On* methods, which
 * are fired from the analytics and frame listeners only while that handle is nonzero. Video goes
 * either to the activity's SurfaceView, or to a SurfaceTexture bound to a GL texture that the
 * caller latches with updateTexture and getTextureMatrix. Work that touches views is posted to the
 * UI thread. The expected order is construct, setCppPointer, createVideoOutput, prepare, then
 * play. After stop the object is finished.
 */
package com.belnevel.mediaapp;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.belnevel.symphony.SymphonyActivity;

import java.io.IOException;

public class VideoPlayerWithExoPlayer implements
        AnalyticsListener,
        SurfaceTexture.OnFrameAvailableListener {

    /**
     * The analytics callbacks here only log, gated by mCanPrintDebugInfo, except
     * onPlaybackStateChanged, onPlayerError, onLoadError, onVideoInputFormatChanged and
     * onVideoSizeChanged, which act on the player or call the native side.
     */
    @Override
    public void onTimelineChanged(EventTime eventTime, int reason) {
        if (mCanPrintDebugInfo) Log.d(LOG_TAG, "onTimelineChanged, reason = " + reason);
    }

    @Override
    public void onTracksChanged(EventTime eventTime, TrackGroupArray trackGroups,
                                TrackSelectionArray trackSelections) {
        if (mCanPrintDebugInfo) Log.d(LOG_TAG, "onTracksChanged, trackGroups = " + trackGroups + ", trackSelections = " + trackSelections);
    }

    @Override
    public void onLoadStarted(EventTime eventTime, LoadEventInfo loadEventInfo,
                              MediaLoadData mediaLoadData) {
        if (mCanPrintDebugInfo) Log.d(LOG_TAG, "onLoadStarted, loadEventInfo = " + loadEventInfo + ", mediaLoadData = " + mediaLoadData);
    }

    @Override
    public void onLoadCompleted(EventTime eventTime, LoadEventInfo loadEventInfo,
                                MediaLoadData mediaLoadData) {
        if (mCanPrintDebugInfo) Log.d(LOG_TAG, "onLoadCompleted, loadEventInfo = " + loadEventInfo + ", mediaLoadData = " + mediaLoadData);
    }

    @Override
    public void onLoadCanceled(EventTime eventTime, LoadEventInfo loadEventInfo,
                               MediaLoadData mediaLoadData) {
        if (mCanPrintDebugInfo) Log.d(LOG_TAG, "onLoadCanceled, loadEventInfo = " + loadEventInfo + ", mediaLoadData = " + mediaLoadData);
    }

    @Override
    public void onIsLoadingChanged(EventTime eventTime, boolean isLoading) {
        if (mCanPrintDebugInfo) Log.d(LOG_TAG, "onIsLoadingChanged, isLoading = " + isLoading);
    }

    @Override
    public void onPlaybackStateChanged(EventTime eventTime, int state) {
        if (mCanPrintDebugInfo) Log.d(LOG_TAG, "onPlaybackStateChanged, State = " + state);
        // STATE_READY comes again after each rebuffer or seek, so mIsPrepared makes OnPrepared
        // fire once per media item; only setVideoUrl clears it again.
        if (state == Player.STATE_READY && !mIsPrepared) {
            mIsPrepared = true;
            // A zero handle means no native owner is attached, before setCppPointer or after stop,
            // so the event is dropped rather than sent to native code.
            if (mCppPointer != 0) {
                OnPrepared(mCppPointer);
            }
        }

        // While setIsLooped(true) keeps the item repeating the player does not reach STATE_ENDED,
        // so OnCompletion is not reported.
        if (state == Player.STATE_ENDED) {
            if (mCppPointer != 0) {
                OnCompletion(mCppPointer);
            }
        }
    }

    @Override
    public void onRepeatModeChanged(EventTime eventTime, int repeatMode) {
        if (mCanPrintDebugInfo) Log.d(LOG_TAG, "onRepeatModeChanged, repeatMode = " + repeatMode);
    }

    @Override
    public void onShuffleModeChanged(EventTime eventTime, boolean shuffleModeEnabled) {
        if (mCanPrintDebugInfo) Log.d(LOG_TAG, "onShuffleModeChanged, shuffleModeEnabled = " + shuffleModeEnabled);
    }

    @Override
    public void onPlayerError(EventTime eventTime, ExoPlaybackException error) {
        if (mCanPrintDebugInfo && (error != null)) error.printStackTrace();

        if (mCppPointer != 0) {
            // The exception is not translated into codes; the native side receives -1 for both
            // what and extra.
            OnError(mCppPointer, -1, -1);
        }
    }

    @Override
    public void onLoadError(EventTime eventTime, LoadEventInfo loadEventInfo,
                            MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
        if (mCanPrintDebugInfo) Log.d(LOG_TAG, "onLoadError, loadEventInfo = " + loadEventInfo + ", mediaLoadData = " + mediaLoadData);
        if (mCanPrintDebugInfo && (error != null)) error.printStackTrace();

        // A load error calls prepare() on the player again and reports nothing to the native side;
        // only onPlayerError forwards errors.
        if (mExoPlayer != null) {
            mExoPlayer.prepare();
        }
    }

    @Override
    public void onPositionDiscontinuity(EventTime eventTime, int reason) {
        if (mCanPrintDebugInfo) Log.d(LOG_TAG, "onPositionDiscontinuity, reason = " + reason);
    }

    @Override
    public void onPlaybackParametersChanged(EventTime eventTime, PlaybackParameters playbackParameters) {
        if (mCanPrintDebugInfo) Log.d(LOG_TAG, "onPlaybackParametersChanged, playbackParameters = " + playbackParameters);
    }

    @Override
    public void onBandwidthEstimate(EventTime eventTime, int totalLoadTimeMs,
                                    long totalBytesLoaded, long bitrateEstimate) {
        if (mCanPrintDebugInfo) Log.d(LOG_TAG, "onBandwidthEstimate, totalLoadTimeMs = " + totalLoadTimeMs + ", totalBytesLoaded = " + totalBytesLoaded + ", bitrateEstimate = " + bitrateEstimate);
    }

    @Override
    public void onAudioEnabled(EventTime eventTime, DecoderCounters decoderCounters) {
        if (mCanPrintDebugInfo) Log.d(LOG_TAG, "onAudioEnabled, counters = " + decoderCounters);
    }

    @Override
    public void onAudioDecoderInitialized(EventTime eventTime, String decoderName,
                                          long initializationDurationMs) {
        if (mCanPrintDebugInfo) Log.d(LOG_TAG, "onAudioDecoderInitialized, decoderName = " + decoderName + ", initializationDurationMs = " + initializationDurationMs);
    }

    @Override
    public void onAudioInputFormatChanged(EventTime eventTime, Format format) {
        if (mCanPrintDebugInfo) Log.d(LOG_TAG, "onAudioInputFormatChanged, format = " + format);
    }

    @Override
    public void onVideoEnabled(EventTime eventTime, DecoderCounters decoderCounters) {
        if (mCanPrintDebugInfo) Log.d(LOG_TAG, "onVideoEnabled, decoderCounters = " + decoderCounters);
    }

    @Override
    public void onVideoDecoderInitialized(EventTime eventTime, String decoderName,
                                          long initializationDurationMs) {
        if (mCanPrintDebugInfo) Log.d(LOG_TAG, "onVideoDecoderInitialized, name = " + decoderName + ", initializationDurationMs = " + initializationDurationMs);
    }

    @Override
    public void onVideoInputFormatChanged(EventTime eventTime, Format format) {
        if (mCanPrintDebugInfo) Log.d(LOG_TAG, "onVideoInputFormatChanged, format = " + format);

        // On every format change the output is detached and reattached, preferring the SurfaceView
        // when both outputs are set; on the texture path a new Surface is wrapped around the same
        // SurfaceTexture each time.
        if (mExoPlayer != null) {
            mExoPlayer.clearVideoSurface();
            if (mSurfaceView != null) {
                mExoPlayer.setVideoSurfaceView(mSurfaceView);
            }
            else if (mSurfaceTexture != null) {
                mExoPlayer.setVideoSurface(new Surface(mSurfaceTexture));
            }
        }
    }

    @Override
    public void onDroppedVideoFrames(EventTime eventTime, int droppedFrames,
                                     long elapsedMs) {
        if (mCanPrintDebugInfo) Log.d(LOG_TAG, "onDroppedFrames, count = " + droppedFrames);
    }

    @Override
    public void onVideoSizeChanged(EventTime eventTime, int width, int height,
                                   int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        if (mCanPrintDebugInfo) Log.d(LOG_TAG, "onVideoSizeChanged, w = " + width + ", h = " + height + ", pixelWidthHeightRatio = " + pixelWidthHeightRatio);

        if (mCppPointer != 0) {
            OnVideoSizeChanged(mCppPointer, width, height);
        }
    }

    @Override
    public void onSurfaceSizeChanged(EventTime eventTime, int width, int height) {
        if (mCanPrintDebugInfo) Log.d(LOG_TAG, "onSurfaceSizeChanged, w = " + width + ", h = " + height);
    }

    @Override
    public void onRenderedFirstFrame(EventTime eventTime, Object surface, long renderTimeMs) {
        if (mCanPrintDebugInfo) Log.d(LOG_TAG, "onRenderedFirstFrame, surface = " + surface);
    }

    @Override
    public void onVideoDisabled(EventTime eventTime, DecoderCounters decoderCounters) {
        if (mCanPrintDebugInfo) Log.d(LOG_TAG, "onVideoDisabled, decoderCounters = " + decoderCounters);
    }

    /**
     * Runs when the decoder has queued a new frame; the frame is not latched here, so
     * updateTexture has to be called on the GL thread to pull it into the texture.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if (mCanPrintDebugInfo) Log.d(LOG_TAG, "onFrameAvailable, surfaceTexture = " + surfaceTexture);
        if (mCppPointer != 0) {
            OnBufferChanged(mCppPointer);
        }
    }

    /**
     * Always true, because seekTo and play hand positions to the player whatever its preparation
     * state.
     */
    public boolean canSeekBeforePreparing() {
        return true;
    }

    private static final String LOG_TAG = "SymphonyJava";

    /**
     * Codes reported through getError; mCurrentError keeps the last one set and only the
     * constructor resets it to ERROR_NO.
     */
    private static final int ERROR_NO                            = 0;
    private static final int ERROR_CAN_NOT_OPEN_FILE             = 1;
    private static final int ERROR_WHILE_SET_DATA_SOURCE         = 2;
    private static final int ERROR_WHILE_PREPARE                 = 3;
    private static final int ERROR_WHILE_START_PLAYING           = 4;
    private static final int ERROR_CAN_NOT_CREATE_SURFACETEXTURE = 10;
    private static final int ERROR_CAN_NOT_CREATE_SURFACE        = 11;

    private SymphonyActivity mActivity = null;
    private SimpleExoPlayer mExoPlayer = null;
    /**
     * createVideoOutput sets one of these two outputs: the SurfaceView when textureID is negative,
     * otherwise the SurfaceTexture.
     */
    private SurfaceTexture  mSurfaceTexture = null;
    private SurfaceView     mSurfaceView = null;

    private Uri mVideoUri = null;

    private int mCurrentError = ERROR_NO;

    /**
     * Rectangle last applied by setVideoRect, in pixels; play reapplies it on the SurfaceView
     * path.
     */
    private int mViewLeft   = 0;
    private int mViewTop    = 0;
    private int mViewRight  = 0;
    private int mViewBottom = 0;

    /**
     * Position in ms of the last seek; play seeks only when asked for a time more than 1000 ms
     * away from it.
     */
    private int mLastSeekPosition = 0;

    /**
     * Cached playback position in ms, written by the task posted from getCurrentPosition and
     * directly by seeks, and read on the caller's thread.
     */
    private int mCurrentPosition = 0;

    private boolean mCanPrintDebugInfo = false;

    private boolean mIsPrepared = false;

    /**
     * Native peer handle, passed back on every native callback; 0 means detached.
     */
    private long mCppPointer = 0L;

    public VideoPlayerWithExoPlayer(Activity activity, String videoUrl, boolean canPrintDebugInfo) {
        mVideoUri = Uri.parse(videoUrl);
        mCanPrintDebugInfo = canPrintDebugInfo;

        mIsPrepared = false;
        mCurrentError = ERROR_NO;

        // The activity must be a SymphonyActivity or this cast throws ClassCastException.
        mActivity = (SymphonyActivity) activity;

        // A failure to build the player is only logged and leaves mExoPlayer null, so later calls
        // that check it return false, -1 or do nothing.
        try {
            mExoPlayer = new SimpleExoPlayer.Builder(activity).build();
            mExoPlayer.addAnalyticsListener(this);
        }
        catch (Exception e) {
            if (mCanPrintDebugInfo) e.printStackTrace();
        }
    }

    public boolean createVideoOutput(int textureID) {
        // A negative textureID selects the activity's SurfaceView; any other value is a GL texture
        // id that a new SurfaceTexture will stream decoded frames into.
        if (textureID < 0) {
            if (mActivity == null) {
                return false;
            }

            if (mExoPlayer == null) {
                return false;
            }

            mSurfaceView = (SurfaceView) mActivity.getVideoView();
            if (mSurfaceView == null) {
                return false;
            }

            // The posted task uses these captured locals, so it still has the objects even if the
            // fields change before it runs.
            SimpleExoPlayer exoPlayer = mExoPlayer;
            SurfaceView surfaceView = mSurfaceView;
            // Making the view visible and attaching it are done on the UI thread, so this returns
            // true before the view is actually attached.
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    surfaceView.setVisibility(View.VISIBLE);
                    exoPlayer.setVideoSurfaceView(surfaceView);
                }
            });
        }
        else {
            mSurfaceTexture = new SurfaceTexture(textureID);

            // With this listener, onFrameAvailable forwards each new frame to the native side as
            // OnBufferChanged.
            mSurfaceTexture.setOnFrameAvailableListener(this);

            if (mSurfaceTexture == null) {
                if (mCanPrintDebugInfo) Log.e(LOG_TAG, "SurfaceTexture creation FAILED, surfaceTexture = null");
                mCurrentError = ERROR_CAN_NOT_CREATE_SURFACETEXTURE;
                return false;
            }

            Surface surface = new Surface(mSurfaceTexture);
            mExoPlayer.setVideoSurface(new Surface(mSurfaceTexture));
        }

        return true;
    }

    public void setCppPointer(long cppPointer) {
        mCppPointer = cppPointer;
    }

    public int getError() {
        return mCurrentError;
    }

    public int getCurrentPosition() {
        SimpleExoPlayer currentPlayer = mExoPlayer;
        if (currentPlayer == null) {
            return 0;
        }

        // The position is refreshed on the UI thread; the last known value is returned.
        int currentPosition = mCurrentPosition;
        Runnable getPositionTask = new Runnable() {
            public void run() {
                mCurrentPosition = (int)currentPlayer.getCurrentPosition();
            }
        };

        // Example: with playback at 5000 ms and 4000 cached, this call returns 4000, and a call
        // made after the task has run returns about 5000.
        mActivity.runOnUiThread(getPositionTask);

        return currentPosition;
    }

    public boolean isValidVideoOutput() {
        if (mExoPlayer == null) {
            return false;
        }

        if (mSurfaceTexture == null && mSurfaceView == null) {
            return false;
        }

        // On the SurfaceView path the holder's surface must exist and be valid, which holds only
        // while the view's surface is created; the SurfaceTexture path needs only the object to
        // exist.
        if (mSurfaceView != null) {
            if (mSurfaceView.getHolder() == null) {
                return false;
            }

            if (mSurfaceView.getHolder().getSurface() == null) {
                return false;
            }

            if (!mSurfaceView.getHolder().getSurface().isValid()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Only records the URI; the player keeps its current item until prepare is called. Clearing
     * mIsPrepared lets OnPrepared fire for the new item.
     */
    public void setVideoUrl(String videoUrl) {
        mVideoUri = Uri.parse(videoUrl);
        mIsPrepared = false;
    }

    public boolean prepare() {
        if (mExoPlayer == null) {
            return false;
        }

        try {
            MediaItem mediaItem = MediaItem.fromUri(mVideoUri);
            mExoPlayer.setMediaItem(mediaItem);
            mExoPlayer.prepare();
            // Resetting the seek marker means that after prepare, play(800) starts from the
            // default position without seeking, while play(5000) seeks.
            mLastSeekPosition = 0;
            return true;
        }
        catch (Exception e) {
            if (mCanPrintDebugInfo) e.printStackTrace();
        }

        return false;
    }

    public boolean play(int videoCurrentTime) {
        if (mExoPlayer == null) {
            return false;
        }

        // The stored rectangle is posted again on every play while a SurfaceView is in use.
        if (mSurfaceView != null) {
            applyRectToVideoView(mViewLeft, mViewTop, mViewRight, mViewBottom);
        }

        try {
            // Small differences are ignored so repeated play calls don't re-seek: with the last
            // seek at 10000, play(10800) just resumes, while play(11500) seeks and moves the
            // marker to 11500.
            if (Math.abs(mLastSeekPosition - videoCurrentTime) > 1000) {
                mLastSeekPosition = videoCurrentTime;
                mCurrentPosition = videoCurrentTime;
                mExoPlayer.seekTo((long) videoCurrentTime);
            }

            mExoPlayer.setPlayWhenReady(true);
        }
        catch (Exception e) {
            if (mCanPrintDebugInfo) e.printStackTrace();
            mCurrentError = ERROR_WHILE_START_PLAYING;
        }

        // Returns true even when starting threw; that failure shows only through getError.
        return true;
    }

    public boolean pause() {
        if (mExoPlayer != null) {
            try {
                // Returns true whether or not playback was running; the same holds for unpause.
                if (mExoPlayer.getPlayWhenReady()) {
                    mExoPlayer.setPlayWhenReady(false);
                }
                return true;
            }
            catch (Exception e) {
                if (mCanPrintDebugInfo) e.printStackTrace();
                return false;
            }
        }

        return false;
    }

    public boolean unpause() {
        if (mExoPlayer != null) {
            try {
                if (!mExoPlayer.getPlayWhenReady()) {
                    mExoPlayer.setPlayWhenReady(true);
                }
                return true;
            }
            catch (Exception e) {
                if (mCanPrintDebugInfo) e.printStackTrace();
                return false;
            }
        }

        return false;
    }

    public void seekTo(int videoCurrentTime) {
        if (mExoPlayer != null) {
            try {
                // Unlike play, this seeks whatever the distance, and it updates both the marker
                // and the cache so that getCurrentPosition reports the target at once.
                mExoPlayer.seekTo((long) videoCurrentTime);
                mLastSeekPosition = videoCurrentTime;
                mCurrentPosition = videoCurrentTime;
            }
            catch (Exception e) {
                if (mCanPrintDebugInfo) e.printStackTrace();
            }
        }
    }

    /**
     * Milliseconds, or -1 when there is no player or the duration is unknown.
     */
    public int getDuration() {
        if (mExoPlayer != null) {
            long duration = mExoPlayer.getDuration();
            return duration == C.TIME_UNSET ? -1 : (int)duration;
        }

        return -1;
    }

    /**
     * The video surface is cleared and the player released before the SurfaceTexture, so the
     * decoder no longer targets the texture when it is freed. OnMediaPlayerReleased runs before
     * mCppPointer is zeroed so the native side still gets its handle. A new player is built only
     * in the constructor.
     */
    public void stop() {
        if (mExoPlayer != null) {
            mExoPlayer.stop();
            mExoPlayer.clearVideoSurface();
            mExoPlayer.release();
            if (mSurfaceTexture != null) {
                mSurfaceTexture.release();
            }
            mExoPlayer = null;
            mSurfaceTexture = null;
            mSurfaceView = null;

            OnMediaPlayerReleased(mCppPointer);
        }

        mActivity = null;

        mCppPointer = 0L;
    }

    /**
     * Latches the newest frame into the GL texture; it must run on the thread that owns the GL
     * context of the texture id given to createVideoOutput, and exceptions are only logged.
     */
    public void updateTexture() {
        if (mSurfaceTexture != null) {
            try {
                mSurfaceTexture.updateTexImage();
            }
            catch (Exception e) {
                if (mCanPrintDebugInfo) e.printStackTrace();
            }
        }
    }

    /**
     * Fills matrix with the 4x4 texture transform (16 floats) for the frame latched by the last
     * updateTexture; leaves it unchanged when there is no SurfaceTexture.
     */
    public void getTextureMatrix(float[] matrix) {
        if (mSurfaceTexture != null) {
            mSurfaceTexture.getTransformMatrix(matrix);
        }
    }

    public boolean setVideoRect(int left, int top, int right, int bottom) {
        // Values are stored only after the apply was posted, so a call made before a SurfaceView
        // exists is retried on the next call with the same values; an unchanged rectangle returns
        // true at once.
        if (mViewLeft != left || mViewTop != top || mViewRight != right || mViewBottom != bottom) {
            if (!applyRectToVideoView(left, top, right, bottom)) {
                return false;
            }

            mViewLeft = left;
            mViewTop = top;

            mViewRight = right;
            mViewBottom = bottom;
        }

        return true;
    }

    public void setIsLooped(boolean isLooped) {
        if (mExoPlayer != null) {
            if (isLooped) {
                // REPEAT_MODE_ALL with the single item restarts it at its end.
                mExoPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);
            }
            else {
                mExoPlayer.setRepeatMode(Player.REPEAT_MODE_OFF);
            }
        }
    }

    private boolean applyRectToVideoView(int left, int top, int right, int bottom) {
        if (mActivity == null) {
            return false;
        }

        if (mSurfaceView == null) {
            return false;
        }

        SurfaceView surfaceView = mSurfaceView;

        Runnable applyRectTask = new Runnable() {
            public void run() {
                // The view is sized right - left by bottom - top: for example (100, 50, 740, 410)
                // gives 640x360, and the margins get the four raw values.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(right - left, bottom - top);
                params.setMargins(left, top, right, bottom);

                surfaceView.setLayoutParams(params);
            }
        };

        // Layout changes must happen on the UI thread, so the task is posted, and true means it
        // was posted, not that it has been applied.
        mActivity.runOnUiThread(applyRectTask);

        return true;
    }

    // Native engine callbacks.
    private native void OnPrepared(long cppPointer);

    private native void OnCompletion(long cppPointer);

    private native void OnVideoSizeChanged(long cppPointer, int w, int h);

    private native void OnError(long cppPointer, int what, int extra);

    private native void OnBufferChanged(long cppPointer);

    private native void OnMediaPlayerReleased(long cppPointer);

    private native void OnSeekComplete(long cppPointer);
}

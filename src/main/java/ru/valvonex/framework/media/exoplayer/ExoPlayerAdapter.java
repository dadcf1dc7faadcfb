/*
 * Plays media with ExoPlayer on top of the surfaced media adapter base, mapping the base class's
 * lifecycle hooks onto a two-renderer player. initPlayer creates the player. prepare picks a
 * renderers builder by content format, builds the video and audio renderers, attaches the surface
 * and starts preparation. Readiness, buffering, completion and errors then arrive through the
 * inner listener, which updates the base class's shared state under mLock, while a single-thread
 * scheduler reports the buffered percentage during playback. doneInner tears everything down,
 * after which isReleased reports true and listener callbacks stop raising errors.
 */
package ru.valvonex.framework.media.exoplayer;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaCodec;
import android.os.Handler;
import android.util.Pair;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TimeRange;
import com.google.android.exoplayer.audio.AudioTrack;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.drm.KeysExpiredException;
import com.google.android.exoplayer.drm.UnsupportedDrmException;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import junit.framework.Assert;

import ru.valvonex.framework.media.ExceptionPlayerError;
import ru.valvonex.framework.media.PlayerError;
import ru.valvonex.framework.media.base.BaseSurfacedMediaAdapter;
import ru.valvonex.framework.media.drm.CommonDrmError;
import ru.valvonex.framework.media.drm.DrmInitializer;
import ru.valvonex.framework.media.drm.UrlBinder;
import ru.valvonex.framework.model.value.BaseDash;
import ru.valvonex.framework.model.value.ContentFormat;
import ru.valvonex.framework.model.value.Hls;
import ru.valvonex.framework.model.value.HlsAes;
import ru.valvonex.framework.model.value.MediaFile;
import ru.valvonex.framework.model.value.Mp4;
import ru.valvonex.framework.model.value.VideoUrl;
import ru.valvonex.framework.utils.L;

@TargetApi(14)
public class ExoPlayerAdapter extends BaseSurfacedMediaAdapter {
    private final static String TAG = ExoPlayerAdapter.class.getSimpleName();

    /**
     * One video and one audio renderer, matching the pair passed to prepare.
     */
    private static final int RENDERER_COUNT = 2;

    /**
     * When set, reaching the ready state with no initialized decoder for that track is reported as
     * a missing-stream error instead of as preparation.
     */
    private final boolean mCheckVideoStreams;
    private final boolean mCheckAudioStreams;

    private MediaCodecVideoTrackRenderer mVideoRenderer;
    private MediaCodecAudioTrackRenderer mAudioRenderer;
    private ExoPlayerListener mListener;
    private ExoPlayer mPlayer;
    /**
     * Bound to the main looper; renderers builders receive it, and the manifested builders run
     * their manifest fetch callbacks on its looper.
     */
    private final Handler mHandler;

    private ScheduledExecutorService mBufferingWatcher = null;
    /**
     * Fixed delay in milliseconds between buffered-percentage reports.
     */
    private static final long BUFFERING_WATCH_DELAY = 500;

    public ExoPlayerAdapter(Context context, boolean checkVideoStreams, boolean checkAudioStreams) {
        super(context);
        mHandler = new Handler(context.getMainLooper());
        mCheckVideoStreams = checkVideoStreams;
        mCheckAudioStreams = checkAudioStreams;
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * HLS and HLS-AES share one builder, any BaseDash subtype gets the DASH builder, and MP4 gets
     * its own; any other format yields null, which prepare turns into an unsupported-format error.
     */
    private RenderersBuilder getRenderersBuilder(String formatName, ExoPlayerListener listener) {
        final ContentFormat contentFormat = ContentFormat.fromName(formatName);
        if ((contentFormat instanceof Hls) || (contentFormat instanceof HlsAes)) {
            return new ExoPlayerHlsRenderersBuilder(mHandler, listener);
        } else if (contentFormat instanceof BaseDash) {
            return new ExoPlayerDashRenderersBuilder(mHandler, listener);
        } else if (contentFormat instanceof Mp4) {
            return new ExoPlayerMp4RenderersBuilder(mHandler, listener);
        }
        return null;
    }

    @Override
    protected void doneInner() {
        // Fields are copied to locals and cleared first, so isReleased and the null checks in the
        // listener see the player as gone before it is actually released.
        final ExoPlayer player = mPlayer;
        final ExoPlayerListener listener = mListener;
        final ExecutorService bufferingWatcher = mBufferingWatcher;
        mPlayer = null;
        mListener = null;
        mVideoRenderer = null;
        mAudioRenderer = null;
        mBufferingWatcher = null;
        if (bufferingWatcher != null) {
            bufferingWatcher.shutdownNow();
        }
        if (player != null) {
            // The listener is detached before release so that no further callbacks reach this
            // adapter.
            player.removeListener(listener);
            player.release();
        }
    }

    @Override
    protected String getDeviceId(Context context) {
        return null;
    }

    @Override
    protected UrlBinder getUrlBinder(Context context) {
        return null;
    }

    @Override
    protected DrmInitializer getDrmInitializer(Context context) {
        return null;
    }

    @Override
    protected boolean initPlayer(Context context) {
        if (!super.initPlayer(context)) {
            return false;
        }
        // Created only after the base initialization succeeds; a non-null player is what
        // isReleased treats as alive.
        mPlayer = ExoPlayer.Factory.newInstance(RENDERER_COUNT);
        return true;
    }

    @Override
    public boolean isReleased() {
        return mPlayer == null;
    }

    @Override
    protected PlayerError prepare(Context context) throws Exception {
        final VideoUrl videoUrl = getVideoUrl();
        Assert.assertNotNull(videoUrl);
        Assert.assertNotNull(mPlayer);
        // The listener is registered before the builder is chosen because builders are given it at
        // construction.
        mListener = new PlayerListener();
        mPlayer.addListener(mListener);
        final RenderersBuilder renderersBuilder = getRenderersBuilder(videoUrl.contentFormat, mListener);
        if (renderersBuilder == null) {
            return new ExoPlayerError(ExoPlayerError.TYPE_UNSUPPORTED_CONTENT_FORMAT);
        }
        Pair<MediaCodecVideoTrackRenderer, MediaCodecAudioTrackRenderer> pair;
        try {
            pair = renderersBuilder.buildRenderers(context, getToken(), getAppVersion(), getSession(), getContentId(), getMediaFile(), videoUrl);
        } catch (Exception e) {
            L.ee(e);
            if (e instanceof UnsupportedDrmException) {
                return new CommonDrmError(CommonDrmError.TYPE_NOT_SUPPORTED, e.getMessage());
            } else if (e instanceof KeysExpiredException) {
                return new CommonDrmError(CommonDrmError.TYPE_INIT_FAILED, e.getMessage());
            }
            return new ExceptionPlayerError(e);
        }
        Assert.assertNotNull(pair);
        mVideoRenderer = pair.first;
        mAudioRenderer = pair.second;
        // The surface is attached after the renderers exist, since updateSurface does nothing
        // while the video renderer is null, and before the player is prepared.
        updateSurface(mSurfaceHolder);
        mPlayer.prepare(mVideoRenderer, mAudioRenderer);
        return null;
    }

    @Override
    protected void afterPrepare() {
        Assert.assertNotNull(mPlayer);
        // Duration comes back as a long in milliseconds and is narrowed to int.
        mDuration = (int) mPlayer.getDuration();
        super.afterPrepare();
    }

    @Override
    protected boolean isPlayingInner() {
        Assert.assertNotNull(mPlayer);
        // Reports the requested play state, not whether frames are actually rendering, so it stays
        // true while buffering.
        return mPlayer.getPlayWhenReady();
    }

    @Override
    protected int getCurrentPositionInner() {
        Assert.assertNotNull(mPlayer);
        return (int) mPlayer.getCurrentPosition();
    }

    @Override
    protected void startInner() {
        startInner(-1);
    }

    @Override
    protected void startInnerInner() {
        Assert.assertNotNull(mPlayer);
        mPlayer.setPlayWhenReady(true);
        // Periodically report the buffered percentage while playing
        if (mBufferingWatcher != null) {
            // Any earlier watcher is stopped so that repeated starts never leave two schedulers
            // running.
            mBufferingWatcher.shutdownNow();
        }
        mBufferingWatcher = Executors.newSingleThreadScheduledExecutor();
        // Runs once immediately, then every BUFFERING_WATCH_DELAY ms after each run finishes, and
        // reports only while isPlaying holds under mLock.
        mBufferingWatcher.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                synchronized (mLock) {
                    if (isPlaying()) {
                        processBufferingUpdate(mPlayer.getBufferedPercentage());
                    }
                }
            }
        }, 0, BUFFERING_WATCH_DELAY, TimeUnit.MILLISECONDS);
    }

    @Override
    protected void pauseInnerInner() {
        Assert.assertNotNull(mPlayer);
        mPlayer.setPlayWhenReady(false);
    }

    @Override
    protected boolean seekToInner(int msec) {
        // Seek completion is signalled right after the seek is issued, not when the player
        // finishes seeking.
        super.seekToInner(msec);
        processSeekComplete();
        return true;
    }

    @Override
    protected void seekToInnerInner(int msec) {
        Assert.assertNotNull(mPlayer);
        mPlayer.seekTo(msec);
    }

    @Override
    protected void stopInner() {
        Assert.assertNotNull(mPlayer);
        mPlayer.stop();
    }

    @Override
    protected void updateSurface(SurfaceHolder holder) {
        Assert.assertNotNull(mPlayer);
        // Before prepare builds the renderers there is nothing to send; a null holder sends a null
        // surface, which detaches video output.
        if (mVideoRenderer != null) {
            mPlayer.sendMessage(mVideoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, holder != null ? holder.getSurface() : null);
        }
    }

    /**
     * Translates player callbacks into base-class state changes and errors; callbacks with nothing
     * to do are left empty.
     */
    private class PlayerListener implements ExoPlayerListener {

        /** Events **/

        @Override
        public void onDroppedFrames(int count, long elapsed) {

        }

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            // Stored for the base class; rotation and pixel aspect ratio are not kept.
            mVideoWidth = width;
            mVideoHeight = height;
        }

        @Override
        public void onDrawnToSurface(Surface surface) {
        }

        @Override
        public void onAudioTrackInitializationError(AudioTrack.InitializationException e) {
            notifyException(e);
        }

        @Override
        public void onAudioTrackWriteError(AudioTrack.WriteException e) {
        }

        @Override
        public void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {

        }

        @Override
        public void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e) {
            notifyException(e);
        }

        @TargetApi(16)
        @Override
        public void onCryptoError(MediaCodec.CryptoException e) {
            notifyException(e);
        }

        @Override
        public void onDecoderInitialized(String decoderName, long elapsedRealtimeMs, long initializationDurationMs) {
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            switch(playbackState) {
                // mIsBuffering makes buffering start fire once per stall, even if the buffering
                // state is reported repeatedly.
                case ExoPlayer.STATE_BUFFERING: {
                    synchronized (mLock) {
                        if (!mIsBuffering) {
                            mIsBuffering = true;
                            processBufferingStart();
                        }
                        break;
                    }
                }
                // On ready, buffering end is reported first. A checked track whose codec init
                // count is zero has had no decoder set up, and that is reported as an error
                // instead of as preparation. Otherwise preparation is reported only the first
                // time.
                case ExoPlayer.STATE_READY:
                    synchronized (mLock) {
                        if (mIsBuffering) {
                            mIsBuffering = false;
                            processBufferingEnd();
                        }
                        // Video is checked before audio, so when both are missing only the video
                        // error is raised.
                        if (mCheckVideoStreams && (mVideoRenderer.codecCounters.codecInitCount == 0)) {
                            notifyError(new ExoPlayerError(ExoPlayerError.TYPE_VIDEO_STREAM_NOT_FOUND));
                        } else if (mCheckAudioStreams && (mAudioRenderer.codecCounters.codecInitCount == 0)) {
                            notifyError(new ExoPlayerError(ExoPlayerError.TYPE_AUDIO_STREAM_NOT_FOUND));
                        } else if (!mIsPrepared) {
                            processPrepared();
                        }
                    }
                    break;
                case ExoPlayer.STATE_IDLE:
                    break;
                case ExoPlayer.STATE_PREPARING:
                    break;
                // Completion is skipped once the adapter has been released.
                case ExoPlayer.STATE_ENDED: {
                    synchronized (mLock) {
                        if (mPlayer != null) {
                            processCompletion();
                        }
                        break;
                    }
                }
            }
        }

        @Override
        public void onPlayWhenReadyCommitted() {

        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            notifyException(e);
        }

        @Override
        public void onLoadStarted(int sourceId, long length, int type, int trigger, Format format, long mediaStartTimeMs, long mediaEndTimeMs) {

        }

        @Override
        public void onLoadCompleted(int sourceId, long bytesLoaded, int type, int trigger, Format format, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs) {

        }

        @Override
        public void onLoadCanceled(int sourceId, long bytesLoaded) {

        }

        @Override
        public void onLoadError(int sourceId, IOException e) {
            notifyException(e);
        }

        @Override
        public void onUpstreamDiscarded(int sourceId, long mediaStartTimeMs, long mediaEndTimeMs) {

        }

        @Override
        public void onDownstreamFormatChanged(int sourceId, Format format, int trigger, long mediaTimeMs) {

        }

        @Override
        public void onDrmKeysLoaded() {
        }

        /**
         * Wrapped as a DRM exception error that keeps only the message, and dropped after release
         * the same way as in notifyException.
         */
        @Override
        public void onDrmSessionManagerError(Exception e) {
            synchronized (mLock) {
                if (mPlayer != null) {
                    notifyError(new CommonDrmError(CommonDrmError.TYPE_EXCEPTION, e.getMessage()));
                }
            }
        }

        @Override
        public void onAvailableRangeChanged(int token, TimeRange availableRange) {

        }

        /**
         * Shared error path for the listener: it wraps the exception and suppresses it once
         * doneInner has cleared mPlayer, so late callbacks after teardown raise nothing.
         */
        private void notifyException(Exception e) {
            synchronized (mLock) {
                if (mPlayer != null) {
                    notifyError(new ExceptionPlayerError(e));
                }
            }
        }
    }

    /**
     * Implemented per content format; it returns the video and audio renderers in that order, and
     * prepare maps any exception it throws to a player error.
     */
    interface RenderersBuilder {
        Pair<MediaCodecVideoTrackRenderer, MediaCodecAudioTrackRenderer> buildRenderers(Context context, int token, int appVersion, String session, int contentId, MediaFile mediaFile, VideoUrl videoUrl) throws Exception;
    }

}

/*
 * Drives android.media.MediaPlayer as a surfaced media adapter. initInner resolves the source: a
 * parsed Uri for remote URLs, or an open file descriptor plus byte length for local files.
 * initPlayer then creates the player and registers this object as all seven of its listeners, and
 * prepare hands the source over and starts asynchronous preparation. Callbacks run under mLock
 * and, except onInfo, act only while the calling player is still mPlayer. doneInner detaches and
 * releases the player and closes the file stream that initInner opened.
 */
package ru.valvonex.framework.media.base;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

import junit.framework.Assert;

import ru.valvonex.framework.media.PlayerError;
import ru.valvonex.framework.media.drm.DrmInitializer;
import ru.valvonex.framework.media.drm.UrlBinder;
import ru.valvonex.framework.model.exception.ExceptionManager;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.model.value.VideoUrl;
import ru.valvonex.framework.utils.L;
import ru.valvonex.framework.utils.VerimatrixUtils;

public class MediaPlayerAdapter extends BaseSurfacedMediaAdapter implements
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnInfoListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnVideoSizeChangedListener {

    private final String TAG = MediaPlayerAdapter.class.getSimpleName();
    private final UrlBinder mUrlBinder;
    private final DrmInitializer mDrmInitializer;
    /**
     * Set only for local files; remote URLs leave it null and use mUri instead.
     */
    private FileDescriptor mFileDescriptor;
    private FileInputStream mFileInputStream;
    /**
     * Byte count from the start offset to the end of a local file; -1 for remote sources or after
     * a failed open.
     */
    private long mFileLength;
    private Uri mUri;
    private volatile MediaPlayer mPlayer = null;

    public MediaPlayerAdapter(@NonNull final Context context, @Nullable final UrlBinder urlBinder, @Nullable final DrmInitializer drmInitializer) {
        super(context);
        mUrlBinder = urlBinder;
        mDrmInitializer = drmInitializer;
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected boolean initInner(final Context context, final String userAgent) {
        final VideoUrl videoUrl = getVideoUrl();
        Assert.assertNotNull(videoUrl);
        if (!videoUrl.isLocal()) {
            mFileDescriptor = null;
            mFileLength = -1;
            mUri = Uri.parse(videoUrl.url);
        } else {
            final File file = new File(videoUrl.url);
            try {
                final FileInputStream fis = new FileInputStream(file);
                try {
                    // The stream stays open until doneInner, so mFileDescriptor is still valid
                    // when prepare passes it to setDataSource.
                    mFileDescriptor = fis.getFD();
                } catch (IOException ex) {
                    // Closes the stream when its descriptor cannot be read, since it would not be
                    // stored anywhere to close later, then rethrows so the outer catch reports the
                    // failure.
                    fis.close();
                    throw ex;
                }
                mFileInputStream = fis;
                // Length counts from the offset: a 10,000 byte file with offset 2,000 gives 8,000,
                // and prepare then reads bytes 2,000 through 9,999.
                mFileLength = file.length() - videoUrl.offset;
            } catch (Exception ex) {
                // Any failure, including a missing file, is reported with the file path and
                // returns false before the base initialization runs; the subsite id is -1 when
                // there is no version info.
                L.ee(ex);
                final VersionInfo versionInfo = getVersionInfo();
                final int subsiteId = (versionInfo != null) ? versionInfo.subsite_id : -1;
                ExceptionManager.getInstance().handleException(ex, getAppVersion(), subsiteId, "Error when set video path to MediaPlayer; File path: " + videoUrl);
                mFileDescriptor = null;
                mFileLength = -1;
                return false;
            }
        }
        return super.initInner(context, userAgent);
    }

    @Override
    protected void doneInner() {
        // Clearing mPlayer before reset and release makes isReleased true at once, and makes
        // callbacks from this player fail the mp == mPlayer test while it shuts down.
        final MediaPlayer player = mPlayer;
        mPlayer = null;
        if (player != null) {
            try {
                player.reset();
                player.release();
            } catch (Exception ex) {
                // ignored: the player is being released anyway
            }
        }
        if (mFileInputStream != null) {
            try {
                mFileInputStream.close();
            } catch (IOException ex) {
                // ignored: the stream is no longer needed
            }
            mFileInputStream = null;
        }
    }


    @Override
    protected String getDeviceId(final Context context) {
        return VerimatrixUtils.getDeviceId(context);
    }

    /**
     * Returns the binder given to the constructor, which may be null; getDrmInitializer does the
     * same for the initializer.
     */
    @Override
    protected UrlBinder getUrlBinder(final Context context) {
        return mUrlBinder;
    }

    @Override
    protected DrmInitializer getDrmInitializer(final Context context) {
        return mDrmInitializer;
    }

    @Override
    protected boolean initPlayer(final Context context) {
        if (super.initPlayer(context)) {
            // Refuses to create a player unless initInner has set either a remote Uri or a local
            // descriptor.
            if ((mUri == null) && (mFileDescriptor == null)) {
                L.dTag("Back", "We have not video source!");
                return false;
            }

            mPlayer = new MediaPlayer();
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setScreenOnWhilePlaying(true);

            mPlayer.setOnBufferingUpdateListener(this);
            mPlayer.setOnPreparedListener(this);
            mPlayer.setOnSeekCompleteListener(this);
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnInfoListener(this);
            mPlayer.setOnErrorListener(this);
            mPlayer.setOnVideoSizeChangedListener(this);
            return true;
        }
        return false;
    }

    @Override
    public boolean isReleased() {
        return mPlayer == null;
    }

    /**
     * Uses the same local/remote split as initInner, passing the offset and the length computed
     * there for local files. prepareAsync returns at once, completion arrives later through
     * onPrepared, and this method itself returns null.
     */
    @Override
    protected PlayerError prepare(final Context context) throws IOException, IllegalStateException {
        Assert.assertNotNull(mPlayer);
        final VideoUrl videoUrl = getVideoUrl();
        if (!videoUrl.isLocal()) {
            Assert.assertNotNull(mUri);
            mPlayer.setDataSource(context, mUri);
        } else {
            Assert.assertNotNull(mFileDescriptor);
            mPlayer.setDataSource(mFileDescriptor, videoUrl.offset, mFileLength);
        }
        mPlayer.prepareAsync();
        return null;
    }

    /**
     * Copies size and duration from the prepared player into the base fields before the base
     * afterPrepare runs, so that code sees the current values.
     */
    @Override
    protected void afterPrepare() {
        Assert.assertNotNull(mPlayer);
        mVideoWidth = mPlayer.getVideoWidth();
        mVideoHeight = mPlayer.getVideoHeight();
        mDuration = mPlayer.getDuration();
        super.afterPrepare();
    }

    @Override
    protected boolean isPlayingInner() {
        Assert.assertNotNull(mPlayer);
        return mPlayer.isPlaying();
    }

    @Override
    protected int getCurrentPositionInner() {
        Assert.assertNotNull(mPlayer);
        return mPlayer.getCurrentPosition();
    }

    /**
     * Delegates to the inherited overload with -1.
     */
    @Override
    protected void startInner() {
        startInner(-1);
    }

    @Override
    protected void startInnerInner() {
        Assert.assertNotNull(mPlayer);
        try {
            mPlayer.start();
        } catch (Exception ex) {
            // ignored: start failures are not reported
        }
    }

    @Override
    protected void pauseInnerInner() {
        Assert.assertNotNull(mPlayer);
        mPlayer.pause();
    }

    @Override
    protected void seekToInnerInner(int msec) {Assert.assertNotNull(mPlayer);
        mPlayer.seekTo(msec);
    }

    @Override
    protected void stopInner() {
        Assert.assertNotNull(mPlayer);
        try {
            mPlayer.stop();
        } catch (Exception ex) {
            // ignored: stop failures are not reported
        }
    }

    @Override
    protected void updateSurface(final SurfaceHolder holder) {
        Assert.assertNotNull(mPlayer);
        mPlayer.setDisplay(holder);
    }

    /**
     * The identity check under mLock drops callbacks from a player that doneInner has already
     * detached; the callbacks below, apart from onInfo, follow the same pattern.
     */
    @Override
    public void onPrepared(final MediaPlayer mp) {
        synchronized (mLock) {
            if (mp == mPlayer) {
                processPrepared();
            }
        }
    }

    @Override
    public void onBufferingUpdate(final MediaPlayer mp, final int percent) {
        synchronized (mLock) {
            if (mp == mPlayer) {
                processBufferingUpdate(percent);
            }
        }
    }

    @Override
    public void onVideoSizeChanged(final MediaPlayer mp, final int width, final int height) {
        synchronized (mLock) {
            if (mp == mPlayer) {
                updateVideoSize(width, height);
            }
        }
    }

    @Override
    public void onSeekComplete(final MediaPlayer mp) {
        synchronized (mLock) {
            if (mp == mPlayer) {
                processSeekComplete();
            }
        }
    }

    @Override
    public void onCompletion(final MediaPlayer mp) {
        synchronized (mLock) {
            if (mp == mPlayer) {
                processCompletion();
            }
        }
    }

    /**
     * Handles only buffering start and end, returning true for those and false for any other info
     * code; it does not compare mp with mPlayer.
     */
    @Override
    public boolean onInfo(final MediaPlayer mp, final int what, final int extra) {
        synchronized (mLock) {
            boolean result = true;
            switch (what) {
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    processBufferingStart();
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    processBufferingEnd();
                    break;
                default:
                    result = false;
                    break;
            }
            return result;
        }
    }

    /**
     * For the current player it converts what and extra into a player error and returns true.
     * MediaPlayer calls OnCompletionListener when onError returns false, so an error from a
     * detached player goes on to onCompletion, where the identity check drops it.
     */
    @Override
    public boolean onError(final MediaPlayer mp, final int what, final int extra) {
        synchronized (mLock) {
            if (mp == mPlayer) {
                notifyError(MediaPlayerError.get(what, extra));
                return true;
            }
            return false;
        }
    }
}

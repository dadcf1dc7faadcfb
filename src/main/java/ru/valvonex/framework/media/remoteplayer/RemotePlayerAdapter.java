/*
 * Adapts a remote playback device to the BaseMediaAdapter player interface. The adapter builds
 * MediaInfo from the video URL and title and hands it to RemoteDevice.prepare with itself as all
 * four listeners. It forwards start, pause and seek calls to the device while skipping repeated
 * seek targets. Device callbacks become the base class's process* notifications under mLock, using
 * the previous play state to choose which one applies.
 */
package ru.valvonex.framework.media.remoteplayer;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.connectsdk.core.MediaInfo;
import com.connectsdk.service.capability.MediaControl.PlayStateStatus;
import com.connectsdk.service.command.ServiceCommandError;

import ru.valvonex.framework.R;
import ru.valvonex.framework.media.PlayerError;
import ru.valvonex.framework.media.base.BaseMediaAdapter;
import ru.valvonex.framework.media.base.MediaPlayerError;
import ru.valvonex.framework.media.drm.DrmInitializer;
import ru.valvonex.framework.media.drm.UrlBinder;

public class RemotePlayerAdapter extends BaseMediaAdapter implements RemoteDevice.OnPreparedListener, RemoteDevice.OnReleasedListener, RemoteDevice.PlayStateListener, RemoteDevice.RemoteDeviceErrorListener {
    private static final String TAG = RemotePlayerAdapter.class.getSimpleName();
    private static final String URL_MIME_TYPE = "video/mp4";
    private final RemoteDevice mRemoteDevice;
    private final ImageView mImageView;
    private volatile MediaInfo mMediaInfo;
    /**
     * Target of the last seek or start sent to the device, -1 when none; used to avoid sending the
     * same target twice.
     */
    private volatile int mCurrentSeekingPosition;
    /**
     * Last non-negative position read from the device, reset to -1 in doneInner.
     */
    private volatile int mLastKnownPosition;
    /**
     * Previous device state, null before the first update; onPlayStateChange reads it before
     * overwriting it.
     */
    private volatile PlayStateStatus mPlayStateStatus;
    private String mTitle = null;

    public RemotePlayerAdapter(@NonNull final Context context, @NonNull final RemoteDevice remoteDevice) {
        mRemoteDevice = remoteDevice;
        mImageView = new ImageView(context);
        mImageView.setImageResource(R.drawable.cast_ic_notification_on);
        mImageView.setScaleType(ImageView.ScaleType.CENTER);
    }

    @Override
    public View getView() {
        return mImageView;
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected boolean getNeedToStartAfterPrepare() {
        return false;
    }

    @Override
    protected void setNeedToStartAfterPrepare(final boolean needToStartAfterPrepare) {// do nothing
    }

    @Override
    protected boolean initInner(final Context ctx, final String title) {
        mTitle = title;
        mCurrentSeekingPosition = -1;
        return true;
    }

    @Override
    protected void doneInner() {
        mLastKnownPosition = -1;
        mCurrentSeekingPosition = -1;
        mMediaInfo = null;
        mRemoteDevice.releaseMedia();
    }

    @Override
    protected void uninitInner() {
        mTitle = null;
    }

    @Override
    protected String getDeviceId(final Context context) {
        return null;
    }

    @Override
    protected UrlBinder getUrlBinder(final Context context) {
        return null;
    }

    @Override
    protected DrmInitializer getDrmInitializer(final Context context) {
        return null;
    }

    @Override
    protected boolean initPlayer(final Context ctx) {
        // The MIME type is video/mp4 whatever the URL.
        mMediaInfo = new MediaInfo.Builder(getVideoUrl().url, URL_MIME_TYPE).setTitle(mTitle).build();
        return true;
    }

    @Override
    protected PlayerError prepare(final Context context) throws Exception {
        // The adapter passes itself as each of the four listeners.
        mRemoteDevice.prepare(getAppVersion(), getVersionInfo(), mMediaInfo, this, this, this, this);
        return null;
    }

    @Override
    protected void afterPrepare() {
        mDuration = mRemoteDevice.getDuration();

        resetPositionToSeekAfterPrepare();
    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    protected boolean isPlayingInner() {
        return mRemoteDevice.isPlaying();
    }

    @Override
    protected int getCurrentPositionInner() {
        // Negative readings are ignored so callers keep getting the last valid position.
        final int currentPos = mRemoteDevice.getCurrentPosition();
        if (currentPos >= 0) {
            mLastKnownPosition = currentPos;
        }
        return mLastKnownPosition;
    }

    /**
     * Becomes true in doneInner and false again in initPlayer.
     */
    @Override
    public boolean isReleased() {
        return mMediaInfo == null;
    }

    @Override
    protected void startInner() {
        startInner(0);
    }

    /**
     * From Paused the device is asked to play at msec; otherwise only a seek is sent, and it is
     * skipped when that target is already pending.
     */
    @Override
    protected void startInner(final int msec) {
        if (mPlayStateStatus == PlayStateStatus.Paused) {
            mRemoteDevice.play(msec);
        } else if (mCurrentSeekingPosition != msec) {
            mRemoteDevice.seekTo(msec);
        }
        mCurrentSeekingPosition = msec;
    }

    @Override
    protected void pauseInner() {
        mRemoteDevice.pause();
    }

    @Override
    protected boolean seekToInner(final int msec) {
        // Returns false without contacting the device when msec is already the known position or
        // the pending target.
        if (mLastKnownPosition != msec && mCurrentSeekingPosition != msec) {
            mRemoteDevice.seekTo(msec);
            mCurrentSeekingPosition = msec;
            return true;
        }
        return false;
    }

    @Override
    protected void stopInner() {// do nothing
    }

    /**
     * Example: Buffering then Playing calls processBufferingEnd and then processPlay(-1), while
     * Paused then Playing calls processResume. The new state is stored only after the switch, so
     * these checks see the previous one.
     */
    @Override
    public void onPlayStateChange(final PlayStateStatus playStateStatus) {
        synchronized (mLock) {
            switch (playStateStatus) {
                case Playing:
                    if (mPlayStateStatus == PlayStateStatus.Buffering) {
                        processBufferingEnd();
                    }
                    if (mPlayStateStatus == PlayStateStatus.Paused) {
                        processResume();
                    } else {
                        processPlay(-1);
                    }
                    break;
                case Buffering:
                    processBufferingStart();
                    break;
                case Paused:
                    processPause();
                    break;
                case Finished:
                    if (mPlayStateStatus == PlayStateStatus.Buffering) {
                        processBufferingEnd();
                    }
                    // Completion is reported only after an active state, so a Finished arriving
                    // first, or twice, reports nothing.
                    if (mPlayStateStatus == PlayStateStatus.Playing || mPlayStateStatus == PlayStateStatus.Paused || mPlayStateStatus == PlayStateStatus.Buffering) {
                        processCompletion();
                    }
                    break;
            }
            mPlayStateStatus = playStateStatus;
        }
    }

    @Override
    public void onError(final ServiceCommandError error) {
        synchronized (mLock) {
            // Codes 2103, 2001 and 2002 are ignored; any other code is reported as
            // MediaPlayerError.UNKNOWN.
            switch (error.getCode()) {
                case 2103:
                //ok
                case 2001:
                //ok
                case 2002:
                    //ok
                    break;
                default:
                    notifyError(MediaPlayerError.UNKNOWN);
                    break;
            }
        }
    }

    @Override
    public void onPrepared() {
        processPrepared();
    }

    /**
     * Stops only when the released media has the current URL and the state is still Playing.
     */
    @Override
    public void onReleased(final MediaInfo mediaInfo) {
        synchronized (mLock) {
            if (mMediaInfo != null) {
                if (mMediaInfo.getUrl().equals(mediaInfo.getUrl()) && mPlayStateStatus == PlayStateStatus.Playing) {
                    processStop(getCurrentPosition());
                }
            }
        }
    }

    @Override
    public boolean isRemote() {
        return true;
    }
}

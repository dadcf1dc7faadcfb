/*
 * Wraps one Connect SDK device: builds its display name, controls its volume and drives at most
 * one media playback session at a time. Device commands are submitted to a SingleThreadTaskPool,
 * and each waits for its response up to a timeout before the task finishes. prepare launches media
 * and stores a RemotePlayMediaSession that then handles play, pause, seek and position queries;
 * releaseMedia and disconnect tear that session down. Volume reports arrive through the
 * VolumeListener subscription and reach the caller's listener only when they differ enough from
 * the stored level.
 */
package ru.valvonex.framework.media.remoteplayer;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.connectsdk.core.MediaInfo;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.zendevia.asyncmvp.core.Presenter;

import junit.framework.Assert;

import ru.valvonex.framework.R;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.utils.L;
import ru.valvonex.framework.utils.SingleThreadTaskPool;
import ru.valvonex.framework.utils.StringUtils;
import ru.valvonex.framework.utils.UniqueBlockingQueue;

public class RemoteDevice implements VolumeControl.VolumeListener {

    // //////////////////////////////////////////////////////////////////////////////

    private static final String UNKNOWN_DEVICE_NAME = Presenter.getInst().getApplicationContext().getString(R.string.remote_connect_unknown_device_name);
    /**
     * Suffix for the pool thread name set in prepare, e.g. device "TV" gives "TV command pool".
     */
    private static final String THREAD_NAME_COMMAND_POOL = " command pool";

    /**
     * Smallest change that counts as new volume: stored 0.500 and reported 0.503 differ by 0.003
     * and are ignored, while 0.510 is forwarded.
     */
    private static final float CHANGE_VOLUME_PERCENT_THRESHOLD = 0.005f;

    // //////////////////////////////////////////////////////////////////////////////

    public interface PlayStateListener {
        void onPlayStateChange(MediaControl.PlayStateStatus playState);
    }

    public interface OnReleasedListener {
        void onReleased(MediaInfo mediaInfo);
    }

    public interface OnPreparedListener {
        void onPrepared();
    }

    public interface RemoteDeviceErrorListener {
        void onError(ServiceCommandError error);
    }

    public interface OnVolumeChangedListener {
        void onRemoteDeviceVolumeChanged(float newVolume);
    }

    // //////////////////////////////////////////////////////////////////////////////

    private final SingleThreadTaskPool<Runnable> mCommandPool = new SingleThreadTaskPool<>(new UniqueBlockingQueue<Runnable>());

    private final ConnectableDevice mConnectableDevice;
    private final MediaPlayer mMediaPlayer;
    private final VolumeControl mVolumeControl;
    /**
     * Whether the device can push play-state updates; each new session receives it.
     */
    private final boolean mHasStateSubscriptionCapability;
    private final String mThreadName;

    /**
     * -1 means no level known yet, so the first reported level, e.g. 0.4, differs by 1.4 and is
     * always forwarded.
     */
    private volatile float mVolume = -1;

    /**
     * Null whenever no media is loaded, which is exactly what isReleased tests; replaced under
     * mPlayMediaSessionLock, while playback methods read it once without the lock.
     */
    private volatile RemotePlayMediaSession mPlayMediaSession;
    private final Object mPlayMediaSessionLock = new Object();

    private volatile OnVolumeChangedListener mOnVolumeChangedListener;

    // //////////////////////////////////////////////////////////////////////////////

    public RemoteDevice(@NonNull final ConnectableDevice connectableDevice, @NonNull final MediaPlayer mediaPlayer) {
        mConnectableDevice = connectableDevice;
        mMediaPlayer = mediaPlayer;
        // mConnectableDevice must already be assigned because getDeviceName reads it; the name is
        // fixed here, at construction.
        mThreadName = getDeviceName() + THREAD_NAME_COMMAND_POOL;
        mHasStateSubscriptionCapability = mConnectableDevice.hasCapability(MediaControl.PlayState_Subscribe);
        mVolumeControl = mConnectableDevice.getCapability(VolumeControl.class);
        if (mVolumeControl != null) {
            // Registers this object, so device volume reports arrive at onSuccess and failures at
            // onError.
            mVolumeControl.subscribeVolume(this);
        }
        // The pool starts only after every field is set.
        mCommandPool.start();
    }

    @NonNull
    public ConnectableDevice getConnectableDevice() {
        return mConnectableDevice;
    }

    /**
     * Builds "friendly (model number)" with trimmed parts: " Living Room ", "TV", "X1" gives
     * "Living Room (TV X1)"; with no friendly name and only "X1" it gives "(X1)".
     */
    public static String makeDeviceName(final ConnectableDevice connectableDevice) {
        final String friendlyName = connectableDevice.getFriendlyName();
        final String modelName = connectableDevice.getModelName();
        final String modelNumber = connectableDevice.getModelNumber();

        final StringBuilder sb;
        if (friendlyName != null) {
            sb = new StringBuilder(friendlyName.trim());
        } else {
            sb = new StringBuilder();
        }
        // The parenthesized part is added only when the model name or the model number is
        // non-empty.
        if (!(TextUtils.isEmpty(modelName) && TextUtils.isEmpty(modelNumber))) {
            if (sb.length() > 0) {
                sb.append(" ");
            }
            sb.append("(");
            if (!TextUtils.isEmpty(modelName)) {
                sb.append(modelName.trim());
                if (!TextUtils.isEmpty(modelNumber)) {
                    sb.append(" ").append(modelNumber.trim());
                }
            } else {
                // Only reachable when the model name is empty, so the outer condition guarantees a
                // model number here.
                Assert.assertFalse(TextUtils.isEmpty(modelNumber));
                sb.append(modelNumber.trim());
            }
            sb.append(")");
        }
        final String deviceName = StringUtils.filterEmojis(sb.toString());
        // Falls back to the localized unknown-device name when nothing usable is left after emoji
        // filtering.
        return TextUtils.isEmpty(deviceName) ? UNKNOWN_DEVICE_NAME : deviceName;
    }

    public String getDeviceName() {
        return makeDeviceName(mConnectableDevice);
    }

    public boolean hasVolumeControl() {
        return mVolumeControl != null;
    }

    /**
     * The stored level changes only after the device confirms; on error or timeout mVolume keeps
     * its old value.
     */
    public void setVolume(final float volume) {
        if (mVolumeControl != null) {
            mCommandPool.submit(new Runnable() {
                @Override
                public void run() {
                    new RemoteCommand<Object, ResponseListener<Object>>() {

                        @Override
                        protected ResponseListenerFactory<Object, ResponseListener<Object>> getListenerFactory() {
                            return ResponseListenerFactory.OBJECT_LISTENER_FACTORY;
                        }

                        @Override
                        public void handleValue(Object value) {
                            // Recording the confirmed level means a later report of the same level
                            // is not forwarded as a change.
                            mVolume = volume;
                        }

                        @Override
                        public void handleError(ServiceCommandError servicecommanderror) {
                        }

                        @Override
                        protected void command(ResponseListener<Object> listener) {
                            mVolumeControl.setVolume(volume, listener);
                        }
                    }.asyncAwait(RemoteCommand.COMMON_TIMEOUT);
                }
            });
        }
    }

    public float getVolume() {
        return mVolume;
    }

    /**
     * Results and errors are ignored; any new level arrives only through onSuccess from the volume
     * subscription.
     */
    public void volumeUp() {
        if (mVolumeControl != null) {
            mCommandPool.submit(new Runnable() {
                @Override
                public void run() {
                    new RemoteCommand<Object, ResponseListener<Object>>() {

                        @Override
                        protected ResponseListenerFactory<Object, ResponseListener<Object>> getListenerFactory() {
                            return ResponseListenerFactory.OBJECT_LISTENER_FACTORY;
                        }

                        @Override
                        public void handleValue(Object value) {
                        }

                        @Override
                        public void handleError(ServiceCommandError servicecommanderror) {
                        }

                        @Override
                        protected void command(ResponseListener<Object> listener) {
                            mVolumeControl.volumeUp(listener);
                        }
                    }.asyncAwait(RemoteCommand.COMMON_TIMEOUT);
                }
            });
        }
    }

    /**
     * Same pattern as volumeUp, stepping the other way.
     */
    public void volumeDown() {
        if (mVolumeControl != null) {
            mCommandPool.submit(new Runnable() {
                @Override
                public void run() {
                    new RemoteCommand<Object, ResponseListener<Object>>() {

                        @Override
                        protected ResponseListenerFactory<Object, ResponseListener<Object>> getListenerFactory() {
                            return ResponseListenerFactory.OBJECT_LISTENER_FACTORY;
                        }


                        @Override
                        public void handleValue(Object value) {
                        }

                        @Override
                        public void handleError(ServiceCommandError servicecommanderror) {
                        }

                        @Override
                        protected void command(ResponseListener<Object> listener) {
                            mVolumeControl.volumeDown(listener);
                        }
                    }.asyncAwait(RemoteCommand.COMMON_TIMEOUT);
                }
            });
        }
    }

    @Override
    public void onSuccess(final Float newVolume) {
        if (Math.abs(newVolume - mVolume) > CHANGE_VOLUME_PERCENT_THRESHOLD) {
            mVolume = newVolume;
            final OnVolumeChangedListener listener = mOnVolumeChangedListener;
            if (listener != null) {
                listener.onRemoteDeviceVolumeChanged(mVolume);
            }
        }
    }

    @Override
    public void onError(final ServiceCommandError error) {
        // Subscription errors are only logged; the stored volume is untouched.
        L.e(error, error.getCode(), error.getPayload());
    }

    public void setVolumeChangedListener(final OnVolumeChangedListener onVolumeChangedListener) {
        mOnVolumeChangedListener = onVolumeChangedListener;
    }

    // //////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        RemoteDevice that = (RemoteDevice) o;

        // Identity is the device id, so two wrappers around the same device are equal, and
        // hashCode uses the same id to stay consistent.
        return getConnectableDevice().getId().equals(that.getConnectableDevice().getId());
    }

    @Override
    public int hashCode() {
        return getConnectableDevice().getId().hashCode();
    }

    // //////////////////////////////////////////////////////////////////////////////

    public void prepare(final int appVersion,
                        @NonNull final VersionInfo versionInfo,
                        @NonNull final MediaInfo mediaInfo,
                        @NonNull final OnPreparedListener onPreparedListener,
                        @NonNull final PlayStateListener playStateListener,
                        @NonNull final OnReleasedListener onReleasedListener,
                        @NonNull final RemoteDeviceErrorListener errorListener) {
        // Bound to the main looper regardless of the calling thread; each session created below
        // receives it.
        final Handler callbackHandler = new Handler(Looper.getMainLooper());
        mCommandPool.submit(new Runnable() {
            @Override
            public void run() {
                // The pool thread is renamed on each prepare so it carries this device's name.
                Thread.currentThread().setName(mThreadName);
                synchronized (mPlayMediaSessionLock) {
                    // Launches only when no session exists. Otherwise releaseMedia detaches the
                    // old session, clears the pool and queues its release, and this task is
                    // resubmitted after it, so the launch retries once the release has run.
                    // releaseMedia reacquires the lock already held here, which is allowed because
                    // it is reentrant.
                    if (isReleased()) {
                        Assert.assertNull(mPlayMediaSession);
                        //noinspection unchecked
                        new RemoteCommand<MediaPlayer.MediaLaunchObject, MediaPlayer.LaunchListener>() {

                            @Override
                            protected ResponseListenerFactory<MediaPlayer.MediaLaunchObject, MediaPlayer.LaunchListener> getListenerFactory() {
                                return ResponseListenerFactory.MEDIA_LAUNCH_LISTENER_FACTORY;
                            }

                            @Override
                            protected void command(MediaPlayer.LaunchListener listener) {
                                mMediaPlayer.playMedia(mediaInfo, false, listener);
                            }

                            @Override
                            public void handleValue(MediaPlayer.MediaLaunchObject value) {
                                // On a successful launch the session is built from the launch
                                // result and stored, so isReleased turns false, then told the
                                // media has loaded.
                                mPlayMediaSession = new RemotePlayMediaSession(appVersion, versionInfo, mediaInfo, value, mHasStateSubscriptionCapability,
                                        callbackHandler,
                                        onPreparedListener,
                                        onReleasedListener,
                                        playStateListener,
                                        errorListener);
                                mPlayMediaSession.onMediaLoaded();
                            }

                            @Override
                            public void handleError(ServiceCommandError servicecommanderror) {
                                // Launch errors go straight to the caller; no session is stored,
                                // so the device stays released.
                                errorListener.onError(servicecommanderror);
                            }
                        }.asyncAwait(RemoteCommand.LAUNCH_TIMEOUT);
                    } else {
                        // release the previous session first, then retry this task
                        releaseMedia();
                        mCommandPool.submit(this);
                    }
                }
            }
        });
    }

    public void disconnect() {
        // Cleared at once so no volume callbacks reach the caller while teardown is still running.
        mOnVolumeChangedListener = null;
        // Teardown runs on a new thread because the steps can block; the order is release the
        // session, stop the pool, then disconnect the device, logging any exception from the
        // disconnect.
        new Thread(new Runnable() {
            @Override
            public void run() {
                releaseMedia(true);
                mCommandPool.stop();
                try {
                    if (mConnectableDevice.isConnected()) {
                        mConnectableDevice.disconnect();
                    }
                } catch (Exception ex) {
                    L.e(ex);
                }
            }
        }).start();
    }

    /**
     * The session is detached under the lock so other threads see the device as released at once.
     * Queued commands are cleared so leftover work for the old session does not run. With sync the
     * release runs on the calling thread, which disconnect needs because it stops the pool next;
     * otherwise the release is queued on the pool.
     */
    private void releaseMedia(final boolean sync) {
        final RemotePlayMediaSession playMediaSession;
        synchronized (mPlayMediaSessionLock) {
            playMediaSession = mPlayMediaSession;
            mPlayMediaSession = null;
        }
        mCommandPool.clear();
        if (playMediaSession != null) {
            if (sync) {
                playMediaSession.release(mMediaPlayer);
            } else {
                mCommandPool.submit(new Runnable() {
                    @Override
                    public void run() {
                        playMediaSession.release(mMediaPlayer);
                    }
                });
            }
        }
    }

    public void releaseMedia() {
        releaseMedia(false);
    }

    public void play(final int currentPositionMillis) {
        // Read once into a local so a concurrent release cannot null the field between the check
        // and the call; on a released device the command is ignored.
        final RemotePlayMediaSession playMediaSession = mPlayMediaSession;
        if (playMediaSession != null) {
            playMediaSession.play(currentPositionMillis);
        }
    }

    public void pause() {
        final RemotePlayMediaSession playMediaSession = mPlayMediaSession;
        if (playMediaSession != null) {
            playMediaSession.pause();
        }
    }

    public void seekTo(final int currentPositionMillis) {
        final RemotePlayMediaSession playMediaSession = mPlayMediaSession;
        if (playMediaSession != null) {
            playMediaSession.seekTo(currentPositionMillis);
        }
    }

    public int getDuration() {
        final RemotePlayMediaSession playMediaSession = mPlayMediaSession;
        // Zero duration when no session exists.
        return playMediaSession == null ? 0 : playMediaSession.getDuration();
    }

    public int getCurrentPosition() {
        final RemotePlayMediaSession playMediaSession = mPlayMediaSession;
        // -1 signals that no session exists, which keeps it distinct from a real position of 0.
        return playMediaSession == null ? -1 : playMediaSession.getPosition();
    }

    public boolean isPlaying() {
        final RemotePlayMediaSession playMediaSession = mPlayMediaSession;
        return playMediaSession != null && playMediaSession.isPlaying();
    }

    public boolean isReleased() {
        return mPlayMediaSession == null;
    }

}

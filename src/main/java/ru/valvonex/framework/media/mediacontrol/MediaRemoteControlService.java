/*
 * Runs a bound Android service that mirrors a remote player's state into a MediaSessionCompat and
 * a notification, and sends the user's transport commands back to that player. A client binds,
 * gets the MediaControllerService stub from onBind, and calls initialize with a
 * MediaControlsListenerService and an activity class name. Its later update calls store state in
 * volatile fields and, only when a value changes, refresh the session and repost the notification
 * the subclass builds in createMediaControlNotification. Commands from onStartCommand intents,
 * media buttons and the session itself all pass through the session's transport controls into
 * mMediaSessionCallback, which forwards them to the listener under mListenerLock. A release call,
 * a stop command, a dead listener or an unbind ends the service.
 */
package ru.valvonex.framework.media.mediacontrol;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.KeyEvent;

import ru.valvonex.framework.utils.L;
import ru.valvonex.framework.utils.SystemVolumeChangedObserver;

public abstract class MediaRemoteControlService extends Service implements PosterHolder.OnPosterChangedListener, SystemVolumeChangedObserver.OnSystemVolumeChangedListener {
    /**
     * Negative sentinel values for the position argument of updatePlayState. Each one selects a
     * PlaybackState and leaves the stored position unchanged; any nonnegative value is a real
     * position.
     */
    public static final int PLAY_STATE_UNKNOWN = -1;
    public static final int PLAY_STATE_BUFFERING = -2;
    public static final int PLAY_STATE_ADV = -3;

    private static final String SESSION_NAME = "MediaControlSession";

    /**
     * createServicePendingIntent can set one of these as the intent action; onStartCommand
     * compares them case-insensitively and routes each to the matching transport control.
     */
    public static final String ACTION_PLAY = "action_play";
    public static final String ACTION_CANCEL = "action_cancel";
    public static final String ACTION_PAUSE = "action_pause";
    public static final String ACTION_FF = "action_ff";
    public static final String ACTION_REW = "action_rew";
    public static final String ACTION_NEXT = "action_next";

    /**
     * Set by initialize once the activity class resolves and also given to the session as its
     * session activity. It stays null until then, or if the class is never found.
     */
    public PendingIntent mActivityPendingIntent;

    /**
     * Last state reported by the client. The fields are volatile because binder threads write them
     * while other threads read them, for example mIsPlaying, which onStartCommand reads on the
     * main thread.
     */
    protected volatile String mTitle;
    protected volatile long mDuration;
    protected volatile String mContentInfoText;
    protected volatile long mPosition;
    protected volatile String mSubText;
    protected volatile String mStatusText;
    protected volatile boolean mHasNext;
    protected volatile boolean mIsPlaying;

    /**
     * Serializes the listener swaps in initialize and doRelease with the callbacks that call into
     * the listener.
     */
    private final Object mListenerLock = new Object();
    /**
     * Null until initialize runs and again after doRelease; every forwarding callback checks it
     * for null first.
     */
    private volatile MediaControlsListenerService mMediaControlsListenerService;


    private NotificationManagerCompat mNotificationManager;

    protected final PosterHolder mPosterHolder = new PosterHolder();

    /**
     * Updated only by updateMediaInfo, which resets it, and by updatePlayState.
     */
    protected volatile PlaybackState mPlaybackState = PlaybackState.UNKNOWN;

    private MediaSessionCompat mMediaSession;

    private PowerManager.WakeLock mWakeLock;

    private SystemVolumeChangedObserver mSystemVolumeChangedObserver;

    @Override
    public void onCreate() {
        super.onCreate();

        final Context context = getApplicationContext();

        final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The partial wake lock is acquired without a timeout, so the release in onDestroy is its
        // only release; it keeps the CPU running for the service's whole lifetime.
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, SESSION_NAME);
        mWakeLock.acquire();

        mPosterHolder.setPosterChangedListener(this);
        mNotificationManager = NotificationManagerCompat.from(context);

        mSystemVolumeChangedObserver = new SystemVolumeChangedObserver(context);
        // The observer reports changes through onSystemVolumeChanged, which forwards them to the
        // listener; onDestroy unregisters and stops it.
        mSystemVolumeChangedObserver.registerListener(this);
        mSystemVolumeChangedObserver.start();

        final ComponentName remoteControlResponder = new ComponentName(context, getClass());
        final Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonIntent.setComponent(remoteControlResponder);
        // Media button routing for the session points at this service's own class, together with a
        // pending intent built by createServicePendingIntent with no action set.
        mMediaSession = new MediaSessionCompat(context, SESSION_NAME, remoteControlResponder,
                createServicePendingIntent(context, getClass(), null));
        // Without these flags the session would not receive media buttons or transport controls,
        // and mMediaSessionCallback would never be called.
        mMediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mMediaSession.setCallback(mMediaSessionCallback);
        if (!mMediaSession.isActive()) {
            mMediaSession.setActive(true);
        }
        // The transport controls loop back into mMediaSessionCallback, so onStartCommand and the
        // system session share one path to the listener. The platform runs onCreate before any
        // onStartCommand, so this is set before it is used.
        mTransportController = mMediaSession.getController().getTransportControls();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Unbinding ends the service; because of START_NOT_STICKY it is not restarted afterwards.
        stopSelf();
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        mSystemVolumeChangedObserver.unregisterListener(this);
        mSystemVolumeChangedObserver.stop();

        // Removes the notification that updateNotification posted under the same id, 48.
        mNotificationManager.cancel(48);
        mPosterHolder.setPosterChangedListener(null);
        mMediaSession.release();
        mMediaSession = null;
        mWakeLock.release();
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Every bind receives the same stub instance; clients reach it through
        // MediaControllerService.Stub.asInterface.
        return mMediaControllerService;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_PLAY.equalsIgnoreCase(action)) {
                mTransportController.play();
            } else if (ACTION_CANCEL.equalsIgnoreCase(action)) {
                mTransportController.stop();
            } else if (ACTION_PAUSE.equalsIgnoreCase(action)) {
                mTransportController.pause();
            } else if (ACTION_FF.equalsIgnoreCase(action)) {
                mTransportController.fastForward();
            } else if (ACTION_REW.equalsIgnoreCase(action)) {
                mTransportController.rewind();
            } else if (ACTION_NEXT.equalsIgnoreCase(action)) {
                mTransportController.skipToNext();
            } else if (Intent.ACTION_MEDIA_BUTTON.equalsIgnoreCase(action)) {
                final KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                // Only key-up events act, so one press (down, then up) sends one command.
                // Play/pause toggles on mIsPlaying as the client last reported it. The next and
                // previous keys are sent as fastForward and rewind.
                if (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    switch (keyEvent.getKeyCode()) {
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            if (mIsPlaying) {
                                mTransportController.pause();
                            } else {
                                mTransportController.play();
                            }
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                            mTransportController.play();
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PAUSE:
                            mTransportController.pause();
                            break;
                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                            mTransportController.fastForward();
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                            mTransportController.rewind();
                            break;
                    }
                }
            }
        }
        // If the process is killed, the system does not recreate the service to deliver commands
        // again.
        return START_NOT_STICKY;
    }

    @Override
    public void onSystemVolumeChanged(float percent) {
        final MediaControlsListenerService listener = mMediaControlsListenerService;
        try {
            // Holding the lock during the remote call keeps it from overlapping with initialize or
            // doRelease changing the listener. A RemoteException goes to handleRemoteException,
            // which releases everything if the listener's process has died.
            synchronized (mListenerLock) {
                if (listener != null) {
                    listener.onSystemVolumeChanged(percent);
                }
            }
        } catch (RemoteException ex) {
            handleRemoteException(ex);
        }
    }

    @Override
    public void onPosterChanged() {
        // mPosterHolder calls this through the listener registered in onCreate; the whole metadata
        // block is rebuilt so that the session and notification pick up getPosterBitmap's current
        // value.
        updateMediaSessionMetadata();
    }

    /**
     * Only a DeadObjectException, which means the remote process is gone, leads to a full release;
     * any other RemoteException is only passed to L.e.
     */
    private void handleRemoteException(RemoteException ex) {
        L.e(ex);
        if (ex instanceof DeadObjectException) {
            doRelease();
        }
    }

    /**
     * The listener is cleared under the lock before it is notified, so callbacks that take the
     * lock later see null. stopSelf runs even when no listener was set. If onCancelControl throws
     * DeadObjectException, the nested doRelease finds the listener already null and only calls
     * stopSelf again.
     */
    private void doRelease() {
        final MediaControlsListenerService listener = mMediaControlsListenerService;
        if (listener != null) {
            synchronized (mListenerLock) {
                mMediaControlsListenerService = null;
                try {
                    listener.onCancelControl();
                } catch (RemoteException ex) {
                    handleRemoteException(ex);
                }
            }
        }
        stopSelf();
    }

    private void updatePlaybackState() {
        // Advertises previous, pause, play and next, and maps mIsPlaying to playing or paused at
        // mPosition with speed 1; mPlaybackState is not passed to the session.
        mMediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_PAUSE
                        | PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_SKIP_TO_NEXT)
                .setState(mIsPlaying ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED, mPosition, 1)
                .build());
        updateNotification();
    }

    private void updateMediaSessionMetadata() {
        // Each metadata refresh first sets the session state to playing at position 0; a later
        // updatePlayState call replaces that state with the reported position and play state.
        mMediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setState(PlaybackStateCompat.STATE_PLAYING, 0, 1)
                .build());
        mMediaSession.setMetadata(new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, mTitle)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, mSubText)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, mStatusText)
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, mPosterHolder.getPosterBitmap())
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, mDuration)
                .build());
        updateNotification();
    }

    private void updateNotification() {
        // The subclass builds the notification from the current fields; posting under the fixed id
        // replaces the previous notification instead of adding another.
        final Notification notification = createMediaControlNotification();
        mNotificationManager.notify(48, notification);
    }

    @NonNull
    public static Intent createServiceIntent(Context context,
                                             Class<? extends MediaRemoteControlService> serviceClass) {
        return new Intent(context.getApplicationContext(), serviceClass);
    }

    public static PendingIntent createServicePendingIntent(Context context,
                                                           Class<? extends MediaRemoteControlService> serviceClass,
                                                           String intentAction) {
        // With request code 0 and FLAG_UPDATE_CURRENT, intents for the same class and action share
        // one PendingIntent, while different actions give distinct ones. A null or empty action
        // leaves the intent without an action.
        final Intent intent = createServiceIntent(context, serviceClass);
        if (!TextUtils.isEmpty(intentAction)) {
            intent.setAction(intentAction);
        }
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Called from updateNotification on each state or metadata change, including from binder
     * threads; the result is posted under id 48.
     */
    protected abstract Notification createMediaControlNotification();

    /**
     * Binder implementation handed out by onBind; its methods run on binder threads, not the main
     * thread.
     */
    private final MediaControllerService.Stub mMediaControllerService = new MediaControllerService.Stub() {

        @Override
        public void release() throws RemoteException {
            doRelease();
        }

        @Override
        public void initialize(final MediaControlsListenerService listenerService, final String mediaControlActivityName) {
            synchronized (mListenerLock) {
                // The listener is stored before the class lookup, so it stays set even when the
                // name cannot be resolved; in that case no session activity is set.
                mMediaControlsListenerService = listenerService;
                try {
                    // The name must be a fully qualified class name that this app's class loader
                    // can load; a ClassNotFoundException is caught and passed to L.e.
                    final Class mediaControlActivityClass = Class.forName(mediaControlActivityName);
                    final Context context = getApplicationContext();
                    final Intent activityIntent = new Intent(context, mediaControlActivityClass);
                    mActivityPendingIntent = PendingIntent.getActivity(context, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    mMediaSession.setSessionActivity(mActivityPendingIntent);
                } catch (ClassNotFoundException e) {
                    L.e(e);
                }
            }
        }

        @Override
        public void updateMediaInfo(final String contentInfo, final String title,
                                    final String posterUrl, final long duration,
                                    final boolean hasNext) throws RemoteException {
            // loadPoster is the first operand, so it runs on every call, and title and duration
            // are compared only when it returns false. For example, with the same title, the same
            // duration and loadPoster returning false, nothing is stored, not even a new
            // contentInfo or hasNext.
            final boolean isNeedUpdateMediaInfoInNotification = mPosterHolder.loadPoster(posterUrl) ||
                    !TextUtils.equals(mTitle, title) ||
                    mDuration != duration;
            if (isNeedUpdateMediaInfoInNotification) {
                mTitle = title;
                mDuration = duration;
                mContentInfoText = contentInfo;
                mHasNext = hasNext;
                // New media resets the play state (position 0, state UNKNOWN, playing true, blank
                // status and sub text) until updatePlayState reports again.
                mPosition = 0;
                mPlaybackState = PlaybackState.UNKNOWN;
                mIsPlaying = true;
                mSubText = "";
                mStatusText = "";
                updateMediaSessionMetadata();
            }
        }

        @Override
        public void updateVolumeLevel(float volume) throws RemoteException {
            // The requested level goes to the observer; this service does not store it.
            mSystemVolumeChangedObserver.setSystemVolumeLevel(volume);
        }

        @Override
        public void updatePlayState(final long position, final boolean isPlaying, final String statusText, final String subText) {
            // Worked through from position 1200 in PLAYBACK: position 3000 gives 3000 and
            // PLAYBACK; -2 keeps 1200 and gives BUFFERING; -1 keeps 1200 and gives UNKNOWN; -5
            // matches no branch and keeps both values.
            long newPosition = mPosition;
            PlaybackState newPlaybackState = mPlaybackState;
            if (position >= 0) {
                newPosition = position;
                newPlaybackState = PlaybackState.PLAYBACK;
            } else if (position == PLAY_STATE_UNKNOWN) {
                newPlaybackState = PlaybackState.UNKNOWN;
            } else if (position == PLAY_STATE_BUFFERING) {
                newPlaybackState = PlaybackState.BUFFERING;
            } else if (position == PLAY_STATE_ADV) {
                newPlaybackState = PlaybackState.ADV;
            }

            // Changes are pushed only when something differs, so repeated identical reports
            // neither rebuild the session state nor repost the notification.
            final boolean isNeedUpdateMediaInfoInNotification = mPosition != newPosition ||
                    mPlaybackState != newPlaybackState ||
                    mIsPlaying != isPlaying ||
                    !TextUtils.equals(mSubText, subText) ||
                    !TextUtils.equals(mStatusText, statusText);
            if (isNeedUpdateMediaInfoInNotification) {
                mPosition = newPosition;
                mPlaybackState = newPlaybackState;
                mIsPlaying = isPlaying;
                mSubText = subText;
                mStatusText = statusText;
                updatePlaybackState();
            }
        }
    };

    /**
     * Reached both from the system's media session and from mTransportController in
     * onStartCommand. Each callback reads the listener once, then calls it under mListenerLock and
     * handles a RemoteException the same way.
     */
    private final MediaSessionCompat.Callback mMediaSessionCallback = new MediaSessionCompat.Callback() {
        @Override
        public void onStop() {
            // A stop from the session tears everything down and ends the service, not just
            // playback.
            doRelease();
        }

        @Override
        public void onPlay() {
            MediaControlsListenerService listener = mMediaControlsListenerService;
            try {
                synchronized (mListenerLock) {
                    if (listener != null) {
                        listener.onPlay();
                    }
                }
            } catch (RemoteException ex) {
                handleRemoteException(ex);
            }
        }

        @Override
        public void onPause() {
            MediaControlsListenerService listener = mMediaControlsListenerService;
            try {
                synchronized (mListenerLock) {
                    if (listener != null) {
                        listener.onPause();
                    }
                }
            } catch (RemoteException ex) {
                handleRemoteException(ex);
            }
        }

        @Override
        public void onFastForward() {
            MediaControlsListenerService listener = mMediaControlsListenerService;
            try {
                synchronized (mListenerLock) {
                    if (listener != null) {
                        listener.onFastForward();
                    }
                }
            } catch (RemoteException ex) {
                handleRemoteException(ex);
            }
        }

        @Override
        public void onRewind() {
            MediaControlsListenerService listener = mMediaControlsListenerService;
            try {
                synchronized (mListenerLock) {
                    if (listener != null) {
                        listener.onRewind();
                    }
                }
            } catch (RemoteException ex) {
                handleRemoteException(ex);
            }
        }

        @Override
        public void onSkipToNext() {
            MediaControlsListenerService listener = mMediaControlsListenerService;
            try {
                synchronized (mListenerLock) {
                    if (listener != null) {
                        // The session's skip-to-next is delivered to the listener as onNext.
                        listener.onNext();
                    }
                }
            } catch (RemoteException ex) {
                handleRemoteException(ex);
            }
        }
    };

    /**
     * Assigned in onCreate from the session's controller and used only by onStartCommand.
     */
    private MediaControllerCompat.TransportControls mTransportController;

    /**
     * Derived from the position argument of updatePlayState: PLAYBACK for a nonnegative position,
     * the other values for the matching negative PLAY_STATE constants.
     */
    public enum PlaybackState {
        PLAYBACK,
        BUFFERING,
        ADV,
        UNKNOWN
    }
}

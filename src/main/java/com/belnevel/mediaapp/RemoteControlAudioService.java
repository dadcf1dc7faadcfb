/*
 * Keeps a media session, a media-style notification and audio focus in step with playback that
 * other parts of the app drive. A client binds, gets AudioServiceBinder, stores the titles and
 * thumbnail URL, then calls applyMetadata. A notification can only be built once the session holds
 * metadata, because buildNotification reads it back from the session. Media button and
 * notification taps reach onStartCommand and are handed to the session, which calls
 * m_mediaSessionCallback; focus changes and headphone unplugging call the same callback. Playing
 * keeps the service in the foreground, pausing keeps the notification without foreground status,
 * and stopping drops both.
 */
package com.belnevel.mediaapp;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.media.app.NotificationCompat.MediaStyle;
import androidx.media.session.MediaButtonReceiver;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import tv.sybedor.almagroup.R;

public class RemoteControlAudioService extends Service {

    /**
     * Serves as both the channel id and the channel name shown to the user in onCreate.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "remote_control_audio_service_channel";
    /**
     * One id is shared by startForeground, notify and cancel, so each call replaces or removes the
     * same single notification.
     */
    private static final int NOTIFICATION_ID = 0x01;

    /**
     * The four content fields below are written only through the binder and read by setMetadata; a
     * channel title takes precedence over a VOD title.
     */
    private String m_channelTitle;
    private String m_programTitle;
    private String m_vodTitle;
    private String m_thumbnailUrl;

    /**
     * Created in onCreate and released in onDestroy, so it is non-null for the whole service
     * lifetime.
     */
    private MediaSessionCompat m_mediaSession;
    /**
     * Holds the builder of the last shown notification so updateNotificationProgramTitle can
     * re-post it; stays null until showNotification finds session metadata.
     */
    private NotificationCompat.Builder m_notificationBuilder;
    /**
     * Null until the first setMetadata, which makes setProgramTitleMetadata a no-op before then.
     */
    private MediaMetadataCompat.Builder m_metadataBuilder;
    /**
     * Play, pause, play-pause and stop are advertised, so the system only offers those transport
     * controls. Stop arrives through the notification cancel button.
     */
    private final PlaybackStateCompat.Builder m_stateBuilder = new PlaybackStateCompat.Builder().setActions
            (PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat
                    .ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_STOP);

    /**
     * Records whether the session was playing when focus was lost, so a later focus gain resumes
     * only in that case.
     */
    private boolean resumeAfterSessionResume = false;
    private AudioManager m_audioManager;
    /**
     * Built only on API 26 and up; older devices pass the listener straight to AudioManager
     * instead.
     */
    private AudioFocusRequest m_audioFocusRequest;
    /**
     * Set only once focus is granted, so a refused request is retried on a later onPlay; it is
     * cleared in onStop and on a permanent focus loss.
     */
    private boolean m_audioFocusRequested = false;

    /**
     * One binder instance serves every client that binds.
     */
    private final AudioServiceBinder m_audioServiceBinder = new AudioServiceBinder();


    @Override
    public void onCreate() {
        super.onCreate();

        // Notification channels and AudioFocusRequest exist only from API 26, so below that
        // neither is created and m_audioFocusRequest stays null, which is why onPlay and onStop
        // branch on the same check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create NotificationChannel
            NotificationChannel channel = new NotificationChannel(
                    NOTIFICATION_CHANNEL_ID,
                    NOTIFICATION_CHANNEL_ID,
                    NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);

            // Create audio focus request
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            // With delayed gain disabled, requestAudioFocus answers granted or failed at once,
            // which onPlay relies on; pausing when ducked makes the system report a duck to the
            // listener instead of lowering volume itself.
            m_audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setOnAudioFocusChangeListener(m_audioFocusChangeListener)
                    .setAcceptsDelayedFocusGain(false)
                    .setWillPauseWhenDucked(true)
                    .setAudioAttributes(attributes)
                    .build();
        }
        // Needed on every API level, since both focus request paths and both abandon paths go
        // through it.
        m_audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Create a new MediaSession
        m_mediaSession = new MediaSessionCompat(this, "RemoteControlAudioService");
        m_mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        m_mediaSession.setCallback(m_mediaSessionCallback);
        Context appContext = getApplicationContext();
        // Lets the platform deliver media button events through the library's MediaButtonReceiver,
        // which ends up calling onStartCommand with ACTION_MEDIA_BUTTON.
        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null, appContext, MediaButtonReceiver.class);
        m_mediaSession.setMediaButtonReceiver(PendingIntent.getBroadcast(appContext, 0, mediaButtonIntent, 0));
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The session is unusable after release, so nothing may touch m_mediaSession once
        // onDestroy has run.
        m_mediaSession.release();
        // Cancels explicitly because in the paused state the notification was posted with notify
        // and is not tied to foreground status.
        NotificationManagerCompat.from(this).cancel(NOTIFICATION_ID);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Takes the KeyEvent out of a media button intent and dispatches it through the session to
        // m_mediaSessionCallback; intents without one are ignored.
        MediaButtonReceiver.handleIntent(m_mediaSession, intent);
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // When the app's task is swiped away, the notification is removed and the session
        // deactivated, but the service itself is not stopped here.
        stopForegroundAndRemoveNotification();

        super.onTaskRemoved(rootIntent);
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Each bind refreshes the binder's weak reference to this service before it is returned.
        m_audioServiceBinder.onBind(this);
        return m_audioServiceBinder;
    }


    /**
     * Inner binder, so its setters write the service's fields directly. Plain setters only store
     * values; nothing reaches the session until applyMetadata or updateProgramTitle runs.
     */
    public class AudioServiceBinder extends Binder {
        /**
         * Set in onBind; getService returns null before any bind or once the service has been
         * collected.
         */
        private WeakReference<RemoteControlAudioService> m_weakService;

        public void onBind(RemoteControlAudioService service) {
            m_weakService = new WeakReference<>(service);
        }

        public RemoteControlAudioService getService() {
            return m_weakService == null ? null : m_weakService.get();
        }

        /**
         * Clients use this token to build a controller for the same session.
         */
        public MediaSessionCompat.Token getMediaSessionToken() {
            return m_mediaSession.getSessionToken();
        }


        public void setChannelTitle(String channelTitle) {
            m_channelTitle = channelTitle;
        }


        public void setProgramTitle(String programTitle) {
            m_programTitle = programTitle;
        }


        /**
         * Pushes the new title to the session as artist and to the existing notification as
         * content text. An empty title leaves the metadata as it was but still blanks the
         * notification text.
         */
        public void updateProgramTitle(String programTitle) {
            setProgramTitle(programTitle);
            setProgramTitleMetadata();
            updateNotificationProgramTitle();
        }


        public void setVodTitle(String vodTitle) {
            m_vodTitle = vodTitle;
        }


        public void setThumbnailUrl(String thumbnailUrl) {
            m_thumbnailUrl = thumbnailUrl;
        }

        /**
         * Runs setMetadata on the caller's thread, which may block for the thumbnail download.
         */
        public void applyMetadata() {
            setMetadata();
        }


        /**
         * Resets to empty strings rather than null, so getNotificationIcon skips the download. The
         * session keeps its old metadata until applyMetadata runs again.
         */
        public void clearAllMetadata() {
            m_channelTitle = "";
            m_programTitle = "";
            m_vodTitle = "";
            m_thumbnailUrl = "";
        }
    }


    /**
     * Activates the session first so controllers see it, then maps the flag to the paused or
     * playing notification.
     */
    public void showNotification(boolean audioIsPaused) {
        m_mediaSession.setActive(true);
        if (audioIsPaused) showNotification(PlaybackStateCompat.STATE_PAUSED);
        else showNotification(PlaybackStateCompat.STATE_PLAYING);
    }


    /**
     * stopForeground(true) removes only a foreground notification, so cancel also covers one
     * posted with notify while paused.
     */
    public void stopForegroundAndRemoveNotification() {
        stopForeground(true);
        NotificationManagerCompat.from(this).cancel(NOTIFICATION_ID);
        m_mediaSession.setActive(false);
    }


    /**
     * Writes the program title as the artist on the current builder and republishes it. Called
     * from setMetadata, this publishes an early copy without the icon, which setMetadata then
     * overwrites.
     */
    private void setProgramTitleMetadata() {
        if (m_metadataBuilder == null) return;

        try {
            // A null or empty title keeps whatever artist the builder already has, a single space
            // after setMetadata.
            if (m_programTitle == null || m_programTitle.isEmpty()) return;

            m_metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, m_programTitle);
            MediaMetadataCompat mediaMetadata = m_metadataBuilder.build();
            m_mediaSession.setMetadata(mediaMetadata);
        } catch (Exception e) {
        }
    }


    private void setMetadata() {
        m_metadataBuilder = new MediaMetadataCompat.Builder();
        try {
            // A one-space placeholder artist stays when no program title applies. With channel
            // "News" and program "Evening", title is News and artist Evening; with no channel but
            // VOD "Film", title is Film and artist stays the space.
            m_metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, " ");
            // A channel title wins over a VOD title, and the program title is applied only
            // alongside a channel.
            if (m_channelTitle != null && !m_channelTitle.isEmpty()) {
                m_metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, m_channelTitle);
                setProgramTitleMetadata();
            } else if (m_vodTitle != null && !m_vodTitle.isEmpty()) {
                m_metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, m_vodTitle);
            }
        } catch (Exception e) {
        }
        // The thumbnail is fetched synchronously here, after the text keys are set.
        Bitmap notificationIcon = getNotificationIcon();
        if (notificationIcon != null)
            m_metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, notificationIcon);
        // A fresh builder per call keeps keys such as an old display icon from carrying over
        // between contents.
        MediaMetadataCompat mediaMetadata = m_metadataBuilder.build();
        m_mediaSession.setMetadata(mediaMetadata);
    }


    private Bitmap getNotificationIcon() {
        try {
            // A null URL throws here and is caught, giving the same null result as an empty one.
            if (!m_thumbnailUrl.isEmpty()) {
                HttpURLConnection connection = (HttpURLConnection) new URL(m_thumbnailUrl).openConnection();
                // Each timeout is 3000 ms, bounding the connect and each blocking read so a slow
                // server cannot stall the caller indefinitely.
                connection.setConnectTimeout(3000);
                connection.setReadTimeout(3000);
                connection.connect();
                // decodeStream returns null when the data is not a decodable image, which
                // setMetadata treats as no icon.
                return BitmapFactory.decodeStream(connection.getInputStream());
            }
        } catch (Exception e) {
        }
        return null;
    }


    /**
     * Rebuilds the whole notification from the session's current metadata on each call, so the
     * action list starts empty. Without metadata it returns silently: no notification and no
     * playback state change until applyMetadata has run.
     */
    private void showNotification(int state) {
        m_notificationBuilder = buildNotification(this, m_mediaSession);
        if (m_notificationBuilder == null)
            return;

        m_notificationBuilder.setStyle(
                new MediaStyle()
                        .setShowActionsInCompactView(0)
                        .setMediaSession(m_mediaSession.getSessionToken())
                        .setShowCancelButton(true)
                        .setCancelButtonIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_STOP))
        );
        m_notificationBuilder.setSmallIcon(R.drawable.ic_notification);
        m_notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
        m_notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);

        // Swiping the notification away broadcasts to RemoteControlAudioReceiver, which stops
        // playback via MainActivity.
        m_notificationBuilder.setDeleteIntent(getDeleteIntent());

        // The playback state is set only when it differs, and is set before the action because a
        // play-pause button press is resolved against the session's current state.
        if (state == PlaybackStateCompat.STATE_PLAYING) {
            if (!isSessionInState(PlaybackStateCompat.STATE_PLAYING))
                m_mediaSession.setPlaybackState(m_stateBuilder.setState(PlaybackStateCompat
                        .STATE_PLAYING, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1).build());
            // Both branches send play-pause; the session turns it into onPause when the state is
            // playing and into onPlay otherwise, so the icon must match the state set just above.
            m_notificationBuilder.addAction(
                    new NotificationCompat.Action(android.R.drawable.ic_media_pause,
                            "Pause",
                            MediaButtonReceiver.buildMediaButtonPendingIntent
                                    (this, PlaybackStateCompat.ACTION_PLAY_PAUSE)));
            // Foreground status keeps the service alive and its notification non-dismissable while
            // playing.
            startForeground(NOTIFICATION_ID, m_notificationBuilder.build());
        } else if (state == PlaybackStateCompat.STATE_PAUSED) {
            if (!isSessionInState(PlaybackStateCompat.STATE_PAUSED))
                m_mediaSession.setPlaybackState(m_stateBuilder.setState(PlaybackStateCompat
                        .STATE_PAUSED, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1).build());
            m_notificationBuilder.addAction(
                    new NotificationCompat.Action(android.R.drawable.ic_media_play,
                            "Play",
                            MediaButtonReceiver.buildMediaButtonPendingIntent
                                    (this, PlaybackStateCompat.ACTION_PLAY_PAUSE)));
            // Dropping foreground status while keeping the notification lets the user swipe it
            // away when paused; notify then re-posts the updated version under the same id.
            stopForeground(false);
            NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, m_notificationBuilder
                    .build());
        }

    }


    private PendingIntent getDeleteIntent() {
        Intent intent = new Intent(this, RemoteControlAudioReceiver.class);
        // FLAG_CANCEL_CURRENT replaces any earlier delete intent built with request code 0 for
        // this receiver.
        return PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }


    /**
     * Does nothing before a notification has been built. Otherwise it reuses the last builder,
     * keeping its action and style.
     */
    private void updateNotificationProgramTitle() {
        if (m_notificationBuilder != null) {
            m_notificationBuilder.setContentText(m_programTitle);
            NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, m_notificationBuilder.build());
        }
    }


    private static NotificationCompat.Builder buildNotification(Context context, MediaSessionCompat
            mediaSession) {
        // Reading metadata back from the controller makes the notification show exactly what
        // setMetadata published.
        MediaMetadataCompat mediaMetadata = mediaSession.getController().getMetadata();
        // Returns null if setMetadata has not run yet, because the session then has no metadata.
        if (mediaMetadata == null) return null;
        MediaDescriptionCompat description = mediaMetadata.getDescription();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // The action string marks launches that come from the notification. Request code 1 keeps
        // this intent apart from the code-0 delete intent, and one-shot means a tap consumes it
        // until showNotification builds the next one.
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("fromRemoteControlAudioService");
        PendingIntent pendingIntent = PendingIntent.getActivity
                (context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);
        builder
                .setContentIntent(pendingIntent)
                .setContentTitle(description.getTitle())
                .setContentText(description.getSubtitle())
                .setSubText(description.getDescription())
                .setLargeIcon(description.getIconBitmap())
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC); // to show on the lock screen
        return builder;
    }


    /**
     * Each guard returns false instead of throwing; getPlaybackState is null until the first
     * setPlaybackState.
     */
    private boolean isSessionInState(int state) {
        if (m_mediaSession == null) return false;
        if (m_mediaSession.getController() == null) return false;
        if (m_mediaSession.getController().getPlaybackState() == null) return false;
        return m_mediaSession.getController().getPlaybackState().getState() == state;
    }


    /**
     * Registered in onPlay and unregistered in onPause and onStop, so unplugging headphones pauses
     * only while playing.
     */
    private final BroadcastReceiver m_becomingNoisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                // Calls the callback directly rather than through the session controller.
                m_mediaSessionCallback.onPause();
            }
        }
    };


    private AudioManager.OnAudioFocusChangeListener m_audioFocusChangeListener = new AudioManager
            .OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    // Resumes only if playback was running when focus was lost, so a session
                    // paused by the user stays paused.
                    if (resumeAfterSessionResume) {
                        m_mediaSessionCallback.onPlay();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS:
                    // A permanent loss pauses like a transient one, but it also clears the request
                    // flag so that the next onPlay asks for focus again.
                    resumeAfterSessionResume = isSessionInState(PlaybackStateCompat.STATE_PLAYING);
                    m_mediaSessionCallback.onPause();
                    if (focusChange == AudioManager.AUDIOFOCUS_LOSS) m_audioFocusRequested = false;
                    break;
            }
        }
    };


    private MediaSessionCompat.Callback m_mediaSessionCallback = new MediaSessionCompat.Callback() {

        @Override
        public void onPlay() {
            // Focus is requested once per play cycle; while the flag is set, onPlay after a pause
            // skips the request.
            if (!m_audioFocusRequested) {
                int audioFocusResult;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    audioFocusResult = m_audioManager.requestAudioFocus(m_audioFocusRequest);
                } else {
                    audioFocusResult = m_audioManager.requestAudioFocus(m_audioFocusChangeListener,
                            AudioManager.STREAM_MUSIC,
                            AudioManager.AUDIOFOCUS_GAIN);
                }

                // A refused request returns before activating the session or showing anything.
                if (audioFocusResult != AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
                    return;
                m_audioFocusRequested = true;
            }

            m_mediaSession.setActive(true);
            // Failures to register are swallowed so that onPlay still shows the notification.
            try {
                registerReceiver(m_becomingNoisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
            } catch (Exception e) {
            }

            showNotification(PlaybackStateCompat.STATE_PLAYING);
        }


        @Override
        public void onPause() {
            // The session stays active and focus is kept on pause, so transport controls keep
            // working and resuming needs no new focus request.
            m_mediaSession.setActive(true);
            try {
                // Unregistering a receiver that was never registered throws
                // IllegalArgumentException, which the catch absorbs when pause comes without a
                // prior play.
                unregisterReceiver(m_becomingNoisyReceiver);
            } catch (Exception e) {
            }
            showNotification(PlaybackStateCompat.STATE_PAUSED);
        }


        @Override
        public void onStop() {
            // Focus is abandoned only if it is held; clearing the flag makes the next onPlay ask
            // again.
            if (m_audioFocusRequested) {
                m_audioFocusRequested = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    m_audioManager.abandonAudioFocusRequest(m_audioFocusRequest);
                } else {
                    m_audioManager.abandonAudioFocus(m_audioFocusChangeListener);
                }
            }

            m_mediaSession.setActive(false);
            try {
                unregisterReceiver(m_becomingNoisyReceiver);
            } catch (Exception e) {
            }

            // STOPPED is published after deactivating, and stopForeground(true) drops foreground
            // status while the service keeps running.
            m_mediaSession.setPlaybackState(m_stateBuilder.setState(PlaybackStateCompat
                    .STATE_STOPPED, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1).build());
            stopForeground(true);
        }

    };


}

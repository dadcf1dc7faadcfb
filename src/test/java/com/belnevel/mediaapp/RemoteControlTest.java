/*
 * Tests background remote control end to end. MainActivity's static methods set metadata and show
 * or hide the notification, the audio service's media session publishes them, and transport
 * commands come back to the engine as pause and unpause calls. The @Before binds the activity to a
 * service the test created, so the test holds the same binder and session token the activity uses;
 * @After tears both down. Checks follow idle() so that work posted to the main looper has run.
 */
package com.belnevel.mediaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import tv.sybedor.almagroup.R;

@RunWith(RobolectricTestRunner.class)
public class RemoteControlTest {
    private ServiceController<RemoteControlAudioService> service;
    private ActivityController<MainActivity> activity;
    private RemoteControlAudioService.AudioServiceBinder binder;

    /** The host binds the activity to the service it creates. */
    @Before
    public void bind() {
        Application application = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(RemoteControlAudioService.class).create();
        // onBind is called directly for the binder, which is then registered so that the
        // activity's bindService for this component receives that same binder.
        binder = (RemoteControlAudioService.AudioServiceBinder) service.get().onBind(new Intent(application, RemoteControlAudioService.class));
        shadowOf(application).setComponentNameAndServiceForBindService(new ComponentName(application, RemoteControlAudioService.class), binder);
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        // Runs whatever the activity's setup posted to the main looper before a test begins.
        idle();
    }

    @After
    public void unbind() {
        activity.pause().stop().destroy();
        service.destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Id 1 is where the tests expect the remote-control notification. The result is null before it
     * is posted and after it is cancelled.
     */
    private Notification shown() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(1);
    }

    @Test
    public void engineMetadataShowsInSessionAndNotificationAndTransportReachesTheEngine() throws Exception {
        byte[] thumbnail;
        // The app's notification icon supplies real image bytes, so the downloaded thumbnail can
        // become a bitmap.
        try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.drawable.ic_notification)) {
            thumbnail = in.readAllBytes();
        }
        AtomicInteger downloads = new AtomicInteger();
        // Port 0 lets the OS choose a free port. The handler counts requests so the test can
        // require exactly one fetch.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/thumb.png", exchange -> {
            downloads.incrementAndGet();
            exchange.sendResponseHeaders(200, thumbnail.length);
            exchange.getResponseBody().write(thumbnail);
            exchange.close();
        });
        server.start();
        try {
            MainActivity.backgroundRemoteControlClearAllMetadata();
            MainActivity.backgroundRemoteControlSetChannelTitle("Первый канал");
            MainActivity.backgroundRemoteControlSetProgramTitle("Новости");
            MainActivity.backgroundRemoteControlSetThumbnailUrl("http://localhost:" + server.getAddress().getPort() + "/thumb.png");
            // The server stops right after this call and downloads must then be 1, so the
            // thumbnail has to be fetched within applyMetadata.
            MainActivity.backgroundRemoteControlApplyMetadata();
        } finally {
            server.stop(0);
        }
        assertEquals(1, downloads.get());
        // A controller on the service's session token reads what the session published.
        MediaControllerCompat controller = new MediaControllerCompat(RuntimeEnvironment.getApplication(), binder.getMediaSessionToken());
        MediaMetadataCompat metadata = controller.getMetadata();
        // The channel title becomes the metadata title and the program title becomes the artist.
        assertEquals("Первый канал", metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        assertEquals("Новости", metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
        assertNotNull(metadata.getBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON));

        EngineLog.mark();
        // Showing the notification also resumes playback: the only engine call is an unpause, and
        // the first action offered is Pause.
        MainActivity.showRemoteControlNotification(false);
        idle();
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals("Первый канал", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Новости", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Pause", notification.actions[0].title.toString());
        assertEquals(Arrays.asList("MainActivity.BackgroundRemoteControlUnpauseVideo()"), EngineLog.sinceMark());

        // Updating the program title changes the posted notification at once, with no idle() in
        // between.
        MainActivity.backgroundRemoteControlUpdateProgramTitle("Погода");
        assertEquals("Погода", shown().extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        EngineLog.mark();
        // A pause from the controller is posted, so idle() runs it; afterwards the first action
        // switches to Play.
        controller.getTransportControls().pause();
        idle();
        assertEquals("Play", shown().actions[0].title.toString());
        controller.getTransportControls().play();
        idle();
        // Stop leaves the session in STATE_STOPPED and the service out of the foreground. The
        // engine receives it as a pause, as the log below shows.
        MainActivity.remoteMediaControllerStop();
        idle();
        assertEquals(PlaybackStateCompat.STATE_STOPPED, controller.getPlaybackState().getState());
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertEquals(Arrays.asList("MainActivity.BackgroundRemoteControlPauseVideo()", "MainActivity.BackgroundRemoteControlUnpauseVideo()",
                "MainActivity.BackgroundRemoteControlPauseVideo()"), EngineLog.sinceMark());

        // After the stop the notification is shown again. Sending its delete intent, as dismissing
        // it would, pauses the engine.
        MainActivity.showRemoteControlNotification(false);
        idle();
        EngineLog.mark();
        shown().deleteIntent.send();
        idle();
        assertEquals(Arrays.asList("MainActivity.BackgroundRemoteControlPauseVideo()"), EngineLog.sinceMark());

        // Hiding cancels notification 1 immediately, with no idle() needed.
        MainActivity.hideRemoteControlNotification();
        assertNull(shown());
    }

    @Test
    public void theNotificationWaitsForMetadata() throws Exception {
        // With no metadata applied, a show request posts nothing. After only a channel title is
        // applied, the same request shows it without a thumbnail or program title.
        MainActivity.showRemoteControlNotification(false);
        idle();
        assertNull(shown());

        MainActivity.backgroundRemoteControlClearAllMetadata();
        MainActivity.backgroundRemoteControlSetChannelTitle("Первый канал");
        MainActivity.backgroundRemoteControlApplyMetadata();
        MainActivity.showRemoteControlNotification(false);
        idle();
        assertEquals("Первый канал", shown().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void playbackStatesOtherThanPlayingPausedAndStoppedDoNotReachTheEngine() throws Exception {
        // The controller callback is private, so it is read by reflection and called directly,
        // without any session.
        Field callbackField = MainActivity.class.getDeclaredField("m_mediaControllerCallback");
        callbackField.setAccessible(true);
        MediaControllerCompat.Callback callback = (MediaControllerCompat.Callback) callbackField.get(activity.get());
        EngineLog.mark();

        // Of these states only PAUSED and PLAYING reach the engine, in that order. BUFFERING, NONE
        // and the null state below produce no call.
        for (int state : new int[] {PlaybackStateCompat.STATE_BUFFERING, PlaybackStateCompat.STATE_PAUSED, PlaybackStateCompat.STATE_NONE, PlaybackStateCompat.STATE_PLAYING})
            callback.onPlaybackStateChanged(new PlaybackStateCompat.Builder().setState(state, 0, 1).build());
        callback.onPlaybackStateChanged(null);

        assertEquals(Arrays.asList("MainActivity.BackgroundRemoteControlPauseVideo()", "MainActivity.BackgroundRemoteControlUnpauseVideo()"),
                EngineLog.sinceMark());
    }
}

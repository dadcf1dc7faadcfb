/*
 * Robolectric tests of ChromecastRouter against a media router that the test feeds with cast
 * devices, checking the calls the router makes into the engine as EngineLog records them. Each
 * test creates the activity, registers a CastRouteProvider and gives the router the pointer 31,
 * which engine() strips from every recorded call. Calls that finish on other threads are waited
 * for with EngineLog.awaitSinceMark; work on the main looper is flushed with idle() before the log
 * is read.
 */
package com.belnevel.mediaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastRouteProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChromecastRouterTest {
    private MainActivity activity;
    private CastRouteProvider devices;
    private ChromecastRouter router;

    /** Google Play services publishes the cast devices it finds; here the test adds them. */
    @Before
    public void setUp() {
        // The media router is a process-wide singleton; each test starts with a new process's.
        ReflectionHelpers.setStaticField(MediaRouter.class, "sGlobal", null);
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        devices = new CastRouteProvider(activity);
        MediaRouter.getInstance(activity).addProvider(devices);
        router = new ChromecastRouter(activity);
        router.SetCppPointer(31);
        // Runs the provider registration and any other posted work before the test starts.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the engine received since the last call, each line without the pointer. */
    private static List<String> engine() {
        // Taking the lines since the mark and then moving the mark means each call returns only
        // lines not seen before.
        List<String> lines = EngineLog.sinceMark();
        EngineLog.mark();
        // For example, ChromecastRouter.OnRouteRemoved(31, "tv-1") becomes OnRouteRemoved("tv-1").
        lines.replaceAll(line -> line.replace("(31, ", "(").replace("ChromecastRouter.", ""));
        return lines;
    }

    private void playOnTheKitchenTv() throws Exception {
        router.ActivateCallback();
        devices.addDevice(new CastDevice("tv-2", "Кухня", "Chromecast", "1.56"));
        idle();
        // Marking after the device appears drops its route-added line, so the check below sees
        // only the playback start.
        EngineLog.mark();
        assertTrue(router.PlayVideo("tv-2", "", "https://media.example/film.ts", "Фильм", "", "", 0, 0, 5000));
        // The start is confirmed from another thread, so idle() alone wouldn't wait for it.
        EngineLog.awaitSinceMark("ChromecastRouter.OnStartVideoSuccessed(");
        assertEquals(Arrays.asList("OnVideoPlayerStateUpdated(\"tv-2\", 2)", "OnStartVideoSuccessed(\"tv-2\", \"session-1\", 0)"), engine());
    }

    @Test
    public void aCastDeviceAppearsPlaysIsControlledAndGoes() throws Exception {
        EngineLog.mark();
        router.ActivateCallback();
        idle();
        devices.addDevice(new CastDevice("tv-1", "Гостиная", "Chromecast", "1.56"));
        idle();
        router.GetAllActiveDevices();
        idle();
        String added = "OnRouteAdded(\"tv-1\", \"Гостиная\", \"Chromecast\", \"1.56\", \"Chromecast\", 0, false, true)";
        // The same route is expected twice: once when the device appears with the callback active,
        // and once more from GetAllActiveDevices.
        assertEquals(Arrays.asList(added, added), engine());

        assertTrue(router.PlayVideo("tv-1", "", "https://media.example/film.ts", "Фильм", "", "", 0, 0, 5000));
        EngineLog.awaitSinceMark("ChromecastRouter.OnStartVideoSuccessed(");
        assertEquals(Arrays.asList("OnVideoPlayerStateUpdated(\"tv-1\", 2)", "OnStartVideoSuccessed(\"tv-1\", \"session-1\", 0)"), engine());

        assertTrue(router.PauseVideo());
        idle();
        // A second pause while already paused is expected to return false, as is the second stop
        // below.
        assertFalse(router.PauseVideo());
        assertTrue(router.ResumeVideo());
        idle();
        router.SetVideoPosition(60000);
        router.UpdateStatus();
        idle();
        assertTrue(router.SetVolume(0.25));
        assertEquals(0.25, router.GetVolume(), 0);
        assertTrue(router.StopVideo());
        idle();
        assertFalse(router.StopVideo());
        // The test expects five state reports from the pause through the stop, the last being
        // state 1 after the stop.
        assertEquals(Arrays.asList("OnVideoPlayerStateUpdated(\"tv-1\", 3)", "OnVideoPlayerStateUpdated(\"tv-1\", 2)",
                "OnVideoPlayerStateUpdated(\"tv-1\", 2)", "OnVideoPlayerStateUpdated(\"tv-1\", 2)", "OnVideoPlayerStateUpdated(\"tv-1\", 1)"), engine());

        assertTrue(router.StopActiveSession());
        // Once the session is stopped, playback controls are expected to fail.
        assertFalse(router.PauseVideo());
        devices.removeDevice("tv-1");
        idle();
        assertEquals(Arrays.asList("OnRouteRemoved(\"tv-1\")"), engine());
        router.DeactivateCallback();
        idle();
    }

    @Test
    public void sessionsEndedElsewhereAreReportedAndOnlyALiveOneResumes() throws Exception {
        playOnTheKitchenTv();

        // Ending session-1 on the device is expected to invalidate the active session.
        router.StopOutdatedSession("tv-2", "session-1", "");
        EngineLog.awaitSinceMark("ChromecastRouter.OnActiveSessionInvalidated(");
        assertEquals(Arrays.asList("OnActiveSessionInvalidated(\"tv-2\")"), engine());
        // ResumeSession accepts the request and returns true, but its completion reports false
        // because session-1 has ended.
        assertTrue(router.ResumeSession("tv-2", "session-1", ""));
        idle();
        assertEquals(Arrays.asList("OnResumeSessionCompleted(\"tv-2\", \"session-1\", false)"), engine());

        // A new play is expected to open session-2, which then resumes with a true completion.
        assertTrue(router.PlayVideo("tv-2", "", "https://media.example/film.ts", "Фильм", "", "", 0, 0, 0));
        EngineLog.awaitSinceMark("ChromecastRouter.OnStartVideoSuccessed(");
        assertTrue(engine().contains("OnStartVideoSuccessed(\"tv-2\", \"session-2\", 0)"));
        assertTrue(router.ResumeSession("tv-2", "session-2", ""));
        idle();
        assertEquals(Arrays.asList("OnResumeSessionCompleted(\"tv-2\", \"session-2\", true)"), engine());
        // A device that was never added is refused at once.
        assertFalse(router.ResumeSession("tv-3", "session-2", ""));
    }
}

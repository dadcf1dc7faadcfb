/*
 * Robolectric tests that run MainActivity through its lifecycle, key and touch input, launch and
 * new intents, a crash and a startup dialog, and check which calls reached the engine by reading
 * EngineLog. Each test starts from launch, which sets the activity up, gives it window focus and
 * hands its decor view to StartApp.surfaces. Checks take one of two forms: assertInOrder over
 * EngineLog.sinceAppStart, for calls in order with others allowed between, or EngineLog.mark
 * followed by an exact comparison with EngineLog.sinceMark.
 */
package com.belnevel.mediaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup() runs create, start, postCreate, resume and visible; the first test expects the
     * engine's focus call and then its surface calls right after resume, in that order.
     */
    private static ActivityController<MainActivity> launch(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        controller.windowFocusChanged(true);
        StartApp.surfaces(controller.get().getWindow().getDecorView());
        return controller;
    }

    /** Each expected line starts one of the given lines, in this order. */
    static void assertInOrder(List<String> lines, String... expected) {
        // Greedy subsequence match: at counts the expected prefixes found so far, each line can
        // satisfy only the next one, and lines in between are skipped. For lines "A(1)", "X",
        // "B(2)" and expected "A(", "B(", at goes 0, 1, 1, 2 and the check passes; a prefix listed
        // twice, such as NativeOnStart(), needs two separate lines.
        int at = 0;
        for (String line : lines)
            if (at < expected.length && line.startsWith(expected[at]))
                at++;
        // On failure the message names the first prefix that was not found.
        assertEquals("missing " + (at < expected.length ? expected[at] : "") + " in " + lines, expected.length, at);
    }

    @Test
    public void startThroughTheManifestReachesTheEngine() {
        Application application = RuntimeEnvironment.getApplication();
        // The manifest must name MediaAppApplication, and the package's launcher intent must
        // resolve to MainActivity, so the start below goes the way a launcher's would.
        assertTrue(application instanceof MediaAppApplication);
        Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());

        ActivityController<MainActivity> controller = launch(launcher);
        // After setup, this chain yields the second half of the expected list, from
        // NativeOnPause() to NativeOnDestroy().
        controller.pause().stop().restart().start().resume().pause().stop().destroy();

        assertInOrder(EngineLog.sinceAppStart(),
                "MediaAppApplication.NativeOnCreate(", "MainActivity.NativeIsStbBuild()",
                "MainActivity.NativeOnCreate(", "MainActivity.NativeOnStart()", "MainActivity.NativeOnResume()",
                "MainActivity.NativeOnWindowFocusChanged(true)", "MainActivity.NativeOnSurfaceCreated(",
                "MainActivity.NativeOnSurfaceChanged(", "MainActivity.NativeOnPause()", "MainActivity.NativeOnStop()",
                "MainActivity.NativeOnRestart()", "MainActivity.NativeOnStart()", "MainActivity.NativeOnResume()",
                "MainActivity.NativeOnPause()", "MainActivity.NativeOnStop()", "MainActivity.NativeOnDestroy()");
        // The first call logged since start, the application's NativeOnCreate, must carry this
        // quoted string among its arguments.
        assertTrue(EngineLog.sinceAppStart().get(0).contains("\"tv.sybedor.almagroup\""));
    }

    @Test
    public void keysAndTouchesReachTheEngineButShiftAndMuteDoNot() {
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN)).get();
        EngineLog.mark();

        // Of these three keys, only DPAD_LEFT, key code 21, may reach the engine, once down and
        // once up; shift and mute must leave no line at all.
        for (int key : new int[] {KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.KEYCODE_VOLUME_MUTE}) {
            activity.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
            activity.onKeyUp(key, new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        long now = SystemClock.uptimeMillis();
        // The x of 10.9 is logged as 10, so the coordinate reaches the engine cut to an int;
        // rounding would give 11.
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10.9f, 20f, 0));
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 30f, 40f, 0));
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 30f, 40f, 0));

        assertEquals(Arrays.asList(
                "MainActivity.NativeKeyDown(21, 0, 0)", "MainActivity.NativeKeyUp(21, 0, 0)",
                "MainActivity.NativeTouchDown(0, 10, 20)", "MainActivity.NativeTouchMove(0, 30, 40)",
                "MainActivity.NativeTouchUp(0, 30, 40)"), EngineLog.sinceMark());
    }

    @Test
    public void deepLinkAndNotificationIntentsReachTheEngine() {
        ActivityController<MainActivity> controller = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("almatel://show_screen?channel=5")));
        // A link in the launch intent goes to HandleUrl before the engine's NativeOnCreate.
        assertInOrder(EngineLog.sinceAppStart(), "MainActivity.HandleUrl(\"almatel://show_screen?channel=5\")", "MainActivity.NativeOnCreate(");

        EngineLog.mark();
        // All extras are strings; the expected line passes channelId, notificationTime, startTime,
        // appReminderIndex and appUIMessage in that order, and the marker extra is not among them.
        Intent notification = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("IsSymphonyNotification", "yes").putExtra("channelId", "7")
                .putExtra("notificationTime", "1700000000").putExtra("startTime", "1700000600")
                .putExtra("appReminderIndex", "3").putExtra("appUIMessage", "Скоро начало");
        // newIntent delivers the intent to the running activity's onNewIntent, with no new create.
        controller.newIntent(notification);
        assertEquals(Arrays.asList("MainActivity.ReceivedNotification(\"7\", \"1700000000\", \"1700000600\", \"3\", \"Скоро начало\")"),
                EngineLog.sinceMark());

        // A voice search's link is handed on once; one with no link hands on nothing.
        EngineLog.mark();
        controller.newIntent(new Intent("android.intent.action.GlobalVoiceSearch", Uri.parse("almatel://show_screen?channel=9")));
        controller.newIntent(new Intent("android.intent.action.GlobalVoiceSearch"));
        assertEquals(Arrays.asList("MainActivity.HandleUrl(\"almatel://show_screen?channel=9\")"), EngineLog.sinceMark());
    }

    @Test
    public void aCrashOutsideDevBuildsArmsTheRestartAndIsPassedOn() {
        final Throwable[] passedOn = new Throwable[1];
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        // Set before launch; the test then expects the activity's uncaughtException to hand the
        // same Throwable on to this handler, and the one-element array lets the lambda store it.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> passedOn[0] = error);
        ActivityController<MainActivity> controller = launch(new Intent(Intent.ACTION_MAIN));
        MainActivity activity = controller.get();

        long before = System.currentTimeMillis();
        Throwable crash = new IllegalStateException("crash");
        activity.uncaughtException(Thread.currentThread(), crash);

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(AlarmManager.RTC, alarm.type);
        // The restart must be an RTC alarm about 2.5 s after the crash: with before at 1000 ms,
        // the trigger must fall between 3500 and the current time plus 2500.
        assertTrue(alarm.triggerAtTime >= before + 2500 && alarm.triggerAtTime <= System.currentTimeMillis() + 2500);
        // The alarm's pending intent opens MainActivity again.
        assertEquals(MainActivity.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertSame(crash, passedOn[0]);
        controller.pause().stop().destroy();
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    @Test
    public void missingPlayServicesShowTheirErrorDialogOnce() {
        ActivityController<MainActivity> controller = launch(new Intent(Intent.ACTION_MAIN));
        // Launch alone must leave a dialog showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());

        dialog.dismiss();
        // Pausing and resuming must not show a second dialog: the latest one is still the
        // dismissed object.
        controller.pause().resume();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertFalse(dialog.isShowing());
    }
}

/*
 * Tests OSNotifications' local scheduling. Pending entries are kept in notifications.xml in the
 * app's files directory, sorted by time, with one RTC_WAKEUP alarm armed for the earliest. When
 * the alarm fires, due entries are posted as system notifications if no SymphonyActivity is
 * running. Otherwise they start the activity with the entry's data, and the activity hands that
 * data to the engine. The tests read the XML back with a regex and fire the alarm by sending its
 * PendingIntent.
 */
package com.belnevel.symphony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.belnevel.mediaapp.EngineLog;
import com.belnevel.mediaapp.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.sybedor.almagroup.R;

@RunWith(RobolectricTestRunner.class)
public class OSNotificationsTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        activity = controller.get();
    }

    /**
     * Lists the id attribute of each Notification element in file order, which is the schedule
     * order.
     */
    private List<String> scheduledIds() throws Exception {
        String xml = new String(Files.readAllBytes(new File(Utils.getFilesDir(activity), "notifications.xml").toPath()), "UTF-8");
        Matcher ids = Pattern.compile("<Notification id=\"([^\"]*)\"").matcher(xml);
        List<String> found = new java.util.ArrayList<>();
        while (ids.find())
            found.add(ids.group(1));
        return found;
    }

    private ShadowAlarmManager.ScheduledAlarm alarm() {
        // Returns the alarm nearest to firing, or null when none is armed.
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    }

    /** The platform delivers the armed alarm to the manifest's receiver. */
    private void fireAlarm() throws Exception {
        ShadowAlarmManager.ScheduledAlarm alarm = alarm();
        // The alarm's PendingIntent must target the OSNotifications receiver, and sending it then
        // idling the main looper runs that receiver.
        assertEquals(OSNotifications.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scheduleKeepsTheListSortedAndArmsTheEarliestAndPastOnesAreDropped() throws Exception {
        long now = System.currentTimeMillis();
        // Clears entries left from earlier runs and cancels their alarm.
        OSNotifications.claerAllNotifications(activity, true);
        assertTrue(OSNotifications.createNotification(activity, "late", "B", "b", "ic_notification", null, null, now + 7_200_000, true));
        assertTrue(OSNotifications.createNotification(activity, "early", "A", "a", "ic_notification", null, null, now + 3_600_000, true));
        // A time already past still returns true but is not stored.
        assertTrue(OSNotifications.createNotification(activity, "past", "C", "c", "ic_notification", null, null, now - 1000, true));
        assertEquals(Arrays.asList("early", "late"), scheduledIds());
        // The alarm is armed for the earliest entry, one hour ahead.
        assertEquals(now + 3_600_000, alarm().triggerAtTime);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm().type);

        // Creating with an existing id replaces that entry, so early moves to now + 2.5 h, behind
        // late.
        OSNotifications.createNotification(activity, "early", "A", "a", "ic_notification", null, null, now + 9_000_000, true);
        assertEquals(Arrays.asList("late", "early"), scheduledIds());
        OSNotifications.cancelNotification(activity, "late", true);
        assertEquals(Arrays.asList("early"), scheduledIds());
        // Cancelling the earliest entry rearms the alarm for the one that follows it.
        assertEquals(now + 9_000_000, alarm().triggerAtTime);

        OSNotifications.claerAllNotifications(activity, true);
        assertEquals(Arrays.asList(), scheduledIds());
        // With the list empty, no alarm remains.
        assertNull(alarm());
    }

    @Test
    public void dueNotificationsShowInTheBackgroundEachOpeningWithItsOwnDataAndTheNextOneIsArmed() throws Exception {
        long now = System.currentTimeMillis();
        OSNotifications.claerAllNotifications(activity, true);
        // Two entries fall due within 350 ms and one an hour later. Extras are passed as parallel
        // key and value arrays.
        OSNotifications.createNotification(activity, "football", "Футбол", "Начало через 5 минут", "ic_notification",
                new String[] {"channelId"}, new String[] {"11"}, now + 300, true);
        OSNotifications.createNotification(activity, "series", "Сериал", "", "ic_notification",
                new String[] {"channelId"}, new String[] {"12"}, now + 350, true);
        OSNotifications.createNotification(activity, "later", "Позже", "", "ic_notification", null, null, now + 3_600_000, true);
        // Stopping the activity puts the app in the background for the receiver.
        controller.pause().stop();
        // Activities of other tests in this JVM also count as running.
        ReflectionHelpers.setStaticField(SymphonyActivity.class, "mNumRunnigActivities", 0);
        // Waits past both due times, 300 and 350 ms ahead.
        Thread.sleep(400);

        fireAlarm();

        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // Both due entries are posted from a single alarm.
        assertEquals(2, shown.size());
        for (Notification notification : shown) {
            assertEquals(R.drawable.ic_notification, notification.getSmallIcon().getResId());
            // Each content intent starts MainActivity with that notification's own extras, and the
            // title tells which channelId to expect.
            notification.contentIntent.send();
            Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
            String title = notification.extras.getString(Notification.EXTRA_TITLE);
            assertEquals(title.equals("Футбол") ? "11" : "12", opened.getStringExtra("channelId"));
        }
        // Posted entries leave the file, and the alarm is rearmed for the remaining one.
        assertEquals(Arrays.asList("later"), scheduledIds());
        assertEquals(now + 3_600_000, alarm().triggerAtTime);
    }

    @Test
    public void aDueNotificationInTheForegroundOpensTheActivityWhichTellsTheEngine() throws Exception {
        long now = System.currentTimeMillis();
        OSNotifications.claerAllNotifications(activity, true);
        OSNotifications.createNotification(activity, "soon", "Скоро", "", "ic_notification",
                new String[] {"channelId", "notificationTime", "startTime"}, new String[] {"7", "100", "200"}, now + 300, true);
        // The activity is still running, so the due entry goes to the activity instead of the
        // notification bar.
        assertTrue(SymphonyActivity.getNumRunnigActivities() > 0);
        Thread.sleep(400);

        fireAlarm();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals("yes", opened.getStringExtra("IsSymphonyNotification"));
        EngineLog.mark();
        // Delivering the intent to the activity as a new intent makes it call ReceivedNotification
        // with channelId, notificationTime and startTime in that order. The entry is also gone
        // from the file.
        controller.newIntent(opened);
        assertTrue(EngineLog.sinceMark().get(0).startsWith("MainActivity.ReceivedNotification(\"7\", \"100\", \"200\""));
        assertEquals(Arrays.asList(), scheduledIds());
    }
}

/*
 * Creates a Google Analytics tracker for the given id, sets that id as the app id and sets the
 * version, then sends one "application"/"start" event. The send runs on the AsyncTask thread pool,
 * so the caller does not wait for it.
 */
package ru.valvonex.framework.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GaHelper {
    private static final String CATEGORY_APPLICATION = "application";
    private static final String ACTION_START = "start";

    public static void initialize(Context context, String gaId, String appVersion) {
        // Uses the application context so the analytics instance does not hold a short-lived
        // context; each call creates a new tracker and sends another start event.
        final GoogleAnalytics analytics = GoogleAnalytics.getInstance(context.getApplicationContext());
        final Tracker tracker = analytics.newTracker(gaId);
        tracker.setAppId(gaId);
        tracker.setAppVersion(appVersion);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(CATEGORY_APPLICATION)
                        .setAction(ACTION_START)
                        .build());
            }
        });
    }
}

/*
 * Stand-in for Google Analytics (play-services-analytics-impl), which no registry here serves. An
 * analytics service is not rebuilt: trackers keep their settings and write each hit to the log
 * under the tag "GoogleAnalytics"; nothing is sent.
 */
package com.google.android.gms.analytics;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public final class GoogleAnalytics {
    static final String TAG = "GoogleAnalytics";

    private static GoogleAnalytics sInstance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null)
            sInstance = new GoogleAnalytics();
        return sInstance;
    }

    /**
     * Only logs; the real one sends a screen view per started activity.
     */
    public void enableAutoActivityReports(Application application) {
        Log.i(TAG, "enableAutoActivityReports " + application.getPackageName());
    }

    public void setLocalDispatchPeriod(int seconds) {
        Log.i(TAG, "setLocalDispatchPeriod " + seconds);
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}

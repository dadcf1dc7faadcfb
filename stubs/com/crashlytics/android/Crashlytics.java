/*
 * Stand-in for Fabric Crashlytics (com.crashlytics.android), which no registry here serves. A
 * crash reporting service is not rebuilt: each call is written to the log under the tag
 * "Crashlytics", and nothing is sent.
 */
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {
    private static final String TAG = "Crashlytics";

    private Crashlytics() {
    }

    public static void logException(final Throwable throwable) {
        Log.e(TAG, "logException", throwable);
    }

    public static void setUserEmail(final String email) {
        Log.i(TAG, "setUserEmail " + email);
    }

    public static void setUserIdentifier(final String identifier) {
        Log.i(TAG, "setUserIdentifier " + identifier);
    }

    public static void setUserName(final String name) {
        Log.i(TAG, "setUserName " + name);
    }

    public static void setString(final String key, final String value) {
        Log.i(TAG, "setString " + key + "=" + value);
    }
}

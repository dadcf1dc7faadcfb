/*
 * Stand-in for a Google Analytics tracker (see GoogleAnalytics): it keeps its parameters and
 * writes each hit, with them, to the log.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {
    private final Map<String, String> mParams = new TreeMap<>();

    Tracker(String trackingId) {
        mParams.put("&tid", trackingId);
    }

    /**
     * The library installs an uncaught-exception handler that reports crashes, while this stub
     * only stores the flag as &exr.
     */
    public void enableExceptionReporting(boolean enable) {
        mParams.put("&exr", String.valueOf(enable));
    }

    public void enableAdvertisingIdCollection(boolean enable) {
        mParams.put("&ate", String.valueOf(enable));
    }

    public void setSampleRate(double sampleRate) {
        mParams.put("&sf", String.valueOf(sampleRate));
    }

    public void setAppId(String appId) {
        mParams.put("&aid", appId);
    }

    public void setAppVersion(String appVersion) {
        mParams.put("&av", appVersion);
    }

    public void setScreenName(String screenName) {
        mParams.put("&cd", screenName);
    }

    public void set(String key, String value) {
        mParams.put(key, value);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> all = new TreeMap<>(mParams);
        all.putAll(hit);
        Log.i(GoogleAnalytics.TAG, "send " + all);
    }
}

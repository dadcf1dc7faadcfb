/*
 * Stand-in for Yandex AppMetrica (com.yandex:mobmetricalib), which no registry here serves. An
 * analytics service is not rebuilt: each call is written to the log under the tag
 * "YandexMetrica", and nothing is sent.
 */
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.yandex.metrica.profile.UserProfile;

import java.util.Map;

public final class YandexMetrica {
    static final String TAG = "YandexMetrica";

    private static YandexMetricaConfig sConfig;

    private YandexMetrica() {
    }

    public static void activate(Context context, YandexMetricaConfig config) {
        sConfig = config;
        Log.i(TAG, "activate " + config.apiKey);
    }

    public static void enableActivityAutoTracking(Application application) {
        Log.i(TAG, "enableActivityAutoTracking " + application.getPackageName());
    }

    public static void setUserProfileID(String profileId) {
        Log.i(TAG, "setUserProfileID " + profileId + active());
    }

    public static void reportUserProfile(UserProfile profile) {
        Log.i(TAG, "reportUserProfile " + profile.getAttributes() + active());
    }

    public static void reportEvent(String eventName, Map<String, Object> attributes) {
        Log.i(TAG, "reportEvent " + eventName + " " + attributes + active());
    }

    private static String active() {
        return sConfig != null ? "" : " (not activated)";
    }
}

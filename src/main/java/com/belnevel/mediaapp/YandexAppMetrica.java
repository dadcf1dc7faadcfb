/*
 * Forwards a user id, single string profile attributes and named events with parameter maps to the
 * static AppMetrica SDK; it keeps no state of its own.
 */
package com.belnevel.mediaapp;

import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.profile.Attribute;
import com.yandex.metrica.profile.UserProfile;

import java.util.HashMap;

public class YandexAppMetrica {
    public void SetUserId(String userId) {
        YandexMetrica.setUserProfileID(userId);
    }

    public void SetUserProperty(String userPropertyName, String userPropertyValue) {
        // Each call sends a separate profile update carrying one custom string attribute.
        UserProfile userProfile = UserProfile.newBuilder()
                .apply(Attribute.customString(userPropertyName).withValue(userPropertyValue)).build();

        YandexMetrica.reportUserProfile(userProfile);
    }

    public void SendEvent(String eventName, HashMap<String, Object> eventParams) {
        YandexMetrica.reportEvent(eventName, eventParams);
    }
}

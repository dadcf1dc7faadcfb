/*
 * Stand-in for Yandex AppMetrica's profile attribute update (see com.yandex.metrica.YandexMetrica).
 */
package com.yandex.metrica.profile;

public final class UserProfileUpdate {
    private final String mName;
    private final String mValue;

    UserProfileUpdate(String name, String value) {
        mName = name;
        mValue = value;
    }

    @Override
    public String toString() {
        return mName + "=" + mValue;
    }
}

/*
 * Stand-in for Yandex AppMetrica's profile attributes (see com.yandex.metrica.YandexMetrica):
 * custom string attributes only.
 */
package com.yandex.metrica.profile;

public final class Attribute {
    private Attribute() {
    }

    public static StringAttribute customString(String name) {
        return new StringAttribute(name);
    }

    public static final class StringAttribute {
        private final String mName;

        StringAttribute(String name) {
            mName = name;
        }

        public UserProfileUpdate withValue(String value) {
            return new UserProfileUpdate(mName, value);
        }
    }
}

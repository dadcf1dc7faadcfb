/*
 * Stand-in for Yandex AppMetrica's user profile (see com.yandex.metrica.YandexMetrica): the
 * attribute updates it was built from.
 */
package com.yandex.metrica.profile;

import java.util.ArrayList;
import java.util.List;

public final class UserProfile {
    private final List<UserProfileUpdate> mAttributes;

    private UserProfile(List<UserProfileUpdate> attributes) {
        mAttributes = attributes;
    }

    public List<UserProfileUpdate> getAttributes() {
        return mAttributes;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final List<UserProfileUpdate> mAttributes = new ArrayList<>();

        public Builder apply(UserProfileUpdate update) {
            mAttributes.add(update);
            return this;
        }

        public UserProfile build() {
            return new UserProfile(new ArrayList<>(mAttributes));
        }
    }
}

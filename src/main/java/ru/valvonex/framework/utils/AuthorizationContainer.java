/*
 * Carries one sign-in request, chosen by AuthType, with the credentials for that method kept in
 * fields inherited from LoginPasswordContainer or declared here. Each static factory creates an
 * instance, sets the type and only the fields its method uses, and leaves the rest unset. The
 * overloads without flags set mIsToMerge to false and do not touch mIsLinkprofile, which keeps its
 * inherited initial value. mSid is shared between methods: VKontakte stores its sid there, and
 * Twitter stores its sid or its access-token secret there.
 */
package ru.valvonex.framework.utils;

public class AuthorizationContainer extends LoginPasswordContainer {

    /**
     * Set only by the VKontakte factories; it is null for every other type.
     */
    private String mMid;
    private String mSid;
    private AuthType mAuthType;
    /**
     * Set by the Facebook factories and by the four-argument Twitter factory; it stays null
     * otherwise.
     */
    private String mAccessToken = null;

    /**
     * Selects which credential getters are meaningful: login and password, phone and code, access
     * token, mid and sid, or Twitter's token or sid pair.
     */
    public enum AuthType {
        LOGIN_PASSWORD,
        PHONE_CODE,
        FACEBOOK,
        VKONTAKTE,
        TWITTER,
    }

    public static AuthorizationContainer createLoginPassword(final String login, final String password) {
        final AuthorizationContainer container = new AuthorizationContainer();
        container.mAuthType = AuthType.LOGIN_PASSWORD;
        container.mLogin = login;
        container.mPassword = password;
        container.mIsToMerge = false;
        return container;
    }

    public static AuthorizationContainer createLoginPassword(final String login, final String password, final boolean isToMerge, final boolean isLinkProfile) {
        final AuthorizationContainer container = new AuthorizationContainer();
        container.mAuthType = AuthType.LOGIN_PASSWORD;
        container.mLogin = login;
        container.mPassword = password;
        container.mIsToMerge = isToMerge;
        container.mIsLinkprofile = isLinkProfile;
        return container;
    }

    public static AuthorizationContainer createPhoneCode(final String phone, final String code, final boolean isToMerge, final boolean isLinkProfile) {
        final AuthorizationContainer container = new AuthorizationContainer();
        container.mAuthType = AuthType.PHONE_CODE;
        container.mPhone = phone;
        container.mCode = code;
        container.mIsToMerge = isToMerge;
        container.mIsLinkprofile = isLinkProfile;
        return container;
    }

    public static AuthorizationContainer createFacebook(final String accessToken) {
        final AuthorizationContainer container = new AuthorizationContainer();
        container.mAuthType = AuthType.FACEBOOK;
        container.mAccessToken = accessToken;
        container.mIsToMerge = false;
        return container;
    }

    public static AuthorizationContainer createFacebook(final String accessToken, final boolean isToMerge, final boolean isLinkProfile) {
        final AuthorizationContainer container = new AuthorizationContainer();
        container.mAuthType = AuthType.FACEBOOK;
        container.mAccessToken = accessToken;
        container.mIsToMerge = isToMerge;
        container.mIsLinkprofile = isLinkProfile;
        return container;
    }

    public static AuthorizationContainer createVkontakte(final String mid, final String sid) {
        final AuthorizationContainer container = new AuthorizationContainer();
        container.mAuthType = AuthType.VKONTAKTE;
        container.mMid = mid;
        container.mSid = sid;
        container.mIsToMerge = false;
        return container;
    }

    public static AuthorizationContainer createVkontakte(final String mid, final String sid, final boolean isToMerge, final boolean isLinkProfile) {
        final AuthorizationContainer container = new AuthorizationContainer();
        container.mAuthType = AuthType.VKONTAKTE;
        container.mMid = mid;
        container.mSid = sid;
        container.mIsToMerge = isToMerge;
        container.mIsLinkprofile = isLinkProfile;
        return container;
    }

    /**
     * Only the sid is stored here; getAccessToken returns null for a container made this way.
     */
    public static AuthorizationContainer createTwitter(final String sid) {
        final AuthorizationContainer container = new AuthorizationContainer();
        container.mAuthType = AuthType.TWITTER;
        container.mSid = sid;
        container.mIsToMerge = false;
        return container;
    }

    /**
     * The token goes to mAccessToken and the secret to mSid, so getSid returns the secret for this
     * form.
     */
    public static AuthorizationContainer createTwitter(final String accessToken, final String accessTokenSecret, final boolean isToMerge, final boolean isLinkProfile) {
        final AuthorizationContainer container = new AuthorizationContainer();
        container.mAuthType = AuthType.TWITTER;
        container.mAccessToken = accessToken;
        container.mSid = accessTokenSecret;
        container.mIsToMerge = isToMerge;
        container.mIsLinkprofile = isLinkProfile;
        return container;
    }

    public AuthType getAuthType() {
        return mAuthType;
    }

    public String getMid() {
        return mMid;
    }

    public String getSid() {
        return mSid;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    @Override
    public Type getType() {
        return Type.AUTH;
    }
}

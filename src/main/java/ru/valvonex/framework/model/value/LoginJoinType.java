/*
 * Maps login provider tokens to enum constants and looks them up by token. getDefault gives null,
 * so there is no fallback provider.
 */
package ru.valvonex.framework.model.value;

import ru.valvonex.framework.utils.TokenizedEnum;

public enum LoginJoinType implements TokenizedEnum<LoginJoinType> {
    IVI("ivi"),
    MSISDN("msisdn"),
    VERIMATRIX("verimatrix"),
    FACEBOOK("facebook"),
    VKONTAKTE("vkontakte"),
    TWITTER("twitter"),
    MAILRU("mailru"),
    YANDEX("yandex"),
    ODNOKLASSNIKI("odnoklassniki"),
    GOOGLEPLUS("googleplus");

    private static final String TOKEN_IVI = "ivi";
    private static final String TOKEN_MSISDN = "msisdn";
    private static final String TOKEN_VERIMATRIX = "verimatrix";
    private static final String TOKEN_FACEBOOK = "facebook";
    private static final String TOKEN_VKONTAKTE = "vkontakte";
    private static final String TOKEN_TWITTER = "twitter";
    private static final String TOKEN_MAILRU = "mailru";
    private static final String TOKEN_YANDEX = "yandex";
    private static final String TOKEN_ODNOKLASSNIKI = "odnoklassniki";
    private static final String TOKEN_GOOGLEPLUS = "googleplus";

    public final String Token;

    private LoginJoinType(final String token) {
        Token = token;
    }

    @Override
    public String getToken() {
        return Token;
    }

    /**
     * Returns null for every constant, so callers must handle the case where no type is found.
     */
    @Override
    public LoginJoinType getDefault() {
        return null;
    }


    /**
     * Matches exactly and case-sensitively over values(): "vkontakte" gives VKONTAKTE, while null
     * or an unknown token such as "VK" gives null.
     */
    public static LoginJoinType fromToken(final String token) {
        if (token != null) {
            for (LoginJoinType t : LoginJoinType.values()) {
                if (t.Token.equals(token)) {
                    return t;
                }
            }
        }
        return null;
    }

}

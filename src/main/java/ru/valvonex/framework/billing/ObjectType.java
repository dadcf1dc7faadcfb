/*
 * Maps object type tokens, from content and subscription to gift and manual_debit, to constants.
 * getDefault returns UNKNOWN, the constant with an empty token, as the fallback.
 */
package ru.valvonex.framework.billing;

import ru.valvonex.framework.utils.TokenizedEnum;

public enum ObjectType implements TokenizedEnum<ObjectType> {
    CONTENT("content"),
    COMPILATION("compilation"),
    SEASON("season"),
    SUBSCRIPTION("subscription"),
    PRODUCT("product"),
    GIFT("gift"),
    MANUAL_DEBIT("manual_debit"),
    UNKNOWN("");

    public final String Token;

    ObjectType(String jsonKey) {
        Token = jsonKey;
    }

    @Override
    public String getToken() {
        return Token;
    }

    @Override
    public ObjectType getDefault() {
        return UNKNOWN;
    }
}

/*
 * Maps billing status tokens to enum values, with UNKNOWN and its empty token as the getDefault
 * fallback. isSuccessful counts both NEW and OK as success.
 */
package ru.valvonex.framework.billing;

import ru.valvonex.framework.utils.TokenizedEnum;

public enum BillingObjectStatus implements TokenizedEnum<BillingObjectStatus> {

    NEW("new"),
    OK("ok"),
    FAIL("fail"),
    CANCEL("cancel"),
    REPEAT("repeat"),
    UNKNOWN("");

    public final String Token;

    BillingObjectStatus(String jsonKey) {
        Token = jsonKey;
    }

    @Override
    public String getToken() {
        return Token;
    }

    @Override
    public BillingObjectStatus getDefault() {
        return UNKNOWN;
    }

    public boolean isSuccessful() {
        return this == NEW || this == OK;
    }
}

/*
 * Maps the eternal and temporal ownership tokens to constants. getDefault returns UNKNOWN, with
 * its empty token, as the fallback.
 */
package ru.valvonex.framework.billing;

import ru.valvonex.framework.utils.TokenizedEnum;

public enum OwnershipType implements TokenizedEnum<OwnershipType> {
    ETERNAL("eternal"),
    TEMPORAL("temporal"),
    UNKNOWN("");

    public final String Token;

    OwnershipType(String jsonKey) {
        Token = jsonKey;
    }

    @Override
    public String getToken() {
        return Token;
    }

    @Override
    public OwnershipType getDefault() {
        return UNKNOWN;
    }
}

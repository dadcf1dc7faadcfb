/*
 * Lists video quality levels, each with a token string. getDefault returns UNKNOWN as the fallback
 * required by TokenizedEnum.
 */
package ru.valvonex.framework.billing;

import ru.valvonex.framework.utils.TokenizedEnum;

public enum ProductQuality implements TokenizedEnum<ProductQuality> {
    HD("HD"),
    SD("SD"),
    UNKNOWN("");

    public final String Token;

    ProductQuality(String token) {
        Token = token;
    }

    @Override
    public String getToken() {
        return Token;
    }

    @Override
    public ProductQuality getDefault() {
        return UNKNOWN;
    }
}

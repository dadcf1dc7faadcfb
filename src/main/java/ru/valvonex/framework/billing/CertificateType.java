/*
 * Maps the certificate type tokens group and personal to constants. UNKNOWN, with an empty token,
 * is what getDefault returns as the fallback.
 */
package ru.valvonex.framework.billing;

import ru.valvonex.framework.utils.TokenizedEnum;

public enum CertificateType implements TokenizedEnum<CertificateType> {
    GROUP("group"),
    PERSONAL("personal"),
    UNKNOWN("");

    public final String Token;

    CertificateType(String jsonKey) {
        Token = jsonKey;
    }

    @Override
    public String getToken() {
        return Token;
    }

    @Override
    public CertificateType getDefault() {
        return UNKNOWN;
    }
}

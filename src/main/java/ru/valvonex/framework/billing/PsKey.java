/*
 * Maps each payment system to a lowercase text token, readable from the public Token field or from
 * getToken; getDefault names UNKNOWN as the fallback constant.
 */
package ru.valvonex.framework.billing;

import ru.valvonex.framework.utils.TokenizedEnum;

/**
 * The payment system of a payment option or account.
 */
public enum PsKey implements TokenizedEnum<PsKey> {
    IVI("ivi"),
    CARD("card"),
    QIWI("qiwi"),
    ANDROID("android"),
    YANDEX("yandex"),
    SMS("sms"),
    CERTIFICATE("certificate"),
    UNKNOWN("");

    public final String Token;

    PsKey(final String token) {
        Token = token;
    }

    @Override
    public String getToken() {
        return Token;
    }

    @Override
    public PsKey getDefault() {
        return UNKNOWN;
    }
}

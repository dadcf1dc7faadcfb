/*
 * Lists payment system methods with token strings and UNKNOWN as the default. Declaration order
 * matters: ordinals key the ProductOptions cache, and PurchaseOption.getActivePaymentOption()
 * scans values() in this order.
 */
package ru.valvonex.framework.billing;

import ru.valvonex.framework.utils.TokenizedEnum;

public enum PsMethod implements TokenizedEnum<PsMethod> {
    IVI("ivi"),
    CERTIFICATE("certificate"),
    CARD("card"),
    QIWI("qiwi"),
    IOS("ios"),
    ANDROID("android"),
    YANDEX("yandex"),
    SMS("sms"),
    UNKNOWN("");

    public final String Token;

    PsMethod(String token) {
        Token = token;
    }

    @Override
    public String getToken() {
        return Token;
    }

    @Override
    public PsMethod getDefault() {
        return UNKNOWN;
    }
}

/*
 * Holds a saved payment system account bound through @Value keys: its id, title, payment system
 * key and title, and the last successful payment time. That time is kept as a plain string, not as
 * a parsed long like the timestamps in IviPurchase.
 */
package ru.valvonex.framework.billing;

import ru.valvonex.framework.model.value.BaseValue;
import ru.valvonex.framework.model.value.Value;

public class PaymentSystemAccount extends BaseValue {
    private static final String ID = "id";
    private static final String TITLE = "title";
    private static final String PS_KEY = "ps_key";
    private static final String PS_TITLE = "ps_title";
    private static final String LAST_SUCCESSFUL_PAYMENT_TIME = "last_successful_payment_time";

    @Value(jsonKey = ID)
    public String id;

    @Value(jsonKey = TITLE)
    public String title;

    @Value(jsonKey = PS_KEY)
    public PsKey ps_key;

    @Value(jsonKey = PS_TITLE)
    public String ps_title;

    @Value(jsonKey = LAST_SUCCESSFUL_PAYMENT_TIME)
    public String last_successful_payment_time;
}

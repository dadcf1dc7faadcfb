/*
 * Holds payment details bound through @Value keys: the payment system key and method, its display
 * name, and two float prices, price and user_price. It has no methods, so callers read the public
 * fields directly.
 */
package ru.valvonex.framework.billing;

import ru.valvonex.framework.model.value.BaseValue;
import ru.valvonex.framework.model.value.Value;

public class PaymentInfo extends BaseValue {

    private static final String PS_KEY = "ps_key";
    private static final String PS_METHOD = "ps_method";
    private static final String PS_DISPLAY_NAME = "ps_display_name";
    private static final String PRICE = "price";
    private static final String USER_PRICE = "user_price";

    @Value(jsonKey = PS_KEY)
    public PsKey ps_key;

    @Value(jsonKey = PS_METHOD)
    public PsMethod ps_method;

    @Value(jsonKey = PS_DISPLAY_NAME)
    public String ps_display_name;

    @Value(jsonKey = PRICE)
    public float price;

    @Value(jsonKey = USER_PRICE)
    public float user_price;
}

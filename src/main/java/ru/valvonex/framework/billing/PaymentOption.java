/*
 * Describes one way to pay, with every field bound to a JSON key through @Value. The fields cover
 * the payment system key and method, the display name, the purchase parameters as a free-form
 * CustomParams map, the prices, the discount details and the linked payment system account. It has
 * no methods of its own.
 */
package ru.valvonex.framework.billing;

import ru.valvonex.framework.model.value.BaseValue;
import ru.valvonex.framework.model.value.Value;

@SuppressWarnings("CanBeFinal")
public class PaymentOption extends BaseValue {
    private static final String PS_KEY = "ps_key";
    private static final String PS_METHOD = "ps_method";
    private static final String PURCHASE_PARAMS = "purchase_params";
    private static final String PS_DISPLAY_NAME = "ps_display_name";
    private static final String PRICE = "price";
    private static final String USER_PRICE = "user_price";
    private static final String DISCOUNT_PERCENT = "discount_percent";
    private static final String DISCOUNT_PROGRAM_TITLE = "discount_program_title";
    private static final String PAYMENT_SYSTEM_ACCOUNT = "payment_system_account";

    @Value(jsonKey = PS_KEY)
    public PsKey ps_key;

    @Value(jsonKey = PS_METHOD)
    public PsMethod ps_method;

    @Value(jsonKey = PURCHASE_PARAMS)
    public CustomParams purchase_params;

    @Value(jsonKey = PS_DISPLAY_NAME)
    public String ps_display_name;

    /**
     * price and user_price are strings here, while PaymentInfo stores the same keys as floats, so
     * convert them before doing any arithmetic.
     */
    @Value(jsonKey = PRICE)
    public String price;

    @Value(jsonKey = USER_PRICE)
    public String user_price;

    @Value(jsonKey = DISCOUNT_PERCENT)
    public int discount_percent;

    @Value(jsonKey = DISCOUNT_PROGRAM_TITLE)
    public String discount_program_title;

    @Value(jsonKey = PAYMENT_SYSTEM_ACCOUNT)
    public PaymentSystemAccount payment_system_account;
}

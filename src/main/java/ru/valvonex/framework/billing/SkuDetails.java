/*
 * Holds store SKU details filled through BaseValue from JSON keys: identifier, type, display
 * price, title, description, a long micro-amount and a currency code. The nested SkuType maps the
 * "inapp" and "subs" tokens.
 */
package ru.valvonex.framework.billing;

import ru.valvonex.framework.model.value.BaseValue;
import ru.valvonex.framework.model.value.Value;
import ru.valvonex.framework.utils.TokenizedEnum;

public class SkuDetails extends BaseValue {
    @Value(jsonKey = PRODUCT_ID)
    public String productId;

    @Value(jsonKey = TYPE)
    public SkuType type;

    @Value(jsonKey = PRICE)
    public String price;

    @Value(jsonKey = TITLE)
    public String title;

    @Value(jsonKey = DESCRIPTION)
    public String description;

    /**
     * Declared long, unlike the int and String prices elsewhere in this package.
     */
    @Value(jsonKey = PRICE_AMOUNT_MICROS)
    public long price_amount_micros;

    @Value(jsonKey = PRICE_CURRENCY_CODE)
    public String price_currency_code;

    private static final String PRODUCT_ID = "productId";
    private static final String TYPE = "type";
    private static final String PRICE = "price";
    private static final String TITLE = "title";
    private static final String DESCRIPTION = "description";
    private static final String PRICE_AMOUNT_MICROS = "price_amount_micros";
    private static final String PRICE_CURRENCY_CODE = "price_currency_code";

    public enum SkuType implements TokenizedEnum<SkuType> {
        INAPP("inapp"),
        SUBS("subs");

        public final String Token;

        SkuType(String token) {
            Token = token;
        }

        @Override
        public String getToken() {
            return Token;
        }
        @Override
        public SkuType getDefault() {
            // Returns null rather than a constant, because SkuType has no UNKNOWN member, unlike
            // ProductQuality and PsMethod.
            return null;
        }
    }
}

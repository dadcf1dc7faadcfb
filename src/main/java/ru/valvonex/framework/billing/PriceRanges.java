/*
 * Holds price data filled through BaseValue from three JSON keys: a discount integer and two Price
 * objects. PurchaseOption.getPrice reads user_price.min, so user_price must be set before that
 * call.
 */
package ru.valvonex.framework.billing;

import ru.valvonex.framework.model.value.BaseValue;
import ru.valvonex.framework.model.value.Value;

public class PriceRanges extends BaseValue {
    private static final String DISCOUNT_ON_CHEAPEST_PRICE = "discount_on_cheapest_price";
    private static final String PRICE = "price";
    private static final String USER_PRICE = "user_price";

    @Value(jsonKey = DISCOUNT_ON_CHEAPEST_PRICE)
    public int discount_on_cheapest_price;

    @Value(jsonKey = PRICE)
    public Price price;

    @Value(jsonKey = USER_PRICE)
    public Price user_price;

}

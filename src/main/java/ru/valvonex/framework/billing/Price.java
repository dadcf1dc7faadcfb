/*
 * Holds a max and a min price bound to JSON keys, both kept as strings rather than numbers.
 */
package ru.valvonex.framework.billing;

import ru.valvonex.framework.model.value.BaseValue;
import ru.valvonex.framework.model.value.Value;

public class Price extends BaseValue {

    private static final String MAX = "max";
    private static final String MIN = "min";

    @Value(jsonKey = MAX)
    public String max;

    @Value(jsonKey = MIN)
    public String min;

}

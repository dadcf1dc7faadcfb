/*
 * Holds one property and its value both as numeric ids and as text, under the keys property_id,
 * value_id, property and value.
 */
package ru.valvonex.framework.model.value;

public class Property extends BaseValue {

    private static final String PROPERTY_ID = "property_id";
    private static final String VALUE_ID = "value_id";
    private static final String PROPERTY = "property";
    private static final String VALUE = "value";

    @Value(jsonKey = PROPERTY_ID)
    public int property_id;

    @Value(jsonKey = VALUE_ID)
    public int value_id;

    @Value(jsonKey = PROPERTY)
    public String property;

    @Value(jsonKey = VALUE)
    public String value;

}

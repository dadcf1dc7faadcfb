/*
 * Player property read as a numeric code plus an int and a string value from the "code",
 * "intValue" and "strValue" keys.
 */
package ru.valvonex.framework.model.value;

public class NexPlayerProperty extends BaseValue {
    private static final String CODE = "code";
    private static final String INT_VALUE = "intValue";
    private static final String STR_VALUE = "strValue";

    @Value(jsonKey = CODE)
    public int code;

    @Value(jsonKey = INT_VALUE)
    public int intValue;

    @Value(jsonKey = STR_VALUE)
    public String strValue;
}

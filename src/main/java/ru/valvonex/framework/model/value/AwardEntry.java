/*
 * An award mapped from JSON as an integer id and a title, defaulting to 0 and null.
 */
package ru.valvonex.framework.model.value;

public class AwardEntry extends BaseValue {
    private static final String ID = "id";
    private static final String TITLE = "title";

    @Value(jsonKey = ID)
    public int id = 0;

    @Value(jsonKey = TITLE)
    public String title = null;
}

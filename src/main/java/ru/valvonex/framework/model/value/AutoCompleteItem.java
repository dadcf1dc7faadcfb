/*
 * An autocomplete suggestion read from JSON, with id defaulting to 0 and kind to 1. toString
 * returns only the title, so it can return null.
 */
package ru.valvonex.framework.model.value;

public class AutoCompleteItem extends BaseValue {
    public static final String ID = "id";
    public static final String KIND = "kind";
    public static final String TITLE = "title";

    @Value(jsonKey = ID)
    public int id = 0;

    @Value(jsonKey = KIND)
    public int kind = 1;

    @Value(jsonKey = TITLE)
    public String title = null;

    @Override
    public String toString() {
        return title;
    }
}

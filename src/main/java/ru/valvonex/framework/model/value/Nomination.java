/*
 * Pairs a nomination id, 0 by default, with a title, null by default.
 */
package ru.valvonex.framework.model.value;

public class Nomination extends BaseValue {

    private static final String ID = "id";
    private static final String TITLE = "title";

    @Value(jsonKey = ID)
    public int id = 0;

    @Value(jsonKey = TITLE)
    public String title = null;

}

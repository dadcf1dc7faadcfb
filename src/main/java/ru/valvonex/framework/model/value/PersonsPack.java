/*
 * Holds an id, title, description and an array of Person. Unlike in the sibling classes, its JSON
 * keys are public constants that other code can use.
 */
package ru.valvonex.framework.model.value;

/**
 * Набор персоналий (название набора, список персоналий и т.д.)
 */
public class PersonsPack extends BaseValue {

    public static final String ID = "id";
    public static final String TITLE = "title";
    public static final String DESCRIPTION = "description";
    public static final String PERSONS = "persons";

    @Value(jsonKey = ID)
    public int id = 0;
    @Value(jsonKey = TITLE)
    public String title = null;
    @Value(jsonKey = DESCRIPTION)
    public String description = null;
    @Value(jsonKey = PERSONS)
    public Person[] persons = null;
}

/*
 * Holds one block with an id, title, description and an array of ShortContentInfo items, each
 * field bound by @Value to the JSON key of the same name.
 */
package ru.valvonex.framework.model.value;

public class VideoPersonBlock extends BaseValue {

    private static final String ID = "id";
    private static final String TITLE = "title";
    private static final String CATALOGUE = "catalogue";
    private static final String DESCRIPTION = "description";

    @Value(jsonKey = ID)
    public int id = 0;
    @Value(jsonKey = TITLE)
    public String title = null;
    @Value(jsonKey = DESCRIPTION)
    public String description = null;
    @Value(jsonKey = CATALOGUE)
    public ShortContentInfo catalogue[] = null;
}

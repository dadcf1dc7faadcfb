/*
 * Holds a genre read from the id, title, hru, priority, content_count and catalogue_count JSON
 * keys.
 */
package ru.valvonex.framework.model.value;

public class Genre extends BaseValue {
    public static final int ERO_GENRE_ID_1 = 162;
    public static final int ERO_GENRE_ID_2 = 169;

    private static final String ID = "id";
    private static final String TITLE = "title";
    private static final String HRU = "hru";
    private static final String PRIORITY = "priority";
    private static final String CONTENT_COUNT = "content_count";
    private static final String CATALOGUE_COUNT = "catalogue_count";

    @Value(jsonKey = ID)
    public int id;

    @Value(jsonKey = TITLE)
    public String title = null;

    @Value(jsonKey = CATALOGUE_COUNT)
    public long catalogue_count = 0;

    @Value(jsonKey = CONTENT_COUNT)
    public long content_count = 0;

    @Value(jsonKey = PRIORITY)
    public int priority = 0;

    @Value(jsonKey = HRU)
    public String hru = null;

    public long parentId = 0;

    public Genre() {}

    /**
     * Sets only id and title; the counts, priority and hru keep their defaults.
     */
    public Genre(int id, String title) {
        this.id = id;
        this.title = title;
    }

}

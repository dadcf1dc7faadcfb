package ru.valvonex.framework.model.value;

import java.util.List;

public class Category extends BaseValue {

    private static final String ID = "id";

    /**
     * Зарезервированная ключевая константа используемая в реализации базы для Android.
     */
    public static final String TABLE = "category";
    /**
     * Зарезервированная ключевая константа используемая в реализации базы для Android.
     */
    public static final String COLUMN_ID = "_id";
    /**
     * Идентификатор категории.
     */
    @Value(jsonKey = ID)
    public int id;


    private static final String TITLE = "title";
    /**
     * Зарезервированная ключевая константа используемая в реализации базы для Android.
     */
    public static final String COLUMN_TITLE = "title";
    /**
     * Название категории контента на языке запроса (см. параметр locale).
     */
    @Value(jsonKey = TITLE)
    public String title = null;

    private static final String GENRES = "genres";
    /**
     * Коллекция жанров (см. модель genre). Принадлежащие категории.
     */
    @Value(jsonKey = GENRES)
    public Genre[] genres = null;

    /**
     * Both count fields carry the same description; they map to different json keys.
     */
    private static final String CATALOGUE_COUNT = "catalogue_count";
    /**
     * Количество тайтлов в категории.
     */
    @Value(jsonKey = CATALOGUE_COUNT)
    public long catalogue_count = 0;

    private static final String CONTENT_COUNT = "content_count";
    /**
     * Количество тайтлов в категории.
     */
    @Value(jsonKey = CONTENT_COUNT)
    public long content_count = 0;


    private static final String HRU = "hru";
    /**
     * Код свойства: человеко-редактируемое имя категории. Уникально в рамках ресурса. Необходимо для
     * построения человеко-читаемых адресов веб-документов.
     */
    @Value(jsonKey = HRU)
    public String hru = null;

    /**
     * Буфер для жанров.
     */
    public List<Genre> buffer = null;

}

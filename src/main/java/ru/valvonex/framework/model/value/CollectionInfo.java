package ru.valvonex.framework.model.value;

import ru.valvonex.framework.model.ContentPaidType;
import ru.valvonex.framework.utils.ArrayUtils;

/**
 * Модель описывающая описание подборки.
 */
public class CollectionInfo extends BaseValue {

    /**
     * Идентификатор подборки фильмов
     */
    @Value(jsonKey = ID)
    public int id = 0;

    private static final String ID = "id";

    /**
     * Название подборки
     */
    @Value(jsonKey = TITLE)
    public String title = null;

    private static final String TITLE = "title";

    /**
     * тэги фильмов из подборки
     */
    @Value(jsonKey = TAGS)
    public String[] tags = null;

    private static final String TAGS = "tags";

    /**
     * Изображение подборки
     */
    @Value(jsonKey = IMAGES)
    public Image[] images = null;

    private static final String IMAGES = "images";

    /**
     * Типы оплаты контента подборки
     */
    @Value(jsonKey = CONTENT_PAID_TYPES)
    public ContentPaidType[] content_paid_types = null;

    private static final String CONTENT_PAID_TYPES = "content_paid_types";


    /**
     * @return path первой картинки
     */
    public String getThumb(){
        // Only the first image is used; a null first element gives null rather than trying later
        // ones.
        if(!ArrayUtils.isEmpty(images)){
            return images[0] != null ? images[0].path : null;
        }
        return null;
    }

    /**
     * @param size суффикс размера картинки
     * @return Возвращает path нужного размера
     */
    public String getThumb(String size){
        String link = getThumb();
        // The size suffix is appended directly, e.g. "a/b.jpg" + "_x" gives "a/b.jpg_x"; null when
        // there is no thumb.
        return link != null ? link+size : null;
    }


    /**
     * list of short contents
     */
    @Value()
    public ShortContentInfo[] content;

}

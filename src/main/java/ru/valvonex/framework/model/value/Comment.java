package ru.valvonex.framework.model.value;

import ru.valvonex.framework.utils.JsonableReader;
import ru.valvonex.framework.utils.JsonableWriter;
import ru.valvonex.framework.utils.Jsoner;

/**
 * Комментарий к контенту
 */
public class Comment extends BaseValue implements CustomJsonable{

    /**
     * id комментария
     */
    private static final String ID = "id";
    @Value(jsonKey = ID)
    public int id = 0;

    /**
     * Текст комментария
     */
    private static final String TEXT = "text";
    @Value(jsonKey = TEXT)
    public String text = null;
    /**
     * Дата добавления комментария в формате timestamp
     */
    private static final String ADDED = "added";
    /**
     * No jsonKey: added is filled in read from the ADDED key through Jsoner's timestamp parser.
     */
    @Value
    public long added = 0;
    /**
     * Имя автора комментария
     */
    private static final String AUTHOR = "author";
    @Value(jsonKey = AUTHOR)
    public String author = null;

    /**
     * Ссылка на изображение аватара автора комментария
     */
    private static final String AVATAR = "avatar";
    @Value(jsonKey = AVATAR)
    public String avatar = null;
    /**
     * Сумма голосов за комментарий (положительные или отрицательные)
     */

    @Value
    public int rate = 0;

    @Override
    public void read(JsonableReader s) {
        // Skipped in the all-fields pass so the raw value is not reparsed.
        if (s.AllFields) return;

        added = Jsoner.optIviTimestamp(s.getData(), ADDED);
    }

    @Override
    public void write(JsonableWriter s) {
    }
}

/*
 * Branding frame model read from JSON. Its custom read hook derives the type field from the
 * received content_format: it keeps the value only when it is one of the five known frame formats
 * and substitutes a fixed unknown marker otherwise. The write hook adds nothing beyond the
 * annotated fields.
 */
package ru.valvonex.framework.model.value;

import java.util.HashSet;
import java.util.Set;

import ru.valvonex.framework.utils.JsonableReader;
import ru.valvonex.framework.utils.JsonableWriter;

/**
 * Модель фрейма брендинга
 */
public class BrandingImage extends BaseValue implements CustomJsonable {

    /**
     * id брендинга
     */
    @Value(jsonKey = ID)
    public long id = 0;

    private static final String ID = "id";

    /**
     * Определение формата и размера баннера
     */
    @Value(jsonKey = CONTENT_FORMAT)
    public String content_format;

    public static final String BANNER_TOP_640x130 = "brand-top-frame-640x130";
    public static final String BANNER_TOP_720x130 = "brand-top-frame-720x130";
    public static final String BANNER_LEFT_15x300 = "brand-left-frame-15x300";
    public static final String BANNER_BOTTOM_300x15 = "brand-bottom-frame-300x15";
    public static final String BANNER_RIGHT_15x300 = "brand-right-frame-15x300";
    private static final String BANNER_UNKNOWN = "unknown";
    private static final Set<String> BANNER_TYPES = new HashSet<String>() {{
        add(BANNER_TOP_640x130);
        add(BANNER_TOP_720x130);
        add(BANNER_LEFT_15x300);
        add(BANNER_BOTTOM_300x15);
        add(BANNER_RIGHT_15x300);
    }};

    private static final String CONTENT_FORMAT = "content_format";

    /**
     * Тип баннера: BANNER_TOP_640x130 - лейбл,
     * BANNER_LEFT_15x300 - левый борт,
     * BANNER_BOTTOM_300x15 - нижний борт,
     * BANNER_RIGHT_15x300 - правый борт,
     */
    @Value
    public String type;

    /**
     * Код свойства: ссылка на изображение фрейма брендинга.
     */
    @Value(jsonKey = URL)
    public String url;

    private static final String URL = "url";

    @Override
    public void read(JsonableReader s) {
        // When the reader's AllFields flag is set, the method returns before deriving type,
        // leaving it as the field-level read set it.
        if (s.AllFields) return;

        // Example: content_format "brand-left-frame-15x300" is in the set and becomes type. A null
        // or unlisted format gives "unknown", so type is never null after this branch.
        if (BANNER_TYPES.contains(content_format)) {
            // правильно определили тип, запомним
            type = content_format;
        } else {
            // пока безразличная заглушка
            type = BANNER_UNKNOWN;
        }
    }

    @Override
    public void write(JsonableWriter s) {

    }
}

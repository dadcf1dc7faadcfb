package ru.valvonex.framework.model.value;

import android.text.TextUtils;

/**
 * Модель описывающая брендинг для некоторого расписания
 */
public class Branding extends BaseValue {

    /**
     * id брендинга
     */
    @Value(jsonKey = ID)
    public long id = 0;

    private static final String ID = "id";
    /**
     * Код свойства: массив брендингов.
     */
    @Value(jsonKey = FILES)
    public BrandingImage[] files;

    private static final String FILES = "files";
    /**
     * Код свойства: ссылка
     */
    @Value(jsonKey = LINK)
    public String link;

    private static final String LINK = "link";
    /**
     * Code свойства: массив Адрес запроса для "PX_AUDIT"
     */
    @Value(jsonKey = PX_AUDIT)
    public String[] px_audit = null;

    private static final String PX_AUDIT = "px_audit";

    /**
     * вернуть урл для брендинга с заданным типом
     *
     * @param type тип фрейма брендинга
     */
    public String getImageUrl(String type) {
        if (files != null) {
            for (int idx = 0; idx < files.length; idx++) {
                // Entries with an empty or null type are skipped, so a null type argument never
                // matches; the first matching entry wins.
                if (!TextUtils.isEmpty(files[idx].type) && files[idx].type.equals(type)) {
                    return files[idx].url;
                }
            }
        }
        // Also returned when files is null or no entry has the requested type.
        return null;
    }
}

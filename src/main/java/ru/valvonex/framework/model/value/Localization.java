/*
 * Holds a localization: title, language names, forced subtitle id and media files, read from JSON
 * keys and ordered by lang.
 */
package ru.valvonex.framework.model.value;

import android.support.annotation.NonNull;

public class Localization extends BaseValue implements Comparable<Localization> {
    private static final String LOCALIZATION_TITLE = "localization_title";
    private static final String LANG_SHORT_NAME = "lang_short_name";
    private static final String LANG = "lang";
    private static final String FORCED_SUBS_ID = "forced_subs_id";
    private static final String FILES = "files";

    @Value(jsonKey = LOCALIZATION_TITLE)
    public String localization_title;

    @Value(jsonKey = LANG_SHORT_NAME)
    public String lang_short_name;

    @Value(jsonKey = LANG)
    public String lang;

    @Value(jsonKey = FORCED_SUBS_ID)
    public int forced_subs_id;

    @Value(jsonKey = FILES)
    public MediaFile files[];

    /**
     * A null lang sorts after any non-null one, and two nulls compare equal. Otherwise the natural
     * string order applies, for example "en" before "ru" before null.
     */
    @Override
    public int compareTo(@NonNull Localization another) {
        if (lang == null) return another.lang == null ? 0 : 1;
        else return another.lang == null ? -1 : lang.compareTo(another.lang);
    }
}

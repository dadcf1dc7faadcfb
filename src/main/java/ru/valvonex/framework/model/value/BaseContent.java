/*
 * Common base for content items read from JSON, answering the IContent questions about
 * availability, access types, categories and purchase state. Outside AllFields mode, read derives
 * isVideo from kind, and write adds nothing. Paid-type checks delegate to ContentPaidType over
 * content_paid_types, and category checks scan the categories array. Purchase state is read
 * through productOptions and the IviPurchase it returns.
 */
package ru.valvonex.framework.model.value;

import org.json.JSONException;

import ru.valvonex.framework.billing.IviPurchase;
import ru.valvonex.framework.billing.ProductOptions;
import ru.valvonex.framework.model.ContentPaidType;
import ru.valvonex.framework.model.IContent;
import ru.valvonex.framework.utils.ArrayUtils;
import ru.valvonex.framework.utils.JsonableReader;
import ru.valvonex.framework.utils.JsonableWriter;

public abstract class BaseContent extends BaseValue implements CustomJsonable, IContent {
    /**
     * Only KIND_COMPILATION is tested in read, so any other kind, including the default -1, counts
     * as video.
     */
    public static final int KIND_VIDEO = 1;
    public static final int KIND_COMPILATION = 2;
    private static final String ID = "id";
    private static final String TITLE = "title";
    private static final String DESCRIPTION = "description";
    private static final String KIND = "kind";
    private static final String DURATION_MINUTES = "duration_minutes";
    private static final String IVI_RATING_10 = "ivi_rating_10";
    private static final String KP_RATING = "kp_rating";
    private static final String IMDB_RATING = "imdb_rating";
    private static final String CONTENT_PAID_TYPES = "content_paid_types";
    private static final String UNAVAILABLE_ON_CURRENT_SUBSITE = "unavailable_on_current_subsite";
    private static final String FAKE = "fake";
    private static final String PREORDERABLE = "preorderable";
    private static final String GENRES = "genres";
    private static final String COUNTRY = "country";
    private static final String RESTRICT = "restrict";
    private static final String ORIG_TITLE = "orig_title";
    private static final String YEAR = "year";
    private static final String CATEGORIES = "categories";
    private static final String WATCH_TIME = "watch_time";
    private static final String AIRPLAY_AVAILABILITY = "airplay_availability";

    /**
     * id сущности в KV
     */
    @Value(jsonKey = ID)
    public int id;

    @Value(jsonKey = TITLE)
    public String title;

    @Value(jsonKey = DESCRIPTION)
    public String description;

    /**
     * kind: integer Тип (1 – видео, 2 – подборка)
     */
    @Value(jsonKey = KIND)
    public int kind = -1;

    /**
     * duration_minutes: integer Продолжительность видео (в минутах)
     */
    @Value(jsonKey = DURATION_MINUTES)
    public int duration_minutes;

    /**
     * ivi_rating_10: float Рейтинг ivi
     */
    @Value(jsonKey = IVI_RATING_10)
    public float ivi_rating_10 = 0;

    /**
     * kp_rating: float Рейтинг kinopoisk
     */
    @Value(jsonKey = KP_RATING)
    public float kp_rating = 0;

    /**
     * imdb_rating: float Рейтинг IMDB
     */
    @Value(jsonKey = IMDB_RATING)
    public float imdb_rating = 0;

    /**
     * Массив типов доступа
     */
    @Value(jsonKey = CONTENT_PAID_TYPES)
    public ContentPaidType[] content_paid_types;

    /**
     * unavailable_on_current_subsite: boolean Признак, что видео недоступно на данном сайд-сабе.
     */
    @Value(jsonKey = UNAVAILABLE_ON_CURRENT_SUBSITE)
    public boolean unavailable_on_current_subsite = false;

    /**
     * fake: boolean Доступность контента. Если true, то не показывать этот контент пользователю.
     */
    @Value(jsonKey = FAKE)
    public boolean fake = false;
    // Если true, контент можно купить только предзаказом
    @Value(jsonKey = PREORDERABLE)
    public boolean preorderable = false;

    @Value(jsonKey = YEAR)
    public int year = 0;

    /**
     * Массив ID идентификаторов категорий контента
     */
    @Value(jsonKey = CATEGORIES)
    public int[] categories;

    /**
     * watch_time: integer Время работы в сервисе только для сериалов
     */
    @Value(jsonKey = WATCH_TIME)
    public int watch_time;

    /**
     * airplay_availability: boolean Признак “доступности” любого фильма к проигрыванию через airplay, isPlayable.
     * Если true плеер допускает проигрывание (воспроизведение) контента
     */
    @Value(jsonKey = AIRPLAY_AVAILABILITY)
    public boolean airplay_availability;

    /**
     * Массив ID идентификаторов жанров
     */
    @Value(jsonKey = GENRES)
    public int[] genres;

    /**
     * country: integer Идентификатор страны
     */
    @Value(jsonKey = COUNTRY)
    public int country = -1;

    // Ограничение доступа на возраст (рейтинг).
    @Value(jsonKey = RESTRICT)
    public int restrict = 0;

    @Value(jsonKey = ORIG_TITLE)
    public String orig_title;

    /**
     * Recomputed from kind by read outside AllFields mode; it stays true if never recomputed.
     */
    @Value
    public boolean isVideo = true;

    /**
     * A kind of 2 gives isVideo false, while 1 or the default -1 gives true.
     */
    @Override
    public void read(JsonableReader in) throws JSONException {
        if (!in.AllFields) {
            isVideo = kind != KIND_COMPILATION;
        }
    }

    /**
     * Writes no extra keys, because read rebuilds isVideo from kind.
     */
    @Override
    public void write(JsonableWriter out) throws JSONException {
    }

    @Override
    public int getId() {
        return id;
    }

    /**
     * Content is available only when all three flags are false: not unavailable on the current
     * subsite, not fake and not preorderable. Any one of them set makes it unavailable.
     */
    @Override
    public boolean isAvailable() {
        return !unavailable_on_current_subsite && !fake && !preorderable;
    }

    /**
     * Each has* check passes content_paid_types unchanged to the matching ContentPaidType helper,
     * so that helper decides what a null array means.
     */
    @Override
    public boolean hasAvod() {
        return ContentPaidType.hasAvod(content_paid_types);
    }

    @Override
    public boolean hasEst() {
        return ContentPaidType.hasEst(content_paid_types);
    }

    @Override
    public boolean hasTvod() {
        return ContentPaidType.hasTvod(content_paid_types);
    }

    @Override
    public boolean hasSvod() {
        return ContentPaidType.hasSvod(content_paid_types);
    }

    @Override
    public boolean hasFree() {
        return ContentPaidType.hasFree(content_paid_types);
    }

    @Override
    public boolean hasPaid() {
        return ContentPaidType.hasPaid(content_paid_types);
    }

    @Override
    public boolean hasBlockbuster() {
        return ContentPaidType.hasBlockbuster(content_paid_types);
    }

    /**
     * стоит понимать что это именно категории и в них могут быть несколько значений
     * null, 14, 15, 17, 41, 42
     */
    public boolean isCartoon() {
        // Tests a literal category id through hasCategory, so a null or empty categories array
        // gives false.
        return hasCategory(17);
    }

    public boolean isSerial() {
        return hasCategory(15);
    }

    public boolean isMovie() {
        return hasCategory(14);
    }

    /**
     * Linear scan that stops at the first match. Example: categories [14, 15] with category 15
     * returns true on the second element.
     */
    private boolean hasCategory(final int category) {
        boolean categoryFound = false;
        if (!ArrayUtils.isEmpty(categories)) {
            for (int i : categories) {
                if (i == category) {
                    categoryFound = true;
                    break;
                }
            }
        }
        return categoryFound;
    }

    /**
     * Null until assigned; every purchase check below treats null as not purchased.
     */
    @Value
    public ProductOptions productOptions = null;

    /**
     * Returns null when productOptions is absent; otherwise it returns that object's purchase.
     */
    public IviPurchase getPurchase() {
        return productOptions != null ? productOptions.getPurchase() : null;
    }

    /**
     * Requires productOptions, its own purchased flag and a purchase that is present and not
     * expired. The expiry check comes last, so it runs only once the first two hold.
     */
    public boolean isPurchased() {
        return (productOptions != null) && productOptions.isPurchased() && !isExpired();
    }

    /**
     * A missing purchase counts as expired, so content without productOptions or without a
     * purchase is never reported as purchased.
     */
    public boolean isExpired() {
        IviPurchase purchase = getPurchase();
        return purchase == null || purchase.isExpired();
    }

    /**
     * True for content with a free access type or with a current purchase.
     */
    public boolean isFree() {
        return hasFree() || isPurchased();
    }

    /**
     * Appends a plus sign to the age limit. Example: restrict 16 gives "16+", and the default 0
     * gives "0+".
     */
    public String getRestrictText() {
        return restrict + "+";
    }
}

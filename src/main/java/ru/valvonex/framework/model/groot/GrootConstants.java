/*
 * Holds the fixed strings used to build tracking events: event names, page names, JSON property
 * keys and values, price and monetization keys, source labels, app-start labels and promo metric
 * names. The tracking data classes pass an Event name to their base constructor, then write Props,
 * Monetization and Price keys in their fillJsonProps overrides. Source is the one enum; only its
 * Value string is sent. The single piece of shared state is the AB_RECS map in Props, filled once
 * when Props is first initialised.
 */
package ru.valvonex.framework.model.groot;

import java.util.HashMap;
import java.util.Map;

/**
 * Declared final so it cannot be subclassed; everything lives in the nested static groups and the
 * Source enum.
 */
public final class GrootConstants {
    //// Events
    public final static class Event {
        /**
         * Event names, passed as the first argument to a tracking data constructor; CONTENT_WATCH,
         * CONTINUE_WATCH, FILMCARD_CLICK, EXCEPTION, FOREIGN_COUNTRY_LANDING_OPEN and the payment
         * names are used that way by the classes below.
         */
        public static final String ACTIVATECODE_CLICK = "activatecode_click";
        public static final String ADD_CONTENT_TO_QUEUE = "add_content_to_queue";
        public static final String DEL_CONTENT_FROM_QUEUE = "del_content_from_queue";
        public static final String EXCEPTION = "app_exception";
        public static final String PAGE_VIEW = "page_view";
        public static final String RATE = "nps_rating";
        public static final String RATE_ADD = "rate_add";
        public static final String RATE_SHOW = "rate_show";
        public static final String TRAILER_WATCH = "trailer_watch";
        public static final String CONTENT_WATCH = "content_watch";
        public static final String APPLICATION_OPEN = "application_open";
        public static final String FILMCARD_CLICK = "filmcard_click";
        /**
         * The Java name and the string differ: the foreign-country landing is reported as
         * "no_entry", and GrootForeignCountryLanding uses this constant.
         */
        public static final String FOREIGN_COUNTRY_LANDING_OPEN = "no_entry";
        public static final String PAYMENT_INITIATED = "payment_initiated";
        public static final String PAYMENT_SUCCESSFUL = "payment_successful";
        public static final String PAYMENT_ERROR = "payment_error";
        public static final String PAYMENT_FORM_OPEN = "payment_form_open";
        public static final String PAYMENT_INITIATE_CLICK = "payment_initiate_click";
        public static final String PAYMENT_FORM_SELECT_CLICK = "payment_form_select_click";
        /**
         * Holds the same string as PAYMENT_FORM_OPEN, so a GrootGPlayFormOpen event and a generic
         * payment form open cannot be told apart by event name alone.
         */
        public static final String GOOGLE_PLAY_PAYMENT_FORM_OPEN = "payment_form_open";
        public static final String GOOGLE_PLAY_PAYMENT_FORM_CLOSE = "payment_form_close";
        public static final String CONTINUE_WATCH = "continue_watch";
        public static final String ADD_CARD_CLICK = "add_card_click";
        public static final String ADD_NUMBER_CLICK = "add_number_click";
        public static final String BUY_CLICK = "buy_click";
        public static final String PRICE_SELECTION = "price_selection";
        public static final String PRICE_CLICK = "price_click";
        public static final String OPEN_CVV = "open_cvv";
        public static final String ALERT_PLAY_DRM = "alert_play_drm";
        public static final String ALERT_PLAY_DRM_CLICK = "alert_play_drm_click";
        public static final String MENU_CLICK = "menu_click";

        /**
         * Cast event names, each prefixed "cast_"; nested so callers write Event.Cast.ON and the
         * like.
         */
        public final static class Cast {
            public static final String NOFILES = "cast_nofiles";
            public static final String ERROR = "cast_error";
            public static final String CLICK = "cast_click";
            public static final String ON = "cast_on";
            public static final String OFF = "cast_off";
            public static final String AVAILABLE = "cast_available";
        }
    }

    //// Pages
    public final static class Page {
        /**
         * Page name values. Several near-synonyms carry distinct strings (MOVIES/FILMS,
         * BLOCKBUSTER/BLOCKBUSTERS, HISTORY/MENU_HISTORY), so the constant chosen changes the
         * reported value.
         */
        public static final String MAIN = "main";
        public static final String MOVIES = "movies";
        public static final String FILMS = "films";
        public static final String CARTOONS = "cartoons";
        public static final String SERIES = "series";
        public static final String COLLECTION = "collection";
        public static final String BLOCKBUSTER = "blockbuster";
        public static final String BLOCKBUSTERS = "blockbusters";
        public static final String ANIMATION = "animation";
        public static final String KIDS = "kids";
        public static final String SEARCH = "search";
        public static final String QUEUE = "queue";
        public static final String LICENSE = "license";
        public static final String HISTORY = "history";
        public static final String MENU_HISTORY = "menu_history";
        public static final String AGREEMENT = "agreement";
        public static final String PROBLEM = "problem";
        public static final String INDEX = "index";
        public static final String MENU_WANTED = "menu_wanted";
        public static final String PROFILE = "profile";
        public static final String CONTENT = "content";
        public static final String PERSON = "person";
        public static final String FAQ = "faq";
        public static final String ABOUT = "about";
        public static final String MUSIC = "music";
        public static final String PURCHASE = "purchase";
        public static final String CERTIFICATE_PAGE = "certifiacte_page";
        public static final String BUY_PAGE = "buy_page";
        public static final String ADD_CARD = "add_card";
        public static final String MENU_SHOP = "menu_shop";
        public static final String SUBSCRIPTION = "subscription";
    }

    //// Exception props
    public final static class Exception {
        /**
         * EXCEPTION_CODE matches Props.EXCEPTION_CODE, but EXCEPTION_TYPE here is "exception"
         * while Props.EXCEPTION_TYPE is "exception_type", so the two groups are not
         * interchangeable for that key.
         */
        public static final String EXCEPTION_CODE = "exception_code";
        public static final String EXCEPTION_TYPE = "exception";
    }

    //// Common props
    public final static class Props {
        /**
         * Property keys written into event JSON. GrootContentData writes PROMO_ID, ROTATOR_ID,
         * CONTENT_ID, COMPILATION_ID and AUTHORIZED_USER; the other classes here add BUTTON_LABEL,
         * SOURCE, CONTINUEWATCHING, COUNTRY, PLACE_ID, IP, REASON, CODE and EXCEPTION_CODE.
         */
        public static final String WATCH = "watch";
        public static final String WATCH_ID = "watch_id";
        public static final String USER_ID = "user_id";
        public static final String PLACE_ID = "place_id";
        public static final String TSID = "tsid";
        public static final String BRANCH_ID = "branch_id";
        public static final String FV = "fv";
        public static final String AB_TEST = "abtest";
        public static final String PAGE = "page";
        public static final String CONTENT_ID = "content_id";
        public static final String COMPILATION_ID = "compilation_id";
        public static final String QUALITY = "quality";
        public static final String PARENT_CONTENT_ID = "parent_content_id";
        public static final String PARENT_COMPILATION_ID = "parent_compilation_id";
        public static final String RATE = "rate";
        public static final String FAKE = "fake";
        public static final String OPEN_TIME = "open_time";
        public static final String ZOOM_LEVEL = "zoom_level";
        public static final String GENRE = "genre";
        public static final String COUNTRY = "country";
        public static final String PUSH_ENABLED = "pushenabled";
        public static final String IS_IN_QUEUE = "isinqueue";
        public static final String CONTINUEWATCHING = "continuewatching";
        public static final String BUTTON_LABEL = "button_label";
        public static final String SOURCE = "source";
        public static final String RECEIVER = "receiver";
        public static final String SVOD_ACTIVE = "svod_active";
        public static final String CODE = "code";
        public static final String CPU = "cpu";
        public static final String COLLECTION_ID = "collection_id";
        public static final String REF_PAGE = "ref_page";
        public static final String IS_PREORDER = "is_preorder";
        public static final String PREORDABLE = "preordable";
        public static final String PRICE = "price";
        public static final String PAYMENT_METHOD = "payment_method";
        public static final String PURCHASE_ID = "purchase_id";
        public static final String IS_TRYBUY = "is_trybuy";
        public static final String AUTHORIZED_USER = "authorizeduser";
        public static final String IP = "ip";
        public static final String OBJECT_TYPE = "object_type";
        public static final String RATING = "rating";
        public static final String CONTENTS = "contents";
        public static final String REASON = "reason";
        /**
         * The leading "$" is part of the key string. RADIO, CARRIER, MANUFACTRER and the device
         * and campaign keys below carry it; the plain snake_case keys above do not.
         */
        public static final String RADIO = "$radio";
        public static final String CARRIER = "$carrier";
        public static final String MANUFACTRER = "$manufacturer";
        public static final String IS_PERSONALIZABLE = "is_personalizable";
        public static final String ROTATOR_ID = "rotator_id";
        public static final String COLLECTIONS = "collections";
        public static final String CREDIT_ID = "credit_id";
        public static final String PROMO_ID = "promo_id";
        public static final String EXCEPTION_CODE = "exception_code";
        public static final String EXCEPTION_TYPE = "exception_type";

        //Groot special props
        public static final String APP_VERSION = "$app_version";
        public static final String BRAND= "$brand";
        public static final String DEVICE_MODEL = "$device_model";
        public static final String OS = "$os";
        /**
         * Unlike its neighbours, this is a value rather than a key: the string to pair with the OS
         * key.
         */
        public static final String OS_ANDROID = "Android";
        public static final String OS_VERSION = "$os_version";
        /**
         * Campaign keys in two parallel sets, $g_* and $utm_*, each with the same five suffixes:
         * content, source, medium, campaign and term.
         */
        public static final String G_CONTENT = "$g_content";
        public static final String G_SOURCE = "$g_source";
        public static final String G_MEDIUM = "$g_medium";
        public static final String G_CAMPAIGN = "$g_campaign";
        public static final String G_TERM = "$g_term";
        public static final String UTM_CAMPAIGN = "$utm_campaign";
        public static final String UTM_SOURCE = "$utm_source";
        public static final String UTM_MEDIUM = "$utm_medium";
        public static final String UTM_CONTENT = "$utm_content";
        public static final String UTM_TERM = "$utm_term";
        public static final String SECTION_POSITION = "section_position";
        public static final String BLOCK_ID = "block_id";

        /**
         * Expected values for BUTTON_LABEL. GrootFilmCardClickData writes whatever label string it
         * receives, so nothing limits callers to these three.
         */
        public static final class ButtonLabels {
            public static final String BUY = "buy";
            public static final String PLAY = "play";
            public static final String CLOSE = "close";
        }

        /**
         * Values for PAYMENT_METHOD; note that the Java name ANDROID maps to the string "inapp".
         */
        public static final class PaymentMethods {
            public static final String ALL = "all";
            public static final String CARD = "card";
            public static final String SMS = "sms";
            public static final String ANDROID = "inapp";
        }

        //// AB
        private static final String AB_REC_HYDRA = "android_recommendations_0614_hydra";
        public static final String AB_TESTS = "abTests"; // массив активных ab-тестов
        /**
         * Maps the short key "hydra" to the full test name in the private AB_REC_HYDRA, the only
         * route by which code outside Props reaches that name.
         */
        public static final Map<String, String> AB_RECS;
        static {
            // Double-brace initialisation: an anonymous HashMap subclass whose instance
            // initialiser runs the put, so the map already holds its single entry when it is
            // assigned.
            AB_RECS = new HashMap<String, String>() {{
                put("hydra", AB_REC_HYDRA);
            }};
        }
    }

    /**
     * The HD/SD keys (m_tvod_hd, m_tvod_sd, m_est_hd, m_est_sd) are where GrootFilmCardClickData
     * writes the item price, chosen by quality. The price_* keys form a separate set that is not
     * written there.
     */
    public final static class Price {
        public static final String SVOD = "price_svod";
        public static final String TVOD = "price_tvod";
        public static final String TVOD_HD = "m_tvod_hd";
        public static final String TVOD_SD = "m_tvod_sd";
        public static final String EST = "price_est";
        public static final String EST_HD = "m_est_hd";
        public static final String EST_SD = "m_est_sd";
    }

    /**
     * Two flag families. GrootContentData writes the monetization_* keys as 0 or 1 for each paid
     * type the content offers. GrootFilmCardClickData writes a single m_* key as 1 for the clicked
     * item's paid type.
     */
    public final static class Monetization {
        public static final String SVOD = "monetization_svod";
        public static final String TVOD = "monetization_tvod";
        public static final String AVOD = "monetization_avod";
        public static final String EST = "monetization_est";

        public static final String M_SVOD = "m_svod";
        public static final String M_TVOD = "m_tvod";
        public static final String M_AVOD = "m_avod";
        public static final String M_EST = "m_est";
    }

    /**
     * Where an action started. Only the Value string is sent, so Source.SVOD_PAGE goes out as
     * "svod_page"; renaming a constant does not change what is reported.
     */
    public enum Source {
        MENU("menu"),
        PLAYER("player"),
        CONTENT("content"),
        CONTENT_LOAD("content_load"),
        SVOD_PAGE("svod_page"),
        WATCH_HISTORY("watch_history"),
        TRAILER("trailer"),
        QUALITY("quality"),
        ADV("adv"),
        PROFILE("profile"),
        PURCHASE("purchase"),
        QUEUE("queue"),
        HISTORY("history"),
        FULLSCREEN("fullscreen");

        /**
         * The wire string, set once by the constructor. It is public and final, so callers read it
         * directly rather than through name() or toString().
         */
        public final String Value;

        Source(final String value) {
            Value = value;
        }
    }

    /**
     * App-start labels. NONE, DIRECT and PUSH are wrapped in parentheses, while NOTIFICATION is
     * the bare "continuewatch". That differs from both Props.CONTINUEWATCHING ("continuewatching")
     * and Event.CONTINUE_WATCH ("continue_watch").
     */
    public final static class AppStart {
        public final static String NONE = "(none)"; // обычный запуск
        public final static String DIRECT = "(direct)"; // открытие по ссылке
        public final static String PUSH = "(push)"; // пуш
        public final static String NOTIFICATION = "continuewatch"; //нотификация с описания видео
    }

    /**
     * Promo banner metric names, kept as a group separate from Event; each is a plain string.
     */
    public final static class MetricsName {
        public static final String PROMO_CLICK = "promo_click"; // клик на промо-баннер
        public static final String PROMO_VIEW = "promo_view"; // показ промо-банера
        public static final String PROMO_CLICK_TRAILER = "promo_click_trailer"; // клик на кнопку триейлер
        public static final String PROMO_GET = "promo_get"; // получение предиктивного контента
    }

}

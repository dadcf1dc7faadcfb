/*
 * Fetches recommendation lists from the hydra service and hands parsing and caching to subclasses.
 * Each public fetch ends in hydraGetRecommendations. That method builds the request parameters and
 * asks the subclass cache with a one-hour window. On a miss it requests the JSON, converts it with
 * create and stores the result via saveToCache. The chosen recommendation service is kept in
 * preferences, defaulting to hydra.
 */
package ru.valvonex.framework.model;

import com.zendevia.asyncmvp.core.PreferencesManager;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.model.api.BaseRequester;
import ru.valvonex.framework.model.api.RequestBuilder;
import ru.valvonex.framework.model.value.BaseRecommendationInfo;
import ru.valvonex.framework.utils.L;

/**
 * Базовый класс и хелпер для рекомендаций. Не стоит его юзать напрямую.
 */
public abstract class RecommendationHelper<T extends BaseRecommendationInfo> {
    /**
     * Given to saveToCache with each freshly fetched result.
     */
    private final ICache cache;

    // Адреса для hydra-публичных урлов
    private static final String BASE_URL = "https://api.vod.example/mobileapi/";
    private static final String URL_GET_RECOMMENDATION = "/get/recommendation/v5/";
    /**
     * Joins the base address, the service segment and the versioned recommendation path into the
     * single endpoint used by every request.
     */
    private static final String HYDRA_RECOMMENDATIONS_URL = BASE_URL + "hydra" + URL_GET_RECOMMENDATION;

    // Названия hydra-тэгов
    public static final String PARAM_ID = "id";
    public static final String PARAM_ITEM_ID = "itemId";
    public static final String PARAM_UID = "uid";
    public static final String PARAM_SCENARIO_ID_HYDRA = "scenario_id";
    public static final String PARAM_TOP = "top";
    public static final String PARAM_KIND = "kind";
    public static final String PARAM_CATEGORY = "Filter.Categories";
    public static final String PARAM_GENRE = "Filter.Genres";

    public static final String SCENARIO_MAIN_PAGE = "MAIN_PAGE";
    public static final String SCENARIO_ITEM_PAGE_PLAYER = "ITEM_PAGE_PLAYER";
    public static final String SCENARIO_CATEGORY_PAGE = "CATEGORY_PAGE";
    public static final String SCENARIO_ITEM_PAGE = "ITEM_PAGE";

    public static final String EVENT_ADD_TO_FAVORITES = "ADD_TO_FAVORITES";
    public static final String EVENT_COMMENT = "COMMENT";
    public static final String EVENT_FREE_VIEW = "FREE_VIEW";
    public static final String EVENT_PAID_VIEW = "PAID_VIEW";
    public static final String EVENT_RATING = "RATING";
    public static final String EVENT_REC_CLICK = "REC_CLICK";
    public static final String EVENT_REMOVE_FROM_FAVORITES = "REMOVE_FROM_FAVORITES";
    public static final String EVENT_SHARE = "SHARE";
    public static final String EVENT_SUBSCRIPTION_VIEW = "SUBSCRIPTION_VIEW";
    public static final String EVENT_VIEW = "VIEW";

    /**
     * Values sent as the kind parameter: film versus compilation, chosen by isMovie.
     */
    public static final int HYDRA_KIND_FILM = 1;
    public static final int HYDRA_KIND_COMPILATION = 2;

    public static final String RECOMMENDATION_SERVICE_HYDRA = "hydra";

    public static final int DEFAULT_RECOMMENDATION_COUNT = 24;
    public static final String DEFAULT_RECOMMENDATION_SERVICE = RECOMMENDATION_SERVICE_HYDRA;


    public RecommendationHelper(ICache cache) {
        this.cache = cache;
    }

    public T getPlayerRecommendations(int versionCode, int contentId, boolean isMovie) throws IOException, JSONException {
        // Player scenario with a fixed top of 12 and null category and genres.
        return getRecommendations(versionCode, SCENARIO_ITEM_PAGE_PLAYER, contentId, isMovie, 12, null, null);
    }

    public T getRecommendations(int versionCode, String scenario, int contentId, boolean isMovie, int top, String category, String[] genres) throws IOException, JSONException {
        return hydraGetRecommendations(versionCode, scenario, contentId, isMovie, top);
    }

    public T hydraGetMainRecommendations(int versionCode, int top) throws IOException, JSONException {
        // The main page passes contentId -1, so no id parameter is sent, and isMovie true, so kind
        // is 1.
        return hydraGetRecommendations(versionCode, SCENARIO_MAIN_PAGE, -1, true, top);
    }

    public T hydraGetRecommendations(int versionCode, String scenario, int contentId, boolean isMovie, int top)
            throws IOException, JSONException {
        // The default parameters for the version come first; scenario and top are always sent.
        final RequestBuilder rb = new RequestBuilder(BaseRequester.getDefaultParamSetters(versionCode))
                .putParam(PARAM_SCENARIO_ID_HYDRA, scenario)
                .putParam(PARAM_TOP, top);

        // Only positive ids are sent; zero or a negative value gives a request without an item, as
        // in the main page call.
        if (contentId > 0) {
            rb.putParam(PARAM_ID, contentId);
        }

        rb.putParam(PARAM_KIND, (isMovie ? HYDRA_KIND_FILM : HYDRA_KIND_COMPILATION));

        L.ee(HYDRA_RECOMMENDATIONS_URL, rb.build());
        // кэш живёт один час
        T result = getFromCache(HYDRA_RECOMMENDATIONS_URL, rb, 3600000L);
        if (result == null) {
            JSONObject json = BaseRequester.requestObject(HYDRA_RECOMMENDATIONS_URL, rb);
            // A miss always triggers the network request, and the result from create is saved
            // before it is returned.
            result = create(json, RECOMMENDATION_SERVICE_HYDRA);
            saveToCache(HYDRA_RECOMMENDATIONS_URL, rb, result, cache);
        }
        return result;
    }

    protected abstract T create(JSONObject object, final String recSource) throws JSONException;

    /**
     * Must return null when nothing usable is cached within the timeout, since null is what
     * triggers a fresh request.
     */
    protected abstract T getFromCache(String url, RequestBuilder rb, long timeout);

    protected abstract void saveToCache(String url, RequestBuilder rb, T result, ICache cache);

    protected abstract T createEmpty();

    /**
     * Reads the stored service name, or hydra when none was saved.
     */
    public static String getRecommendationService() {
        return PreferencesManager.getInst().get("PREF_REC_SERVICE", DEFAULT_RECOMMENDATION_SERVICE);
    }

    public static void setRecommendationService(String service) {
        PreferencesManager.getInst().put("PREF_REC_SERVICE", service);
    }
}

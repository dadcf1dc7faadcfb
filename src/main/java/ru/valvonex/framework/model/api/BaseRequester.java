/*
 * Static helpers for the mobile API: they build query or form parameters, send them over
 * HttpURLConnection as GET or POST, and turn the JSON replies into typed objects. Each call starts
 * with a RequestBuilder filled by RequestParamSetter objects (usually app version, current session
 * and A/B bucket), adds its own parameters, and sends them through requestGetStrings or
 * requestPost. The reply text is parsed into a JSONObject whose "result" member holds data and
 * whose "error" member holds a code. Failures go through checkErrors to a MapiErrorChecker
 * registered from outside. Collection lists are read from and written to an ICache keyed by URL
 * plus built query, and logins make a second request to load the user record.
 */
package ru.valvonex.framework.model.api;

import android.text.TextUtils;
import android.util.SparseArray;

import com.zendevia.asyncmvp.core.Presenter;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

import junit.framework.Assert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import ru.valvonex.framework.gcm.GcmHelper;
import ru.valvonex.framework.media.PlayerError;
import ru.valvonex.framework.media.abtests.AbTestsManager;
import ru.valvonex.framework.media.drm.UrlBindError;
import ru.valvonex.framework.model.ContentPaidType;
import ru.valvonex.framework.model.ICache;
import ru.valvonex.framework.model.UserController;
import ru.valvonex.framework.model.VerimatrixRegistratorPOW;
import ru.valvonex.framework.model.applog.AppLog;
import ru.valvonex.framework.model.applog.AppLogger;
import ru.valvonex.framework.model.value.CollectionInfo;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.model.value.User;
import ru.valvonex.framework.model.value.VerimatrixChallenge;
import ru.valvonex.framework.model.value.VerimatrixUser;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.model.value.WatchHistory;
import ru.valvonex.framework.model.value.WhoAmI;
import ru.valvonex.framework.utils.ArrayUtils;
import ru.valvonex.framework.utils.BaseConstants;
import ru.valvonex.framework.utils.BaseUtils;
import ru.valvonex.framework.utils.Jsoner;
import ru.valvonex.framework.utils.L;
import ru.valvonex.framework.utils.Merge;
import ru.valvonex.framework.utils.VcasErrorHelper;
import ru.valvonex.framework.utils.VerimatrixUtils;

/**
 * Every member is static, so the class holds no per-instance state. Its only shared mutable state
 * is the lazily built MAPI_ERRORS table and the sChecker field set through setSessionChecker.
 */
@SuppressWarnings({"UnusedDeclaration", "SameParameterValue", "PMD.UnusedPrivateField"})
public class BaseRequester {

    // Returned by requestPost in place of a body when the HTTP status is not 200. It is not JSON,
    // so callers that pass the reply to new JSONObject get a JSONException in that case.
    public final static String RESPONSE_SERVER_DOES_NOT_RESPOND = "Server does not respond";

    // Values for the Content-Type header. requestPostJson uses the first; the form-style
    // requestPost overloads and postAppLog use the second.
    public final static String APPLICATION_JSON = "application/json";
    public final static String APPLICATION_X_WWW_FORM_URLENCODED = "application/x-www-form-urlencoded";

    // Every endpoint constant below is this base plus a versioned path, so one change here moves
    // all requests.
    public final static String BASE_API_URL = "https://api.valvonex.ru/mobileapi/";

    // Most paths end in a version segment such as v5; URL_CHECK_WHOAMI uses v6 and
    // URL_USER_IS_PERSONALIZABLE has none.
    public final static String URL_SUPPORT = BASE_API_URL + "support/v5/";
    public final static String URL_APP_VERSION_INFO = BASE_API_URL + "appversioninfo/v5/";
    public final static String URL_COLLECTIONINFO = BASE_API_URL + "collectioninfo/v5/";
    public final static String URL_COLLECTIONS = BASE_API_URL + "collections/v5/";
    public final static String URL_COLLECTION_CATALOG = BASE_API_URL + "collection/catalog/v5/";

    public static final String URL_REGISTER_VERIMATRIX_CHALLENGE = BASE_API_URL + "user/register/verimatrix/challenge/v5/";
    public final static String URL_LOGIN = BASE_API_URL + "user/login/ivi/v5/";
    public final static String URL_LOGIN_PHONE = BASE_API_URL + "user/login/phone/v5/";
    public final static String URL_REGISTER_PHONE = BASE_API_URL + "user/register/phone/v5/";
    public final static String URL_LOGIN_VKONTAKTE = BASE_API_URL + "user/login/vkontakte/v5/";
    public final static String URL_LOGIN_TWITTER = BASE_API_URL + "user/login/twitter/v5/";
    public final static String URL_LOGIN_FACEBOOK = BASE_API_URL + "user/login/facebook/v5/";
    public final static String URL_LOGIN_BY_VERIMATRIX = BASE_API_URL + "user/login/verimatrix/v5/";
    public final static String URL_USER_INFO = BASE_API_URL + "user/info/v5/";
    public final static String URL_USER_IS_PERSONALIZABLE = BASE_API_URL + "user/is_personalizable/";
    public final static String URL_MERGE_VERIMATRIX = BASE_API_URL + "user/merge/verimatrix/v5/";
    public final static String URL_MERGE = BASE_API_URL + "user/merge/v5/";

    public final static String URL_CHECK_WHOAMI = BASE_API_URL + "geocheck/whoami/v6/";
    // Same path as URL_USER_INFO. Reads go through requestObject as a GET, while saveUserInfo
    // sends this one as a POST through requestPostObject.
    public final static String URL_USER_INFO_SAVE = BASE_API_URL + "user/info/v5/";
    public static final String URL_VCAS_BIND = BASE_API_URL + "device/vcas/bind/v5/";
    public final static String URL_SEND_WATCH_HISTORY = BASE_API_URL + "watchhistory/v5/";
    public final static String URL_LOG_DEVICE_PROBLEM = BASE_API_URL + "log/device/problem/v5/";

    // Sent as the Content-Language header on every POST built by requestPost.
    public static final String CONTENT_LANG_RU_RU = "ru-RU";
    public static final String SUBJECT_IVI = "Ivi";

    public static final String PROTOCOL_SSL = "PROTOCOL_SSL";

    // 8 * 1024 = 8192 characters, the buffer size given to the BufferedReader in
    // readStringFromStream.
    public static final int BUFFER_SIZE = 8 * 1024;
    public static final String PARAM_SESSION = "session";
    public static final String PARAM_APP_VERSION = "app_version";

    // Parameter name used by USER_AB_BUCKET_SETTER; the parameter is added only when
    // AbTestsManager returns a non-null bucket.
    public static final String PARAM_USER_AB_BUCKET = "user_ab_bucket";

    public static final String PARAM_COOKIE = "Cookie";
    public static final String PARAM_VERIMATRIX = "verimatrix";
    public static final String PARAM_VERIMATRIX_ID = "verimatrix_id";

    // These seven names carry the fields of a VerimatrixChallenge back to the server in
    // registerVerimatrixChallengePost, together with PARAM_COLLISIONS.
    public static final String PARAM_SEED = "seed";
    public static final String PARAM_SIZE = "size";
    public static final String PARAM_COUNT = "count";
    public static final String PARAM_VALID_THRU = "valid_thru";
    public static final String PARAM_XORED = "xored";
    public static final String PARAM_SIGN = "sign";

    // Carries the second session in the merge calls, while PARAM_SESSION carries the first.
    public static final String PARAM_RIGHTSESSION = "rightsession";
    public static final String PARAM_LOG = "log";
    public static final String PARAM_TZ = "tz";
    public static final String PARAM_LANG = "lang";
    public static final String PARAM_SUBSCRIPED = "subscribed";
    public static final String PARAM_PUSH_TOKEN = "push_token";
    public static final String PARAM_FIRSTNAME = "firstname";
    public static final String PARAM_DEVICE_ID = "device_id";

    public static final String PARAM_FROM = "from";
    public static final String PARAM_TO = "to";
    public static final String PARAM_PAID_TYPE = "paid_type";
    public static final String PARAM_SCENARIO = "scenario";
    public static final String PARAM_SORT = "sort";
    public static final String PARAM_ID = "id";
    public static final String PARAM_CONT_CATEGORY = "cont_category";
    public static final String PARAM_CONT_GENRE = "cont_genre";
    public static final String PARAM_GENRE = "genre";
    public static final String PARAM_SEASON = "season";

    public static final String PARAM_EMAIL = "email";
    public static final String PARAM_PASSWORD = "password";
    public static final String PARAM_CODE = "code";
    public static final String PARAM_SUBJECT = "subject";
    public static final String PARAM_PHONE = "phone";
    public static final String PARAM_BODY = "body";
    public static final String PARAM_NAME = "name";
    public static final String PARAM_LOCATION = "Location";
    public static final String PARAM_CONTENT_TYPE = "Content-Type";
    public static final String PARAM_CONTENT_ENCODING = "Content-Encoding";

    // Maps a ContentPaidType ordinal to the token sent as paid_type. It is keyed by ordinal(), so
    // reordering the enum keeps it correct, but a new enum constant needs its own put here, or
    // setPaidTypes gets null for it. The double-brace form creates an anonymous SparseArray
    // subclass filled once during class initialization.
    protected final static SparseArray<String> PARAMS_PAID_TYPE = new SparseArray<String>() {{
        put(ContentPaidType.AVOD.ordinal(), "AVOD");
        put(ContentPaidType.SVOD.ordinal(), "SVOD");
        put(ContentPaidType.TVOD.ordinal(), "TVOD");
        put(ContentPaidType.EST.ordinal(), "EST");
    }};

    // Used by getVersionInfo and sendReportAProblem for the caller's identifier, and by
    // registerVerimatrixChallengePost for the collisions string.
    public static final String PARAM_UID = "uid";
    public static final String PARAM_COLLISIONS = "collisions";

    // Header names set on the HTTP connection. Only User-Agent is set for GET; POST also sets
    // Content-Language, Content-Type, and optionally Cookie and Content-Encoding.
    public static final String PARAM_USER_AGENT = "User-Agent";
    public static final String PARAM_CONTENT_LANGUAGE = "Content-Language";
    public static final String PARAM_CONNECTION = "Connection";
    public static final String PARAM_REFERER = "Referer";
    public static final String CHARSET_NAME_UTF_8 = "UTF-8";

    // Prefixes passed along with URLs, responses and POST codes to the debug output calls in this
    // class.
    public static final String LOG_TAG_POST_CODE = "post code ";
    public static final String LOG_TAG_TOKEN = "token:";
    public static final String LOG_TAG_AUTH = "Auth";
    public static final String LOG_TAG_URL = "Url: ";
    public static final String LOG_TAG_INFO_URL = "Log info url:";
    public static final String LOG_TAG_RESPONSE = "Response: ";
    public static final String LOG_TAG_RESULT = "Result: ";

    // 5 * 60 * 1000 = 300000 milliseconds, five minutes, passed as the time argument of the cache
    // lookups in getCollections and getCollectionContent.
    private static final long COLLECTIONS_CACHE_TIME = 5 * 60 * 1000;
    private static final long COLLECTION_CATALOG_CACHE_TIME = 5 * 60 * 1000;
    // Set as Content-Encoding when requestPost is asked to gzip the body.
    public static final String CONTENT_ENCODING_GZIP = "gzip";
    public static final String PARAM_DEVICE = "device";
    public static final String PARAM_DEVICE_TYPE = "device_type";
    public static final String PARAM_GMT_OFFSET = "gmt_offset";
    public static final String KEEP_ALIVE = "Keep-Alive";

    // One shared instance serves all requests because the session is read from UserController each
    // time setParam runs, not when the setter is created.
    public final static RequestParamSetter SESSION_SETTER = new RequestParamSetter() {

        @Override
        public void setParam(final RequestBuilder requestBuilder) {
            // An empty or null session adds no parameter at all, so requests made before login go
            // out without a session key.
            final String session = UserController.getInstance().getCurrentUserSession();
            if (!TextUtils.isEmpty(session)) {
                requestBuilder.putParam(PARAM_SESSION, session);
            }
        }
    };
    // Stateless like SESSION_SETTER: the bucket is fetched from AbTestsManager on each setParam
    // call.
    public static final RequestParamSetter USER_AB_BUCKET_SETTER = new RequestParamSetter() {
        @Override
        public void setParam(final RequestBuilder requestBuilder) {
            // Only null is skipped here; an empty string would still be sent, unlike the
            // TextUtils.isEmpty check used for the session.
            final String userAbBucket = AbTestsManager.getUserAbBucket();
            if (userAbBucket != null) {
                requestBuilder.putParam(PARAM_USER_AB_BUCKET, userAbBucket);
            }
        }
    };
    // Parameter used by requestLoginAuth for the social access token; maskSecrets replaces its
    // value before logging.
    public static final String PARAM_ACCESS_TOKEN = "access_token";
    // Builds "access_token_secret" from the token name, which maskSecrets also lists so the secret
    // is hidden in logs.
    public static final String ACCESS_TOKEN_SECRET = PARAM_ACCESS_TOKEN + "_secret";

    // Keys of the reply envelope: "error" holds an object with "code" and "message", and "result"
    // holds either data or the string "ok".
    public static final String ERROR = "error";
    public static final String RESULT = "result";
    public static final String OK = "ok";
    public static final String ERROR_CODE = "code";
    public static final String ERROR_MESSAGE = "message";
    public final static int EMULATE_MERGE_ERROR_TIME = 2000;

    // Returns a fresh array on each call, with a new AppVersionSetter for the given version
    // followed by the shared session and A/B bucket setters. Endpoints that must not pick up the
    // current user's session build their RequestBuilder from AppVersionSetter and
    // USER_AB_BUCKET_SETTER instead.
    public static RequestParamSetter[] getDefaultParamSetters(final int appVersion) {
        return new RequestParamSetter[]{
                new AppVersionSetter(appVersion),
                SESSION_SETTER,
                USER_AB_BUCKET_SETTER};
    }

    // Adds one paid_type entry per given type, all under the same key, so the request can carry
    // several values. A null or empty array adds nothing. For example, AVOD and SVOD result in two
    // putParam calls with "AVOD" and "SVOD".
    public static void setPaidTypes(final RequestBuilder requestBuilder, final ContentPaidType... paidTypes) {
        if (!ArrayUtils.isEmpty(paidTypes)) {
            for (final ContentPaidType type : paidTypes) {
                // Looks up the token by the enum's ordinal in PARAMS_PAID_TYPE; the assertion
                // rejects an empty token.
                final String paidTypeToken = PARAMS_PAID_TYPE.get(type.ordinal());
                Assert.assertFalse(paidTypeToken.isEmpty());
                requestBuilder.putParam(PARAM_PAID_TYPE, paidTypeToken);
            }
        }
    }

    // Server error codes mapped to constants. Each constant stores its numeric code in ErrorCode,
    // and getMapiError finds a constant from a code. onError lets a constant decide how a failure
    // is reported, with the response and request URL as input.
    public enum MapiError {
        NO_ERROR() {
            @Override
            public void onError(final JSONObject jsonObject, final String url) {
                L.d(name() + " " + url + " " + jsonObject);
            }
        },

        /**
         * Negative codes mark client-side cases. SERVER_RESPONSE_ERROR is what requestPost and
         * requestGetStrings pass to an ErrorListener on a non-200 status, with the status code as
         * text. ERROR_UNKNOWN is what getMapiError returns for codes that have no constant.
         */
        SERVER_RESPONSE_ERROR(-3),
        ERROR_UNKNOWN(-2),
        //-1 is reserved to NO_ERROR_CODE

        AUTH_UNHANDLED_ERROR(100),
        USER_NOT_FOUND(107),
        EMAIL_UNCONFIRMED(109),
        INCORRECT_LOGIN_OR_PASSWORD(112),
        VERIMATRIX_AUTH_FAILED(113),
        SOCIAL_AUTH_FAILED(114),
        /**
         * SESSION_ERROR and ARG_IS_INVALID override onError to pass the name, URL and response to
         * L.e, where the default passes them to L.d.
         */
        SESSION_ERROR(118) {
            @Override
            public void onError(final JSONObject jsonObject, final String url) {
                L.e(name() + " " + url + " " + jsonObject);
            }
        },
        SMS_RATE_LIMIT_EXCEEDED(122),

        ALREADY_IN_QUEUE(308),
        ALREADY_REMOVED_FROM_QUEUE(309),
        APP_UNAVAILABLE_FOR_THIS_REGION(333),

        ARG_IS_INVALID(400) {
            @Override
            public void onError(final JSONObject jsonObject, final String url) {
                L.e(name() + " " + url + " " + jsonObject);
            }
        },

        PROFIT_ERROR(1200),
        PROFIT_PAGE_NOT_FOUND(1204),

        OBJECT_FOR_ID_NOT_FOUND(1220),
        OPERATION_REQUIRES_BANK_CARD(1221),
        UNABLE_TO_ACTIVATE_CERTIFICATE(1222),
        TRY_LATER(1405),
        ETERNAL_ERROR(1410),
        CERTIFICATE_IS_ALREADY_USED(1411),
        CERTIFICATE_IS_EXPIRED(1412),
        DISCOUNT_SEPARATE_FROM_PURCHASE(1413),
        USER_ALREADY_OWNS(1414),
        CERTIFICATE_CANNOT_BE_ACTIVATED(1415),
        USER_ALREADY_OWNS_DISCOUNT(1416),
        DISCOUNT_NOT_STATED_YET(1417),
        ALREADY_DENIED(1418),

        NOT_ALLOWED_ERROR(4500),;

        /**
         * Code that getResponseErrorCode returns when there is no error object or no code. It is
         * also the ErrorCode of NO_ERROR, so getMapiError(-1) yields NO_ERROR.
         */
        public final static int NO_ERROR_CODE = -1;
        /**
         * Codes across the enum are distinct, which getMapiError relies on: a repeated code would
         * make the later constant replace the earlier one in the lookup table.
         */
        public final int ErrorCode;

        /**
         * Used only by NO_ERROR, which takes the reserved code -1.
         */
        MapiError() {
            this(NO_ERROR_CODE);
        }

        MapiError(final int errorCode) {
            ErrorCode = errorCode;
        }

        public void onError(final JSONObject jsonObject, final String url) {
            L.d(name() + " " + url + " " + jsonObject);
        }
    }

    // Callback that lets a caller see failures of a single request: non-200 HTTP statuses from the
    // transport methods, and whatever the registered MapiErrorChecker chooses to report.
    public interface ErrorListener {
        void onError(MapiError error, String details);
    }

    // Guards the one-time build of MAPI_ERRORS. The field is volatile so a thread that sees it
    // non-null also sees the fully filled table.
    private static final Object MAPI_ERRORS_LOCK = new Object();
    private static volatile SparseArray<MapiError> MAPI_ERRORS;

    // Returns null when the response is null or when "error" is missing or JSON null; it also
    // returns null when "error" is present but is not an object.
    public static JSONObject getErrorObject(final JSONObject responseObject) {
        return responseObject != null && !responseObject.isNull(ERROR) ? responseObject.optJSONObject(ERROR) : null;
    }

    // Reads "code" from an error object, falling back to -1 (NO_ERROR_CODE). For
    // {"code":118,"message":"..."} the result is 118, which getMapiError turns into SESSION_ERROR.
    public static int getResponseErrorCode(final JSONObject errorObject) {
        return errorObject != null ? errorObject.optInt(ERROR_CODE, MapiError.NO_ERROR_CODE) : MapiError.NO_ERROR_CODE;
    }

    // Null in, null out; for an error object without "message", optString gives an empty string
    // rather than null.
    public static String getMapiErrorMessage(final JSONObject errorObject) {
        return errorObject != null ? errorObject.optString(ERROR_MESSAGE) : null;
    }

    // Builds the code-to-constant table on first use with double-checked locking, then looks the
    // code up. For example, 112 gives INCORRECT_LOGIN_OR_PASSWORD, -1 gives NO_ERROR, and 999
    // gives ERROR_UNKNOWN because no constant has that code.
    public static MapiError getMapiError(final int errorCode) {
        if (MAPI_ERRORS == null) {
            synchronized (MAPI_ERRORS_LOCK) {
                if (MAPI_ERRORS == null) {
                    MAPI_ERRORS = new SparseArray<>();
                    for (MapiError mapiError : MapiError.values()) {
                        MAPI_ERRORS.put(mapiError.ErrorCode, mapiError);
                    }
                }
            }
        }
        // The default argument of SparseArray.get supplies ERROR_UNKNOWN for any code missing from
        // the table.
        return MAPI_ERRORS.get(errorCode, MapiError.ERROR_UNKNOWN);
    }

    // Shortcut for checkErrors without an ErrorListener.
    public static void checkErrors(final JSONObject responseObject, final String requestUrl) {
        checkErrors(responseObject, requestUrl, null);
    }

    // Delegates the whole error decision to the registered MapiErrorChecker. If setSessionChecker
    // has not been called, nothing happens and the error is ignored here. Callers call this only
    // after deciding the reply carries no usable result.
    public static void checkErrors(final JSONObject responseObject, final String requestUrl, final ErrorListener errorListener) {
        if (sChecker != null) {
            sChecker.check(responseObject, requestUrl, errorListener);
        }
    }

    // Cache key: the endpoint URL followed by whatever requestBuilder.build() yields. Two requests
    // with the same URL and the same built parameters therefore share one cache entry.
    protected static String getCachedUrl(final String url, final RequestBuilder requestBuilder) {
        return url + requestBuilder.build();
    }

    // Both assertions state the preconditions: the cached text must be non-empty and a class must
    // be given.
    private static <T> T getDataFromCache(final String json, final Class<T> clazz) {
        Assert.assertFalse(TextUtils.isEmpty(json));
        Assert.assertNotNull(clazz);
        return Jsoner.read(json);
    }

    // Looks up the key from getCachedUrl without a time argument. Returns null when the cache
    // holds nothing or an empty string for that key.
    public static <T> T getDataFromCache(final String url, final RequestBuilder requestBuilder, final ICache cache, final Class<T> clazz) throws JSONException {
        final String json = cache.getCachedData(getCachedUrl(url, requestBuilder));
        return !TextUtils.isEmpty(json) ? getDataFromCache(json, clazz) : null;
    }

    // Same lookup, but passes the time argument to ICache.getCachedData; getCollections and
    // getCollectionContent use this form with their five-minute constants.
    public static <T> T getDataFromCache(final String url, final RequestBuilder requestBuilder, final long time, final ICache cache, final Class<T> clazz) throws JSONException {
        final String json = cache.getCachedData(getCachedUrl(url, requestBuilder), time);
        return !TextUtils.isEmpty(json) ? getDataFromCache(json, clazz) : null;
    }

    // Parses the cached text as a JSON array and converts each element to arrayComponentClass
    // through Jsoner.readArray with its flag set to true. That flag matches the one used by
    // Jsoner.toArray in saveDataArrayToCache, so writes and reads pair up.
    @SuppressWarnings("unchecked")
    private static <T> T[] getDataArrayFromCache(final String json, final Class<T> arrayComponentClass) throws JSONException {
        Assert.assertFalse(TextUtils.isEmpty(json));
        Assert.assertNotNull(arrayComponentClass);
        return Jsoner.readArray(new JSONArray(json), arrayComponentClass, true);
    }

    // Returns null for a missing or empty entry, and callers treat null and an empty array alike
    // as a cache miss.
    public static <T> T[] getDataArrayFromCache(final String url, final RequestBuilder requestBuilder, final ICache cache, final Class<T> arrayComponentClass) throws JSONException {
        final String json = cache.getCachedData(getCachedUrl(url, requestBuilder));
        return !TextUtils.isEmpty(json) ? getDataArrayFromCache(json, arrayComponentClass) : null;
    }

    public static <T> T[] getDataArrayFromCache(final String url, final RequestBuilder requestBuilder, final long time, final ICache cache, final Class<T> arrayComponentClass) throws JSONException {
        final String json = cache.getCachedData(getCachedUrl(url, requestBuilder), time);
        return !TextUtils.isEmpty(json) ? getDataArrayFromCache(json, arrayComponentClass) : null;
    }

    // Serializes one object with Jsoner.toString and stores it under the URL-plus-parameters key.
    public static <T> void saveDataToCache(final String url, final RequestBuilder requestBuilder, final T data, final ICache cache) throws JSONException {
        cache.saveCachedData(getCachedUrl(url, requestBuilder), Jsoner.toString(data));
    }

    // A non-empty array is stored as JSON text. A null or empty array stores null under the key,
    // so an empty server answer does not leave stale data behind.
    public static <T> void saveDataArrayToCache(final String url, final RequestBuilder requestBuilder, final T[] data, final ICache cache) {
        final String cachedUrl = getCachedUrl(url, requestBuilder);
        if (!ArrayUtils.isEmpty(data)) {
            cache.saveCachedData(cachedUrl, Jsoner.toArray(data, true).toString());
        } else {
            // Writes null rather than "[]"; the next getDataArrayFromCache then sees an empty
            // entry and returns null.
            cache.saveCachedData(cachedUrl, null);
        }
    }

    // Variant that also hands urlParams to the three-argument ICache.saveCachedData. The key
    // itself is still built from url and requestBuilder, not from urlParams.
    public static <T> void saveDataArrayToCache(final String url, final String urlParams, final RequestBuilder requestBuilder, final T[] data, final ICache cache) {
        final String cachedUrl = getCachedUrl(url, requestBuilder);
        if (!ArrayUtils.isEmpty(data)) {
            cache.saveCachedData(cachedUrl, urlParams, Jsoner.toArray(data, true).toString());
        } else {
            cache.saveCachedData(cachedUrl, urlParams, null);
        }
    }

    // GET to the app-version endpoint with device name and uid added to the default parameters. A
    // reply without a "result" object gives null, after requestObject has already run checkErrors
    // on it.
    public static VersionInfo getVersionInfo(final int appVersion, final String deviceName, final String uid) throws IOException, JSONException {
        final RequestBuilder requestBuilder = new RequestBuilder(getDefaultParamSetters(appVersion));
        requestBuilder.putParam(PARAM_DEVICE, deviceName);
        requestBuilder.putParam(PARAM_UID, uid);
        final JSONObject jsonObject = getResponseResult(requestObject(URL_APP_VERSION_INFO, requestBuilder));
        return jsonObject != null ? new VersionInfo(jsonObject) : null;
    }

    // Hook used by checkErrors; when it is null, error replies are not acted on. It is replaced as
    // a whole by setSessionChecker.
    public static MapiErrorChecker sChecker = null;

    public static void setSessionChecker(final MapiErrorChecker checker) {
        sChecker = checker;
    }

    // GET to the collection-info endpoint. Errors are detected from the "error" member rather than
    // from a missing result. A present, non-null "error" is passed to checkErrors and gives null;
    // otherwise the "result" object is read as CollectionInfo.
    public static CollectionInfo getCollectionInfo(final int appVersion, final int id, final ICache cache) throws IOException, JSONException {
        final RequestBuilder requestBuilder = new RequestBuilder(getDefaultParamSetters(appVersion));
        requestBuilder.putParam(PARAM_ID, id);

        // requestGetString returns an empty string on a non-200 status, which new JSONObject
        // rejects with a JSONException.
        final JSONObject result = new JSONObject(requestGetString(URL_COLLECTIONINFO, requestBuilder));
        if (result.has(ERROR) && !result.isNull(ERROR)) {
            checkErrors(result, URL_COLLECTIONINFO);
            return null;
        } else {
            return Jsoner.read(result.optJSONObject(RESULT), CollectionInfo.class);
        }
    }

    // Implemented outside this class and registered through setSessionChecker; it decides what to
    // do with an error reply, such as forwarding a MapiError to the given listener.
    public interface MapiErrorChecker {
        void check(JSONObject jsonObject, String url, final ErrorListener errorListener);
    }

    // Uses -1 for the category and genre and null for scenario, sort and paid types, which the
    // full overload treats as absent.
    public static CollectionInfo[] getCollections(final int appVersion, final int from, final int to, final ICache cache) throws IOException, JSONException {
        return getCollections(appVersion, from, to, null, null, -1, null, cache);
    }

    public static CollectionInfo[] getCollections(final int appVersion, final int from, final int to, final String scenario, final String sort,
                                                  final int contCategory, final ContentPaidType[] paidTypes, final ICache cache) throws IOException, JSONException {
        return getCollections(appVersion, from, to, scenario, sort, contCategory, -1, paidTypes, cache);
    }

    // Reads the collection list through the cache first and goes to the network only on a miss.
    // Optional filters are left out of the request, and so out of the cache key: an empty scenario
    // or sort, or -1 for a category or genre, means no parameter.
    public static CollectionInfo[] getCollections(final int appVersion, final int from, final int to, final String scenario, final String sort,
                                                  final int contCategory, final int contGenre, final ContentPaidType[] paidTypes, final ICache cache) throws IOException, JSONException {
        final RequestBuilder requestBuilder = new RequestBuilder(getDefaultParamSetters(appVersion));
        requestBuilder.putParam(PARAM_FROM, from);
        requestBuilder.putParam(PARAM_TO, to);
        setPaidTypes(requestBuilder, paidTypes);
        if (!TextUtils.isEmpty(scenario)) {
            requestBuilder.putParam(PARAM_SCENARIO, scenario);
        }
        if (!TextUtils.isEmpty(sort)) {
            requestBuilder.putParam(PARAM_SORT, sort);
        }
        // -1 is the "not set" marker for contCategory, so 0 and other values are sent.
        if (contCategory != -1) {
            requestBuilder.putParam(PARAM_CONT_CATEGORY, contCategory);
        }
        if (contGenre != -1) {
            requestBuilder.putParam(PARAM_CONT_GENRE, contGenre);
        }
        // The cache key includes every parameter added above, so a different page range or filter
        // set is a separate entry.
        CollectionInfo[] resultObjects =
                getDataArrayFromCache(URL_COLLECTIONS, requestBuilder, COLLECTIONS_CACHE_TIME, cache, CollectionInfo.class);
        // A cached empty array is treated like a miss, so an empty list is fetched again each time
        // rather than served from cache.
        if (resultObjects == null || resultObjects.length <= 0) {
            resultObjects = requestTypedArray(URL_COLLECTIONS, requestBuilder, CollectionInfo.class);
            // The fresh result is written back under the same key, even when it is empty, in which
            // case saveDataArrayToCache stores null.
            saveDataArrayToCache(URL_COLLECTIONS, requestBuilder, resultObjects, cache);
        }
        return resultObjects;
    }

    // Defaults: no scenario, sort or paid types, and genre -1 through the next overload.
    public static ShortContentInfo[] getCollectionContent(final int appVersion, final int id, final int from, final int to, final ICache cache) throws IOException, JSONException {
        return getCollectionContent(appVersion, id, from, to, null, null, null, cache);
    }

    public static ShortContentInfo[] getCollectionContent(final int appVersion, final int id, final int from, final int to, final String scenario, final String sort, final ContentPaidType[] paidTypes,
                                                          final ICache cache) throws IOException, JSONException {
        return getCollectionContent(appVersion, id, from, to, scenario, sort, -1, paidTypes, cache);
    }

    // Same read-through cache flow as getCollections, for the items of one collection. It uses the
    // catalog endpoint, its own five-minute constant and ShortContentInfo elements. The id and the
    // from/to range always go into the request and into the cache key.
    public static ShortContentInfo[] getCollectionContent(final int appVersion, final int id, final int from, final int to, final String scenario, final String sort, final int genre, final ContentPaidType[] paidTypes,
                                                          final ICache cache) throws IOException, JSONException {
        final RequestBuilder requestBuilder = new RequestBuilder(getDefaultParamSetters(appVersion));
        requestBuilder.putParam(PARAM_ID, id);
        requestBuilder.putParam(PARAM_FROM, from);
        requestBuilder.putParam(PARAM_TO, to);
        setPaidTypes(requestBuilder, paidTypes);
        if (!TextUtils.isEmpty(scenario)) {
            requestBuilder.putParam(PARAM_SCENARIO, scenario);
        }
        if (!TextUtils.isEmpty(sort)) {
            requestBuilder.putParam(PARAM_SORT, sort);
        }
        // -1 means no genre filter; any other value is sent as "genre".
        if (genre != -1) {
            requestBuilder.putParam(PARAM_GENRE, genre);
        }
        ShortContentInfo[] resultObjects =
                getDataArrayFromCache(URL_COLLECTION_CATALOG, requestBuilder, COLLECTION_CATALOG_CACHE_TIME, cache, ShortContentInfo.class);
        if (resultObjects == null || resultObjects.length <= 0) {
            resultObjects = requestTypedArray(URL_COLLECTION_CATALOG, requestBuilder, ShortContentInfo.class);
            saveDataArrayToCache(URL_COLLECTION_CATALOG, requestBuilder, resultObjects, cache);
        }
        return resultObjects;
    }

    // GET the URL and read "result" as an array of clazz. A reply without a result gives an empty
    // array rather than null, after requestObject has already passed the reply to checkErrors.
    public static <T> T[] requestTypedArray(final String urlStr, final RequestBuilder requestBuilder, final Class<T> clazz) throws IOException, JSONException {
        final JSONObject object = requestObject(urlStr, requestBuilder);
        // optJSONArray returns null when "result" is present but not an array; what
        // Jsoner.readArray does with null is up to that helper.
        return hasResult(object) ?
                Jsoner.readArray(object.optJSONArray(RESULT), clazz, false) :
                Jsoner.readArray(new JSONArray(), clazz, false);
    }

    // Keeps line breaks: every line read is followed by "\n", so "a\r\nb" comes back as "a\nb\n".
    public static String readTextFromStream(final InputStream inputStream) throws IOException {
        return readStringFromStream(inputStream, CHARSET_NAME_UTF_8, "\n");
    }

    public static String readStringFromStream(final InputStream inputStream) throws IOException {
        return readStringFromStream(inputStream, CHARSET_NAME_UTF_8, "");
    }

    public static String readStringFromStream(final InputStream inputStream, final String charsetName) throws IOException {
        return readStringFromStream(inputStream, charsetName, "");
    }

    // Reads the stream line by line with readLine, which drops each line terminator, and appends
    // delim after every line, including the last. For the input "a\nb", a delim of "" gives "ab"
    // and a delim of "\n" gives "a\nb\n".
    public static String readStringFromStream(final InputStream inputStream, final String charsetName, final String delim) throws IOException {
        final BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, charsetName), BUFFER_SIZE);

        try {
            final StringBuilder builder = new StringBuilder();
            // A null delim is treated as an empty one, so lines are simply joined.
            final String _delim = delim != null ? delim : "";
            for (String read = in.readLine(); read != null; read = in.readLine()) {
                builder.append(read).append(_delim);
            }
            return builder.toString();
        } finally {
            // Closing the reader also closes the wrapped stream, so callers that close inputStream
            // again in their own finally block close it twice.
            in.close();
        }
    }

    // Form-style POST with no listener, no cookie, a connect timeout of 0 and no gzip.
    @SuppressWarnings("SameParameterValue")
    public static String requestPost(final String urlAdr, final String postBody, final String contentType) throws IOException {
        return requestPost(urlAdr, postBody, contentType, null);
    }

    // Passes 0 as the timeout. Because the full overload applies any value >= 0, this sets an
    // infinite connect timeout as defined by HttpURLConnection rather than keeping the default.
    public static String requestPost(final String urlAdr, final String postBody, final String contentType, final ErrorListener errorListener) throws IOException {
        return requestPost(urlAdr, postBody, contentType, null, 0, false, errorListener);
    }

    @SuppressWarnings({"SameParameterValue", "MethodWithTooManyParameters"})
    public static String requestPost(final String urlAdr, final String postBody, final String contentType, final String cookie, final int connectionTimeout, final boolean isZip) throws IOException {
        return requestPost(urlAdr, postBody, contentType, cookie, connectionTimeout, isZip, null);
    }

    // Core POST. It opens the connection, sets headers, writes the body (optionally
    // gzip-compressed), reads the reply on HTTP 200, and records the call in AppLogger with secret
    // form values masked. On any other status it tells the listener and returns
    // RESPONSE_SERVER_DOES_NOT_RESPOND instead of a body. postBody must not be null, since its
    // bytes are written unconditionally.
    @SuppressWarnings({"MethodWithTooManyParameters"})
    public static String requestPost(final String urlAdr, final String postBody, final String contentType, final String cookie, final int connectionTimeout, final boolean isZip, final ErrorListener errorListener) throws IOException {
        String responseResult;

        // Start time in milliseconds, used for both the logged request date and the elapsed-time
        // measurement.
        final long date = System.currentTimeMillis();

        final HttpURLConnection connection = createConnection(urlAdr);

        connection.setRequestMethod("POST");
        connection.setRequestProperty(PARAM_USER_AGENT, BaseConstants.USER_AGENT);
        connection.setRequestProperty(PARAM_CONTENT_LANGUAGE, CONTENT_LANG_RU_RU);
        connection.setRequestProperty(PARAM_CONTENT_TYPE, contentType);

        if (!TextUtils.isEmpty(cookie)) {
            connection.setRequestProperty(PARAM_COOKIE, cookie);
        }

        connection.setDoOutput(true);
        connection.setDoInput(true);
        // Only a negative timeout keeps the connection's default; 0 means no connect timeout.
        if (connectionTimeout >= 0) {
            connection.setConnectTimeout(connectionTimeout);
        }

        L.d(LOG_TAG_URL, urlAdr);

        // When zipping, only the header is set here and the plain body is not written to debug
        // output. Otherwise the masked body is printed twice, raw and with Java escapes undone.
        if (isZip) {
            connection.setRequestProperty(PARAM_CONTENT_ENCODING, CONTENT_ENCODING_GZIP);
        } else {
            L.d(urlAdr, "  ", maskSecrets(postBody));
            L.d(BaseUtils.unescapeJava(maskSecrets(postBody)));
        }

        connection.connect();

        // The body is written after connect; getOutputStream is allowed here because
        // setDoOutput(true) was called before connecting.
        OutputStream os = connection.getOutputStream();
        // With isZip, the stream is wrapped so the bytes are compressed to match the
        // Content-Encoding header set above.
        if (isZip) {
            os = new GZIPOutputStream(new BufferedOutputStream(os));
        }
        os.write(postBody.getBytes());
        os.flush();
        // Closing before getResponseCode is needed: for the gzip wrapper it writes the gzip
        // trailer, and the request body must be complete before the server's answer is read.
        os.close();

        final int responseCode = connection.getResponseCode();

        L.d(LOG_TAG_POST_CODE, responseCode);
        // Only status 200 counts as success; any other status, including other 2xx codes, takes
        // the error branch.
        if (responseCode == HttpURLConnection.HTTP_OK) {
            final InputStream inputStream = connection.getInputStream();
            try {
                responseResult = readStringFromStream(inputStream);
            } finally {
                inputStream.close();
            }
        } else {
            // The listener gets SERVER_RESPONSE_ERROR and the status as text, for example "500".
            if (errorListener != null) {
                errorListener.onError(MapiError.SERVER_RESPONSE_ERROR, String.valueOf(responseCode));
            }
            // The sentinel string replaces the body, so callers that pass it to new JSONObject get
            // a JSONException.
            responseResult = RESPONSE_SERVER_DOES_NOT_RESPOND;
        }
        // Elapsed time covers connecting, writing, waiting and reading, for both success and error
        // statuses.
        final long timeSpent = System.currentTimeMillis() - date;

        L.d(LOG_TAG_RESULT, BaseUtils.unescapeJava(responseResult));

        // The AppLog entry is written for every POST that reached a status code, unlike
        // requestGetStrings, which logs only on 200. Parameters go through maskSecrets first, so
        // password and token values appear as ***.
        final AppLog appLog = new AppLog();
        appLog.setRequestDate(date);
        appLog.setRequestType("mapi");
        appLog.setHttpMethod(connection.getRequestMethod());
        appLog.setRequestUrl(urlAdr);
        appLog.setParams(maskSecrets(postBody));
        appLog.setResponseCode(responseCode);
        appLog.setResponseMessage(responseResult);
        appLog.setResponseTime(timeSpent);
        AppLogger.getInstance().log(appLog);

        return responseResult;
    }

    // Form POST built from a RequestBuilder, without an ErrorListener.
    public static String requestPost(final String urlAdr, final RequestBuilder requestBuilder) throws IOException {
        return requestPost(urlAdr, requestBuilder, null);
    }

    // buildPost produces the form body; the setters and parameters of the builder end up in the
    // POST body, not in the URL.
    public static String requestPost(final String urlAdr, final RequestBuilder requestBuilder, final ErrorListener errorListener) throws IOException {
        final String postBody = requestBuilder.buildPost();
        return requestPost(urlAdr, postBody, APPLICATION_X_WWW_FORM_URLENCODED, errorListener);
    }

    // Sends an already serialized JSON string with the JSON content type.
    public static String requestPostJson(final String urlAdr, final String postBody) throws IOException {
        return requestPost(urlAdr, postBody, APPLICATION_JSON, null);
    }

    // Posts a string that is already form-encoded.
    public static String requestPost(final String urlAdr, final String postBody) throws IOException {
        return requestPost(urlAdr, postBody, APPLICATION_X_WWW_FORM_URLENCODED);
    }

    // GET that expects a top-level JSON array. An empty reply gives an empty array. A top-level
    // object is taken as an error envelope, passed to checkErrors with the full request URL, and
    // an empty array is returned.
    public static JSONArray requestArray(final String urlAdr, final RequestBuilder requestBuilder) throws IOException, JSONException {
        final String jsonString = requestGetString(urlAdr, requestBuilder);
        JSONArray jsonArray = new JSONArray();
        if (!TextUtils.isEmpty(jsonString)) {
            // JSONTokener.nextValue decides the type from the first token, so the same reply text
            // can be told apart as array or object without two parse attempts.
            final Object json = new JSONTokener(jsonString).nextValue();
            if (json instanceof JSONArray) {
                jsonArray = (JSONArray) json;
            } else if (json instanceof JSONObject) {
                checkErrors((JSONObject) json, (urlAdr + requestBuilder.build()));
            }
        }
        return jsonArray;
    }

    // Makes a single attempt, unlike the three-argument overload below, which retries once.
    public static String requestGetString(final String urlAdr, final RequestBuilder requestBuilder) throws IOException {
        return requestGetStrings(urlAdr, requestBuilder, null);
    }

    // If the first attempt throws any exception, it calls System.gc() and makes one more identical
    // request. An exception from the second attempt propagates to the caller.
    public static String requestGetString(final String urlAdr, final RequestBuilder requestBuilder, final ErrorListener errorListener) throws IOException {
        String result;
        try {
            result = requestGetStrings(urlAdr, requestBuilder, errorListener);
        } catch (final Exception e) {
            System.gc();
            result = requestGetStrings(urlAdr, requestBuilder, errorListener);
        }
        return result;
    }

    // Plain GET: the built parameters are appended straight to urlAdr, so urlAdr is expected to
    // end where the query text from build() can follow. Returns the body on HTTP 200. On other
    // statuses it returns an empty string and reports SERVER_RESPONSE_ERROR to the listener if one
    // is given.
    public static String requestGetStrings(final String urlAdr, final RequestBuilder requestBuilder, final ErrorListener errorListener) throws IOException {
        String finalRequestBuilder = requestBuilder.build();

        L.d(LOG_TAG_URL, urlAdr, finalRequestBuilder);

        final long date = System.currentTimeMillis();

        String response = "";

        // Full request URL, for example URL_COLLECTIONS followed by the built query.
        final HttpURLConnection connection = createConnection(urlAdr + finalRequestBuilder);
        connection.setRequestProperty(PARAM_USER_AGENT, BaseConstants.USER_AGENT);

        connection.connect();
        final int responseCode = connection.getResponseCode();
        // Only status 200 reads a body and records an AppLog entry; other statuses leave response
        // as "".
        if (responseCode == HttpURLConnection.HTTP_OK) {
            final InputStream inputStream = connection.getInputStream();
            try {
                response = readStringFromStream(inputStream);
            } finally {
                inputStream.close();
            }

            final long timeSpent = System.currentTimeMillis() - date;

            L.d(LOG_TAG_RESPONSE, response);

            // The logged params are the unmasked query text, unlike requestPost, which masks
            // password and token values.
            final AppLog appLog = new AppLog();
            appLog.setRequestDate(date);
            appLog.setRequestType("mapi");
            appLog.setHttpMethod(connection.getRequestMethod());
            appLog.setRequestUrl(urlAdr);
            appLog.setParams(finalRequestBuilder);
            appLog.setResponseCode(connection.getResponseCode());
            appLog.setResponseMessage(response);
            appLog.setResponseTime(timeSpent);

            AppLogger.getInstance().log(appLog);
        } else {
            // The status code is passed as text, for example "404".
            if (errorListener != null) {
                errorListener.onError(MapiError.SERVER_RESPONSE_ERROR, String.valueOf(responseCode));
            }
        }
        return response;
    }

    // requestObject without an ErrorListener.
    public static JSONObject requestObject(final String urlAdr, final RequestBuilder requestBuilder) throws IOException, JSONException {
        return requestObject(urlAdr, requestBuilder, null);
    }

    // GET through the retrying requestGetString, then parse the reply as an object. If there is no
    // "result", checkErrors runs with the full URL. The parsed object is returned either way, so
    // callers still check for a result themselves.
    public static JSONObject requestObject(final String urlAdr, final RequestBuilder requestBuilder, final ErrorListener errorListener) throws IOException, JSONException {
        // The query text is built once here for the error URL; requestGetStrings builds it again
        // for the actual request.
        final String finalRequestBuilder = requestBuilder.build();

        final String response = requestGetString(urlAdr, requestBuilder, errorListener);
        // An empty reply, which requestGetStrings returns on a non-200 status, makes this
        // constructor throw JSONException.
        final JSONObject result = new JSONObject(response);

        L.d(LOG_TAG_RESPONSE, response);
        if (!hasResult(result)) {
            checkErrors(result, urlAdr + finalRequestBuilder);
        }
        return result;
    }

    // Form POST that succeeds only when "result" is exactly the string "ok". Any other reply is
    // passed to checkErrors and the method returns false.
    public static boolean requestPostObject(final String urlAdr, final RequestBuilder requestBuilder) throws IOException, JSONException {
        final String finalRequestBuilder = requestBuilder.build();
        L.d(LOG_TAG_URL, urlAdr, finalRequestBuilder);

        final String response = requestPost(urlAdr, requestBuilder);
        L.d(LOG_TAG_RESPONSE, response);
        // The sentinel returned by requestPost on a non-200 status is not JSON, so this throws
        // JSONException in that case.
        final JSONObject result = new JSONObject(response);

        // isResponseResultOk is false both for a missing result and for a result that is data
        // rather than "ok".
        final boolean isResponseOk = isResponseResultOk(result);
        if (!isResponseOk) {
            checkErrors(result, finalRequestBuilder);
        }
        return isResponseOk;
    }

    // Sends timezone, language, push token and device id without changing the subscription flag or
    // the first name.
    public static boolean saveUserInfo(final int appVersion, final String deviceId) throws IOException, JSONException {
        return saveUserInfo(appVersion, deviceId, null, null);
    }

    public static boolean saveUserInfo(final int appVersion, final String deviceId, final boolean subscribed) throws IOException, JSONException {
        return saveUserInfo(appVersion, deviceId, subscribed, null);
    }

    public static boolean saveUserInfo(final int appVersion, final String deviceId, final String firstName) throws IOException, JSONException {
        return saveUserInfo(appVersion, deviceId, null, firstName);
    }

    // Shared body of the three public overloads. A null Boolean means the subscription flag is
    // omitted; true and false are sent as 1 and 0. The first name and push token are sent only
    // when non-empty. The reply must be "ok" for true.
    private static boolean saveUserInfo(final int appVersion, final String deviceId, final Boolean subscribed, final String firstName) throws IOException, JSONException {
        final RequestBuilder requestBuilder = new RequestBuilder(getDefaultParamSetters(appVersion));

        //noinspection ConstantConditions
        requestBuilder.putParam(PARAM_TZ, BaseUtils.getTimezone());
        // Language is the default locale's language code, for example "ru" for a ru-RU default.
        requestBuilder.putParam(PARAM_LANG, Locale.getDefault().getLanguage());

        if (subscribed != null) {
            requestBuilder.putParam(PARAM_SUBSCRIPED, subscribed ? 1 : 0);
        }
        // GcmHelper.getToken can give an empty value; no push_token key is sent in that case.
        final String token = GcmHelper.getToken();
        if (!TextUtils.isEmpty(token)) {
            requestBuilder.putParam(PARAM_PUSH_TOKEN, token);
        }
        if (!TextUtils.isEmpty(firstName)) {
            requestBuilder.putParam(PARAM_FIRSTNAME, firstName);
        }
        requestBuilder.putParam(PARAM_DEVICE_ID, deviceId);
        return requestPostObject(URL_USER_INFO_SAVE, requestBuilder);
    }

    // Tries to log in with the device's verimatrix id and registers it through
    // VerimatrixRegistratorPOW only when the login yields no user. IO and JSON failures of either
    // step are caught here, so callers only see null.
    public static VerimatrixUser authorizeVerimatrix(final int appVersion) {
        // The id is derived from the application context held by the Presenter singleton, so that
        // singleton must be set up before this runs.
        final String verimatrixId = VerimatrixUtils.getDeviceId(Presenter.getInst().getApplicationContext());
        VerimatrixUser user = null;
        try {
            user = BaseRequester.loginByVerimatrix(appVersion, verimatrixId);
            // A null user covers both an error reply and a reply without a session, since
            // getUserInfo returns null for either.
            if (user == null) {
                user = VerimatrixRegistratorPOW.register(appVersion, verimatrixId);
            }
        } catch (final IOException | JSONException e) {
            L.ee(e);
        }
        return user;
    }

    // GET login with the verimatrix id. A session in "result" leads to a second request that loads
    // the user record.
    public static VerimatrixUser loginByVerimatrix(final int appVersion, final String verimatrixId) throws IOException, JSONException {
        final RequestBuilder requestBuilder = new RequestBuilder(getDefaultParamSetters(appVersion));
        requestBuilder.putParam(PARAM_VERIMATRIX, verimatrixId);

        final JSONObject result = requestObject(URL_LOGIN_BY_VERIMATRIX, requestBuilder);
        return getUserInfo(appVersion, result, VerimatrixUser.class);
    }

    // GET of a challenge for the given verimatrix id. It calls requestGetStrings directly, so
    // there is no retry and no checkErrors. A reply without a result object gives an empty
    // VerimatrixChallenge instead of null, so callers never receive null here.
    public static VerimatrixChallenge registerVerimatrixChallengeGet(final int appVersion, final String verimatrixId) throws IOException, JSONException {
        final RequestBuilder requestBuilder = new RequestBuilder(getDefaultParamSetters(appVersion));
        requestBuilder.putParam(PARAM_VERIMATRIX_ID, verimatrixId);

        final String result = requestGetStrings(URL_REGISTER_VERIMATRIX_CHALLENGE, requestBuilder, null);
        final VerimatrixChallenge authChallengeGetResponse = getResponseResult(new JSONObject(result), VerimatrixChallenge.class);
        // The fallback object lets callers read fields without a null check; its field values are
        // whatever VerimatrixChallenge's constructor sets.
        return authChallengeGetResponse != null ? authChallengeGetResponse : new VerimatrixChallenge();
    }

    // Sends the challenge fields back by POST, together with the collisions string. A reply with a
    // result is turned into a user through the session lookup in getUserInfo; otherwise the error
    // is passed to checkErrors and null is returned.
    public static VerimatrixUser registerVerimatrixChallengePost(final int appVersion, final VerimatrixChallenge verimatrixChallenge, final String collisions) throws IOException, JSONException {
        VerimatrixUser user = null;
        final RequestBuilder requestBuilder = new RequestBuilder(getDefaultParamSetters(appVersion));
        requestBuilder.putParam(PARAM_VERIMATRIX_ID, verimatrixChallenge.verimatrix_id);
        requestBuilder.putParam(PARAM_SEED, verimatrixChallenge.seed);
        requestBuilder.putParam(PARAM_SIZE, verimatrixChallenge.size);
        requestBuilder.putParam(PARAM_COUNT, verimatrixChallenge.count);
        requestBuilder.putParam(PARAM_VALID_THRU, verimatrixChallenge.valid_thru);
        // The boolean is sent as a number: true becomes 1 and false becomes 0.
        requestBuilder.putParam(PARAM_XORED, verimatrixChallenge.xored ? 1 : 0);
        requestBuilder.putParam(PARAM_SIGN, verimatrixChallenge.sign);
        requestBuilder.putParam(PARAM_COLLISIONS, collisions);

        final JSONObject result = new JSONObject(requestPost(URL_REGISTER_VERIMATRIX_CHALLENGE, requestBuilder));
        L.dTag(LOG_TAG_AUTH, result);
        if (hasResult(result)) {
            user = getUserInfo(appVersion, result, VerimatrixUser.class);
        } else {
            checkErrors(result, URL_REGISTER_VERIMATRIX_CHALLENGE + requestBuilder.build());
        }
        return user;
    }

    // Second step of every login. It takes "session" from the login reply's result object and
    // loads the full user with it. It returns null when there is no result object, no session key,
    // or a JSON-null session.
    public static <T extends User> T getUserInfo(final int appVersion, final JSONObject response, final Class<T> clazz) throws IOException, JSONException {
        final JSONObject result = getResponseResult(response);
        return result != null && result.has(PARAM_SESSION) && !result.isNull(PARAM_SESSION) ?
                BaseRequester.getUserInfo(appVersion, result.optString(PARAM_SESSION), clazz) :
                null;
    }

    // GET of the user record for an explicit session. On success, the session is stored on the
    // returned user and the personalizable flag is filled in. An empty session returns null
    // without any request.
    public static <T extends User> T getUserInfo(final int appVersion, final String session, final Class<T> clazz) throws IOException, JSONException {
        final T user;

        if (!TextUtils.isEmpty(session)) {
            final AppVersionSetter appVersionParamSetter = new AppVersionSetter(appVersion);

            final RequestBuilder requestBuilder;
            // Built without SESSION_SETTER, so only the session passed in is sent, not
            // UserController's current one.
            requestBuilder = new RequestBuilder(appVersionParamSetter, USER_AB_BUCKET_SETTER);
            requestBuilder.putParam(PARAM_SESSION, session);

            final JSONObject userInfoObject = requestObject(URL_USER_INFO, requestBuilder);
            user = getResponseResult(userInfoObject, clazz);
            if (user != null) {
                // The session is copied onto the user here, after the user-info reply has been
                // read.
                user.session = session;
                // The second request runs only when the user record reports false, because ||
                // stops at a true left side.
                user.personalizable = user.personalizable || isUserPersonalizable(session);
            }
        } else {
            user = null;
        }
        return user;
    }

    // Empty session gives false without a request. Otherwise it is true only when the reply's
    // "result" is boolean true, since optBoolean falls back to false.
    public static boolean isUserPersonalizable(final String session) throws IOException, JSONException {
        return !TextUtils.isEmpty(session) && requestObject(URL_USER_IS_PERSONALIZABLE,
                new RequestBuilder(USER_AB_BUCKET_SETTER).putParam(PARAM_SESSION, session)).optBoolean(RESULT, false);
    }

    // Email and password go in the POST body, which maskSecrets hides in logs for the password. A
    // result leads to the user lookup by session; an error reply goes to checkErrors and gives
    // null.
    public static User requestLogin(final int appVersion, final String email, final String password) throws IOException, JSONException {
        final RequestBuilder requestBuilder = new RequestBuilder(getDefaultParamSetters(appVersion));
        requestBuilder.putParam(PARAM_EMAIL, email);
        requestBuilder.putParam(PARAM_PASSWORD, password);

        // A non-200 status yields the sentinel text, and this constructor then throws
        // JSONException.
        final JSONObject result = new JSONObject(requestPost(URL_LOGIN, requestBuilder));
        User user = null;
        if (hasResult(result)) {
            user = getUserInfo(appVersion, result, User.class);
        } else {
            checkErrors(result, URL_LOGIN + requestBuilder.build());
        }
        return user;
    }

    // Phone login with a code. Like getUserInfo, it leaves out SESSION_SETTER, so no current
    // session is sent with the credentials.
    public static User requestLoginPhone(final int appVersion, final String phone, final String code) throws IOException, JSONException {
        final RequestBuilder requestBuilder;

        final AppVersionSetter appVersionParamSetter = new AppVersionSetter(appVersion);

        requestBuilder = new RequestBuilder(appVersionParamSetter, USER_AB_BUCKET_SETTER);
        requestBuilder.putParam(PARAM_PHONE, phone);
        requestBuilder.putParam(PARAM_CODE, code);

        final String result = requestPost(URL_LOGIN_PHONE, requestBuilder);
        final JSONObject resultJson = new JSONObject(result);
        User user = null;
        if (hasResult(resultJson)) {
            user = getUserInfo(appVersion, resultJson, User.class);
        } else {
            checkErrors(resultJson, URL_LOGIN_PHONE + requestBuilder.build());
        }
        return user;
    }

    // Asks the server to start phone registration and returns true only on an "ok" result. The
    // caller's listener is handed to checkErrors, so the registered checker can report SMS or
    // other failures back to it.
    public static boolean userRegisterPhone(final int appVersion, final String phone, ErrorListener errorListener) throws IOException, JSONException {
        final RequestBuilder requestBuilder;

        final AppVersionSetter appVersionParamSetter = new AppVersionSetter(appVersion);

        requestBuilder = new RequestBuilder(appVersionParamSetter, USER_AB_BUCKET_SETTER);
        requestBuilder.putParam(PARAM_PHONE, phone);

        final String result = requestPost(URL_REGISTER_PHONE, requestBuilder);
        final JSONObject resultJson = new JSONObject(result);

        final boolean isResponseOk = isResponseResultOk(resultJson);
        if (!isResponseOk) {
            checkErrors(resultJson, URL_REGISTER_PHONE + requestBuilder.build(), errorListener);
        }
        return isResponseOk;
    }

    // Adds the token secret before the shared login step adds the access token, so both go in the
    // same form body.
    public static User requestLoginTwitter(final int appVersion, final String accessToken, final String accessTokenSecret) throws IOException, JSONException {
        final RequestBuilder requestBuilder = new RequestBuilder(getDefaultParamSetters(appVersion));
        requestBuilder.putParam(ACCESS_TOKEN_SECRET, accessTokenSecret);
        return requestLoginAuth(appVersion, requestBuilder, URL_LOGIN_TWITTER, accessToken);
    }

    // Same flow as requestLoginFacebook; only the endpoint differs.
    public static User requestLoginVkontakte(final int appVersion, final String accessToken) throws IOException, JSONException {
        final RequestBuilder requestBuilder = new RequestBuilder(getDefaultParamSetters(appVersion));
        return requestLoginAuth(appVersion, requestBuilder, URL_LOGIN_VKONTAKTE, accessToken);
    }

    public static User requestLoginFacebook(final int appVersion, final String accessToken) throws IOException, JSONException {
        final RequestBuilder requestBuilder = new RequestBuilder(getDefaultParamSetters(appVersion));
        return requestLoginAuth(appVersion, requestBuilder, URL_LOGIN_FACEBOOK, accessToken);
    }

    // Shared social-login step. It puts the token under access_token, posts to the given endpoint,
    // and on a result loads the user by session. Error replies go to checkErrors with the full URL
    // and give null.
    public static User requestLoginAuth(final int appVersion, final RequestBuilder requestBuilder, final String urlLogin, final String token) throws IOException, JSONException {
        requestBuilder.putParam(PARAM_ACCESS_TOKEN, token);

        final String response = requestPost(urlLogin, requestBuilder);
        final JSONObject result = new JSONObject(response);
        User user = null;
        if (hasResult(result)) {
            user = getUserInfo(appVersion, result, User.class);
        } else {
            checkErrors(result, urlLogin + requestBuilder.build());
        }
        return user;
    }

    // POST that joins two sessions: the first goes under "session", the second under
    // "rightsession". True only for an "ok" result.
    public static boolean mergeVerimatrix(final int appVersion, final Merge mergeResult) throws IOException, JSONException {
        final RequestBuilder requestBuilder = new RequestBuilder(getDefaultParamSetters(appVersion));
        requestBuilder.putParam(PARAM_SESSION, mergeResult.getSession());
        requestBuilder.putParam(PARAM_RIGHTSESSION, mergeResult.getVerimatrixSession());
        return requestPostObject(URL_MERGE_VERIMATRIX, requestBuilder);
    }

    // Wraps the two sessions in a Merge and uses the overload above.
    public static boolean mergeVerimatrix(final int appVersion, final String session, final String verimatrixSession) throws IOException, JSONException {
        return mergeVerimatrix(appVersion, new Merge(session, verimatrixSession));
    }

    // Same request shape as mergeVerimatrix, sent to the general merge endpoint.
    public static boolean mergeAccounts(final int appVersion, final String userSession, final String sessionToMerge) throws IOException, JSONException {
        final RequestBuilder builder = new RequestBuilder(getDefaultParamSetters(appVersion));
        builder.putParam(PARAM_SESSION, userSession);
        builder.putParam(PARAM_RIGHTSESSION, sessionToMerge);
        return requestPostObject(URL_MERGE, builder);
    }

    // Does nothing for a null or empty array. Otherwise the default parameters are put in the URL
    // and the history is posted as JSON text. The reply is discarded.
    public static void sendWatchHistory(final int appVersion, final WatchHistory[] history) throws IOException {
        if (!ArrayUtils.isEmpty(history)) {
            final RequestBuilder builder = new RequestBuilder(getDefaultParamSetters(appVersion));
            requestPost(URL_SEND_WATCH_HISTORY + builder.build(), WatchHistory.toJson(history).toString());
        }
    }

    // Sent as a GET with all fields in the query, through requestObject. True only when the
    // reply's result is "ok".
    public static boolean sendReportAProblem(final int appVersion, final String name, final String email, final String subject, final String body, final String uid) throws IOException, JSONException {
        RequestBuilder requestBuilder = new RequestBuilder(BaseRequester.getDefaultParamSetters(appVersion));
        requestBuilder.putParam(PARAM_NAME, name);
        requestBuilder.putParam(PARAM_EMAIL, email);
        requestBuilder.putParam(PARAM_SUBJECT, subject);
        requestBuilder.putParam(PARAM_BODY, body);
        requestBuilder.putParam(PARAM_UID, uid);

        return isResponseResultOk(requestObject(URL_SUPPORT, requestBuilder));
    }

    /**
     * @deprecated use {@link BaseRequester#sendReportAProblem(int, String, String, String, String, String)}
     * with an explicit subject
     */
    @Deprecated
    public static boolean sendReportAProblem(final int appVersion, final String name, final String email, final String body, final String uid) throws IOException, JSONException {
        // Fills in SUBJECT_IVI as the subject.
        return sendReportAProblem(appVersion, name, email, SUBJECT_IVI, body, uid);
    }

    // Posts a log together with the verimatrix id, using deliveryTimeout as the connect timeout
    // and optional gzip. The reply is not examined.
    public static void postAppLog(final int appVersion, final String verimatrixId, final String appLog, final int deliveryTimeout, final boolean isZip) throws IOException {
        final RequestBuilder requestBuilder = new RequestBuilder(getDefaultParamSetters(appVersion));
        requestBuilder.putParam(PARAM_VERIMATRIX_ID, verimatrixId);
        requestBuilder.putParam(PARAM_LOG, appLog);

        L.d(LOG_TAG_INFO_URL, URL_LOG_DEVICE_PROBLEM, requestBuilder.build());
        final String postBody = requestBuilder.buildPost();
        // Goes straight to the core requestPost, so the timeout and gzip flag reach the
        // connection; no cookie and no listener are used.
        requestPost(URL_LOG_DEVICE_PROBLEM, postBody, APPLICATION_X_WWW_FORM_URLENCODED, null, deliveryTimeout, isZip);
    }

    // Replaces the values of password, access_token and access_token_secret in form-encoded text
    // with ***. A null input gives null.
    private static String maskSecrets(final String content) {
        // A key must start the text or follow & or ?, and the value runs up to the next &. For
        // example, "email=a&password=x&access_token_secret=s" becomes
        // "email=a&password=***&access_token_secret=***". When access_token is followed by
        // "_secret", the regex backtracks to the longer alternative.
        return content == null ? null : content.replaceAll(
                "((?:^|[&?])(?:" + PARAM_PASSWORD + "|" + PARAM_ACCESS_TOKEN + "|" + ACCESS_TOKEN_SECRET + ")=)[^&]*", "$1***");
    }

    // Opens the connection without sending anything. The cast holds for the http and https URLs
    // built from BASE_API_URL.
    private static HttpURLConnection createConnection(final String urlAdr) throws IOException {
        final URL url = new URL(urlAdr);
        return (HttpURLConnection) url.openConnection();
    }

    // POST that binds the device. It returns null on success, UrlBindError.SESSION when the
    // session check reports a session failure, and UrlBindError.UNKNOWN otherwise. The session
    // goes in the URL query, while device id, type and GMT offset go in the form body.
    public static PlayerError vcasBind(final int appVersion, final String deviceId, final int gmtOffset, final String session) throws JSONException, IOException {
        final RequestBuilder requestBuilder = new RequestBuilder(getDefaultParamSetters(appVersion));
        requestBuilder.putParam(PARAM_DEVICE_ID, deviceId);
        requestBuilder.putParam(PARAM_DEVICE_TYPE, 1);
        requestBuilder.putParam(PARAM_GMT_OFFSET, gmtOffset);

        // A non-200 status makes requestPost return non-JSON text, so this line throws
        // JSONException instead of returning an error value.
        final JSONObject object = new JSONObject(requestPost(URL_VCAS_BIND + "?session=" + session, requestBuilder));
        PlayerError playerError = null;
        // VcasErrorHelper.checkSessionFailed signals problems by throwing; each exception type is
        // turned into a PlayerError here.
        try {
            VcasErrorHelper.checkSessionFailed(object);
        } catch (final VcasErrorHelper.VcasBindSessionErrorException e) {
            playerError = UrlBindError.SESSION;
        } catch (final VcasErrorHelper.VcasBindErrorException e) {
            playerError = UrlBindError.UNKNOWN;
        }

        // An "ok" result wins even if an exception was mapped above. Any reply without "ok" that
        // raised no exception still counts as UNKNOWN.
        if (isResponseResultOk(object)) {
            playerError = null;
        } else if (playerError == null) {
            playerError = UrlBindError.UNKNOWN;
        }
        return playerError;
    }

    // True when "result" exists and is not JSON null. The value may be an object, an array, a
    // string such as "ok", or a boolean.
    public static boolean hasResult(final JSONObject responseObject) {
        return responseObject != null && !responseObject.isNull(RESULT);
    }

    // The guard means getString only runs when "result" exists and is not null, so the check
    // amounts to the result equaling the string "ok".
    public static boolean isResponseResultOk(final JSONObject responseObject) throws JSONException {
        return hasResult(responseObject) && OK.equals(responseObject.getString(RESULT));
    }

    // Returns null when there is no result, and also when the result is not an object, for example
    // the string "ok".
    public static JSONObject getResponseResult(final JSONObject responseObject) {
        return hasResult(responseObject) ? responseObject.optJSONObject(RESULT) : null;
    }

    // Empty or null text gives null without parsing; non-JSON text throws JSONException.
    public static JSONObject getResponseResult(final String responseStr) throws JSONException {
        return !TextUtils.isEmpty(responseStr) ? getResponseResult(new JSONObject(responseStr)) : null;
    }

    // Reads the result object into clazz through Jsoner, or returns null when there is no result
    // object.
    public static <T> T getResponseResult(final JSONObject responseObject, final Class<T> clazz) throws JSONException {
        final JSONObject result = getResponseResult(responseObject);
        return result != null ? Jsoner.read(result, clazz) : null;
    }

    // GET that checks the caller's location/identity, sent without a session. The listener sees
    // HTTP failures from the transport. When the reply carries a non-null "error", the listener is
    // passed on to checkErrors and null is returned; otherwise the result is read as WhoAmI.
    public static WhoAmI checkWhoAmI(final int baseAppVersion, final ErrorListener errorListener) throws IOException, JSONException {
        final RequestBuilder builder = new RequestBuilder(new AppVersionSetter(baseAppVersion), USER_AB_BUCKET_SETTER);
        final JSONObject resultObject = requestObject(URL_CHECK_WHOAMI, builder, errorListener);

        // requestObject has already run checkErrors once when there was no result. This is a
        // second call, and it is the one that passes the listener on.
        if (resultObject.has(ERROR) && !resultObject.isNull(ERROR)) {
            checkErrors(resultObject, URL_CHECK_WHOAMI, errorListener);
            return null;
        } else {
            return Jsoner.read(resultObject.optJSONObject(RESULT), WhoAmI.class);
        }
    }

    // One unit of parameter filling: a setter puts its own parameters into a RequestBuilder, and
    // callers pass the setters they need when constructing the builder.
    public interface RequestParamSetter {

        void setParam(RequestBuilder requestBuilder);
    }

    // Fixes the app version at construction, so getDefaultParamSetters makes a new one per call
    // with the version it is given.
    public static class AppVersionSetter implements RequestParamSetter {

        private final int mAppVersion;

        public AppVersionSetter(final int appVersion) {
            mAppVersion = appVersion;
        }

        @Override
        public void setParam(final RequestBuilder requestBuilder) {
            requestBuilder.putParam(PARAM_APP_VERSION, mAppVersion);
        }
    }

    // Sends a given session instead of UserController's current one, for requests made on behalf
    // of another session.
    public static class CustomSessionSetter implements RequestParamSetter {

        private final String mSession;

        public CustomSessionSetter(final String session) {
            mSession = session;
        }

        @Override
        public void setParam(final RequestBuilder requestBuilder) {
            // An empty or null session adds nothing, matching SESSION_SETTER.
            if (!TextUtils.isEmpty(mSession)) {
                requestBuilder.putParam(PARAM_SESSION, mSession);
            }
        }
    }
}

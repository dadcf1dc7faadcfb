/*
 * Sends playback and advertising statistics to remote logger endpoints as form-encoded HTTP POST
 * requests. Each public logger method assembles a body of key=value pairs joined by "&", either by
 * hand with encode and addDefault or through RequestBuilder, and hands it with a fixed endpoint
 * URL to requestServers. requestServers performs the request synchronously on the calling thread,
 * so callers must stay off the Android main thread. The four loading-time loggers share
 * loggerLoadingTimeInternal and differ only in the type_id they send. The class holds no mutable
 * state, so calls need no particular order.
 */
package ru.valvonex.framework.model;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import ru.valvonex.framework.model.api.RequestBuilder;
import ru.valvonex.framework.utils.BaseConstants;
import ru.valvonex.framework.utils.BaseUtils;
import ru.valvonex.framework.utils.IoUtils;
import ru.valvonex.framework.utils.L;

/**
 * Only static members are declared, so every logger is called directly on the class and each call
 * opens its own connection.
 */
public class ExtStatisticMethods {
    /**
     * These keys become the form field names the logger servers receive, so renaming a value
     * changes the wire format rather than just Java code.
     */
    public static final String PARAMETER_WATCH_ID     = "watchid";
    public static final String PARAMETER_SITE         = "site";
    public static final String PARAMETER_UID          = "uid";
    public static final String PARAMETER_IVI_UID      = "iviuid";
    public static final String PARAMETER_SESSION_ID   = "sessionId";
    public static final String PARAMETER_SPEED        = "speed";
    public static final String PARAMETER_CONTENT_ID   = "contentid";
    public static final String PARAMETER_FROMSTART    = "fromstart";
    public static final String PARAMETER_DURATION     = "duration";
    public static final String PARAMETER_SECONDS      = "seconds";
    public static final String PARAMETER_DEVICE       = "device";
    public static final String PARAMETER_CONTENT_FORMAT = "content_format";

    public static final String PARAMETER_TYPE_ID = "type_id";

    /**
     * Values sent as type_id by loggerLoadingTimeInternal; all four kinds of loading event go to
     * one endpoint and are told apart only by this number.
     */
    public static final int WATCH_LOAD_START_TYPE_ID          = 1;
    public static final int WATCH_LOAD_BUFFERING_TYPE_ID      = 2;
    public static final int WATCH_LOAD_REWIND_TYPE_ID         = 3;
    public static final int WATCH_LOAD_BUFFERING_START_TYPE_ID = 4;

    public static final String PARAMETER_CREATIVE_ID      = "creative_id";
    public static final String PARAMETER_ADV_ERROR_ID     = "adv_error_id";
    public static final String PARAMETER_ADV_VIDEO_ID     = "adv_video_id";
    public static final String PARAMETER_ORDER_ID         = "order_id";
    public static final String PARAMETER_LINK             = "link";
    public static final String PARAMETER_ADV_ERROR_TYPE   = "adv_error_type";
    public static final String PARAMETER_ERROR_TYPE       = "error_type";
    public static final String PARAMETER_ERROR_ID         = "errorId";
    public static final String PARAMETER_VERSION          = "version";
    public static final String PARAMETER_PLATFORM         = "platform";
    public static final String PARAMETER_PLATFORM_VERSION = "platform_version";
    public static final String PARAMETER_OS_VERSION       = "os_version";
    public static final String PARAMETER_MANUFACTURER     = "manufacturer";
    public static final String PARAMETER_CPU_ARC          = "cpu_arc";
    public static final String PARAMETER_APP_VERSION      = "app_version";
    public static final String PARAMETER_CONTENT_URL      = "content_url";
    /**
     * Endpoints are split over two hosts, and only the advertising problem URL uses https; the
     * content URLs are built by appending paths to the shared logger prefixes.
     */
    private static final String URL_BANDWIDTH_SPEED = "http://stats-a.example/logger/bandwidth/speed/";

    private static final String URL_PROBLEM_PLAY = "http://stats-a.example/logger/servers/problems/";
    private static final String LOGGER_DA_URL = "http://stats-a.example/logger/";

    private static final String URL_CONTENT_BUFFERING = LOGGER_DA_URL + "content/buffering/";
    private static final String URL_MEDIAINFO_SPEED = LOGGER_DA_URL + "mediainfo/speed/";
    private static final String URL_CONTENT_LOAD_TIME = LOGGER_DA_URL + "content/load/";

    private static final String URL_PROBLEM_ADV = "https://stats-a.example/logger/adv/problems/";

    private static final String LOGGER_IVI_URL = "http://stats-b.example/logger/";
    private static final String URL_CONTENT_TIME = LOGGER_IVI_URL + "content/time/";

    @Deprecated
    public static void loggerMediaInfoSpeed(String watchId, float speed, int contentId, String site, String uid,
                                            String iviuid) throws IOException{
        // The body is built by hand, so every field except the last ends with "&" and addDefault
        // closes it with uid.
        StringBuilder body = new StringBuilder();
        body.append(PARAMETER_WATCH_ID).append("=").append(encode(watchId)).append("&");
        // The float is turned into text before encoding, so 1.5f becomes "1.5", and encode then
        // turns it into "1%2E5".
        body.append(PARAMETER_SPEED).append("=").append(encode(String.valueOf(speed))).append("&");
        body.append(PARAMETER_CONTENT_ID).append("=").append(contentId).append("&");
        if (!TextUtils.isEmpty(iviuid)){
            // iviuid is appended as given, without passing through encode, and is left out
            // entirely when null or empty.
            body.append(PARAMETER_IVI_UID).append("=").append(iviuid).append("&");
        }
        addDefault(body, site, uid);

        requestServers(URL_MEDIAINFO_SPEED, body.toString());
    }

    /**
     * Unlike the other three loading loggers, this one takes duration before loading_time, and it
     * reorders them to match loggerLoadingTimeInternal; callers must follow this order or the two
     * values swap.
     */
    public static void loggerStartLoadingTime(String watchId, int fromstart, int duration, int loading_time, String contentFormat, int contentId, String site, String device, String uid, int version) throws IOException {
        loggerLoadingTimeInternal(watchId, fromstart, loading_time, duration, contentFormat, contentId, site, device, uid, WATCH_LOAD_START_TYPE_ID, version);
    }

    public static void loggerBufferingTime(String watchId, int fromstart, int loading_time, int duration, String contentFormat, int contentId, String site, String device, String uid, int version) throws IOException {
        loggerLoadingTimeInternal(watchId, fromstart, loading_time, duration, contentFormat, contentId, site, device, uid, WATCH_LOAD_BUFFERING_TYPE_ID, version);
    }

    public static void loggerSeekWaitTime(String watchId, int fromstart, int loading_time, int duration, String contentFormat, int contentId, String site, String device, String uid, int version) throws IOException {
        loggerLoadingTimeInternal(watchId, fromstart, loading_time, duration, contentFormat, contentId, site, device, uid, WATCH_LOAD_REWIND_TYPE_ID, version);
    }

    public static void loggerBufferingStart(String watchId, int fromstart, int loading_time, int duration, String contentFormat, int contentId, String site, String device, String uid, int version) throws IOException {
        loggerLoadingTimeInternal(watchId, fromstart, loading_time, duration, contentFormat, contentId, site, device, uid, WATCH_LOAD_BUFFERING_START_TYPE_ID, version);
    }

    private static void loggerLoadingTimeInternal(String watchId, int fromstart, int loading_time, int duration, String contentFormat, int contentId, String site, String device, String uid, int type_id, int version) throws IOException {
        StringBuilder body = new StringBuilder();
        // Example with type_id 1, fromstart 30, duration 5400, loading_time 2 and format "MP4":
        // the body begins "type_id=1&fromstart=30&duration=5400&seconds=2&content_format=MP4&";
        // the loading time travels under the key seconds.
        body.append(PARAMETER_TYPE_ID).append("=").append(type_id).append("&");
        body.append(PARAMETER_FROMSTART).append("=").append(fromstart).append("&");
        body.append(PARAMETER_DURATION).append("=").append(duration).append("&");
        body.append(PARAMETER_SECONDS).append("=").append(loading_time).append("&");
        body.append(PARAMETER_CONTENT_FORMAT).append("=").append(encode(contentFormat)).append("&");
        body.append(PARAMETER_WATCH_ID).append("=").append(encode(watchId)).append("&");

        body.append(PARAMETER_CONTENT_ID).append("=").append(contentId).append("&");
        body.append(PARAMETER_DEVICE).append("=").append(encode(device)).append("&");
        body.append(PARAMETER_APP_VERSION).append("=").append(version).append("&");

        // addDefault must come last because it writes uid without a trailing "&"; any field
        // appended after it would run into the uid value.
        addDefault(body, site, uid);

        requestServers(URL_CONTENT_LOAD_TIME, body.toString());
    }

    /**
     * Both values pass through encode. A null site or uid comes back from encode as null, which
     * StringBuilder.append writes as the text "null".
     */
    private static void addDefault(StringBuilder body, String site, String uid) {
        body.append(PARAMETER_SITE).append("=").append(encode(site)).append("&");
        body.append(PARAMETER_UID).append("=").append(encode(uid));
    }

    /**
     * Reports watched time to the second logger host; dur_time is sent under seconds and
     * from_start under fromstart, both logged locally before sending.
     */
    public static void loggerContentTime(int contentid, String watchId, int from_start, int dur_time, String site, String uid, String iviuid, int version) throws IOException {
        StringBuilder body = new StringBuilder();
        body.append(PARAMETER_CONTENT_ID).append("=").append(contentid).append("&");
        body.append(PARAMETER_WATCH_ID).append("=").append(encode(watchId)).append("&");

        body.append(PARAMETER_FROMSTART).append("=").append(from_start).append("&");
        body.append(PARAMETER_SECONDS).append("=").append(dur_time).append("&");
        body.append(PARAMETER_APP_VERSION).append("=").append(version).append("&");

        L.d("from_start:" + from_start);
        L.d("SECONDS:" + dur_time);
        if (!TextUtils.isEmpty(iviuid)){
            body.append(PARAMETER_IVI_UID).append("=").append(iviuid).append("&");
        }

        addDefault(body, site, uid);
        requestServers(URL_CONTENT_TIME, body.toString());
    }

    @Deprecated
    public static void loggerBuffering(String watchId,int formstart, String site, String uid, float duration, String iviuid) throws IOException {
        StringBuilder body = new StringBuilder();
        body.append(PARAMETER_WATCH_ID).append("=").append(encode(watchId)).append("&");
        body.append(PARAMETER_FROMSTART).append("=").append(formstart).append("&");
        // The float duration is cast to int, which truncates toward zero, so 3.9 is sent as 3 and
        // -1.5 as -1.
        body.append(PARAMETER_DURATION).append("=").append((int)duration).append("&");
        if (!TextUtils.isEmpty(iviuid)){
            body.append(PARAMETER_IVI_UID).append("=").append(iviuid).append("&");
        }

        addDefault(body, site, uid);
        requestServers(URL_CONTENT_BUFFERING, body.toString());
    }

    /**
     * This body carries no site or uid because addDefault is not called; iviuid, when present, is
     * the final field and so has no "&" after it.
     */
    public static void loggerBandwidthSpeed(String watchId, int speed, String iviuid) throws IOException {
        StringBuilder body = new StringBuilder();
        body.append(PARAMETER_WATCH_ID).append("=").append(encode(watchId)).append("&");
        body.append(PARAMETER_SPEED).append("=").append(speed).append("&");
        if (!TextUtils.isEmpty(iviuid)){
            body.append(PARAMETER_IVI_UID).append("=").append(iviuid);
        }

        requestServers(URL_BANDWIDTH_SPEED, body.toString());
    }

    public static void loggerProblemAdv(final AdvProblemContext advProblemContext) throws IOException {
        // RequestBuilder collects the pairs and produces the body with buildPost, replacing the
        // manual "&" joining used by the other loggers.
        final RequestBuilder postBuilder = new RequestBuilder();

        postBuilder.putParam(PARAMETER_ADV_VIDEO_ID, advProblemContext.advVideoId);
        postBuilder.putParam(PARAMETER_ORDER_ID, advProblemContext.orderId);

        final String Link = advProblemContext.AdvUrl;
        // The link and creative id are optional and sent only when non-empty; the remaining
        // context fields are always put, whatever their value.
        if (!TextUtils.isEmpty(Link)) postBuilder.putParam(PARAMETER_LINK, Link);

        postBuilder.putParam(PARAMETER_ADV_ERROR_TYPE, advProblemContext.ErrorType);
        postBuilder.putParam(PARAMETER_ADV_ERROR_ID, advProblemContext.AdvErrorId);

        final String creativeId = advProblemContext.creativeId;
        if (!TextUtils.isEmpty(creativeId)) postBuilder.putParam(PARAMETER_CREATIVE_ID, creativeId);

        postBuilder.putParam(PARAMETER_WATCH_ID, advProblemContext.watchId);

        postBuilder.putParam(PARAMETER_CONTENT_ID, advProblemContext.contentId);

        // Device, platform, OS release, SDK level, manufacturer and CPU ABI are read from the
        // running device rather than taken from the context.
        postBuilder.putParam(PARAMETER_DEVICE, BaseUtils.getDeviceModel());
        postBuilder.putParam(PARAMETER_VERSION, advProblemContext.AppVersion);

        postBuilder.putParam(PARAMETER_PLATFORM, "Android");
        postBuilder.putParam(PARAMETER_PLATFORM_VERSION, Build.VERSION.RELEASE);
        postBuilder.putParam(PARAMETER_MANUFACTURER, Build.MANUFACTURER);
        postBuilder.putParam(PARAMETER_OS_VERSION, Build.VERSION.SDK_INT);
        postBuilder.putParam(PARAMETER_CPU_ARC, Build.CPU_ABI);

        final String uid = BaseUtils.getUid();
        if (!TextUtils.isEmpty(uid)) postBuilder.putParam(PARAMETER_UID, uid);

        // String.valueOf turns the current user id into text before the emptiness check; a null
        // object would become the non-empty text "null".
        final String iviuid = String.valueOf(UserController.getInstance().getCurrentUserId());
        if (!TextUtils.isEmpty(iviuid)) postBuilder.putParam(PARAMETER_IVI_UID, iviuid);

        final String sessionId = UserController.getInstance().getCurrentUserSession();
        // Only null is filtered here, so an empty session string is still sent as an empty
        // sessionId.
        if (sessionId != null) {
            postBuilder.putParam(PARAMETER_SESSION_ID, sessionId);
        }

        final String parameters = postBuilder.buildPost();
        L.d("parameters: " + parameters);
        requestServers(URL_PROBLEM_ADV, parameters);
    }

    public static void loggerProblemPlay(int contentId, String contentUrl,
                                         String errorType, int appVersion, String iviuid, int errorId) throws IOException {
        final RequestBuilder postBuilder = new RequestBuilder();

        // Zero is treated as absent for errorId and contentId, so a genuine id of 0 cannot be
        // reported.
        if (errorId != 0) postBuilder.putParam(PARAMETER_ERROR_ID, errorId);

        if (contentId != 0) postBuilder.putParam(PARAMETER_CONTENT_ID, contentId);
        if (!TextUtils.isEmpty(errorType)) postBuilder.putParam(PARAMETER_ERROR_TYPE, errorType);
        if (!TextUtils.isEmpty(contentUrl)) {
            postBuilder.putParam(PARAMETER_CONTENT_URL, contentUrl);
            final Uri uri = Uri.parse(contentUrl);
            final String sessionId = uri.getQueryParameter("sessionID");
            if (sessionId != null) {
                postBuilder.putParam(PARAMETER_SESSION_ID, sessionId);
            }
        }

        if (!TextUtils.isEmpty(iviuid)) postBuilder.putParam(PARAMETER_IVI_UID, iviuid);
        // Unlike the advertising report, this one always sends the version but omits device,
        // os_version and uid.
        postBuilder.putParam(PARAMETER_VERSION, appVersion);

        postBuilder.putParam(PARAMETER_PLATFORM, "Android");
        postBuilder.putParam(PARAMETER_PLATFORM_VERSION, Build.VERSION.RELEASE);
        postBuilder.putParam(PARAMETER_MANUFACTURER, Build.MANUFACTURER);
        postBuilder.putParam(PARAMETER_CPU_ARC, Build.CPU_ABI);

        final String parameters = postBuilder.buildPost();
        L.d("parameters: " + parameters);
        requestServers(URL_PROBLEM_PLAY, parameters);
    }

    /**
     * Null or empty input is returned unchanged. URLEncoder uses form encoding, turning a space
     * into "+", and leaves "_" and "." as they are, so they are replaced afterwards: "a_b.c d"
     * becomes "a%5Fb%2Ec+d".
     */
    public static String encode(String value){
        if (!TextUtils.isEmpty(value)){
            try {
                value = URLEncoder.encode(value, "UTF-8").replace("_", "%5F").replace(".", "%2E");
            } catch (UnsupportedEncodingException e) {
                // Java platforms are required to support UTF-8, so this wrap into an unchecked
                // exception only keeps the checked exception out of the signature.
                throw new RuntimeException(e);
            }
        }
        return value;
    }

    public static void requestServers(String statisticUrl, String parameters) throws IOException {
        L.i("Url: ", statisticUrl, parameters);
        final URL url = new URL(statisticUrl);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("User-Agent", BaseConstants.USER_AGENT);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

        // The request is a form POST with both input and output enabled, which must be set before
        // connect, since connection properties cannot be changed once connected.
        connection.setRequestMethod("POST");

        connection.setDoOutput(true);
        connection.setDoInput(true);

        connection.connect();

        if (parameters != null) {
            // writeBytes keeps only the low eight bits of each char, so the body must be ASCII to
            // arrive intact; values passed through encode meet this.
            final DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
            wr.writeBytes(parameters);
            wr.flush();
            wr.close();
        }

        // Any status other than 200 is ignored without an exception; network failures still
        // surface as IOException from the connection calls, including getResponseCode.
        if (connection.getResponseCode() == 200) {
            // The response stream is handed to IoUtils.readFake only on success; nothing from the
            // response is returned to the caller.
            IoUtils.readFake(connection.getInputStream(), true);
        }
    }
}

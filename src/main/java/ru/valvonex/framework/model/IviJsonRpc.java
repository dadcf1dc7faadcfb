/*
 * Makes signed JSON-RPC calls to fetch content details and to report watched content. Each request
 * goes through tryToCreateSignedClient, which looks up signing keys by base app version and, when
 * found, appends the app version, a server timestamp and a CMAC signature of the request JSON to
 * the endpoint. The timestamp is fetched from the server and kept in static fields for eight
 * minutes, shared by all callers. contentGet also writes the returned watchid back into the
 * RpcContext it was given.
 */
package ru.valvonex.framework.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import junit.framework.Assert;

import org.alexd.jsonrpc.JSONRPCClient;
import org.alexd.jsonrpc.JSONRPCException;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

import ru.valvonex.framework.model.api.BaseRequester;
import ru.valvonex.framework.model.value.MediaFile;
import ru.valvonex.framework.model.value.RequestSignatureKeys;
import ru.valvonex.framework.model.value.RpcContext;
import ru.valvonex.framework.model.value.VideoFull;
import ru.valvonex.framework.utils.BlowfishCmac;
import ru.valvonex.framework.utils.HexUtils;
import ru.valvonex.framework.utils.Jsoner;
import ru.valvonex.framework.utils.L;

public class IviJsonRpc extends BaseIviJsonRpc {
    private static final String METHOD_TIMESTAMP_GET = "da.timestamp.get";
    private static final String METHOD_CONTENT_GET = "da.content.get";
    private static final String METHOD_CONTENT_WATCHED = "da.content.watched";

    //обновляем таймштамп раз в 8 минут
    private static final long TIMESTAMP_LIFETIME_MILLIS = TimeUnit.MINUTES.toMillis(8);

    /**
     * Cached server timestamp, and the wall-clock time after which it is refetched; the zero start
     * value makes the first call fetch.
     */
    private static String sTimestamp;
    private static long sTimestampLifetime = 0;

    @NonNull
    public static String timestampGet() throws JSONRPCException {
        // Refetches when nothing is cached or the cache has expired. A null answer fails the
        // assert before the lifetime is set, and because TextUtils.isEmpty treats null as empty,
        // the next call retries.
        if (TextUtils.isEmpty(sTimestamp) || (sTimestampLifetime < System.currentTimeMillis())) {
            JSONRPCClient client = createClient("https://api.vod.example/light/");
            L.dTag("JSONRPC", "Request: ", METHOD_TIMESTAMP_GET);
            sTimestamp = client.callString(METHOD_TIMESTAMP_GET);
            Assert.assertNotNull(sTimestamp);
            L.dTag("JSONRPC", "Answer: ", sTimestamp);
            sTimestampLifetime = System.currentTimeMillis() + TIMESTAMP_LIFETIME_MILLIS;
        }
        return sTimestamp;
    }

    public static String calcSignWithTimestamp(@NonNull String timestamp, @NonNull String requestString,
                                               RequestSignatureKeys keySet) {
        Assert.assertNotNull(requestString);
        // The signed bytes are the timestamp text followed directly by the request text, so
        // changing that order or adding a separator changes every signature; the hash is returned
        // as hex.
        byte[] hash = BlowfishCmac.calculateHash((timestamp + requestString).getBytes(), keySet);
        return HexUtils.toHex(hash);
    }

    /**
     * Добавляет к адресу подпись запроса, если для версии приложения найдены ключи,
     * иначе создаёт клиента без подписи.
     */
    protected static JSONRPCClient tryToCreateSignedClient(@NonNull String jsonRpcUrl,
                                                           int baseAppVersion,
                                                           int appVersion,
                                                           @NonNull JSONObject jsonRequestObject)
            throws JSONRPCException {
        RequestSignatureKeys keySet = RequestSignatureKeysHolder.getKeys(baseAppVersion);
        if (keySet != null) {
            String timestamp = timestampGet();
            // The signature covers jsonRequestObject.toString() as it is at this point, so the
            // object must not change before it is sent; the hex goes into the query in lower case.
            String sign = calcSignWithTimestamp(timestamp, jsonRequestObject.toString(), keySet);
            jsonRpcUrl += "?app_version=" + appVersion + "&ts=" + timestamp + "&sign=" + sign.toLowerCase();
        } else {
            L.dTag("JSONRPC", "Keys not found");
        }

        return createClient(jsonRpcUrl);
    }

    public static VideoFull contentGetForCastAfterCheck(RpcContext context, IAdvDatabase database,
                                                        int id) throws JSONRPCException, JSONException {
        // The result of the first, non-cast request is dropped. Any exception from it stops the
        // method before the cast request, whose watchid then replaces the one set here.
        contentGet(context, database, id, false);

        return contentGet(context, database, id, true);
    }

    public static VideoFull contentGet(RpcContext context, IAdvDatabase database,
                                       int id, boolean castAppVersion)
            throws JSONException, JSONRPCException {

        // With castAppVersion set, castAppVersion is used for both the key lookup and the query
        // parameter; otherwise keys come from baseAppVersion while the query carries
        // getAppVersion().
        int baseAppVersion = castAppVersion ? context.castAppVersion : context.baseAppVersion;
        int appVersion = castAppVersion ? context.castAppVersion : context.getAppVersion();

        // The context JSON is built for the chosen version flag and includes database.lastAdv().
        JSONObject jsonRequestObject = JSONRPCClient.createJsonRequestObject(METHOD_CONTENT_GET, id,
                context.toJson(castAppVersion, database.lastAdv()));
        JSONRPCClient client = tryToCreateSignedClient("https://api.vod.example/light/", baseAppVersion, appVersion, jsonRequestObject);

        L.dTag("JSONRPC", "Request: ", jsonRequestObject);
        JSONObject answer = client.callJSONObject(jsonRequestObject);
        L.dTag("JSONRPC", "Answer: ", answer);
        BaseRequester.checkErrors(answer, METHOD_CONTENT_GET);

        VideoFull video = Jsoner.read(answer, VideoFull.class);
        // Side effect: the caller's RpcContext keeps the watchid of the most recently fetched
        // video.
        context.watchid = video.watchid;

        L.dTag("VideoFull", "Files:");
        for (MediaFile file : video.files) {
            L.dTag("VideoFull", file.toString());
        }

        return video;
    }

    public static void contentWatched(RpcContext context, JSONObject watchedInfo, long watchTime,
                                      boolean castAppVersion)
            throws JSONRPCException {
        // Version choice and signing follow contentGet; the answer is only checked for errors, and
        // nothing is parsed or returned.
        int baseAppVersion = castAppVersion ? context.castAppVersion : context.baseAppVersion;
        int appVersion = castAppVersion ? context.castAppVersion : context.getAppVersion();
        JSONObject jsonRequestObject = JSONRPCClient.createJsonRequestObject(METHOD_CONTENT_WATCHED,
                watchTime, watchedInfo);
        JSONRPCClient client = tryToCreateSignedClient("https://api.vod.example/light/", baseAppVersion, appVersion, jsonRequestObject);

        L.dTag("JSONRPC", "Request: ", jsonRequestObject);
        JSONObject answer = client.callJSONObject(jsonRequestObject);
        L.dTag("JSONRPC", "Answer: ", answer);
        BaseRequester.checkErrors(answer, METHOD_CONTENT_WATCHED);
    }

}

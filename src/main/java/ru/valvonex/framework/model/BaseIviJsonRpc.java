/*
 * Fetches advertising blocks from a JSON-RPC 2.0 endpoint and builds the clients used for such
 * calls. getAdvList maps the ad block type to a place name and picks one of two remote methods
 * based on the shared static flags. It then wraps the returned array in an AdvList. createClient
 * gives each request a User-Agent header and logs each handled response, with its timing, through
 * the app logger.
 */
package ru.valvonex.framework.model;

import junit.framework.Assert;

import org.alexd.jsonrpc.JSONRPCClient;
import org.alexd.jsonrpc.JSONRPCException;
import org.alexd.jsonrpc.JSONRPCHttpClient;
import org.alexd.jsonrpc.JSONRPCParams;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.media.adv.AdvBlock;
import ru.valvonex.framework.model.api.BaseRequester;
import ru.valvonex.framework.model.applog.AppLog;
import ru.valvonex.framework.model.applog.AppLogger;
import ru.valvonex.framework.model.value.AdvList;
import ru.valvonex.framework.model.value.RpcAdvContext;
import ru.valvonex.framework.utils.BaseConstants;
import ru.valvonex.framework.utils.L;

public class BaseIviJsonRpc {

    /**
     * In milliseconds; used for both the connect and socket timeouts whenever no positive timeout
     * is given.
     */
    private static final int DEFAULT_TIMEOUT = 10000;

    private static final String METHOD_ADV_GET = "da.adv.get";
    private static final String METHOD_ADV_GET_ORDER = "da.adv.get_order";

    protected static final String JSON_RPC_URL = "https://api.valvonex.ru/light/";

    /**
     * Static and mutable, so the setting is shared by every caller. When true, getAdvList requests
     * the order named by sAdrOrderId instead of the regular ad selection.
     */
    public static boolean sUseGetOrder = false;
    public static String sAdrOrderId = null;

    public static AdvList getAdvList(final RpcAdvContext rpcAdvContext,
                                     final IAdvDatabase advDatabase,
                                     final int videoId,
                                     final AdvBlock.Type type,
                                     final int connectionTimeout) throws JSONException,
            JSONRPCException {
        Assert.assertNotNull(advDatabase);
        // Zero or negative timeouts fall back to the default, so 0 becomes 10000 ms.
        final int timeout = connectionTimeout > 0 ? connectionTimeout : DEFAULT_TIMEOUT;
        try {
            Thread.sleep(0);
        } catch (InterruptedException e1) {
        }
        final JSONRPCClient jsonrpcClient = createClient(JSON_RPC_URL, timeout);
        String rpcPlaceId = null;
        // POSTROLL_PAUSE shares the "postroll" place with POSTROLL. A type with no case here
        // leaves rpcPlaceId null, and null is then sent as the place argument.
        switch (type) {
            case PREROLL:
                rpcPlaceId = "preroll";
                break;
            case PAUSEROLL:
                rpcPlaceId = "pauseroll";
                break;
            case MIDROLL:
                rpcPlaceId = "midroll";
                break;
            case POSTROLL_PAUSE:
            case POSTROLL:
                rpcPlaceId = "postroll";
                break;
        }
        final JSONArray advData;
        if (sUseGetOrder) {
            // The order call sends the video id, the stored order id, an object holding only the
            // subsite, and the place name.
            advData = jsonrpcClient.callJSONArray(METHOD_ADV_GET_ORDER, videoId, sAdrOrderId, new JSONObject().put("site", rpcAdvContext.getSubsite()), rpcPlaceId);
        } else {
            // The regular call sends the video id, the full context serialized together with the
            // last ad recorded in the database, and the place name.
            advData = jsonrpcClient.callJSONArray(METHOD_ADV_GET, videoId, rpcAdvContext.toJson(false, advDatabase.lastAdv()), rpcPlaceId);
        }

        // A null reply becomes an empty string, so the prefix check and the debug log below work
        // on it without throwing.
        final String advJson = advData == null ? "" : advData.toString();
        if (advJson.startsWith("{")) {
            final JSONObject advResponse = new JSONObject(advJson);
            BaseRequester.checkErrors(advResponse, METHOD_ADV_GET);
        }
        L.d("Advertisement requested..");
        L.d(advJson);
        // The array itself is passed on, not its string form, so a null reply reaches AdvList as
        // null.
        return new AdvList(type, advData);
    }

    public static JSONRPCClient createClient(final String url) {
        return createClient(url, DEFAULT_TIMEOUT);
    }

    public static JSONRPCClient createClient(final String url, final int connectionTimeout) {
        // Runs before each request is sent and stamps it with the app's User-Agent.
        final JSONRPCHttpClient.RequestHandler requestHandler = new JSONRPCHttpClient.RequestHandler() {
            @Override
            public void preprocess(HttpRequest httpRequest) {
                httpRequest.setHeader("User-Agent", BaseConstants.USER_AGENT);
            }
        };
        final JSONRPCHttpClient.ResponseHandler responseHandler = new JSONRPCHttpClient.ResponseHandler() {
            // Builds one AppLog entry per handled response, tagged "light_server", recording the
            // request date, HTTP method, URL, serialized params, status code, body and elapsed
            // time.
            private void logRequest(final String url,
                                    final HttpPost request,
                                    final JSONObject params,
                                    final HttpResponse response,
                                    final String responseBody,
                                    final long requestDate,
                                    final long responseTime) {
                L.d("Request was executed in ", responseTime, " milliseconds");
                final AppLog log = new AppLog();
                log.setRequestDate(requestDate);
                log.setRequestType("light_server");
                log.setHttpMethod(request.getMethod());
                log.setRequestUrl(url);
                final String parameters = params.toString();
                log.setParams(parameters);
                log.setResponseCode(response.getStatusLine().getStatusCode());
                log.setResponseMessage(responseBody);
                log.setResponseTime(responseTime);
                AppLogger.getInstance().log(log);
            }

            @Override
            public void handle(final String url,
                               HttpPost request,
                               JSONObject params,
                               HttpResponse httpResponse,
                               String responseBody,
                               long requestDate,
                               long responseTime) {
                logRequest(url, request, params, httpResponse, responseBody, requestDate, responseTime);
            }
        };

        final JSONRPCClient jsonrpcClient = JSONRPCClient.create(url, JSONRPCParams.Versions.VERSION_2, requestHandler, responseHandler);
        // The same value bounds both establishing the connection and waiting for data on it.
        jsonrpcClient.setConnectionTimeout(connectionTimeout);
        jsonrpcClient.setSoTimeout(connectionTimeout);

        L.d("JSONRPC url: ", url);

        return jsonrpcClient;
    }
}

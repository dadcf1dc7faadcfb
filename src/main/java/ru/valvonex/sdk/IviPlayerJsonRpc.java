/*
 * Makes the additional-data JSON-RPC call for one video id. It builds a request from the method
 * name, the id and the RPC context serialized with the ad database's last ad, then sends it
 * through a signed client. It checks the response for errors, reads it into an AdditionalData and
 * logs each of its media files.
 */
package ru.valvonex.sdk;

import org.alexd.jsonrpc.JSONRPCClient;
import org.alexd.jsonrpc.JSONRPCException;
import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.model.IAdvDatabase;
import ru.valvonex.framework.model.IviJsonRpc;
import ru.valvonex.framework.model.api.BaseRequester;
import ru.valvonex.framework.model.value.AdditionalData;
import ru.valvonex.framework.model.value.MediaFile;
import ru.valvonex.framework.model.value.RpcContext;
import ru.valvonex.framework.utils.Jsoner;
import ru.valvonex.framework.utils.L;

/**
 * Сервис, отвечающий за коммуникацию с внутренним API.
 */
class IviPlayerJsonRpc extends IviJsonRpc {

    /**
     * JSON-RPC method name, used both in the request and when checking the response for errors.
     */
    private static final String METHOD_CONTENT_GET_ADDITIONAL_DATA = "da.content.get_additional_data";

    public static AdditionalData getAdditionalData(final RpcContext rpcContext, final IAdvDatabase advDatabase,
                                                   final int videoId) throws JSONException, JSONRPCException {
        final JSONObject requestObject = JSONRPCClient.createJsonRequestObject(METHOD_CONTENT_GET_ADDITIONAL_DATA,
                videoId, rpcContext.toJson(false, advDatabase.lastAdv()));

        // The signed client gets the base and current app versions from the context, as well as
        // the request object itself.
        final JSONRPCClient jsonRPCClient = tryToCreateSignedClient("https://api.video.example/light/", rpcContext.baseAppVersion,
                rpcContext.getAppVersion(), requestObject);

        L.dTag("JSONRPC", "Request: ", requestObject);
        final JSONObject response = jsonRPCClient.callJSONObject(requestObject);
        L.dTag("JSONRPC", "Answer: ", response);

        // The error check runs before the response is read into AdditionalData.
        BaseRequester.checkErrors(response, METHOD_CONTENT_GET_ADDITIONAL_DATA);
        final AdditionalData res = Jsoner.read(response, AdditionalData.class);
        L.dTag("AdditionalData", "Files:");
        // Each media file of the result is logged under its own tag after the request and answer
        // have been logged.
        for (MediaFile f : res.files) {
            L.dTag("AdditionalData", f.toString());
        }
        return res;
    }

}

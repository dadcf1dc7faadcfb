/*
 * Stand-in for the android-json-rpc client (org.alexd.jsonrpc), which no registry here serves: a
 * small JSON-RPC client over HTTP, with the forms the framework calls. A call sends one request
 * object and gives its "result"; an "error" answer becomes a JSONRPCException.
 */
package org.alexd.jsonrpc;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class JSONRPCClient {
    private static final AtomicInteger sRequestIds = new AtomicInteger();

    protected final JSONRPCParams.Versions mVersion;
    protected int mConnectionTimeout = 15000;
    protected int mSoTimeout = 15000;

    protected JSONRPCClient(final JSONRPCParams.Versions version) {
        mVersion = version;
    }

    public static JSONRPCClient create(final String uri, final JSONRPCParams.Versions version,
                                       final JSONRPCHttpClient.RequestHandler requestHandler,
                                       final JSONRPCHttpClient.ResponseHandler responseHandler) {
        return new JSONRPCHttpClient(uri, version, requestHandler, responseHandler);
    }

    /** A JSON-RPC 2.0 request object for the method with the parameters, in order. */
    public static JSONObject createJsonRequestObject(final String method, final Object... params) throws JSONRPCException {
        try {
            return request(JSONRPCParams.Versions.VERSION_2, method, params);
        } catch (final JSONException e) {
            throw new JSONRPCException("Can't make the request", e);
        }
    }

    public void setConnectionTimeout(final int connectionTimeout) {
        mConnectionTimeout = connectionTimeout;
    }

    public void setSoTimeout(final int soTimeout) {
        mSoTimeout = soTimeout;
    }

    /** The whole response object to the request; an "error" answer throws. */
    protected abstract JSONObject doJSONRequest(JSONObject request) throws JSONRPCException;

    public JSONObject callJSONObject(final JSONObject request) throws JSONRPCException {
        final Object result = call(request);
        if (result != null && !(result instanceof JSONObject))
            throw new JSONRPCException("The result is not an object: " + result);
        return (JSONObject) result;
    }

    public String callString(final String method, final Object... params) throws JSONRPCException {
        final Object result = call(method, params);
        return result == null ? null : result.toString();
    }

    public JSONArray callJSONArray(final String method, final Object... params) throws JSONRPCException {
        final Object result = call(method, params);
        if (result != null && !(result instanceof JSONArray))
            throw new JSONRPCException("The result is not an array: " + result);
        return (JSONArray) result;
    }

    private Object call(final String method, final Object... params) throws JSONRPCException {
        try {
            return call(request(mVersion, method, params));
        } catch (final JSONException e) {
            throw new JSONRPCException("Can't make the request", e);
        }
    }

    private Object call(final JSONObject request) throws JSONRPCException {
        final JSONObject response = doJSONRequest(request);
        return response.isNull("result") ? null : response.opt("result");
    }

    private static JSONObject request(final JSONRPCParams.Versions version, final String method, final Object... params) throws JSONException {
        final JSONArray jsonParams = new JSONArray();
        for (final Object param : params)
            jsonParams.put(param == null ? JSONObject.NULL : param);
        final JSONObject request = new JSONObject();
        if (version == JSONRPCParams.Versions.VERSION_2)
            request.put("jsonrpc", "2.0");
        return request.put("id", sRequestIds.incrementAndGet()).put("method", method).put("params", jsonParams);
    }
}

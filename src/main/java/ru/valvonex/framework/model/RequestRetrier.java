/*
 * Specializes the generic retry loop for requests whose failures are reported as
 * BaseRequester.MapiError values. It supplies a MapiErrorContainer that attempt code can hand to
 * request code as a BaseRequester.ErrorListener. It also turns two kinds of thrown exception into
 * known errors: socket timeouts and a JSON-RPC not-allowed error. Any other exception falls back
 * to the base class's unknown-error handling.
 */
package ru.valvonex.framework.model;

import java.net.SocketTimeoutException;

import org.alexd.jsonrpc.JSONRPCException;
import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.model.api.BaseRequester;
import ru.valvonex.framework.model.value.RetrierErrorDetails;

@SuppressWarnings("PMD.AccessorMethodGeneration")
public abstract class RequestRetrier<RequestResult> extends Retrier<RequestResult, BaseRequester.MapiError, RequestRetrier.MapiErrorContainer>{
    /**
     * Error state that also acts as a requester error listener, so an attempt can pass it directly
     * to request code that reports failures through onError.
     */
    public static class MapiErrorContainer extends BaseErrorContainer<BaseRequester.MapiError> implements BaseRequester.ErrorListener {
        public MapiErrorContainer() {
            super();
        }

        public MapiErrorContainer(final String message) {
            super(message);
        }

        @Override
        public BaseRequester.MapiError noErrorCode() {
            return BaseRequester.MapiError.NO_ERROR;
        }

        @Override
        public BaseRequester.MapiError unknownErrorCode() {
            return BaseRequester.MapiError.ERROR_UNKNOWN;
        }

        @Override
        public void onError(BaseRequester.MapiError mapiError, String message) {
            // Keeps the message delivered with the code, unlike setError, which clears it.
            this.mError = mapiError;
            this.mMessage = message;
        }
    }

    public RequestRetrier() {
        super();
    }

    public RequestRetrier(int maxAttempts) {
        super(maxAttempts);
    }

    public RequestRetrier(int maxAttempts, long firstAttemptDelay, long nextAttemptsDelay) {
        super(maxAttempts, firstAttemptDelay, nextAttemptsDelay);
    }

    @Override
    protected MapiErrorContainer createErrorContainer() {
        return new MapiErrorContainer();
    }

    @Override
    protected RetrierErrorDetails getErrorDetails(final Exception e) {
        // Null means the exception is not recognized, and the retry loop then records an unknown
        // error with the exception's message. A JSONRPCException also ends here as null if its
        // message is not JSON, has no integer code, or carries a code other than
        // NOT_ALLOWED_ERROR's. The not-allowed details differ from the timeout details only in
        // their last flag.
        RetrierErrorDetails result = null;
        if (e instanceof SocketTimeoutException) {
            result = new RetrierErrorDetails(true, BaseRequester.MapiError.SERVER_RESPONSE_ERROR, false);
        } else if (e instanceof JSONRPCException) {
            try {
                final JSONObject errObj = new JSONObject(e.getMessage());
                if(errObj.getInt("code") == BaseRequester.MapiError.NOT_ALLOWED_ERROR.ErrorCode) {
                    result = new RetrierErrorDetails(true, BaseRequester.MapiError.NOT_ALLOWED_ERROR, true);
                }
            } catch (JSONException e1) {}
        }
        return result;
    }
}

/*
 * Sends VIGO requests over HttpURLConnection and turns the replies into results or exceptions.
 * Public methods wrap the shared PARAMS_ENCODER in a request builder and pass it to request, which
 * performs a blocking GET. A 200 body is parsed with Jsoner into the requested type, 204 gives no
 * result, and every other code throws VigoRequestFailedException, so callers such as VigoManager
 * run it on background tasks.
 */
package ru.valvonex.framework.model.vigo;

import java.net.HttpURLConnection;
import java.net.URL;

import junit.framework.Assert;

import ru.valvonex.framework.model.api.BaseRequester;
import ru.valvonex.framework.utils.Jsoner;
import ru.valvonex.framework.utils.L;

public class VigoRequester {

    /**
     * Connect timeout for status queries; notifications allow 15 s, and reads for both time out
     * after 3 s.
     */
    private static final int NETWORK_STATUS_CONNECT_TIMEOUT = 5 * 1000;

    private static final int NOTIFY_CONNECT_TIMEOUT = 15 * 1000;

    private static final int READ_TIMEOUT = 3 * 1000;

    /**
     * Chosen once when the class loads: AesAndBase64VigoParamsEncoder if its isAvailable reports
     * true, otherwise UrlEncodeVigoParamsEncoder.
     */
    private static final VigoParamsEncoder PARAMS_ENCODER = AesAndBase64VigoParamsEncoder.isAvailable() ? new AesAndBase64VigoParamsEncoder() : new UrlEncodeVigoParamsEncoder();

    private static <T> T request(VigoRequestBuilder requestBuilder, int timeoutConnect, Class<T> resultType) throws Exception {
        T result = null;
        Assert.assertNotNull(requestBuilder);
        final HttpURLConnection connection = (HttpURLConnection) new URL(requestBuilder.build()).openConnection();
        connection.setConnectTimeout(timeoutConnect);
        connection.setReadTimeout(READ_TIMEOUT);
        connection.setRequestMethod("GET");
        connection.setDoInput(true);
        connection.connect();
        final int responseCode = connection.getResponseCode();
        L.d("VIGO response code: ", responseCode);
        if (responseCode == 200) {
            // The body is read with VigoParamsEncoder.ENCODING.
            String response = BaseRequester.readStringFromStream(connection.getInputStream(), VigoParamsEncoder.ENCODING);

            if (resultType != null) {
                result = Jsoner.read(response, resultType);
            } else L.e(String.format("resultType is null for responseCode %d; request = %s; response = %s",
                    responseCode, requestBuilder.build(), response));
        } else if (responseCode != 204) {
            // A 204 skips this block and returns null, which VigoManager treats as a failed
            // status. Client and server errors carry a VigoError JSON body whose error and
            // description go into the exception message.
            if ((responseCode >= 400) && (responseCode <= 599)) {
                String response = BaseRequester.readStringFromStream(connection.getErrorStream(), VigoParamsEncoder.ENCODING);
                VigoError error = Jsoner.read(response, VigoError.class);
                throw new VigoManager.VigoRequestFailedException("VIGO " + error.error + " error! responseCode: " + responseCode + "; description: " + error.description);
            } else {
                // Any other code, such as 201 or a 3xx, also counts as a failure.
                throw new VigoManager.VigoRequestFailedException("VIGO unknown error! responseCode: " + Integer.toString(responseCode));
            }
        }
        return result;
    }

    private static void request(VigoRequestBuilder requestBuilder, int timeoutConnect) throws Exception {
        // Used for notifications, which expect no parsed result; a 200 reply is then logged with
        // its body and nothing is returned.
        request(requestBuilder, timeoutConnect, null);
    }

    public static VigoNetworkStatus requestNetworkStatus(VigoQuality... availableQualities) throws Exception {
        // Called with no arguments from changeNetwork and with the mapped content qualities from
        // requestRecommendedQuality.
        final VigoRequestBuilder requestBuilder = new NetworkStatusVigoRequestBuilder(PARAMS_ENCODER, availableQualities);
        return request(requestBuilder, NETWORK_STATUS_CONNECT_TIMEOUT, VigoNetworkStatus.class);
    }

    public static void requestNotify(final int sessionId, final int sequence, final VigoQuality availableQuality, final Integer bitrate, final float fileDuration, final float position, final VigoEventType eventType, final int downloadedPercent, final boolean isBuffering, final Integer bufferingCount, final Long bufferingDuration) throws Exception {
        final VigoRequestBuilder requestBuilder = new NotifyVigoRequestBuilder(PARAMS_ENCODER, sessionId, sequence,
                availableQuality, bitrate, fileDuration,
                position, eventType, downloadedPercent, isBuffering, bufferingCount, bufferingDuration);
        // Uses the longer notify connect timeout; failures reach the caller as exceptions.
        request(requestBuilder, NOTIFY_CONNECT_TIMEOUT);
    }

}

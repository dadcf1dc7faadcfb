/*
 * Part of the JSON-RPC client stand-in (see JSONRPCClient): the transport, one HTTP POST per call
 * through Apache HttpClient, with the caller's hooks before the request and after the answer. TLS
 * goes through the platform's default SSLSocketFactory: Android's own older org.apache.http.conn.ssl
 * classes stand where HttpClient's SSLConnectionSocketFactory would look for its own.
 */
package org.alexd.jsonrpc;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.HttpHost;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class JSONRPCHttpClient extends JSONRPCClient {

    public interface RequestHandler {
        void preprocess(HttpRequest request);
    }

    public interface ResponseHandler {
        void handle(String url, HttpPost request, JSONObject params, HttpResponse response, String responseBody,
                    long requestDate, long responseTime);
    }

    private static final Registry<ConnectionSocketFactory> SOCKET_FACTORIES = RegistryBuilder.<ConnectionSocketFactory>create()
            .register("http", PlainConnectionSocketFactory.getSocketFactory())
            .register("https", new LayeredConnectionSocketFactory() {
                @Override
                public Socket createSocket(HttpContext context) {
                    return new Socket();
                }

                @Override
                public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
                                            InetSocketAddress localAddress, HttpContext context) throws IOException {
                    if (localAddress != null)
                        socket.bind(localAddress);
                    socket.connect(remoteAddress, connectTimeout);
                    return createLayeredSocket(socket, host.getHostName(), remoteAddress.getPort(), context);
                }

                /** TLS over the connected socket, checking that the certificate names the host. */
                @Override
                public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
                    final SSLSocket tls = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, target, port, true);
                    final SSLParameters parameters = tls.getSSLParameters();
                    parameters.setEndpointIdentificationAlgorithm("HTTPS");
                    tls.setSSLParameters(parameters);
                    tls.startHandshake();
                    return tls;
                }
            })
            .build();

    private final String mUri;
    private final RequestHandler mRequestHandler;
    private final ResponseHandler mResponseHandler;

    JSONRPCHttpClient(final String uri, final JSONRPCParams.Versions version, final RequestHandler requestHandler,
                      final ResponseHandler responseHandler) {
        super(version);
        mUri = uri;
        mRequestHandler = requestHandler;
        mResponseHandler = responseHandler;
    }

    @Override
    protected JSONObject doJSONRequest(final JSONObject jsonRequest) throws JSONRPCException {
        final HttpPost request = new HttpPost(mUri);
        request.setConfig(RequestConfig.custom().setConnectTimeout(mConnectionTimeout).setSocketTimeout(mSoTimeout).build());
        request.setEntity(new StringEntity(jsonRequest.toString(), ContentType.APPLICATION_JSON));
        if (mRequestHandler != null)
            mRequestHandler.preprocess(request);

        final long requestDate = System.currentTimeMillis();
        try (CloseableHttpClient client = HttpClients.custom().useSystemProperties()
                .setConnectionManager(new BasicHttpClientConnectionManager(SOCKET_FACTORIES)).build(); CloseableHttpResponse response = client.execute(request)) {
            final String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
            if (mResponseHandler != null)
                mResponseHandler.handle(mUri, request, jsonRequest, response, body, requestDate, System.currentTimeMillis() - requestDate);

            final JSONObject answer;
            try {
                answer = new JSONObject(body);
            } catch (final JSONException e) {
                throw new JSONRPCException("HTTP " + response.getStatusLine().getStatusCode() + ", no JSON-RPC answer: " + body, e);
            }
            if (answer.has("error") && !answer.isNull("error"))
                throw new JSONRPCException(answer.get("error"));
            return answer;
        } catch (final IOException | JSONException e) {
            throw new JSONRPCException("The request to " + mUri + " failed", e);
        }
    }
}

/*
 * Replacement for the outside servers the app calls, which can't be had here. One small HTTP(S)
 * server in this JVM answers for their host names: stubs/hosts (-Djdk.net.hosts.file) points the
 * names at this machine, and the JVM trusts the certificate the build makes with keytool
 * (-Djavax.net.ssl.trustStore). Each API serves only the paths the code calls, computing its
 * answers from the data files under stubs/data. Every request is kept, so a caller can see what
 * reached the server.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    /** One request as it reached the server. */
    public static final class Request {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, List<String>> headers;
        public final byte[] body;
        /** Whether it came over TLS. */
        public final boolean secure;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            secure = exchange instanceof HttpsExchange;
            String hostHeader = exchange.getRequestHeaders().getFirst("Host");
            host = hostHeader == null ? "" : hostHeader.replaceFirst(":\\d+$", "");
            path = exchange.getRequestURI().getRawPath();
            query = parseQuery(exchange.getRequestURI().getRawQuery());
            headers = new HashMap<>(exchange.getRequestHeaders());
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> header : headers.entrySet())
                if (header.getKey().equalsIgnoreCase(name))
                    return header.getValue().get(0);
            return null;
        }
    }

    /** What one API answers. */
    interface Api {
        /** The answer's status and body, or null when the API has no such path. */
        Response answer(Request request) throws Exception;
    }

    static final class Response {
        final int status;
        final String contentType;
        final byte[] body;

        Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Response json(Object json) {
            return new Response(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static final Map<String, Api> APIS = new HashMap<>();
    private static final List<Request> REQUESTS = new ArrayList<>();
    private static boolean sStarted;

    private StubServer() {
    }

    /** Starts the server once for this JVM. */
    public static synchronized void start() throws Exception {
        if (sStarted)
            return;
        APIS.put("api.media.example", new MediaApi(dataFile("media-api")));
        VideoApi video = new VideoApi(dataFile("video-api"));
        for (String host : VideoApi.HOSTS)
            APIS.put(host, video);
        StatsApi stats = new StatsApi();
        for (String host : StatsApi.HOSTS)
            APIS.put(host, stats);
        listen(8449);
        listen(443);
        serve(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0));
        sStarted = true;
    }

    /** The requests received so far, oldest first. */
    public static synchronized List<Request> requests() {
        return new ArrayList<>(REQUESTS);
    }

    static File dataFile(String name) {
        return new File(System.getProperty("stubserver.data", "stubs/data"), name);
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery == null || rawQuery.isEmpty())
            return query;
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            query.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private static void listen(int port) throws Exception {
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        serve(server);
    }

    private static void serve(HttpServer server) {
        server.createContext("/", StubServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stub-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("stubserver.keystorePassword", "stubserver").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stubserver.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Response response;
        try {
            Request request = new Request(exchange);
            synchronized (StubServer.class) {
                REQUESTS.add(request);
            }
            Api api = APIS.get(request.host);
            response = api == null ? null : api.answer(request);
            if (response == null)
                response = new Response(404, "text/plain", ("no " + request.path + " on " + request.host).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            response = new Response(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        exchange.getResponseBody().write(response.body);
        exchange.close();
    }
}

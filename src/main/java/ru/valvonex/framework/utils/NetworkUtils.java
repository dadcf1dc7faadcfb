package ru.valvonex.framework.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.annotation.Nullable;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import junit.framework.Assert;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class NetworkUtils {

    public final static String CONTENT_TYPE_OCTET_STREAM = "application/octet-stream";

    public static final String REQUEST_METHOD_GET = "GET";
    public static final String REQUEST_METHOD_POST = "POST";

    private static final String QUOTE = "\"";

    private static final String CELL_TYPE_GSM = "GSM";
    private static final String CELL_TYPE_WCDMA = "WCDMA";
    private static final String CELL_TYPE_CDMA = "CDMA";
    private static final String CELL_TYPE_LTE = "LTE";

    private static final int RANGE_IND_UNKNOWN = 0;
    private static final int RANGE_IND_2_GHZ = 1;
    private static final int RANGE_IND_5_GHZ = 2;

    private static final String[] RANGE_GHZ_STR = new String[]{"unknown", "2GHz", "5GHz"};

    private static final int RANGE_2_GHZ_MIN_FREQ = 2412;
    private static final int RANGE_2_GHZ_MAX_FREQ = 2484;
    private static final int RANGE_5_GHZ_MIN_FREQ = 5170;
    private static final int RANGE_5_GHZ_MAX_FREQ = 5825;

    private static final String NETWORK_1xRTT = "1xRTT";
    private static final String NETWORK_CDMA = "CDMA";
    private static final String NETWORK_EDGE = "EDGE";
    private static final String NETWORK_EHRPD = "EHRPD";
    private static final String NETWORK_EVDO_0 = "EVDO_0";
    private static final String NETWORK_EVDO_A = "EVDO_A";
    private static final String NETWORK_EVDO_B = "EVDO_B";
    private static final String NETWORK_GPRS = "GPRS";
    private static final String NETWORK_HSDPA = "HSDPA";
    private static final String NETWORK_HSPA = "HSPA";
    private static final String NETWORK_HSPAP = "HSPAP";
    private static final String NETWORK_HSUPA = "HSUPA";
    private static final String NETWORK_IDEN = "IDEN";
    private static final String NETWORK_LTE = "LTE";
    private static final String NETWORK_UMTS = "UMTS";
    private static final String NETWORK_WIMAX = "WiMax";
    private static final String NETWORK_WIFI = "WiFi";
    private static final String NETWORK_2G = "2G";
    private static final String NETWORK_3G = "3G";
    private static final String NETWORK_4G = "4G";
    private static final String NETWORK_ETHERNET = "Ethernet";
    private static final String NETWORK_VPN = "VPN";
    private static final String NETWORK_UNKNOWN = "Unknown";

    private static final int WIFI_SIGNAL_NUM_LEVELS = 100;

    private final static SparseArray<String> NETWORK_TYPE;
    static {
        NETWORK_TYPE = new SparseArray<String>() {{
            put(TelephonyManager.NETWORK_TYPE_1xRTT, NETWORK_2G);
            put(TelephonyManager.NETWORK_TYPE_CDMA, NETWORK_2G);
            put(TelephonyManager.NETWORK_TYPE_EDGE, NETWORK_2G);
            put(TelephonyManager.NETWORK_TYPE_GPRS, NETWORK_2G);
            put(TelephonyManager.NETWORK_TYPE_IDEN, NETWORK_2G);
            put(TelephonyManager.NETWORK_TYPE_UMTS, NETWORK_3G);
            put(TelephonyManager.NETWORK_TYPE_EVDO_0, NETWORK_3G);
            put(TelephonyManager.NETWORK_TYPE_EVDO_A, NETWORK_3G);
            put(TelephonyManager.NETWORK_TYPE_HSDPA, NETWORK_3G);
            put(TelephonyManager.NETWORK_TYPE_HSPA, NETWORK_3G);
            put(TelephonyManager.NETWORK_TYPE_HSPAP, NETWORK_3G);
            put(TelephonyManager.NETWORK_TYPE_HSUPA, NETWORK_3G);
            put(TelephonyManager.NETWORK_TYPE_EVDO_B, NETWORK_3G);
            put(TelephonyManager.NETWORK_TYPE_EHRPD, NETWORK_3G);
            put(TelephonyManager.NETWORK_TYPE_LTE, NETWORK_4G);
        }};
    }

    private final static SparseArray<String> NETWORK_NAME;
    static {
        NETWORK_NAME = new SparseArray<String>() {{
            put(TelephonyManager.NETWORK_TYPE_1xRTT, NETWORK_1xRTT);
            put(TelephonyManager.NETWORK_TYPE_CDMA, NETWORK_CDMA);
            put(TelephonyManager.NETWORK_TYPE_EDGE, NETWORK_EDGE);
            put(TelephonyManager.NETWORK_TYPE_GPRS, NETWORK_GPRS);
            put(TelephonyManager.NETWORK_TYPE_IDEN, NETWORK_IDEN);
            put(TelephonyManager.NETWORK_TYPE_UMTS, NETWORK_UMTS);
            put(TelephonyManager.NETWORK_TYPE_EVDO_0, NETWORK_EVDO_0);
            put(TelephonyManager.NETWORK_TYPE_EVDO_A, NETWORK_EVDO_A);
            put(TelephonyManager.NETWORK_TYPE_HSDPA, NETWORK_HSDPA);
            put(TelephonyManager.NETWORK_TYPE_HSPA, NETWORK_HSPA);
            put(TelephonyManager.NETWORK_TYPE_HSPAP, NETWORK_HSPAP);
            put(TelephonyManager.NETWORK_TYPE_HSUPA, NETWORK_HSUPA);
            put(TelephonyManager.NETWORK_TYPE_EVDO_B, NETWORK_EVDO_B);
            put(TelephonyManager.NETWORK_TYPE_EHRPD, NETWORK_EHRPD);
            put(TelephonyManager.NETWORK_TYPE_LTE, NETWORK_LTE);
        }};
    }

    private final static SparseBooleanArray NETWORK_INFO;
    static {
        NETWORK_INFO = new SparseBooleanArray() {{
            put(ConnectivityManager.TYPE_MOBILE, false);
            put(ConnectivityManager.TYPE_WIMAX, true);
            put(ConnectivityManager.TYPE_WIFI, true);
            // The class targets HONEYCOMB_MR2, the level that added TYPE_ETHERNET, so this check
            // always passes when running on those versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                put(ConnectivityManager.TYPE_ETHERNET, true);
            }
        }};
    }

    public static String getNetworkTypeName(final Context context) {
        // A link to Wi-Fi, WiMAX or Ethernet all report "WiFi" here, because isWifiConnection
        // accepts every type set to true in NETWORK_INFO.
        if (isWifiConnection(context)) {
            return NETWORK_WIFI;
        }

        final TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        if (telephonyManager == null) {
            return NETWORK_UNKNOWN;
        }
        int networkType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
        try {
            // Reading the network type may need phone-state permission. When it is refused, the
            // type stays unknown and "Unknown" is returned instead of an exception.
            networkType = telephonyManager.getNetworkType();
        } catch (SecurityException ignored) {
        }
        // Mobile subtypes missing from NETWORK_TYPE, newer ones included, fall back to "Unknown".
        return NETWORK_TYPE.get(networkType, NETWORK_UNKNOWN);
    }

    public static String getActiveNetworkDescription(final Context context) {
        try {
            final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
            if (activeNetwork == null) {
                return null;
            }
            final StringBuilder sb = new StringBuilder();
            final String connectionState = " (" + activeNetwork.getState().toString() + ')';
            writeNetworkInfoToString(sb, activeNetwork, connectionState);
            return sb.toString();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getAvailableNetworkDescriptions(final Context context) {
        try {
            final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo[] networks = manager.getAllNetworkInfo();
            final StringBuilder sb = new StringBuilder();
            for (NetworkInfo network : networks) {
                // Each entry is written as "name (STATE[, extra])". A "; " follows every entry,
                // the last one included.
                String connectionState = " (" + network.getState();
                if (network.getExtraInfo() != null) {
                    connectionState += ", " + network.getExtraInfo();
                }
                connectionState += ')';
                writeNetworkInfoToString(sb, network, connectionState);
                sb.append("; ");
            }
            return sb.toString();
        } catch (SecurityException e) {
            return "";
        }
    }

    private static void writeNetworkInfoToString(StringBuilder sb, NetworkInfo network, String connectionState) {
        final int type = network.getType();
        final int subtype = network.getSubtype();

        switch (type) {
            case ConnectivityManager.TYPE_WIMAX:
                sb.append(NETWORK_4G).append(" [").append(NETWORK_WIMAX).append(']').append(connectionState);
                break;
            case ConnectivityManager.TYPE_VPN:
                sb.append(NETWORK_VPN).append(connectionState);
                break;
            case ConnectivityManager.TYPE_ETHERNET:
                sb.append(NETWORK_ETHERNET).append(connectionState);
                break;
            case ConnectivityManager.TYPE_WIFI:
                sb.append(NETWORK_WIFI).append(connectionState);
                break;
            case ConnectivityManager.TYPE_MOBILE:
                // The generation is looked up from the subtype. When the subtype is unknown, the
                // platform type name is used instead and the raw type and subtype numbers go
                // inside the brackets.
                sb.append(NETWORK_TYPE.get(subtype, network.getTypeName())).append(" [");
                String currentNetName = NETWORK_NAME.get(subtype);
                if (currentNetName != null) {
                    sb.append(currentNetName);
                } else {
                    sb.append(type).append(", ").append(subtype);
                }
                sb.append("]").append(connectionState);
                break;
            default:
                sb.append(network.getTypeName())
                        .append(" [").append(type).append(", ").append(subtype).append("]")
                        .append(connectionState);
        }
    }

    public static boolean isWifiConnection(final Context context) {
        try {
            final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo info = manager.getActiveNetworkInfo();
            // Every type set to true in NETWORK_INFO counts here, so this is true for any
            // WiMAX, Wi-Fi or Ethernet link and not only for Wi-Fi.
            return (info != null && NETWORK_INFO.get(info.getType(), false));
        } catch (SecurityException e) {
        }
        return false;
    }

    /**
     * @param originUrl  original url to be resolved (cannot be null)
     */
    public static String getRedirectedUrl(final String originUrl) throws IOException {
        if (TextUtils.isEmpty(originUrl)) {
            throw new IllegalArgumentException();
        }

        String currentUrl = originUrl;
        final Set<String> visited = new HashSet<>();
        visited.add(originUrl);
        // Each pass opens a connection to currentUrl, so the Location header of every hop is
        // looked at. The loop stops when that header is empty or names a URL already visited in
        // this chain, currentUrl included.
        while (true) {
            // Every request is made to the latest url in the chain
            final URL url = new URL(currentUrl);
            final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Redirects must not be followed automatically; otherwise the connection would land on
            // the final target and no Location header would be visible.
            connection.setInstanceFollowRedirects(false);
            final String locationValue = connection.getHeaderField("Location");
            // An empty or missing Location means the server answered without redirecting. A URL
            // already visited, currentUrl included, marks a redirect that points back into the
            // chain.
            if (TextUtils.isEmpty(locationValue) || !visited.add(locationValue)) {
                break;
            }
            currentUrl = locationValue;
        }
        return currentUrl;
    }

    /**
     * Base method to handle http-connection.
     *
     * @param url            connection url
     * @param method         connection request method (one of {@link #REQUEST_METHOD_GET}, {@link #REQUEST_METHOD_POST}
     *                       or null to use default value configured in {@link java.net.HttpURLConnection} instance)
     * @param contentType    content type for output stream (can be null)
     * @param oh             {@link NetworkUtils.OutputHandler} to process output data
     * @param connectionh    connection handler to process whole connection
     * @param inputh         input handler to process input stream (assume valid system-wide status of connection)
     * @param responseh      response handler
     * @return result of the connection handler or, if it is not given, of the input handler
     */
    private static <T> T handleConnection(final String url, final String method, final String contentType,
                                          final OutputHandler oh, final ConnectionHandler<T> connectionh, final InputHandler<T> inputh, final ResponseHandler responseh) {
        // A call with no handler at all has nothing to do, so it returns null before any
        // connection is opened. An empty URL also yields null rather than an exception.
        if (TextUtils.isEmpty(url) || (connectionh == null && oh == null && inputh == null && responseh == null)) {
            return null;
        }

        final URL connectionUrl;
        try {
            connectionUrl = new URL(url);
        } catch (MalformedURLException mue) {
            L.e(mue);
            return null;
        }
        try {
            final HttpURLConnection connection = (HttpURLConnection) connectionUrl.openConnection();
            // Output is enabled only when there is something to write. Input is enabled only when
            // an input handler or a connection handler may read it.
            connection.setDoOutput(oh != null);
            connection.setDoInput(inputh != null || connectionh != null);

            if (!TextUtils.isEmpty(method)) {
                connection.setRequestMethod(method); // It is never null for HttpURLConnection
            }
            if (!TextUtils.isEmpty(contentType)) {
                connection.setRequestProperty("Content-type", contentType);
            }

            OutputStream os = null;
            InputStream is = null;
            T result = null;
            try {
                if (oh != null) {
                    // The request body is written and flushed before getResponseCode. Reading the
                    // response code is what sends the request, so writing afterwards would be too
                    // late.
                    os = new BufferedOutputStream(connection.getOutputStream());
                    oh.handleOutput(os);
                    os.flush();
                }
                final int responseCode = connection.getResponseCode();
                // Only 200 reaches the connection or input handler. Every other code, including
                // other 2xx values, goes to responseh instead, and the result stays null.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // If both handlers were supplied, the connection handler wins and the input
                    // handler is never called. The public overloads always pass one of them as
                    // null.
                    if (connectionh != null) {
                        result = connectionh.handleConnection(connection);
                    } else if (inputh != null) {
                        is = new BufferedInputStream(connection.getInputStream());
                        result = inputh.handleInput(is);
                    }
                } else if (responseh != null) {
                    responseh.handleResponseCode(responseCode);
                }
                // The return inside try still runs the finally block, so the streams and the
                // connection are released on every path, including exceptions from the handlers.
                return result;
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException ioe) { /* silent */ }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ioe) { /* silent */ }
                }
                connection.disconnect();
            }
        } catch (IOException ioe) {
            L.e(ioe);
            if (responseh != null) {
                responseh.handleException(ioe);
            }
            return null;
        }

    }

    /**
     * Handles response as is, without reading it. To be used with {@link java.net.HttpURLConnection}.
     * See {@link NetworkUtils#handleConnection(String, String, String, OutputHandler, ConnectionHandler, InputHandler, ResponseHandler)}.
     *
     * @param url            connection url
     * @param method         connection request method (one of {@link #REQUEST_METHOD_GET}, {@link #REQUEST_METHOD_POST}
     *                       or null to use default value configured in {@link java.net.HttpURLConnection} instance)
     * @param contentType    content type for output stream (can be null)
     * @param oh             {@link NetworkUtils.OutputHandler} to process output data
     * @param connectionh    connection handler to process whole connection
     * @param responseh      response handler
     * @return result of the connection handler
     */
    public static <T> T handleConnection(final String url, final String method, final String contentType,
                                         final OutputHandler oh, final ConnectionHandler<T> connectionh, final ResponseHandler responseh) {
        return handleConnection(url, method, contentType, oh, connectionh, null, responseh);
    }

    /**
     * Handles connection by given handlers. To be used with {@link java.net.HttpURLConnection}.
     * See {@link NetworkUtils#handleConnection(String, String, String, OutputHandler, ConnectionHandler, InputHandler, ResponseHandler)}.
     *
     * @param url            connection url
     * @param method         connection request method (one of {@link #REQUEST_METHOD_GET}, {@link #REQUEST_METHOD_POST}
     *                       or null to use default value configured in {@link java.net.HttpURLConnection} instance)
     * @param contentType    content type for output stream (can be null)
     * @param oh             {@link NetworkUtils.OutputHandler} to process output data
     * @param inputh         input handler to process input stream (assume valid system-wide state of connection)
     * @param responseh      response handler
     * @return processed input stream
     */
    public static <T> T handleConnection(final String url, final String method, final String contentType,
                                         final OutputHandler oh, final InputHandler<T> inputh, final ResponseHandler responseh) {
        return handleConnection(url, method, contentType, oh, null, inputh, responseh);
    }

    /**
     * Handles connection by given handlers. To be used to obtain incoming stream from server
     * and handle whole connection in {@link NetworkUtils.ConnectionHandler}.
     * See {@link #handleConnection(String, String, String, OutputHandler, ConnectionHandler, ResponseHandler)} for
     * http-method configuration.
     *
     * @param url            connection url
     * @param oh             {@link NetworkUtils.OutputHandler} to process output data
     * @param connectionh    connection handler to process whole connection
     * @param responseh      response handler
     * @return result of the connection handler
     */
    public static <T> T handleConnection(final String url, final OutputHandler oh,
                                         final ConnectionHandler<T> connectionh, final ResponseHandler responseh) {
        return handleConnection(url, REQUEST_METHOD_GET, null, oh, connectionh, responseh);
    }

    /**
     * Handles connection by given handlers. To be used to obtain incoming stream from server.
     * See {@link #handleConnection(String, String, String, OutputHandler, InputHandler, ResponseHandler)} for
     * http-method configuration.
     *
     * @param url            connection url
     * @param oh             {@link NetworkUtils.OutputHandler} to process output data
     * @param inputh         input handler to process input stream (assume valid system-wide state of connection)
     * @param responseh      response handler
     * @return processed input stream
     */
    public static <T> T handleConnection(final String url, final OutputHandler oh,
                                         final InputHandler<T> inputh, final ResponseHandler responseh) {
        return handleConnection(url, REQUEST_METHOD_GET, null, oh, inputh, responseh);
    }

    /**
     * Handles connection by given handlers. To be used when input stream is not needed.
     * See {@link #handleConnection(String, String, String, OutputHandler, InputHandler, ResponseHandler)} for
     * http-method configuration.
     *
     * @param url            connection url
     * @param oh             {@link NetworkUtils.OutputHandler} to process output data
     */
    public static void handleConnection(final String url, final OutputHandler oh) {
        // The cast to ConnectionHandler picks the six-argument overload that takes a connection
        // handler. Without it a bare null would match both the ConnectionHandler and InputHandler
        // overloads and the call would not compile.
        handleConnection(url, REQUEST_METHOD_GET, null, oh, (ConnectionHandler) null, null);
    }

    /**
     * Handles connection by given handlers. To be used to handle whole connection in {@link NetworkUtils.ConnectionHandler}.
     * See {@link #handleConnection(String, String, String, OutputHandler, InputHandler, ResponseHandler)} for
     * http-method configuration.
     *
     * @param url            connection url
     * @param connectionh    connection handler to process whole connection
     * @return result of the connection handler
     */
    public static <T> T handleConnection(final String url, final ConnectionHandler<T> connectionh) {
        return handleConnection(url, REQUEST_METHOD_GET, null, null, connectionh, null, null);
    }

    /**
     * Handles connection by given handlers.
     * See {@link #handleConnection(String, String, String, OutputHandler, InputHandler, ResponseHandler)} for
     * http-method configuration.
     *
     * @param url            connection url
     * @param inputh         input handler to process input stream (assume valid system-wide state of connection)
     * @return processed input stream
     */
    public static <T> T handleConnection(final String url, final InputHandler<T> inputh) {
        return handleConnection(url, REQUEST_METHOD_GET, null, null, null, inputh, null);
    }

    /**
     * Handles connection by given handlers.
     * See {@link #handleConnection(String, String, String, OutputHandler, InputHandler, ResponseHandler)} for
     * http-method configuration.
     *
     * @param url            connection url
     * @param responseh      response handler
     */
    public static void handleConnection(final String url, final ResponseHandler responseh) {
        handleConnection(url, REQUEST_METHOD_GET, null, null, null, null, responseh);
    }

    public interface Handler {}

    public interface OutputHandler extends Handler {
        void handleOutput(OutputStream os) throws IOException;
    }

    public interface InputHandler<T> extends Handler {
        T handleInput(InputStream is) throws IOException;
    }

    public interface ResponseHandler extends Handler {
        void handleResponseCode(int code);
        void handleException(Exception e);
    }

    public interface ConnectionHandler<T> extends Handler {
        T handleConnection(HttpURLConnection connection) throws IOException;
    }

    public static class HttpErrorException extends IOException {
        public final int ResponseCode;

        public HttpErrorException(final int responseCode) {
            ResponseCode = responseCode;
        }

        public HttpErrorException(final int responseCode, final String message) {
            super(message);
            ResponseCode = responseCode;
        }

        @Override
        public String toString() {
            return "HTTP response = " + ResponseCode + ", " + super.toString();
        }
    }

    public static int getUrlResponseCode(final String url) {
        return (Integer) resolveUrl(url, false).first;
    }

    public static Pair<Integer, String> resolveUrl(final String url, final boolean checkRedirects) {
        final Set<String> visited = new HashSet<>();
        visited.add(url);
        return resolveUrl(url, checkRedirects, visited);
    }

    private static Pair<Integer, String> resolveUrl(final String url, final boolean checkRedirects, final Set<String> visited) {
        HttpURLConnection connection = null;

        try {
            final URL urlObj = new URL(url);
            connection = (HttpURLConnection) urlObj.openConnection();

            connection.connect();
            final int responseCode = connection.getResponseCode();
            // Only 301 and 302 are treated as redirects here; other 3xx codes are returned as they
            // are. When checkRedirects is false the Location header is never read.
            if (checkRedirects && (responseCode == 301 || responseCode == 302)) {
                // We are redirected!
                // Get new url
                final String newUrl = connection.getHeaderField("Location");

                // The current connection is released before recursing, so nested calls never hold
                // more than one open connection. Setting it to null stops finally from
                // disconnecting it a second time.
                connection.disconnect();
                connection = null;

                // A Location equal to the current URL or to any URL already visited in this chain
                // would recurse forever, so it is skipped and the 30x code itself is returned.
                if (visited.add(newUrl)) {
                    final Pair<Integer, String> pair = resolveUrl(newUrl, true, visited);
                    // The nested result replaces this one only when it carries a non-empty URL.
                    // Otherwise the redirect code and the URL at this level are returned.
                    if (!TextUtils.isEmpty(pair.second)) {
                        return pair;
                    }
                }
            }

            return new Pair<>(responseCode, url);
        } catch (IOException e) {
            L.e(e);
            // -1 stands for a failed request, so callers of getUrlResponseCode have to treat it
            // apart from real HTTP codes.
            return new Pair<>(-1, url);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static class WifiBroadcastInfo {
        public final boolean IsEnterprise;
        public final String CurrentWifiInfo;
        public final String BroadcastWifiInfo;

        public WifiBroadcastInfo(final boolean isEnterprise, final String currentWifiInfo, final String broadcastWifiInfo) {
            IsEnterprise = isEnterprise;
            CurrentWifiInfo = currentWifiInfo;
            BroadcastWifiInfo = broadcastWifiInfo;
        }
    }

    @Nullable
    public static WifiBroadcastInfo getWiFiBroadcastInfo(final Context context) {
        final WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        final WifiInfo currentWifiInfo;
        final List<ScanResult> broadServingNets;
        try {
            if (!wifi.isWifiEnabled()) {
                return null;
            }
            currentWifiInfo = wifi.getConnectionInfo();
            if (currentWifiInfo == null) {
                return null;
            }
            broadServingNets = wifi.getScanResults();
        } catch (SecurityException e) {
            return null;
        }

        final SparseIntArray channelRangeInds = new SparseIntArray();
        final SparseIntArray channelNetCounter = new SparseIntArray();
        final SparseIntArray channelMaxLevels = new SparseIntArray();

        int currentChannel = -1;
        int currentRangeInd = RANGE_IND_UNKNOWN;
        int sameSSIDCount = 0;

        // getFrequency exists only from Lollipop. On older versions the current channel stays -1
        // here and is filled in from the scan list by matching BSSID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final int currentFrequency = currentWifiInfo.getFrequency();
            currentRangeInd = getRangeInd(currentFrequency);
            currentChannel = getWifiChannel(currentFrequency, currentRangeInd);
        }

        if (broadServingNets != null && !broadServingNets.isEmpty()) {
            final String currentBSSID = currentWifiInfo.getBSSID();
            String currentSSID = currentWifiInfo.getSSID();
            if (!TextUtils.isEmpty(currentSSID)) {
                // Remove quotes
                int length = currentSSID.length();
                // getSSID returns the name wrapped in double quotes when it is valid UTF-8, while
                // ScanResult.SSID has none. The quotes are stripped so the two can be compared;
                // the length check keeps a lone quote from being cut into nothing.
                if (length > 1 && currentSSID.startsWith(QUOTE) && currentSSID.endsWith(QUOTE)) {
                    currentSSID = currentSSID.substring(1, length - 1);
                }
            }

            for (final ScanResult wifiNet : broadServingNets) {
                final int rangeInd = getRangeInd(wifiNet.frequency);
                final int channel = getWifiChannel(wifiNet.frequency, rangeInd);
                // getRangeInd only ever returns 0, 1 or 2. This holds the index inside
                // RANGE_GHZ_STR for the lookup made further down.
                Assert.assertTrue(rangeInd >= 0);
                // Networks outside both known bands all collect under channel -1 with range index
                // 0, which prints as "unknown".
                channelRangeInds.put(channel, rangeInd); // SparseIntArray doesn't accept null for value
                // Signal levels are scaled to 0..99 so that access points and the current
                // connection can be compared on one scale.
                final int level = WifiManager.calculateSignalLevel(wifiNet.level, WIFI_SIGNAL_NUM_LEVELS);
                final int maxLevelPrev = channelMaxLevels.get(channel);
                // SparseIntArray.get returns 0 for a missing key, so 0 stands for "nothing stored
                // yet". A real level of 0 is also overwritten by the next reading on that channel.
                if (level > maxLevelPrev || maxLevelPrev == 0) {
                    channelMaxLevels.put(channel, level);
                }
                channelNetCounter.put(channel, channelNetCounter.get(channel) + 1);

                // All access points that share the current SSID are counted, the connected one
                // included. A count above 1 is reported as IsEnterprise.
                if (TextUtils.equals(wifiNet.SSID, currentSSID)) {
                    sameSSIDCount ++;

                    // The channel is taken from the scan only when the frequency gave none. The
                    // BSSID match selects the access point the device is actually connected to.
                    if (currentChannel == -1 && TextUtils.equals(wifiNet.BSSID, currentBSSID)) {
                        currentRangeInd = rangeInd;
                        currentChannel = channel;
                    }
                }
            }
        }

        final int count = channelNetCounter.size();
        final StringBuilder broadSb = new StringBuilder("Broadcast (range:channel:count:max signal):");
        if (count == 0) {
            broadSb.append(" unavailable");
        } else {
            // SparseIntArray keeps its keys in ascending order, so channels print from lowest to
            // highest, with -1 first. Each entry ends in a comma, including the last one.
            for (int i = 0; i < count; i++) {
                final int channel = channelNetCounter.keyAt(i);
                broadSb.append(" ");
                int rangeInd = channelRangeInds.get(channel);
                broadSb.append(RANGE_GHZ_STR[rangeInd]).append(":");
                broadSb.append(channel).append(":");
                broadSb.append(channelNetCounter.get(channel))
                        .append(":").append(channelMaxLevels.get(channel)).append(",");
            }
        }

        // When the channel could not be found, the current part reads "unknown:-1:" followed by
        // the signal level.
        final String currentWifiInfoStr = "Current (range:channel:signal): " + RANGE_GHZ_STR[currentRangeInd] + ":" + currentChannel + ":" +
                (WifiManager.calculateSignalLevel(currentWifiInfo.getRssi(), WIFI_SIGNAL_NUM_LEVELS));

        return new WifiBroadcastInfo(sameSSIDCount > 1, currentWifiInfoStr, broadSb.toString());
    }

    public static int getWifiChannel(final int frequency) {
        return getWifiChannel(frequency, getRangeInd(frequency));
    }

    public static int getWifiChannel(final int frequency, final int rangeInd) {
        int channel;
        switch (rangeInd) {
            case RANGE_IND_2_GHZ:
                // 2.4 GHz channels lie 5 MHz apart, starting at 2412 for channel 1; for example
                // 2437 gives (2437 - 2412) / 5 + 1 = 6. 2484 gives 15 here, because the formula
                // applies the same spacing to the whole band.
                channel = (frequency - RANGE_2_GHZ_MIN_FREQ) / 5 + 1;
                break;
            case RANGE_IND_5_GHZ:
                // 5 GHz channels are counted from 5170 as channel 34 in 5 MHz steps; for example
                // 5180 gives (5180 - 5170) / 5 + 34 = 36, and 5825 gives 165.
                channel = (frequency - RANGE_5_GHZ_MIN_FREQ) / 5 + 34;
                break;
            default:
                channel = -1;
        }
        return channel;
    }

    /**
     * Frequencies are in MHz. Any value outside both ranges, 0 included, maps to
     * RANGE_IND_UNKNOWN.
     */
    public static int getRangeInd(final int frequency) {
        int rangeInd = RANGE_IND_UNKNOWN;
        if (frequency >= RANGE_2_GHZ_MIN_FREQ && frequency <= RANGE_2_GHZ_MAX_FREQ) {
            rangeInd = RANGE_IND_2_GHZ;
        } else if (frequency >= RANGE_5_GHZ_MIN_FREQ && frequency <= RANGE_5_GHZ_MAX_FREQ) {
            rangeInd = RANGE_IND_5_GHZ;
        }
        return rangeInd;
    }

    /**
     * Get active network type
     */
    public static int getNetworkType(final Context context) {
        final NetworkInfo networkInfo = getActiveNetworkInfo(context);
        // Returns -1 when there is no active network or when it is neither connected nor
        // connecting, so callers can test the type without a null check.
        return networkInfo != null && networkInfo.isConnectedOrConnecting() ? networkInfo.getType() : -1;
    }

    public static NetworkInfo getActiveNetworkInfo(final Context context) {
        NetworkInfo activeNetworkInfo = null;
        try {
            final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        } catch (SecurityException ignore) {}
        return activeNetworkInfo;
    }

    public static boolean isWidebandConnected(final Context context) {
        final int networkType = getNetworkType(context);
        return networkType == ConnectivityManager.TYPE_WIFI
            || networkType == ConnectivityManager.TYPE_ETHERNET;
    }

    public static boolean isWidebandAvailable(final Context context) {
        final ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo wifiNetworkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        final NetworkInfo ethernetInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
        // Unlike isWidebandConnected, this looks at Wi-Fi and Ethernet even when neither is the
        // active network. Only a connected state counts; connecting does not.
        return (wifiNetworkInfo != null && wifiNetworkInfo.isConnected()) || (ethernetInfo != null && ethernetInfo.isConnected());
    }

    public static boolean isNetworkAvailable(final Context context) {
        final NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return networkInfo != null;
    }

    public static boolean isNetworkConnected(final Context context) {
        final NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnected();
    }

    public static String getOperatorName(final Context context) {
        final TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if(manager != null) {
            try {
                return manager.getNetworkOperatorName();
            } catch (SecurityException ignored) {}
        }
        return "UNKNOWN";
    }

    @Nullable
    public static String getGsmSignalInfo(final Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                List<CellInfo> cis;
                try {
                    cis = tm.getAllCellInfo();
                } catch (SecurityException e) {
                    return null;
                }
                if (cis != null && !cis.isEmpty()) {
                    final StringBuilder sb = new StringBuilder("Registered gsm cells: ");

                    for (CellInfo ci : cis) {
                        // Only cells the device is registered on are listed. Cells of other types
                        // are skipped without a trace.
                        if (ci.isRegistered()) {
                            CellSignalStrength css = null;
                            String type = null;
                            if (ci instanceof CellInfoGsm) {
                                css = ((CellInfoGsm) ci).getCellSignalStrength();
                                type = CELL_TYPE_GSM;
                            } else if (ci instanceof CellInfoCdma) {
                                css = ((CellInfoCdma) ci).getCellSignalStrength();
                                type = CELL_TYPE_CDMA;
                            } else if (ci instanceof CellInfoWcdma) {
                                // getCellSignalStrength on CellInfoWcdma is only used from Jelly
                                // Bean MR2. On older versions the cell type is printed without dBm
                                // or level.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                    css = ((CellInfoWcdma) ci).getCellSignalStrength();
                                }
                                type = CELL_TYPE_WCDMA;
                            } else if (ci instanceof CellInfoLte) {
                                css = ((CellInfoLte) ci).getCellSignalStrength();
                                type = CELL_TYPE_LTE;
                            }

                            if (type != null) {
                                sb.append(' ').append(type);
                                if (css != null) {
                                    sb
                                            .append(':').append(css.getDbm())
                                            .append(':').append(css.getLevel())
                                            .append(", ");
                                }
                            }
                        }
                    }

                    return sb.toString();
                }
            }
        }

        return null;
    }

    public static boolean isUrlValid(final String url) {
        try {
            new URL(url);
            return true;
        } catch (MalformedURLException mfue) {
            return false;
        }
    }
}

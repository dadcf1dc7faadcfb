/*
 * Sends measurement pings as HTTP GET requests. Each public event method joins the base URL, a
 * fresh identifier, a middle segment, the platform string for phone or tablet, an event suffix and
 * the caller's random number, and passes the result to loadUrl, which requests it on a new
 * background thread. The identifier is the hash from BaseUtils.getMd5Hash of the current time to
 * the second, ANDROID_ID and a fixed salt, so it changes every second. The cookie GUID stays the
 * same for the life of the loaded class, and failures never reach the caller.
 */
package ru.valvonex.framework.utils;

import android.provider.Settings;
import android.text.TextUtils;

import com.zendevia.asyncmvp.core.Presenter;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class TnsHelper {
    public static final String URL = "http://www.tns-counter.ru/V13a**ivi";
    public static final String URL_MID = "**ivi_ru/ru/UTF-8/tmsec=";

    public static final String URL_END_APP = "/";
    public static final String URL_END_START = "-start/";
    public static final String URL_END_END = "-end/";

    public static final String URL_END_25 = "-25/";
    public static final String URL_END_50 = "-50/";
    public static final String URL_END_75 = "-75/";

    private static final String IDENT_DATE_PATTERN = "ddMMyyHHmmss";
    private static final String IDENT_SALT = "ivithebest";
    /**
     * Random UUID, uppercased, dashes removed (32 hex characters) and cut to the first 27; created
     * once when the class loads.
     */
    private final static String GUID = UUID.randomUUID().toString().toUpperCase().replace("-", "").substring(0, 27);

    /**
     * Creates a new SimpleDateFormat on each call, using the default locale and time zone, so
     * concurrent callers share no formatter.
     */
    private static DateFormat getIdentDateFormat() {
        return new SimpleDateFormat(IDENT_DATE_PATTERN);
    }

    public static String getPlatform() {
        return BaseUtils.isTablet() ? BaseConstants.TNS_TAB_PLATFORM : BaseConstants.TNS_PHONE_PLATFORM;
    }

    public static String getIdent() {
        // The pattern yields 12 digits: day, month, two-digit year, hour, minute, second.
        final String nowDate = getIdentDateFormat().format(new Date());
        final String androidId = Settings.Secure.getString(Presenter.getInst().getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return BaseUtils.getMd5Hash(nowDate + androidId + IDENT_SALT);
    }

    public static void openApplication(int random) {
        // Example: random 42 makes the URL end with the platform string followed by "/42".
        loadUrl(URL + getIdent() + URL_MID + getPlatform() + URL_END_APP + random);
    }

    public static void startVideo(int random) {
        loadUrl(URL + getIdent() + URL_MID + getPlatform() + URL_END_START + random);
    }

    public static void startVideo25(int random) {
        loadUrl(URL + getIdent() + URL_MID + getPlatform() + URL_END_25 + random);
    }

    public static void startVideo50(int random) {
        loadUrl(URL + getIdent() + URL_MID + getPlatform() + URL_END_50 + random);
    }

    public static void startVideo75(int random) {
        loadUrl(URL + getIdent() + URL_MID + getPlatform() + URL_END_75 + random);
    }

    public static void endVideo(int random) {
        loadUrl(URL + getIdent() + URL_MID + getPlatform() + URL_END_END + random);
    }

    public static void loadUrl(final String string) {
        if (!TextUtils.isEmpty(string)) {
            // One unjoined thread per ping, with no timeout set on the connection.
            new Thread() {
                @Override
                public void run() {
                    try {
                        final HttpURLConnection httpUrlConnection =
                                (HttpURLConnection) new URL(string).openConnection();
                        httpUrlConnection.setRequestMethod("GET");
                        httpUrlConnection.setRequestProperty("Connection", "Keep-Alive");
                        httpUrlConnection.setRequestProperty("Cookie", "guid=" + GUID);
                        httpUrlConnection.setRequestProperty("User-Agent", BaseConstants.USER_AGENT);

                        httpUrlConnection.connect();
                        // Reads the response content so the request is carried through to a reply.
                        httpUrlConnection.getContent();
                    } catch (Exception e) {
                        // Any exception, including a malformed URL, is passed to L.e and goes no
                        // further.
                        L.e(e);
                    }
                }
            }.start();
        }
    }
}

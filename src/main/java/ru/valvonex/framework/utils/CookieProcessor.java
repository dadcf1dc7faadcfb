/*
 * Keeps one named cookie for one host, stored in preferences as a "name=value" string, and sends
 * it on outgoing requests. loadCookies reads the saved string into the mCookieString cache and
 * adds it to a java.net CookieStore, and applyCookie then sets that cached string as the Cookie
 * header on requests to the same host. After a response, either processCookies overload scans a
 * cookie store, and acceptCookie saves the first cookie that matches with a usable value to both
 * preferences and the cache. The nested subclasses set the host, preferences key and cookie name.
 */
package ru.valvonex.framework.utils;

import android.text.TextUtils;

import com.zendevia.asyncmvp.core.PreferencesManager;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URL;
import java.util.List;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.cookie.Cookie;

public class CookieProcessor {
    /**
     * Cached "name=value" string; null until loadCookies reads a stored value or acceptCookie
     * takes one, and applyCookie sends it as it is.
     */
    private String mCookieString;
    private final String mHostname;
    private final String mCookieName;
    private final String mPreferencesKey;

    protected CookieProcessor(String hostname, String preferencesKey, String cookieName) {
        mHostname = hostname;
        mPreferencesKey = preferencesKey;
        mCookieName = cookieName;
    }

    private static boolean hostMatches(URI uri, String hostname) {
        boolean result;

        if ((uri == null) || (null == hostname)) {
            result = false;
        } else {
            result = hostname.equalsIgnoreCase(uri.getHost());
        }

        return result;
    }

    private static boolean hostMatches(URL url, String hostname) {
        boolean result;

        if ((null == url) || (null == hostname)) {
            result = false;
        } else {
            result = hostname.equalsIgnoreCase(url.getHost());
        }

        return result;
    }

    /**
     * The URL is trimmed and lower-cased, so the candidates must be lower-case; a candidate
     * matches when the URL equals it or goes on with '/', so "h.test/x" matches "h.test" but
     * "h.testx" and "h.test:80" do not.
     */
    private static boolean hostMatches(String url, String[] hostnames) {
        boolean result;

        if (!TextUtils.isEmpty(url)) {
            result = false;

            final String urlString = url.trim().toLowerCase();
            for (String hostname : hostnames) {
                // The first candidate that is a prefix decides the result, and the loop stops
                // there.
                if (urlString.startsWith(hostname)) {
                    result = (urlString.length() == hostname.length()) || (urlString.charAt(hostname.length()) == '/');
                    break;
                }
            }

        } else {
            result = false;
        }

        return result;
    }

    public void loadCookies(CookieStore cookieStore) {
        // A null default means a missing key leaves the cache null and skips the store update.
        String cookieString = PreferencesManager.getInst().get(mPreferencesKey, null);
        mCookieString = cookieString;

        if (!TextUtils.isEmpty(cookieString)) {
            try {
                final URI uri = new URI(mHostname);
                // Each parsed cookie is given the host domain, root path and version 0 before it
                // is stored; any parse or store exception is logged and ends the loop.
                for (HttpCookie cookie : HttpCookie.parse(cookieString)) {
                    cookie.setDomain(mHostname);
                    cookie.setPath("/");
                    cookie.setVersion(0);
                    cookieStore.add(uri, cookie);
                }
            } catch (Exception ex) {
                L.ee(ex);
            }
        }
    }

    public void applyCookie(HttpUriRequest httpUriRequest) {
        // setHeader replaces any Cookie header already on the request; requests to other hosts are
        // left unchanged.
        if (hostMatches(httpUriRequest.getURI(), mHostname)) {
            httpUriRequest.setHeader("Cookie", mCookieString);
        }
    }

    /**
     * The host check uses the response URL, not each cookie's domain; the scan stops at the first
     * cookie acceptCookie takes.
     */
    public void processCookies(URL url, org.apache.http.client.CookieStore cookieStore) {
        if (hostMatches(url, mHostname)) {
            final List<Cookie> ivyCookies = cookieStore.getCookies();
            for (final Cookie cookie : ivyCookies) {
                final String cookieName = cookie.getName();
                final String cookieValue = cookie.getValue();
                if (acceptCookie(cookieName, cookieValue)) {
                    break;
                }
            }
        }
    }

    public void processCookies(URL url, CookieStore cookieStore) {
        if (hostMatches(url, mHostname)) {
            // getCookies returns every cookie in the store, not only those for this URI, so the
            // name check in acceptCookie does the filtering.
            final List<HttpCookie> ivyCookies = cookieStore.getCookies();
            for (final HttpCookie cookie : ivyCookies) {
                final String cookieName = cookie.getName();
                final String cookieValue = cookie.getValue();
                if (acceptCookie(cookieName, cookieValue)) {
                    break;
                }
            }
        }
    }

    /**
     * Returns true when the name matches, whether or not anything changed, so the caller stops
     * scanning; preferences are written only when the string differs from the cache. E.g. cache
     * "cid=5": cookie cid=5 gives true and no write, and cid=0 gives false and the scan goes on.
     */
    private boolean acceptCookie(String cookieName, String cookieValue) {
        boolean result;
        if (!TextUtils.isEmpty(cookieValue) && !"0".equalsIgnoreCase(cookieValue)) {
            if (mCookieName.equalsIgnoreCase(cookieName)) {
                // The string uses the cookie's own name casing, which can differ from mCookieName.
                final String cookieString = cookieName + "=" + cookieValue;
                if (!cookieString.equals(mCookieString)) {
                    PreferencesManager.getInst().put(mPreferencesKey, cookieString);
                    mCookieString = cookieString;
                }
                result = true;
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    public static class AdriverCookieProcessor extends CookieProcessor {
        private static final String HOSTNAME_AD_ADRIVER_RU = "ad.adriver.ru";

        /**
         * Bare, http and https forms let isAdriver accept a URL with or without a scheme.
         */
        private static final String[] HOSTNAMES_AD_ADRIVER_RU = {HOSTNAME_AD_ADRIVER_RU,
                "http://" + HOSTNAME_AD_ADRIVER_RU,
                "https://" + HOSTNAME_AD_ADRIVER_RU};

        private static final String COOKIE_NAME_CID = "cid";

        public AdriverCookieProcessor() {
            super(HOSTNAME_AD_ADRIVER_RU, "cid_cookie", COOKIE_NAME_CID);
        }

        public static boolean isAdriver(String url) {
            return hostMatches(url, HOSTNAMES_AD_ADRIVER_RU);
        }
    }

    public static class AdfoxCookieProcessor extends CookieProcessor {
        private static final String HOSTNAME_ADS_ADFOX_RU = "ads.adfox.ru";

        private static final String COOKIE_NAME_LUID = "luid1";

        public AdfoxCookieProcessor() {
            super(HOSTNAME_ADS_ADFOX_RU, "adfox_cookie", COOKIE_NAME_LUID);
        }
    }
}

/*
 * Extracts campaign tracking parameters for a launch: it first reads the decoded "referrer" query
 * parameter of the launch Uri, then, if that gave nothing, the query of the referring Uri. If both
 * give nothing, fixed Google organic values are filled in when the lowercased referer starts with
 * the Google search app or website prefix. Only names listed in PARAMS are kept, and an empty map
 * is returned when no source yields any.
 */
package ru.valvonex.framework.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import junit.framework.Assert;

public class UtmHelper {
    public static final String PARAM_UTM_CAMPAIGN = "utm_campaign";
    public static final String PARAM_UTM_SOURCE = "utm_source";
    public static final String PARAM_UTM_MEDIUM = "utm_medium";
    public static final String PARAM_UTM_TERM = "utm_term";
    public static final String PARAM_UTM_CONTENT = "utm_content";
    public static final String PARAM_G_CAMPAIGN = "g_campaign";
    public static final String PARAM_G_SOURCE = "g_source";
    public static final String PARAM_G_MEDIUM = "g_medium";
    public static final String PARAM_G_TERM = "g_term";
    public static final String PARAM_G_CONTENT = "g_content";

    public static final String PARAM_NONE = "(none)";
    public static final String PARAM_DIRECT = "(direct)";
    public static final String PARAM_PUSH = "(push)";

    /**
     * Whitelist checked by parseUriParams; any other parameter name is dropped.
     */
    public static final Collection<String> PARAMS = new HashSet<String>() {{
        add(PARAM_UTM_CAMPAIGN);
        add(PARAM_UTM_SOURCE);
        add(PARAM_UTM_TERM);
        add(PARAM_UTM_MEDIUM);
        add(PARAM_UTM_CONTENT);

        add(PARAM_G_CAMPAIGN);
        add(PARAM_G_SOURCE);
        add(PARAM_G_TERM);
        add(PARAM_G_MEDIUM);
        add(PARAM_G_CONTENT);
    }};

    private static final String GOOGLE_QUICK_SEARCH_BOX_REFERER_NAME = "android-app://com.google.android.googlequicksearchbox/";
    private static final String GOOGLE_WEBSITE = "https://www.google.";
    private static final Map<String, String> GOOGLE_PARAMS = new HashMap<String, String>() {{
        put("g_source", "google");
        put("g_medium", "organic");
        put("g_campaign", "appindex");
    }};

    public static Map<String, String> getParams(Uri uri, Uri referer) {
        Map<String, String> utmParams = new HashMap<>();
        if (uri != null) {
            String referrer = uri.getQueryParameter("referrer");
            parseUriParams(referrer, utmParams);
        }
        // The referer is consulted only if the launch Uri yielded no parameter, so the two sources
        // are never mixed.
        if (utmParams.isEmpty() && referer != null) {
            parseUriParams(referer.getQuery(), utmParams);
            //в запросе реферера параметров нет - проверяем, не пришёл ли переход из Google
            if (utmParams.isEmpty()) {
                // Lowercased so the prefix checks ignore case.
                String refererUri = referer.toString().toLowerCase();
                Assert.assertFalse(TextUtils.isEmpty(refererUri));
                if (refererUri.startsWith(GOOGLE_QUICK_SEARCH_BOX_REFERER_NAME)
                        || refererUri.startsWith(GOOGLE_WEBSITE)) {
                    // Copies the three fixed entries into the result, which stays modifiable.
                    utmParams.putAll(Collections.unmodifiableMap(GOOGLE_PARAMS));
                }
            }
        }
        return utmParams;
    }

    private static void parseUriParams(String referer, final Map<String, String> utmParams) {
        if (referer != null) {
            // Example: "utm_source=mail&x=1&utm_term=" keeps only utm_source=mail, since x is not
            // whitelisted and utm_term has an empty value; a later repeat of a name overwrites the
            // earlier one.
            String[] params = TextUtils.split(referer, "&");
            for (String params1 : params) {
                String[] param = TextUtils.split(params1, "=");
                // A pair such as "utm_source=b=c" splits into three parts and keeps only b.
                if (param.length >= 2 && !TextUtils.isEmpty(param[0]) && !TextUtils.isEmpty(param[1])) {
                    if (PARAMS.contains(param[0])) {
                        utmParams.put(param[0], param[1]);
                    }
                }
            }
        }
    }
}

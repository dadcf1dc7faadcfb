/*
 * Referer parameter container for utm_source, utm_term and utm_medium, built from explicit values,
 * from a map, or by splitting a query-style string on "&" and "="; the base container receives the
 * three known keys through getKnownKeys.
 */
package ru.valvonex.framework.model.cpa;

import android.text.TextUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;

import ru.valvonex.framework.model.value.BaseParamsContainer;

public class CpaReferer extends BaseParamsContainer {
    public static final String UTM_SOURCE = "utm_source";
    public static final String UTM_TERM = "utm_term";
    public static final String UTM_MEDIUM = "utm_medium";

    public CpaReferer() {
    }

    public CpaReferer(String utmSource, String utmTerm, String utmMedium) {
        set(UTM_SOURCE, utmSource);
        set(UTM_TERM, utmTerm);
        set(UTM_MEDIUM, utmMedium);
    }

    /**
     * Split example: "utm_source=vk&utm_medium=cpc&bad" stores the two pairs and skips "bad".
     * "a=b=c" stores a=b and drops the rest, and values are not URL-decoded; a null string leaves
     * the container empty.
     */
    public CpaReferer(String refererStr) {
        if (refererStr != null) {
            String[] paramsEntries = TextUtils.split(refererStr, "&");
            for (String entry : paramsEntries) {
                String[] paramsEntry = TextUtils.split(entry, "=");
                if (paramsEntry.length >= 2) {
                    set(paramsEntry[0], paramsEntry[1]);
                }
            }
        }
    }

    public CpaReferer(Map<String, String> params) {
        super(params);
    }

    @Override
    protected Collection<String> getKnownKeys() {
        return  KNOWN_KEYS;
    }

    public String getUtmSource() {
        return get(UTM_SOURCE);
    }

    public String getUtmTerm() {
        return get(UTM_TERM);
    }

    public String getUtmMedium() {
        return get(UTM_MEDIUM);
    }

    /**
     * False whenever the stored medium is null or empty, even when the argument is also empty;
     * otherwise the comparison is exact and case-sensitive.
     */
    public boolean isUtmMediumEquals(String medium) {
        final String utmMedium = getUtmMedium();
        return !TextUtils.isEmpty(utmMedium) && utmMedium.equals(medium);
    }

    /**
     * A set built by an anonymous HashSet subclass with an instance initialiser, shared by all
     * instances through getKnownKeys.
     */
    private static final Collection<String> KNOWN_KEYS = new HashSet<String>() {{
        add(UTM_SOURCE);
        add(UTM_TERM);
        add(UTM_MEDIUM);
    }};
}

/*
 * Splits a query string into decoded name-value pairs when constructed, and serves them by name
 * afterwards. A null query leaves no parameters.
 */
package ru.valvonex.framework.social;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * The parameters of a query string ("a=1&b=2"), decoded.
 */
public class QueryStringParser {
    private final Map<String, String> mParams = new HashMap<>();

    public QueryStringParser(final String query) {
        if (query == null)
            return;
        for (final String pair : query.split("&")) {
            final int equals = pair.indexOf('=');
            // The name must be at least one character, so "=1" is stored whole as a name with
            // value "". A repeated name keeps its last value.
            if (equals > 0)
                mParams.put(Uri.decode(pair.substring(0, equals)), Uri.decode(pair.substring(equals + 1)));
            else if (!pair.isEmpty())
                mParams.put(Uri.decode(pair), "");
        }
    }

    /** Null when the parameter is not there. */
    public String getQueryParamValue(final String name) {
        return mParams.get(name);
    }
}

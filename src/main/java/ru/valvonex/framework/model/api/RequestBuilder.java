/*
 * Assembles a URL-encoded query string from name/value parameters. On the first build, the
 * RequestParamSetter objects given to the constructor add their parameters through putParam. The
 * joined result is cached until putParam changes the set. build prefixes the query with '?', while
 * buildPost returns it without the prefix.
 */
package ru.valvonex.framework.model.api;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.LinkedHashSet;

import ru.valvonex.framework.utils.L;

public class RequestBuilder {
    private final Collection<String> mParams = new LinkedHashSet<>();
    private final BaseRequester.RequestParamSetter[] mParamSetters;
    private volatile String mQuery = null;

    public RequestBuilder(final BaseRequester.RequestParamSetter... paramSetters) {
        mParamSetters = paramSetters;
    }

    public String build() {
        final StringBuilder res = new StringBuilder();
        res.append('?');
        res.append(buildPost());
        return res.toString();
    }

    public String buildPost() {
        if (mQuery == null) {
            mQuery = buildQuery();
        }
        return mQuery;
    }

    private String buildQuery() {
        for (final BaseRequester.RequestParamSetter paramSetter : mParamSetters) {
            // The setters run again on every rebuild. The set drops a repeated identical
            // name=value pair, but the same name with a different value gives two entries.
            paramSetter.setParam(this);
        }

        final StringBuilder query = new StringBuilder();

        for (final String p : mParams) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(p);
        }

        return query.toString();
    }

    @Override
    public String toString() {
        return build();
    }

    public int size() {
        return mParams.size();
    }

    public static final String CHARSET_UTF_8 = "UTF-8";

    public RequestBuilder putParam(final String name, final Object value) {
        if (!TextUtils.isEmpty(name)) {
            try {
                final String encodedName = URLEncoder.encode(name, CHARSET_UTF_8);
                // Only names that URL-encoding leaves unchanged are accepted: "page" passes, but
                // "a b" (encoded as "a+b") is logged and skipped. Values are encoded.
                if (name.equals(encodedName)) {
                    mQuery = null;
                    mParams.add(name + "=" + URLEncoder.encode(String.valueOf(value), CHARSET_UTF_8));
                } else {
                    L.e("Query param name \"", name, "\" is not equals url-encoded name \"", encodedName, "\"");
                }
            } catch (final UnsupportedEncodingException e) {
                L.ee(e);
            }
        }
        return this;
    }
}

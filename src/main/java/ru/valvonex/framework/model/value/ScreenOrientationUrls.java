/*
 * Holds one URL per screen orientation, indexed by the ScreenOrientation ordinal; it is the
 * innermost level of the size, density and orientation URL lookup. read fills each slot from the
 * JSON key named by the orientation token, and write emits only non-empty URLs. getUrl turns an
 * empty string into null, so the lookup levels above can move on to a fallback.
 */
package ru.valvonex.framework.model.value;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import junit.framework.Assert;

import org.json.JSONException;

import ru.valvonex.framework.utils.BaseUtils;
import ru.valvonex.framework.utils.JsonableReader;
import ru.valvonex.framework.utils.JsonableWriter;

public class ScreenOrientationUrls extends BaseValue implements CustomJsonable {
    private static final String TOKEN_LANDSCAPE = "landscape";
    private static final String TOKEN_PORTRAIT = "portrait";

    public static enum ScreenOrientation {
        LANDSCAPE(TOKEN_LANDSCAPE, true),
        PORTRAIT(TOKEN_PORTRAIT, false),
        ;

        public final String Token;
        public final boolean IsLand;

        private ScreenOrientation(String token, boolean isLand) {
            Token = token;
            IsLand = isLand;
        }

        /**
         * Returns the first orientation whose IsLand flag matches. With the two declared values,
         * true gives LANDSCAPE and false gives PORTRAIT, so neither boolean yields null.
         */
        public static ScreenOrientation fromIsLand(boolean isLand) {
            for (ScreenOrientation orientation : ScreenOrientation.values()) {
                if (orientation.IsLand == isLand) {
                    return orientation;
                }
            }
            return null;
        }

        /**
         * A null config or context gives null without calling BaseUtils.isLand.
         */
        public static ScreenOrientation fromConfig(Configuration config) {
            return (config != null)
                    ? fromIsLand(BaseUtils.isLand(config))
                    : null;
        }

        public static ScreenOrientation fromContext(Context context) {
            return (context != null)
                    ? fromIsLand(BaseUtils.isLand(context))
                    : null;
        }
    }

    public String[] Urls;

    public ScreenOrientationUrls() {
        // One slot per orientation; getUrl checks indexes against this array's length.
        Urls = new String[ScreenOrientation.values().length];
    }

    @Override
    public void read(JsonableReader in) throws JSONException {
        for (ScreenOrientation orientation : ScreenOrientation.values()) {
            // Each read replaces both slots.
            Urls[orientation.ordinal()] = in.readString(orientation.Token);
        }
    }

    @Override
    public void write(JsonableWriter out) throws JSONException {
        for (ScreenOrientation orientation : ScreenOrientation.values()) {
            final String url = Urls[orientation.ordinal()];
            if (!TextUtils.isEmpty(url)) {
                out.writeString(orientation.Token, url);
            }
        }
    }

    public String getUrl(int orientationIndex) {
        // An out-of-range index fails the junit assertion before any array access is made.
        Assert.assertTrue(orientationIndex >= 0 && orientationIndex < Urls.length);
        return (!TextUtils.isEmpty(Urls[orientationIndex]))
                ? Urls[orientationIndex]
                : null;
    }

    @Override
    public String toString() {
        final StringBuilder result = new StringBuilder();
        result.append("[");
        for (ScreenOrientation orientation : ScreenOrientation.values()) {
            final String url = Urls[orientation.ordinal()];
            // Null slots are skipped, while an empty string prints as "" so it can be told apart
            // from a missing URL.
            if (url != null) {
                result.append(orientation).append(":").append((url.isEmpty()) ? "\"\"" : url).append(",");
            }
        }
        final int lastComma = result.length();
        if (lastComma > 1) result.setLength(lastComma - 1);
        result.append("]");
        return result.toString();
    }
}

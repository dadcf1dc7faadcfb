/*
 * Holds URLs per screen density, with one ScreenOrientationUrls per density indexed by the
 * ScreenDensity ordinal. read and write map each density to a JSON key named by its token, and
 * write skips empty entries. getUrl looks up a density and orientation; if nothing is stored
 * there, it searches outward through neighbouring densities and returns the closest URL it finds.
 * ScreenSizeUrls uses this class as the inner level of its own lookup.
 */
package ru.valvonex.framework.model.value;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import junit.framework.Assert;

import org.json.JSONException;

import ru.valvonex.framework.utils.ArrayUtils;
import ru.valvonex.framework.utils.JsonableReader;
import ru.valvonex.framework.utils.JsonableWriter;

public class ScreenDensityUrls extends BaseValue implements CustomJsonable {
    private static final String TOKEN_LDPI = "ldpi";
    private static final String TOKEN_MDPI = "mdpi";
    private static final String TOKEN_HDPI = "hdpi";
    private static final String TOKEN_XHDPI = "xhdpi";
    private static final String TOKEN_XXHDPI = "xxhdpi";
    private static final String TOKEN_XXXHDPI = "xxxhdpi";

    /**
     * Declaration order matters here. Ordinals index the Urls array, and fromDpi relies on MinDpi
     * rising from the first value to the last.
     */
    public static enum ScreenDensity {
        LOW(TOKEN_LDPI, 120, 0),
        MEDIUM(TOKEN_MDPI, 160, 121),
        HIGH(TOKEN_HDPI, 240, 213),
        XHIGH(TOKEN_XHDPI, 320, 280),
        XXHIGH(TOKEN_XXHDPI, 480, 400),
        XXXHIGH(TOKEN_XXXHDPI, 640, 560),
        ;

        public final String Token;
        public final int BaseDpi;
        public final int MinDpi;

        private ScreenDensity(String token, int baseDpi, int minDpi) {
            Token = token;
            BaseDpi = baseDpi;
            MinDpi = minDpi;
        }

        public static ScreenDensity fromDpi(int dpi) {
            final ScreenDensity[] densities = values();
            // Scans from the highest density down and returns the first whose MinDpi is at most
            // dpi. Example: 260 fails XXXHIGH (560), XXHIGH (400) and XHIGH (280), then matches
            // HIGH (213). 120 is below MEDIUM's 121 and yields LOW, and a negative dpi yields
            // null.
            for (int i = densities.length - 1; i >= 0; i--) {
                if (densities[i].MinDpi <= dpi) {
                    return densities[i];
                }
            }
            return null;
        }

        public static ScreenDensity fromDisplayMetrics(DisplayMetrics displayMetrics) {
            return (displayMetrics != null)
                    ? fromDpi(displayMetrics.densityDpi)
                    : null;
        }

        public static ScreenDensity fromContext(Context context) {
            return (context != null)
                    ? fromDisplayMetrics(context.getResources().getDisplayMetrics())
                    : null;
        }
    }

    public ScreenOrientationUrls[] Urls;

    public ScreenDensityUrls() {
        // One slot per density, each left null until read fills it.
        Urls = new ScreenOrientationUrls[ScreenDensity.values().length];
    }

    @Override
    public void read(JsonableReader in) throws JSONException {
        for (ScreenDensity density : ScreenDensity.values()) {
            // Every slot is reassigned on each read, so values from an earlier read do not
            // survive.
            Urls[density.ordinal()] = in.readObject(density.Token, ScreenOrientationUrls.class);
        }
    }

    @Override
    public void write(JsonableWriter out) throws JSONException {
        for (ScreenDensity density : ScreenDensity.values()) {
            final ScreenOrientationUrls orientationUrls = Urls[density.ordinal()];
            // A density is left out of the JSON when its slot is null or ArrayUtils.isEmpty
            // reports its URL array empty.
            if (orientationUrls != null && !ArrayUtils.isEmpty(orientationUrls.Urls)) {
                out.writeObject(density.Token, orientationUrls);
            }
        }
    }

    private String getUrlInner(int densityIndex, int orientationIndex) {
        final ScreenOrientationUrls orientationUrls = Urls[densityIndex];
        if (orientationUrls != null) {
            final String url = orientationUrls.getUrl(orientationIndex);
            if (!TextUtils.isEmpty(url)) {
                return url;
            }
        }
        return null;
    }

    public String getUrl(int densityIndex, int orientationIndex) {
        // junit Assert throws AssertionFailedError for an index outside the Urls array. The
        // orientation index is checked later, in ScreenOrientationUrls.getUrl.
        Assert.assertTrue(densityIndex >= 0 && densityIndex < Urls.length);
        String result = getUrlInner(densityIndex, orientationIndex);
        if (!TextUtils.isEmpty(result)) {
            return result;
        } else {
            int up = densityIndex + 1;
            int down = densityIndex - 1;
            // Alternates one step higher, then one step lower, until both ends are passed.
            // Example: with six densities and HIGH (2) empty, it tries 3, 1, 4, 0, then 5, and
            // returns the first non-empty URL or null.
            while (up < Urls.length || down >= 0) {
                if (up < Urls.length) {
                    result = getUrlInner(up, orientationIndex);
                    if (!TextUtils.isEmpty(result)) {
                        return result;
                    }
                }
                if (down >= 0) {
                    result = getUrlInner(down, orientationIndex);
                    if (!TextUtils.isEmpty(result)) {
                        return result;
                    }
                }
                up++;
                down--;
            }
            return null;
        }
    }

    @Override
    public String toString() {
        final StringBuilder result = new StringBuilder();
        result.append("[");
        for (ScreenDensity density : ScreenDensity.values()) {
            final ScreenOrientationUrls orientationUrls = Urls[density.ordinal()];
            if (orientationUrls != null) {
                result.append(density).append(":").append(orientationUrls).append(",");
            }
        }
        // Drops the trailing comma only when something was appended after the opening bracket, so
        // an empty object prints as [].
        final int lastComma = result.length();
        if (lastComma > 1) result.setLength(lastComma - 1);
        result.append("]");
        return result.toString();
    }
}

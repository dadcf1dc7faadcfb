/*
 * Top level of a three-level URL table: for each screen size it holds a ScreenDensityUrls, which
 * in turn holds ScreenOrientationUrls. read and write map each size to a JSON key named by its
 * token, and write skips empty entries. getUrl first tries the requested size, including the full
 * density fallback of ScreenDensityUrls. It then steps outward to neighbouring sizes and returns
 * the nearest non-empty URL or null.
 */
package ru.valvonex.framework.model.value;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import junit.framework.Assert;

import org.json.JSONException;

import ru.valvonex.framework.utils.ArrayUtils;
import ru.valvonex.framework.utils.JsonableReader;
import ru.valvonex.framework.utils.JsonableWriter;

public class ScreenSizeUrls extends BaseValue implements CustomJsonable {
    private static final String TOKEN_SMALL = "small";
    private static final String TOKEN_NORMAL = "normal";
    private static final String TOKEN_LARGE = "large";
    private static final String TOKEN_XLARGE = "xlarge";

    /**
     * Ordinals index the Urls array, so the declaration order from small to xlarge also decides
     * which sizes count as neighbours in getUrl.
     */
    public static enum ScreenSize {
        SMALL(TOKEN_SMALL, android.content.res.Configuration.SCREENLAYOUT_SIZE_SMALL),
        NORMAL(TOKEN_NORMAL, android.content.res.Configuration.SCREENLAYOUT_SIZE_NORMAL),
        LARGE(TOKEN_LARGE, android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE),
        XLARGE(TOKEN_XLARGE, android.content.res.Configuration.SCREENLAYOUT_SIZE_XLARGE),
        ;

        public final String Token;
        public final int LayoutSize;

        private ScreenSize(String token, int layoutSize) {
            Token = token;
            LayoutSize = layoutSize;
        }

        public static ScreenSize fromLayoutSize(int layoutSize) {
            for (ScreenSize screenSize : ScreenSize.values()) {
                // Masking keeps only the size bits of screenLayout, so other flags stored in that
                // field do not prevent a match. An undefined size (0) matches no value and gives
                // null.
                if (screenSize.LayoutSize == (layoutSize & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK)) {
                    return screenSize;
                }
            }
            return null;
        }

        public static ScreenSize fromConfig(Configuration config) {
            return (config != null)
                    ? fromLayoutSize(config.screenLayout)
                    : null;
        }

        public static ScreenSize fromContext(Context context) {
            return (context != null)
                    ? fromConfig(context.getResources().getConfiguration())
                    : null;
        }
    }

    /**
     * The reference is final, but every slot is replaced on each read.
     */
    public final ScreenDensityUrls[] Urls;

    public ScreenSizeUrls() {
        Urls = new ScreenDensityUrls[ScreenSize.values().length];
    }

    @Override
    public void read(JsonableReader in) throws JSONException {
        for (ScreenSize size : ScreenSize.values()) {
            Urls[size.ordinal()] = in.readObject(size.Token, ScreenDensityUrls.class);
        }
    }

    @Override
    public void write(JsonableWriter out) throws JSONException {
        for (ScreenSize size : ScreenSize.values()) {
            final ScreenDensityUrls sizeUrls = Urls[size.ordinal()];
            // A size is skipped when its slot is null or ArrayUtils.isEmpty reports its density
            // array empty.
            if (sizeUrls != null && !ArrayUtils.isEmpty(sizeUrls.Urls)) {
                out.writeObject(size.Token, sizeUrls);
            }
        }
    }

    private String getUrlInner(int sizeIndex, int densityIndex, int orientationIndex) {
        final ScreenDensityUrls densityUrls = Urls[sizeIndex];
        if (densityUrls != null) {
            // ScreenDensityUrls.getUrl asserts densityIndex against its own array, so a bad index
            // fails there. That inner call also searches the other densities before this size is
            // given up.
            final String url = densityUrls.getUrl(densityIndex, orientationIndex);
            if (!TextUtils.isEmpty(url)) {
                return url;
            }
        }
        return null;
    }

    public String getUrl(int sizeIndex, int densityIndex, int orientationIndex) {
        Assert.assertTrue(sizeIndex >= 0 && sizeIndex < Urls.length);
        String result = getUrlInner(sizeIndex, densityIndex, orientationIndex);
        if (!TextUtils.isEmpty(result)) {
            return result;
        } else {
            // Uses the same outward search as ScreenDensityUrls. Example: with NORMAL (1) empty,
            // it tries LARGE (2), then SMALL (0), then XLARGE (3).
            int up = sizeIndex + 1;
            int down = sizeIndex - 1;
            while (up < Urls.length || down >= 0) {
                if (up < Urls.length) {
                    result = getUrlInner(up, densityIndex, orientationIndex);
                    if (!TextUtils.isEmpty(result)) {
                        return result;
                    }
                }
                if (down >= 0) {
                    result = getUrlInner(down, densityIndex, orientationIndex);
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
        for (ScreenSize size : ScreenSize.values()) {
            final ScreenDensityUrls densityUrls = Urls[size.ordinal()];
            if (densityUrls != null) {
                result.append(size).append(":").append(densityUrls).append(",");
            }
        }
        // Trims the trailing comma only when at least one size was appended.
        final int lastComma = result.length();
        if (lastComma > 1) result.setLength(lastComma - 1);
        result.append("]");
        return result.toString();
    }
}

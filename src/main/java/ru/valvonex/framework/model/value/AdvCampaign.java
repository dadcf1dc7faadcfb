/*
 * Describes an advertising campaign bound to a device brand and a list of model prefixes, with
 * banner URLs nested by screen size, density and orientation. checkSuitable matches the running
 * device against vendor and models. getBannerUrl resolves the current screen's size, density and
 * orientation from the Context and uses their enum ordinals as indexes into the nested banners
 * tables. When the direct cell is empty, it falls back to banners.getUrl. toString gives a flat
 * key=value dump for logging.
 */
package ru.valvonex.framework.model.value;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import junit.framework.Assert;

import ru.valvonex.framework.media.adv.AdvBannerProvider;
import ru.valvonex.framework.utils.ArrayUtils;
import ru.valvonex.framework.utils.DebugUtils;

public class AdvCampaign extends BaseValue {
    /**
     * Lowercased once at class load, so each prefix check in checkSuitable compares
     * case-insensitively without converting the device model again.
     */
    private final static String MODEL_LOWER = android.os.Build.MODEL.toLowerCase();
    private static final String ID = "id";
    private static final String BANNERS = "banners";
    private static final String SHOWS_COUNT = "shows_count";
    private static final String HOURS_BETWEEN_SHOWS = "hours_between_shows";
    private static final String CERT_KEY = "cert_key";
    private static final String VENDOR = "vendor";
    private static final String MODELS = "models";
    private static final String PX_AUDIT = "px_audit";
    private static final String CLICK_AUDIT = "click_audit";

    @Value(jsonKey = ID)
    public int id;

    @Value(jsonKey = VENDOR)
    public String vendor;

    @Value(jsonKey = MODELS)
    public String[] models;

    @Value(jsonKey = CERT_KEY)
    public String cert_key;

    @Value(jsonKey = SHOWS_COUNT)
    public int shows_count;

    @Value(jsonKey = HOURS_BETWEEN_SHOWS)
    public int hours_between_shows;

    @Value(jsonKey = BANNERS)
    public ScreenSizeUrls banners;

    @Value(jsonKey = PX_AUDIT)
    public String[] px_audit;

    @Value(jsonKey = CLICK_AUDIT)
    public String[] click_audit;

    /**
     * Returns true only when the device brand equals vendor ignoring case and the lowercased
     * device model starts with some non-empty lowercased entry of models. An empty brand or model,
     * a null or empty models array, or no matching prefix gives false. Example: vendor "Samsung",
     * models ["SM-G9"], brand "samsung" and model "SM-G950F" match, because "sm-g950f" starts with
     * "sm-g9".
     */
    public boolean checkSuitable() {
        boolean suitable = false;
        if (!TextUtils.isEmpty(android.os.Build.BRAND)
                && !TextUtils.isEmpty(android.os.Build.MODEL)
                && android.os.Build.BRAND.equalsIgnoreCase(vendor)
                && !ArrayUtils.isEmpty(models)) {
            for (final String model : models) {
                // Blank entries are skipped, since an empty prefix would match every model.
                if (!TextUtils.isEmpty(model) && MODEL_LOWER.startsWith(model.toLowerCase())) {
                    suitable = true;
                    break;
                }
            }
        }
        return suitable;
    }

    /**
     * Has no Value annotation, unlike the other fields, and stays null until something assigns it.
     */
    public AdvBannerProvider BannerProvider = null;

    /**
     * Returns null when any of the three screen properties cannot be derived from the context, or
     * when banners is null. Otherwise it returns the direct table cell, or the result of
     * banners.getUrl if that cell is missing or empty.
     */
    public String getBannerUrl(Context context) {
        String bannerUrl = null;
        ScreenSizeUrls.ScreenSize screenSize = ScreenSizeUrls.ScreenSize.fromContext(context);
        if (screenSize != null) {
            ScreenDensityUrls.ScreenDensity screenDensity = ScreenDensityUrls.ScreenDensity.fromContext(context);
            if (screenDensity != null) {
                ScreenOrientationUrls.ScreenOrientation screenOrientation = ScreenOrientationUrls.ScreenOrientation.fromContext(context);
                if (screenOrientation != null) {
                    // Enum ordinals double as array indexes, so the order of each enum's constants
                    // must line up with the order of the matching Urls arrays.
                    final int screenSizeIndex = screenSize.ordinal();
                    final int screenDensityIndex = screenDensity.ordinal();
                    final int screenOrientationIndex = screenOrientation.ordinal();

                    // These assertions require each non-null level of the table to be long enough
                    // for its index before the lookup below dereferences it.
                    Assert.assertTrue(banners == null || banners.Urls.length > screenSizeIndex);
                    Assert.assertTrue(banners == null
                                    || banners.Urls[screenSizeIndex] == null
                                    || banners.Urls[screenSizeIndex].Urls.length > screenDensityIndex
                    );
                    Assert.assertTrue(banners == null
                                    || banners.Urls[screenSizeIndex] == null
                                    || banners.Urls[screenSizeIndex].Urls[screenDensityIndex] == null
                                    || banners.Urls[screenSizeIndex].Urls[screenDensityIndex].Urls.length > screenOrientationIndex
                    );

                    if (banners != null) {
                        // The direct lookup runs only when both the size level and the density
                        // level exist; a missing level leaves bannerUrl null and goes to the
                        // fallback.
                        if (banners.Urls[screenSizeIndex] != null &&
                                banners.Urls[screenSizeIndex].Urls[screenDensityIndex] != null) {
                            bannerUrl = banners.Urls[screenSizeIndex].Urls[screenDensityIndex].Urls[screenOrientationIndex];
                        }
                        // An absent or empty direct entry is handed to banners.getUrl with the
                        // same three indexes.
                        if (TextUtils.isEmpty(bannerUrl)) {
                            bannerUrl = banners.getUrl(screenSizeIndex, screenDensityIndex, screenOrientationIndex);
                        }
                    }
                }
            }
        }
        return bannerUrl;
    }

    /**
     * Arrays are printed through DebugUtils.toString and banners through its own toString, in a
     * fixed field order.
     */
    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append("id=")
                .append(id)
                .append(",vendor=")
                .append(vendor)
                .append(",models=")
                .append(DebugUtils.toString(models))
                .append(",cert_key=")
                .append(cert_key)
                .append(",shows_count=")
                .append(shows_count)
                .append(",hours_between_shows=")
                .append(hours_between_shows)
                .append(",banners=")
                .append(banners)
                .append(",px_audit=")
                .append(DebugUtils.toString(px_audit))
                .append(",click_audit=")
                .append(DebugUtils.toString(click_audit));
        return str.toString();
    }
}

/*
 * Reads and writes Groot analytics state in the shared PreferencesManager store and forwards calls
 * to the GrootManager singleton. Attribution for an app start is kept as ten "$utm_*" and "$g_*"
 * keys, which are rewritten only when the incoming data differs, and each rewrite stamps a reset
 * time that isTimeToReset later checks against a lifetime. Page navigation keeps the current page
 * and the page before it, which becomes the referrer. It also keeps a persistent per-install UUID
 * and helpers that choose a content product by preferring EST over SVOD.
 */
package ru.valvonex.framework.model.groot;

import android.text.TextUtils;

import com.zendevia.asyncmvp.core.PreferencesManager;

import java.util.UUID;

import ru.valvonex.framework.model.AppStartData;
import ru.valvonex.framework.model.ContentPaidType;
import ru.valvonex.framework.model.IPurchaseItem;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.model.value.VersionInfo;

public class GrootHelper {

    /**
     * Seven days in milliseconds (604,800,000). It is used when no version info or no lifetime is
     * supplied.
     */
    public static final long DEFAULT_GROOT_LIFETIME = 7L * 24 * 60 * 60 * 1000;
    private static final String PREF_GROOT_TIME_TO_RESET = "groot_time_to_reset";
    private static final String PREF_GROOT_UUID = "groot_uuid";

    @SuppressWarnings("SimplifiableIfStatement")
    static boolean isTimeToReset(final VersionInfo versionInfo) {
        final PreferencesManager prefs = PreferencesManager.getInst();
        final long timeToReset = prefs.get(PREF_GROOT_TIME_TO_RESET, 0L);

        final long cookieDeadlineTime;

        if (
            (versionInfo == null) ||
            (versionInfo.cookie_lifetime == -1)
        ) {
            // A null VersionInfo or a cookie_lifetime of -1 falls back to the seven-day default.
            cookieDeadlineTime = DEFAULT_GROOT_LIFETIME;
        } else {
            // Hours are converted to milliseconds, so 24 becomes 24*3,600,000 = 86,400,000. The
            // 60L literal makes the product long before it can overflow int.
            cookieDeadlineTime = versionInfo.cookie_lifetime * 60L * 60 * 1000; // cookie в часах!
        }

        return (System.currentTimeMillis() - timeToReset) > cookieDeadlineTime;
    }

    private static void setResetTime() {
        final PreferencesManager prefs = PreferencesManager.getInst();
        prefs.put(PREF_GROOT_TIME_TO_RESET, System.currentTimeMillis());
    }

    /**
     * The reset time is stamped only when something is actually written, so repeated starts with
     * the same attribution keep the original timestamp. A null argument writes null under every
     * key.
     */
    static void setAppStartData(final AppStartData appStartData) {
        final AppStartData existData = getAppStartData();

        // getAppStartData builds a fresh object from whatever is stored, so this comparison relies
        // on AppStartData.equals matching field by field.
        if ((existData == null) || !existData.equals(appStartData)) {
            setAppStartParam("$utm_campaign", appStartData == null ? null : appStartData.getUtmCampaign());
            setAppStartParam("$utm_source", appStartData == null ? null : appStartData.getUtmSource());
            setAppStartParam("$utm_term", appStartData == null ? null : appStartData.getUtmTerm());
            setAppStartParam("$utm_medium", appStartData == null ? null : appStartData.getUtmMedium());
            setAppStartParam("$utm_content", appStartData == null ? null : appStartData.getUtmContent());
            setAppStartParam("$g_campaign", appStartData == null ? null : appStartData.getGCampaign());
            setAppStartParam("$g_source", appStartData == null ? null : appStartData.getGSource());
            setAppStartParam("$g_term", appStartData == null ? null : appStartData.getGTerm());
            setAppStartParam("$g_medium", appStartData == null ? null : appStartData.getGMedium());
            setAppStartParam("$g_content", appStartData == null ? null : appStartData.getGContent());
            setResetTime();
        }
    }

    /**
     * Absent keys read back as empty strings, not null, because of the "" default in
     * getAppStartParam.
     */
    public static AppStartData getAppStartData() {
        return new AppStartData(
            getAppStartParam("$utm_campaign"),
            getAppStartParam("$utm_source"),
            getAppStartParam("$utm_term"),
            getAppStartParam("$utm_medium"),
            getAppStartParam("$utm_content"),

            getAppStartParam("$g_campaign"),
            getAppStartParam("$g_source"),
            getAppStartParam("$g_term"),
            getAppStartParam("$g_medium"),
            getAppStartParam("$g_content")
        );
    }

    public static void setAppStartParam(String paramName, String value) {
        PreferencesManager.getInst().put(paramName, value);
    }

    public static String getAppStartParam(String paramName) {
        return PreferencesManager.getInst().get(paramName, "");
    }

    public static void setCurrentBlockId(String blockId) {
        PreferencesManager.getInst().put("PREF_GROOT_BLOCK_ID", blockId);
    }

    /**
     * Order matters: the old current page is copied into the ref page before it is overwritten.
     * Swapping these two puts lines would make the ref page equal the new page.
     */
    public static void setCurrentPage(String page) {
        // Marks that a page view still has to be tracked for the new page.
        setTrackPageViewIsNeeded(true);
        PreferencesManager.getInst().put("PREF_GROOT_REF_PAGE", getCurrentPage());
        PreferencesManager.getInst().put("PREF_GROOT_CURRENT_PAGE", page);
    }

    public static void setCollectionId(String collectionId) {
        PreferencesManager.getInst().put("PREF_GROOT_COLLECTION_ID", collectionId);
    }

    public static void setTrackPageViewIsNeeded(boolean needed) {
        PreferencesManager.getInst().put("PREF_GROOT_TRACK_PAGE_VIEW_NEEDED", needed);
    }

    public static void setCurrentMainPromoId(int promoId) {
        PreferencesManager.getInst().put("PREF_GROOT_MAIN_PROMO_ID", promoId);
    }

    public static String getCurrentBlockId() {
        return PreferencesManager.getInst().get("PREF_GROOT_BLOCK_ID", null);
    }

    public static String getCurrentPage() {
        return PreferencesManager.getInst().get("PREF_GROOT_CURRENT_PAGE", null);
    }

    public static String getRefPage() {
        return PreferencesManager.getInst().get("PREF_GROOT_REF_PAGE", null);
    }

    public static String getCollectionId() {
        return PreferencesManager.getInst().get("PREF_GROOT_COLLECTION_ID", null);
    }

    public static boolean getTrackPageViewIsNeeded() {
        return PreferencesManager.getInst().get("PREF_GROOT_TRACK_PAGE_VIEW_NEEDED", false);
    }

    public static int getCurrentMainPromoId() {
        return PreferencesManager.getInst().get("PREF_GROOT_MAIN_PROMO_ID", 0);
    }

    public static void enable() {
        GrootManager.getInstance().enable();
    }

    public static void disable() {
        GrootManager.getInstance().disable();
    }

    public static void trackGroot(GrootData data) {
        GrootManager.getInstance().sendData(data);
    }

    public static void trackMetrics(GrootData data) {
        GrootManager.getInstance().sendMetrics(data);
    }

    /**
     * Lazily creates a random UUID and persists it, so every later call returns the same value. A
     * stored empty string is treated as absent and replaced.
     */
    public static String getGrootUUID() {
        final PreferencesManager prefs = PreferencesManager.getInst();
        String uuid = prefs.get(PREF_GROOT_UUID, null);

        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            PreferencesManager.getInst().put(PREF_GROOT_UUID, uuid);
        }

        return uuid;
    }

    /**
     * Picks the paid type of the EST product if there is one, otherwise the SVOD product's,
     * otherwise null. The no-argument getProduct acts as a guard, and nothing is looked up when it
     * returns null.
     */
    public static ContentPaidType getPaidType(ShortContentInfo contentInfo) {
        ContentPaidType paidType = null;

        if (contentInfo.getProduct() != null) {
            IPurchaseItem purchaseItem = contentInfo.getProduct(ContentPaidType.EST);

            if (purchaseItem != null) {
                paidType = purchaseItem.getPaidType();
            } else {
                purchaseItem = contentInfo.getProduct(ContentPaidType.SVOD);

                if (purchaseItem != null) {
                    paidType = purchaseItem.getPaidType();
                }
            }
        }
        return paidType;
    }

    /**
     * Uses the same EST-then-SVOD preference as getPaidType, but returns the purchase item itself.
     */
    public static IPurchaseItem getProduct(ShortContentInfo contentInfo) {
        IPurchaseItem purchaseItem = null;

        if (contentInfo.getProduct() != null) {
            purchaseItem = contentInfo.getProduct(ContentPaidType.EST);

            if (purchaseItem == null) {
                purchaseItem = contentInfo.getProduct(ContentPaidType.SVOD);
            }
        }
        return purchaseItem;
    }
}

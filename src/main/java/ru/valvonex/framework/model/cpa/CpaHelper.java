/*
 * Keeps the CPA referer in PreferencesManager as three strings plus the time it was last saved. A
 * referer counts only when the stored medium passes isUtmMediumEquals against "cpa", and sendData
 * forwards events to CpaManager only then and reports whether it did. isTimeToReset tells callers
 * when the saved referer has outlived its lifetime, and resetReferer overwrites it with a
 * default-constructed referer.
 */
package ru.valvonex.framework.model.cpa;

import android.text.format.DateUtils;

import com.zendevia.asyncmvp.core.PreferencesManager;

import java.util.HashMap;
import java.util.Map;

import ru.valvonex.framework.model.ContentPaidType;
import ru.valvonex.framework.model.IPurchaseItem;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.utils.L;

public class CpaHelper {
    private static final String PREF_UTM_SOURCE = "pref_utm_source";
    private static final String PREF_UTM_MEDIUM = "pref_utm_medium";
    private static final String PREF_CPA_TIME_TO_RESET = "pref_cpa_time_to_reset";
    private static final String PREF_UTM_TERM = "pref_utm_term";

    public static final int CPA_VIEW_ACTION_SEND_DELAY_SECS = 60;

    private static final long DEFAULT_CPA_LIFETIME = DateUtils.WEEK_IN_MILLIS;

    private static final String UTM_MEDIUM_CPA = "cpa";

    private static final CpaReferer EMPTY_REFERER_DATA = new CpaReferer();

    /**
     * Only EST, SVOD and TVOD map to an action; any other paid type sends nothing.
     */
    private static final Map<ContentPaidType, Action> PURCHASE_ITEM_TYPE_TO_ACTION_MAP = new HashMap<ContentPaidType, Action>() {{
        put(ContentPaidType.EST, Action.EST);
        put(ContentPaidType.SVOD, Action.SVOD);
        put(ContentPaidType.TVOD, Action.TVOD);
    }};

    public static boolean hasReferer() {
        boolean result = false;
        if (getReferer().isUtmMediumEquals(UTM_MEDIUM_CPA)) {
            L.d("CpaData: hasReferer() == true");
            result = true;
        } else {
            L.d("CpaData: hasReferer() == false");
        }
        return result;
    }

    public static boolean isTimeToReset(final VersionInfo versionInfo) {
        final PreferencesManager pmInst = PreferencesManager.getInst();
        // With nothing saved the time is 0, so the elapsed time is huge and the method returns
        // true.
        final long timeToReset = pmInst.get(PREF_CPA_TIME_TO_RESET, 0l);

        // The lifetime is cookie_lifetime hours, or one week when versionInfo is null or the value
        // is -1. For example, 48 hours gives 172,800,000 ms, and the check is strictly greater
        // than.
        final long millis = (versionInfo != null && versionInfo.cookie_lifetime != -1) ? (long) versionInfo.cookie_lifetime * DateUtils.HOUR_IN_MILLIS : DEFAULT_CPA_LIFETIME;
        return System.currentTimeMillis() - timeToReset > millis;
    }

    public static void saveReferer(final CpaReferer data) {
        final PreferencesManager pmInst = PreferencesManager.getInst();
        pmInst.put(PREF_UTM_SOURCE, data.getUtmSource());
        pmInst.put(PREF_UTM_TERM, data.getUtmTerm());
        pmInst.put(PREF_UTM_MEDIUM, data.getUtmMedium());
        // Every save, including resetReferer, restarts the lifetime clock.
        setResetRefererTime();
    }

    public static void resetReferer() {
        saveReferer(EMPTY_REFERER_DATA);
    }

    private static void setResetRefererTime() {
        final PreferencesManager pmInst = PreferencesManager.getInst();
        pmInst.put(PREF_CPA_TIME_TO_RESET, System.currentTimeMillis());
    }

    public static CpaReferer getReferer() {
        final PreferencesManager pmInst = PreferencesManager.getInst();

        // Fields that were never saved read back as empty strings.
        return new CpaReferer(
                pmInst.get(PREF_UTM_SOURCE, ""),
                pmInst.get(PREF_UTM_TERM, ""),
                pmInst.get(PREF_UTM_MEDIUM, "")
        );
    }

    public static boolean sendData(final CpaData data) {
        L.d("CpaData: ", data.toString());
        boolean sent = false;
        if (hasReferer()) {
            CpaManager.getInstance().sendData(data);
            sent = true;
        }
        return sent;
    }

    public static boolean sendData(IPurchaseItem item) {
        final Action action = PURCHASE_ITEM_TYPE_TO_ACTION_MAP.get(item.getPaidType());
        // Returns false without sending when the paid type has no mapped action.
        return (action == null) ? false : sendData(new CpaData(action, item.getContentId(), item.getProductId()));
    }
}

/*
 * Tracked event that writes four monetization flags (avod, est, tvod and svod) as 1 or 0 according
 * to a single paid type. A null paid type counts as avod, so an SVOD item yields svod=1 and the
 * rest 0, while null yields avod=1 and the rest 0.
 */
package ru.valvonex.framework.model.groot;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.model.ContentPaidType;

public class GrootMonetizationData extends BaseGrootTrackData {

    protected ContentPaidType mPaidType;

    public GrootMonetizationData(
        final String uid,
        final int timezone,
        final int subSiteId,
        final ContentPaidType paidType
    ) {
        super(uid, timezone, subSiteId);
        mPaidType = paidType;
    }

    @Override
    protected void fillJsonProps(final JSONObject paramsObject) throws JSONException {
        paramsObject.put("monetization_avod", (mPaidType == ContentPaidType.AVOD)
            || (mPaidType == null)
            ? 1
            : 0);
        paramsObject.put("monetization_est", (mPaidType == ContentPaidType.EST)
            ? 1
            : 0);
        paramsObject.put("monetization_tvod", (mPaidType == ContentPaidType.TVOD)
            ? 1
            : 0);
        paramsObject.put("monetization_svod", (mPaidType == ContentPaidType.SVOD)
            ? 1
            : 0);

    }
}

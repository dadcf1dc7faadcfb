/*
 * Tracks a DRM play alert for content, adding the price, quality and monetization flag of the
 * offered purchase item to the content props. The protected constructor lets subclasses reuse
 * these props under another event name.
 */
package ru.valvonex.framework.model.groot;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.billing.ProductQuality;
import ru.valvonex.framework.model.ContentPaidType;
import ru.valvonex.framework.model.IPurchaseItem;

public class GrootAlertPlayDrm extends GrootContentData {

    private final ContentPaidType mPaidType;
    private final int mPrice;
    private final ProductQuality mQuality;


    public GrootAlertPlayDrm(int appVersion, int subsiteId, GrootContentContext context, IPurchaseItem item) {
        this("alert_play_drm", appVersion, subsiteId, context, item);
    }

    protected GrootAlertPlayDrm(String name, int appVersion, int subsiteId, GrootContentContext context, IPurchaseItem item) {
        super(name, appVersion, subsiteId, context);

        // A null item, or one without a paid type, falls back to AVOD, price 0 and UNKNOWN
        // quality.
        mPaidType = item == null || item.getPaidType() == null ? ContentPaidType.AVOD : item.getPaidType();
        mPrice = item == null ? 0 : item.getPrice();
        mQuality = item == null ? ProductQuality.UNKNOWN : item.getQuality();
    }

    @Override
    protected void fillJsonProps(JSONObject jsonObjectProps) throws JSONException {
        super.fillJsonProps(jsonObjectProps);

        if(mQuality != null) {
            // A null quality is possible when the item exists but returns none, and then the key
            // is left out.
            jsonObjectProps.put("quality", mQuality.Token.toLowerCase());
        }
        jsonObjectProps.put("price", mPrice);
        // Only EST, TVOD and SVOD write a flag. AVOD and any other type add no m_* key.
        switch (mPaidType) {
            case EST:
                jsonObjectProps.put("m_est", 1);
                break;
            case TVOD:
                jsonObjectProps.put("m_tvod", 1);
                break;
            case SVOD:
                jsonObjectProps.put("m_svod", 1);
                break;
        }
    }
}

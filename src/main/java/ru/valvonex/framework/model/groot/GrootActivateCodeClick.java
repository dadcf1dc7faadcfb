/*
 * Tracks a click on "activate code", reporting the source and, per purchase item, which
 * monetization kinds and prices were offered.
 */
package ru.valvonex.framework.model.groot;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.billing.ProductQuality;
import ru.valvonex.framework.model.IPurchaseItem;

public class GrootActivateCodeClick extends BaseGrootTrackData {

    private final IPurchaseItem[] mPurchaseItems;
    private final GrootConstants.Source mSource;

    public GrootActivateCodeClick(int appVersion, int subsiteId, IPurchaseItem[] purchaseItems, GrootConstants.Source source) {
        super("activatecode_click", appVersion, subsiteId);
        mPurchaseItems = purchaseItems;
        mSource = source;
    }

    @Override
    protected void fillJsonProps(JSONObject jsonObjectProps) throws JSONException {
        jsonObjectProps.put("source", mSource.Value);

        // Each EST or TVOD item sets its m_* flag and a price under a quality-specific key. Other
        // paid types and qualities add nothing. A later item with the same type and quality
        // overwrites the price, so HD EST 299 then HD EST 399 leaves m_est_hd = 399.
        for (IPurchaseItem item : mPurchaseItems) {
            final ProductQuality quality = item.getQuality();
            final int price = item.getPrice();
            switch (item.getPaidType()) {
                case EST:
                    jsonObjectProps.put("m_est", 1);
                    if (quality == ProductQuality.HD) {
                        jsonObjectProps.put("m_est_hd", price);
                    } else if (quality == ProductQuality.SD) {
                        jsonObjectProps.put("m_est_sd", price);
                    }
                    break;
                case TVOD:
                    jsonObjectProps.put("m_tvod", 1);
                    if (quality == ProductQuality.HD) {
                        jsonObjectProps.put("m_tvod_hd", price);
                    } else if (quality == ProductQuality.SD) {
                        jsonObjectProps.put("m_tvod_sd", price);
                    }
                    break;
            }
        }
    }
}

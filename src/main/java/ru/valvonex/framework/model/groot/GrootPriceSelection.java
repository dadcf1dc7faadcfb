/*
 * Builds the "price_selection" event, which sums up every purchase option offered for one piece of
 * content. For each paid type present it writes a flag and per-quality prices. It sets is_preorder
 * if any item is a preorder and takes object_type from the first item.
 */
package ru.valvonex.framework.model.groot;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.billing.ProductQuality;
import ru.valvonex.framework.model.IPurchaseItem;
import ru.valvonex.framework.utils.ArrayUtils;

public class GrootPriceSelection extends GrootContentData {
    private final IPurchaseItem[] mPurchaseItems;
    private final GrootConstants.Source mSource;

    public GrootPriceSelection(int applicationId, int subsiteId, GrootContentContext contentContext, IPurchaseItem[] purchaseItems, GrootConstants.Source source) {
        super("price_selection", applicationId, subsiteId, contentContext);
        this.mPurchaseItems = purchaseItems;
        this.mSource = source;
    }

    @Override
    protected void fillJsonProps(JSONObject json) throws JSONException {
        super.fillJsonProps(json);

        // Collected across the whole loop so that is_preorder is written once, after the loop,
        // when at least one item is a preorder.
        boolean isPreorder = false;
        json.put("source", mSource.Value);

        // Items sharing a key overwrite each other, so the last one wins. For example, EST HD at
        // 299 and EST SD at 199 give m_est=1, m_est_hd=299 and m_est_sd=199, but two SVOD items
        // leave only the second one's price. The array must be non-null for this loop.
        for (IPurchaseItem item : mPurchaseItems) {
            ProductQuality quality = item.getQuality();
            int price = item.getPrice();

            if (item.isPreorder()) {
                isPreorder = true;
            }
            switch (item.getPaidType()) {
                case EST:
                    json.put("m_est", 1);
                    // A quality other than HD or SD records only the m_est flag, with no price.
                    if (quality == ProductQuality.HD) {
                        json.put("m_est_hd", price);
                    } else if (quality == ProductQuality.SD) {
                        json.put("m_est_sd", price);
                    }
                    break;
                case TVOD:
                    json.put("m_tvod", 1);
                    if (quality == ProductQuality.HD) {
                        json.put("m_tvod_hd", price);
                    } else if (quality == ProductQuality.SD) {
                        json.put("m_tvod_sd", price);
                    }
                    break;
                case SVOD:
                    json.put("m_svod", 1);
                    // SVOD has no quality split; its price goes under the plain "price" key.
                    json.put("price", price);
                    if (item.isTrial()) {
                        json.put("is_trybuy", 1);
                    }
                    break;
            }
        }

        if (isPreorder) {
            json.put("is_preorder", 1);
        }

        // With an empty array the loop writes nothing, and this check also leaves object_type out.
        if (!ArrayUtils.isEmpty(mPurchaseItems)) {
            json.put("object_type", mPurchaseItems[0].getObjectType().toString().toLowerCase());
        }
    }
}

/*
 * Builds the buy_click event from one or more purchase options for a piece of content, on top of
 * the content payload from the parent class. For each option, fillJsonProps sets a flag for its
 * monetization type and the price under a key chosen by paid type and quality. It also sets the
 * SVOD price and trial marker, and reports preorder if any option is a preorder.
 */
package ru.valvonex.framework.model.groot;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.billing.ProductQuality;
import ru.valvonex.framework.model.ContentPaidType;
import ru.valvonex.framework.model.IPurchaseItem;
import ru.valvonex.framework.utils.ArrayUtils;

public class GrootBuyClick extends GrootContentData {
    private final IPurchaseItem[] mPurchaseItems;
    private final GrootConstants.Source mSource;

    public GrootBuyClick(int appVersion, int subsiteId, GrootContentContext c, IPurchaseItem purchaseItem,
            GrootConstants.Source source) {
        // A single item is wrapped in a one-element array. A null item becomes a null array, so no
        // item fields are written.
        this(appVersion, subsiteId, c, purchaseItem != null ? new IPurchaseItem[]{purchaseItem} : null, source);
    }

    public GrootBuyClick(int appVersion, int subsiteId, GrootContentContext c, IPurchaseItem[] purchaseItems,
            GrootConstants.Source source) {
        super("buy_click", appVersion, subsiteId, c);
        mPurchaseItems = purchaseItems;
        mSource = source;
    }

    @Override
    protected void fillJsonProps(final JSONObject json) throws JSONException {
        super.fillJsonProps(json);

        json.put("source", mSource.Value);

        boolean preorder = false;

        if (!ArrayUtils.isEmpty(mPurchaseItems)) {
            // object_type is taken from the first item only.
            json.put("object_type", mPurchaseItems[0].getObjectType().toString().toLowerCase());

            for (final IPurchaseItem purchaseItem : mPurchaseItems) {
                final ProductQuality quality = purchaseItem.getQuality();
                final int price = purchaseItem.getPrice();
                // Preorder is accumulated across all items and written once after the loop, so a
                // single preorder item is enough.
                if (purchaseItem.isPreorder()) {
                    preorder = true;
                }

                final ContentPaidType paidType = purchaseItem.getPaidType();
                // Repeated items of the same type just set the same flag again. EST HD at 299 and
                // EST SD at 199 give m_est 1, m_est_hd 299 and m_est_sd 199; a quality other than
                // HD or SD writes only the flag. AVOD has no case and adds nothing.
                switch (paidType) {
                    case EST: {
                        json.put("m_est", 1);
                        if (quality == ProductQuality.HD) {
                            json.put("m_est_hd", price);
                        } else if (quality == ProductQuality.SD) {
                            json.put("m_est_sd", price);
                        }
                        break;
                    }
                    case TVOD: {
                        json.put("m_tvod", 1);
                        if (quality == ProductQuality.HD) {
                            json.put("m_tvod_hd", price);
                        } else if (quality == ProductQuality.SD) {
                            json.put("m_tvod_sd", price);
                        }
                        break;
                    }
                    case SVOD: {
                        json.put("m_svod", 1);
                        // With several SVOD items, the last one's price overwrites the earlier
                        // ones.
                        json.put("price", price);
                        if (purchaseItem.isTrial()) {
                            json.put("is_trybuy", 1);
                        }
                        break;
                    }
                }
            }
        }
        if (preorder) {
            json.put("is_preorder", 1);
        }
    }
}

/*
 * Builds a content page-view event. At construction it snapshots the prices, queue state and fake
 * and preorder flags from the context's content info. Each price starts at the -1 sentinel and is
 * filled from the purchase option of the matching paid type. fillJsonProps then adds the
 * superclass properties followed by the content-specific keys.
 */
package ru.valvonex.framework.model.groot;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.billing.ProductOptions;
import ru.valvonex.framework.billing.PurchaseOption;
import ru.valvonex.framework.model.IPurchaseItem;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.utils.ArrayUtils;

public class GrootPageContentData extends GrootContentData {

    /**
     * Sentinel meaning no option of that type was found. A price of 0 is still emitted, but a real
     * price of -1 would be indistinguishable and omitted.
     */
    private static final int PRICE_EMPTY = -1;

    public int mPriceEst;
    public int mPriceTvod;
    public int mPriceSvod;
    public boolean mIsInQueue;
    private boolean mIsFake;
    private boolean mIsPreorderable;

    public GrootPageContentData(final int timezone, final int subSiteId, final GrootContentContext context) {
        super("page_view", timezone, subSiteId, context);

        mPriceEst = PRICE_EMPTY;
        mPriceTvod = PRICE_EMPTY;
        mPriceSvod = PRICE_EMPTY;
        mIsInQueue = false;

        final ShortContentInfo content = context.contentInfo;

        // Without content info, every price stays empty and the flags stay false.
        if (content != null) {
            final ProductOptions productOptions = content.productOptions;

            if ((productOptions != null) && !ArrayUtils.isEmpty(productOptions.purchase_options)) {
                // When several options share a paid type, the last one's price wins. Paid types
                // other than EST, TVOD and SVOD are ignored.
                for (PurchaseOption option : productOptions.purchase_options) {
                    final IPurchaseItem purchaseItem = option;
                    switch (purchaseItem.getPaidType()) {
                        case EST:
                            mPriceEst = purchaseItem.getPrice();
                            break;
                        case TVOD:
                            mPriceTvod = purchaseItem.getPrice();
                            break;
                        case SVOD:
                            mPriceSvod = purchaseItem.getPrice();
                            break;

                        default:
                            break;
                    }
                }
            }

            mIsInQueue = content.inQueue;
            mIsFake = content.fake;
            mIsPreorderable = content.preorderable;
        }
    }

    @Override
    protected void fillJsonProps(final JSONObject paramsObject) throws JSONException {
        super.fillJsonProps(paramsObject);

        if (mPriceEst != PRICE_EMPTY) {
            paramsObject.put("price_est", mPriceEst);
        }

        if (mPriceSvod != PRICE_EMPTY) {
            paramsObject.put("price_svod", mPriceSvod);
        }

        if (mPriceTvod != PRICE_EMPTY) {
            paramsObject.put("price_tvod", mPriceTvod);
        }

        // The fake and preordable keys are written only when true, so they are absent rather than
        // 0 otherwise.
        if (mIsFake) {
            paramsObject.put("fake", 1);
        }

        if (mIsPreorderable) {
            paramsObject.put("preordable", 1);
        }

        // Written after the superclass properties, so it replaces any "page" value they set.
        paramsObject.put("page", "content");
        paramsObject.put("isinqueue", mIsInQueue
            ? 1
            : 0);
    }
}

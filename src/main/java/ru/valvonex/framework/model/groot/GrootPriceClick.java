/*
 * Builds the "price_click" analytics event from one purchase item, after the parent class has
 * written its content properties. The constructor copies what it needs from the item into final
 * fields, so fillJsonProps only reads them. A null item gives AVOD, price 0, UNKNOWN quality, no
 * preorder or trial flag and no object type.
 */
package ru.valvonex.framework.model.groot;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.billing.ProductQuality;
import ru.valvonex.framework.model.ContentPaidType;
import ru.valvonex.framework.model.IPurchaseItem;

public class GrootPriceClick extends GrootContentData {
    private final ContentPaidType mPaidType;
    private final GrootConstants.Source mSource;
    private final int mPrice;
    private final ProductQuality mQuality;
    private final boolean mIsPreorder;
    private final boolean mIsTrial;
    private final String mObjectType;

    public GrootPriceClick(int applicationId, int subsiteId, GrootContentContext contentContext,
                           IPurchaseItem purchaseItem, GrootConstants.Source source) {
        super("price_click", applicationId, subsiteId, contentContext);

        mPaidType = (purchaseItem == null ? ContentPaidType.AVOD : purchaseItem.getPaidType());
        mPrice = (purchaseItem == null ? 0 : purchaseItem.getPrice());
        mQuality = (purchaseItem == null ? ProductQuality.UNKNOWN : purchaseItem.getQuality());
        mIsPreorder = (purchaseItem == null ? false : purchaseItem.isPreorder());
        mIsTrial = (purchaseItem == null ? false : purchaseItem.isTrial());

        // Stays null when there is no item, and the TextUtils.isEmpty check below then leaves
        // object_type out.
        mObjectType = purchaseItem == null ? null : purchaseItem.getObjectType().toString()
                .toLowerCase();

        mSource = source;
    }

    @Override
    protected void fillJsonProps(JSONObject json) throws JSONException {
        super.fillJsonProps(json);

        // source must be non-null, since its Value is read without a check.
        json.put("source", mSource.Value);

        if (mQuality != null) {
            json.put("quality", mQuality.Token.toLowerCase());
        }

        // Preorder and trial flags are written only when set, as 1; a false flag leaves the key
        // out.
        if (mIsPreorder) {
            json.put("is_preorder", 1);
        }

        if (mIsTrial) {
            json.put("is_trybuy", 1);
        }

        if (!TextUtils.isEmpty(mObjectType)) {
            json.put("object_type", mObjectType);
        }

        json.put("price", mPrice);

        // Only EST, TVOD and SVOD add a flag key. AVOD, which is also the null-item default,
        // writes nothing here, so a null item ends with price 0 and no monetization flag.
        switch (mPaidType) {
            case EST:
                json.put("m_est", 1);
                break;
            case TVOD:
                json.put("m_tvod", 1);
                break;
            case SVOD:
                json.put("m_svod", 1);
                break;
        }
    }
}

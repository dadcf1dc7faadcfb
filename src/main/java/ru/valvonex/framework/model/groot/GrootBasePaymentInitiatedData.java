/*
 * Event for a payment that has started. It fixes the name to payment_initiated and adds the
 * purchase and credit ids after the shared payment fields.
 */
package ru.valvonex.framework.model.groot;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.model.IPurchaseItem;

public abstract class GrootBasePaymentInitiatedData extends GrootBasePaymentData {
    private final int mPurchaseId;
    private final int mCreditId;

    protected GrootBasePaymentInitiatedData(int appVersion, int subsiteId, GrootContentContext c,
            IPurchaseItem purchaseItem, GrootConstants.Source source, final String paymentMethod,
            final String operator, int purchaseId, int creditId) {
        super("payment_initiated", appVersion, subsiteId, c, purchaseItem, source, paymentMethod, operator);
        mPurchaseId = purchaseId;
        mCreditId  = creditId;
    }

    @Override
    protected void fillJsonProps(JSONObject json) throws JSONException {
        super.fillJsonProps(json);
        // Both ids are always written as given; unlike the content ids, no sentinel value
        // suppresses them.
        json.put("purchase_id", mPurchaseId);
        json.put("credit_id", mCreditId);
    }
}

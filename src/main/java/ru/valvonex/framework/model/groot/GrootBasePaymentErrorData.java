/*
 * Payment error event: it adds a "reason" field to the shared payment payload and fixes the event
 * name to payment_error.
 */
package ru.valvonex.framework.model.groot;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.model.IPurchaseItem;

public abstract class GrootBasePaymentErrorData extends GrootBasePaymentData {
    private final String mReason;

    protected GrootBasePaymentErrorData(int appVersion, int subsiteId, GrootContentContext c,
            IPurchaseItem purchaseItem, GrootConstants.Source source, final String paymentMethod,
            final String operator, final String reason) {
        super("payment_error", appVersion, subsiteId, c, purchaseItem,
                source, paymentMethod, operator);
        mReason = reason;
    }

    @Override
    protected void fillJsonProps(JSONObject json) throws JSONException {
        super.fillJsonProps(json);

        // With org.json, putting a null reason removes the key, so a null reason produces no
        // field.
        json.put("reason", mReason);
    }
}

/*
 * Card payment error: it sets the payment method to "card" with no operator, and passes the reason
 * through.
 */
package ru.valvonex.framework.model.groot;

import ru.valvonex.framework.model.IPurchaseItem;

public class GrootCardPaymentErrorData extends GrootBasePaymentErrorData {
    public GrootCardPaymentErrorData(int appVersion, int subsiteId, GrootContentContext c,
            IPurchaseItem purchaseItem, GrootConstants.Source source, final String reason) {
        super(appVersion, subsiteId, c, purchaseItem, source, "card", null, reason);
    }
}

/*
 * Fixes the event name to payment_initiate_click and passes a single payment operator through to
 * the shared payment payload.
 */
package ru.valvonex.framework.model.groot;

import ru.valvonex.framework.model.IPurchaseItem;

public abstract class GrootBasePaymentInitiateClickData extends GrootBasePaymentData {
    protected GrootBasePaymentInitiateClickData(int appVersion, int subsiteId, GrootContentContext c,
            IPurchaseItem purchaseItem, GrootConstants.Source source, final String paymentMethod,
            final String operator) {
        super("payment_initiate_click", appVersion, subsiteId, c, purchaseItem,
                source, paymentMethod, operator);
    }
}

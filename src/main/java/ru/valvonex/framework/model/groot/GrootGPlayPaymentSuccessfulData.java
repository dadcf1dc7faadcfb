/*
 * Google Play payment success event: fixes the event name to "payment_successful" and passes the
 * content context, purchase item and source on to GrootBaseGPlayPaymentData unchanged.
 */
package ru.valvonex.framework.model.groot;

import ru.valvonex.framework.model.IPurchaseItem;

public class GrootGPlayPaymentSuccessfulData extends GrootBaseGPlayPaymentData {
    public GrootGPlayPaymentSuccessfulData(final int appVersion,
                                           final int subsiteId,
                                           final GrootContentContext contentContext,
                                           final IPurchaseItem purchaseItem,
                                           final GrootConstants.Source source) {
        super(GrootConstants.Event.PAYMENT_SUCCESSFUL,
                appVersion, subsiteId, contentContext, purchaseItem, source);
    }
}

/*
 * Google Play payment form open event. Its event name string is the same "payment_form_open" used
 * by the generic PAYMENT_FORM_OPEN, and the rest goes to GrootBaseGPlayPaymentData.
 */
package ru.valvonex.framework.model.groot;

import ru.valvonex.framework.model.IPurchaseItem;

public class GrootGPlayFormOpen extends GrootBaseGPlayPaymentData {

    public GrootGPlayFormOpen(final int appVersion,
                              final int subsiteId,
                              final GrootContentContext contentContext,
                              final IPurchaseItem purchaseItem,
                              final GrootConstants.Source source) {
        super(GrootConstants.Event.GOOGLE_PLAY_PAYMENT_FORM_OPEN,
                appVersion, subsiteId, contentContext, purchaseItem, source);
    }
}

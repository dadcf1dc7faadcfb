/*
 * Google Play payment form close event: fixes the event name to "payment_form_close" and passes
 * everything else on to GrootBaseGPlayPaymentData unchanged.
 */
package ru.valvonex.framework.model.groot;

import ru.valvonex.framework.model.IPurchaseItem;

public class GrootGPlayFormClose extends GrootBaseGPlayPaymentData {
    public GrootGPlayFormClose(final int appVersion,
                        final int subsiteId,
                        final GrootContentContext contentContext,
                        final IPurchaseItem purchaseItem,
                        final GrootConstants.Source source) {
        super(GrootConstants.Event.GOOGLE_PLAY_PAYMENT_FORM_CLOSE,
                appVersion, subsiteId, contentContext, purchaseItem, source);
    }
}

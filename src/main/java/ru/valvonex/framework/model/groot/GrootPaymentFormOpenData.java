/*
 * Payment event named "payment_form_open" that passes the caller's content context, purchase item,
 * source and payment method to the base payment data.
 */
package ru.valvonex.framework.model.groot;

import ru.valvonex.framework.model.IPurchaseItem;

public class GrootPaymentFormOpenData extends GrootBasePaymentData {
    public GrootPaymentFormOpenData(int timezone, int subSiteId, GrootContentContext context, IPurchaseItem purchaseItem,
                                    GrootConstants.Source source, String paymentMethod) {
        super("payment_form_open", timezone, subSiteId, context, purchaseItem, source, paymentMethod);
    }
}

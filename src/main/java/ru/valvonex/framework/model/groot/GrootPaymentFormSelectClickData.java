/*
 * Payment event named "payment_form_select_click". All other fields, including the payment method,
 * come from the caller and go unchanged to the base payment data.
 */
package ru.valvonex.framework.model.groot;

import ru.valvonex.framework.model.IPurchaseItem;

public class GrootPaymentFormSelectClickData extends GrootBasePaymentData {
    public GrootPaymentFormSelectClickData(int timezone, int subSiteId, GrootContentContext context, IPurchaseItem purchaseItem,
                                           GrootConstants.Source source, String paymentMethod) {
        super("payment_form_select_click", timezone, subSiteId, context, purchaseItem, source, paymentMethod);
    }
}

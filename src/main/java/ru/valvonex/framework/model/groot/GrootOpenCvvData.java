/*
 * Payment event named "open_cvv", with the payment method fixed to "card" instead of passed in.
 */
package ru.valvonex.framework.model.groot;

import ru.valvonex.framework.model.IPurchaseItem;

public class GrootOpenCvvData extends GrootBasePaymentData {
    public GrootOpenCvvData(int timezone, int subsite_id, GrootContentContext context, IPurchaseItem purchaseItem, GrootConstants.Source source) {
        super("open_cvv", timezone, subsite_id, context, purchaseItem, source, "card");
    }
}

/*
 * SMS variant of the payment error event. It passes "sms" as the method name to
 * GrootBasePaymentErrorData along with the other arguments unchanged.
 */
package ru.valvonex.framework.model.groot;

import ru.valvonex.framework.model.IPurchaseItem;

public class GrootSmsPaymentErrorData extends GrootBasePaymentErrorData {

    public GrootSmsPaymentErrorData(int applicationId, int subsiteId, GrootContentContext contentContext, IPurchaseItem purchaseItem,
                                    GrootConstants.Source source, String psType, String reason) {
        super(applicationId, subsiteId, contentContext, purchaseItem, source,
                "sms", psType, reason);
    }
}

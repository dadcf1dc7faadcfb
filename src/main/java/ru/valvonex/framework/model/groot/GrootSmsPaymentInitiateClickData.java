/*
 * SMS variant of the payment-initiate click event. It passes "sms" as the method name to the base
 * class.
 */
package ru.valvonex.framework.model.groot;

import ru.valvonex.framework.billing.PsMethod;
import ru.valvonex.framework.model.IPurchaseItem;

public class GrootSmsPaymentInitiateClickData extends GrootBasePaymentInitiateClickData {

    public GrootSmsPaymentInitiateClickData(int applicationId, int subsiteId, GrootContentContext contentContext, IPurchaseItem purchaseItem,
                                            GrootConstants.Source source, String psType) {
        super(applicationId, subsiteId, contentContext, purchaseItem, source, "sms", psType);
    }

    @Override
    protected int getPrice() {
        return mPurchaseItem.getPriceForPsMethod(PsMethod.SMS);
    }
}

/*
 * SMS variant of the payment-initiated event. It passes "sms", the purchase id and the contract id
 * to the base class.
 */
package ru.valvonex.framework.model.groot;

import ru.valvonex.framework.billing.PsMethod;
import ru.valvonex.framework.model.IPurchaseItem;

public class GrootSmsPaymentInitiatedData extends GrootBasePaymentInitiatedData {

    public GrootSmsPaymentInitiatedData(int applicationId, int subsiteId, GrootContentContext contentContext, IPurchaseItem purchaseItem,
                                        GrootConstants.Source source, String psType, int purchaseId, int contractId) {
        super(applicationId, subsiteId, contentContext, purchaseItem, source, "sms", psType,
                purchaseId, contractId);
    }

    @Override
    protected int getPrice() {
        return mPurchaseItem.getPriceForPsMethod(PsMethod.SMS);
    }
}

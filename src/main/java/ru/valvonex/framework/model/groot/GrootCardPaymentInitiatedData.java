/*
 * Initiated event for card payment, with method "card" and no operator. The reported price is the
 * item's price for the card payment method, not its general price.
 */
package ru.valvonex.framework.model.groot;

import ru.valvonex.framework.billing.PsMethod;
import ru.valvonex.framework.model.IPurchaseItem;

public class GrootCardPaymentInitiatedData extends GrootBasePaymentInitiatedData {
    public GrootCardPaymentInitiatedData(int appVersion, int subsiteId, GrootContentContext c,
            IPurchaseItem purchaseItem, GrootConstants.Source source, int purchaseId, int creditId) {
        super(appVersion, subsiteId, c, purchaseItem, source, "card", null, purchaseId, creditId);
    }

    @Override
    protected int getPrice() {
        return mPurchaseItem.getPriceForPsMethod(PsMethod.CARD);
    }
}

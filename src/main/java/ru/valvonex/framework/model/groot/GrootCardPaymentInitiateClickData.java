/*
 * Initiate-click event for card payment. It sets the method to "card" with no operator, and
 * reports the item's card-specific price.
 */
package ru.valvonex.framework.model.groot;

import ru.valvonex.framework.billing.PsMethod;
import ru.valvonex.framework.model.IPurchaseItem;

public class GrootCardPaymentInitiateClickData extends GrootBasePaymentInitiateClickData {
    public GrootCardPaymentInitiateClickData(int appVersion, int subsiteId, GrootContentContext c,
            IPurchaseItem purchaseItem, GrootConstants.Source source) {
        super(appVersion, subsiteId, c, purchaseItem, source, "card", null);
    }

    @Override
    protected int getPrice() {
        return mPurchaseItem.getPriceForPsMethod(PsMethod.CARD);
    }
}

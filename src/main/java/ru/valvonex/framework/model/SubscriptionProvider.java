/*
 * Declares what a subscription source must supply: subscription options and the purchase option,
 * the active subscription and all subscription purchases, and checks for payment options and an
 * active subscription.
 */
package ru.valvonex.framework.model;

import ru.valvonex.framework.billing.IviPurchase;
import ru.valvonex.framework.billing.ProductOptions;
import ru.valvonex.framework.billing.PsMethod;
import ru.valvonex.framework.billing.PurchaseOption;

public interface SubscriptionProvider {
    boolean hasSubscriptionPaymentOptions(PsMethod[] psMethods);

    ProductOptions getSubscriptionOptions();

    IviPurchase getActiveSubscription();

    IviPurchase[] getSubscriptionPurchases();

    PurchaseOption getSubscriptionPurchaseOption();

    boolean hasActiveSubscription();
}

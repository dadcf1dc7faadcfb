/*
 * Gathers a product's purchase options, existing purchases and pending purchases, all filled from
 * JSON through BaseValue, and answers queries over them. Most lookups are linear scans that return
 * the first match in array order, so the array order decides which option or purchase is returned.
 * isPurchased, getPurchase, isExpired and getPurchasedTypes all go through
 * getFirstNotExpiredPurchase. The cheapest and priciest options per payment method are computed
 * once and cached in mMinMaxOptionsForPsMethod, which the lowest and highest getters read.
 */
package ru.valvonex.framework.billing;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.util.SparseArray;

import ru.valvonex.framework.model.ContentPaidType;
import ru.valvonex.framework.model.IPurchaseItem;
import ru.valvonex.framework.model.value.BaseValue;
import ru.valvonex.framework.model.value.Value;
import ru.valvonex.framework.utils.ArrayUtils;

public class ProductOptions extends BaseValue {

    @Value(jsonKey = PRICE_RANGES)
    public PriceRanges price_ranges;

    @Value(jsonKey = PURCHASE_OPTIONS)
    public PurchaseOption[] purchase_options;

    @Value(jsonKey = PURCHASES)
    public IviPurchase[] purchases;

    @Value(jsonKey = PENDING_PURCHASES)
    public IviPurchase[] pending_purchases;
    private static final String PURCHASES = "purchases";
    private static final String PURCHASE_OPTIONS = "purchase_options";
    private static final String PRICE_RANGES = "price_ranges";
    private static final String PENDING_PURCHASES = "pending_purchases";

    /**
     * Keyed by PsMethod.ordinal(). Entries are only added, never removed, so a pair computed
     * before purchase_options changes keeps being returned for that method.
     */
    private final SparseArray<Pair<PurchaseOption, PurchaseOption>> mMinMaxOptionsForPsMethod = new SparseArray<>();

    /**
     * @return Возвращает первую опцию покупки с заданным типом оплаты
     * или null, если такой опции нет.
     */
    public IPurchaseItem optProductByType(ContentPaidType type) {
        // Elements are matched through IPurchaseItem.getPaidType, which PurchaseOption derives
        // from its object type and ownership type as SVOD, EST or TVOD.
        if(!ArrayUtils.isEmpty(purchase_options)) {
            for(IPurchaseItem option : purchase_options) {
                if(option.getPaidType() == type) return option;
            }
        }
        return null;
    }

    public boolean isContainProduct(ContentPaidType type) {
        return optProductByType(type) != null;
    }

    /**
     * Хотя бы одна из опций покупки продукта имеет AndroidPaymentOptions
     *
     * @return true если есть возможность купить продукт или продление продукта через подписку
     * на Google Play.
     */
    public boolean hasAndroidPsOption() {
        if (!ArrayUtils.isEmpty(purchase_options)) {
            for (PurchaseOption option : purchase_options) {
                if (option != null && option.hasAndroidPaymentOption()) return true;
            }
        }
        return false;
    }

    public IviPurchase getFirstNotExpiredPurchase() {
        if (!ArrayUtils.isEmpty(purchases)) {
            for (IviPurchase purchase : purchases) {
                // A non-temporal purchase qualifies even if isExpired reports true, while a
                // temporal one qualifies only while not expired. Example: for [temporal expired,
                // permanent] the second element is returned.
                if (!purchase.isTemporal() || !purchase.isExpired()) return purchase;
            }
        }
        return null;
    }

    public boolean isPurchased() {
        return getFirstNotExpiredPurchase() != null;
    }

    public IviPurchase getPurchase() {
        return getFirstNotExpiredPurchase();
    }

    public ObjectType[] getPurchasedTypes() {
        ObjectType[] purchasedTypes;
        // When at least one purchase is current, the type of every purchase is copied in array
        // order, expired ones included. Otherwise an empty array is returned, never null.
        if (isPurchased()) {
            purchasedTypes = new ObjectType[purchases.length];
            for (int i = 0; i < purchases.length; i++) {
                purchasedTypes[i] = purchases[i].object_type;
            }
        } else {
            purchasedTypes = new ObjectType[0];
        }
        return purchasedTypes;
    }

    public boolean hasPaymentOptions(PsMethod[] psMethods) {
        if (!ArrayUtils.isEmpty(purchase_options)) {
            for (PurchaseOption option : purchase_options) {
                // Returns true as soon as any option has a payment option for any of the given
                // methods. A null or empty psMethods gives false through
                // PurchaseOption.hasPaymentOptions.
                if (option.hasPaymentOptions(psMethods)) return true;
            }
        }
        return false;
    }

    public boolean hasPendingPurchases() {
        return !ArrayUtils.isEmpty(pending_purchases);
    }

    /**
     * Истекла ли целая подписка или последняя действительная покупка услуги (не FOREVER)
     */
    public boolean isExpired() {
        // Short-circuits to true when nothing is purchased, so purchases is non-empty by the time
        // purchases[0] is read. Only the first element's expiry is checked.
        return !isPurchased() || purchases[0].isExpired();
    }

    @Nullable
    public IviPurchase getPurchaseByType(@NonNull ObjectType type) {
        if (!ArrayUtils.isEmpty(purchases)) {
            for (IviPurchase purchase : purchases) {
                if (purchase.object_type == type) return purchase;
            }
        }
        return null;
    }

    /**
     * See {@link PurchaseOption#trial}
     */
    @Nullable
    public PurchaseOption getTrialPurchaseOption() {
        if (!ArrayUtils.isEmpty(purchase_options)) {
            for (PurchaseOption option : purchase_options) {
                if (option.isTrial()) return option;
            }
        }
        return null;
    }

    /**
     * See {@link PurchaseOption#trial}
     */
    @Nullable
    public PurchaseOption getNotTrialPurchaseOption() {
        if (!ArrayUtils.isEmpty(purchase_options)) {
            for (PurchaseOption option : purchase_options) {
                if (!option.isTrial()) return option;
            }
        }
        return null;
    }

    /**
     * @return true, if there are purchase options and all of them are subscriptions.
     */
    public boolean isSubscription() {
        // A null or empty array gives false, and a single non-subscription option makes the whole
        // product non-subscription.
        if (!ArrayUtils.isEmpty(purchase_options)) {
            for (PurchaseOption option : purchase_options) {
                if (!option.isSubscription()) return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Returns option from {@link #purchase_options} with lowest price (excluding trial option)
     */
    public PurchaseOption getLowestNonTrialPurchaseOption(PsMethod psMethod) {
        // Shares the cached pair with getHighestNonTrialPurchaseOption, so calling both for one
        // method computes the prices only once.
        Pair<PurchaseOption, PurchaseOption> minMax = getMinMaxOptionsForPsMethod(psMethod);
        return minMax.first;
    }

    /**
     * Returns option from {@link #purchase_options} with highest price (excluding trial option).
     * Returns null if only one option exists.
     */
    public PurchaseOption getHighestNonTrialPurchaseOption(PsMethod psMethod) {
        Pair<PurchaseOption, PurchaseOption> minMax = getMinMaxOptionsForPsMethod(psMethod);
        return minMax.second;
    }

    @NonNull
    public Pair<PurchaseOption, PurchaseOption> getMinMaxOptionsForPsMethod(PsMethod psMethod) {
        Pair<PurchaseOption, PurchaseOption> minMax = mMinMaxOptionsForPsMethod.get(psMethod.ordinal());
        if(minMax != null) return minMax;

        // These start values make the first non-trial price both the minimum and the maximum.
        int lowesPrice = Integer.MAX_VALUE;
        PurchaseOption cheapestOption = null;
        int highestPrice = Integer.MIN_VALUE;
        PurchaseOption priciestOption = null;

        if (!ArrayUtils.isEmpty(purchase_options)) {
            for (PurchaseOption option : purchase_options) {
                if (!option.isTrial()) {
                    // Falls back to the option's general user price when it has no payment option
                    // for psMethod.
                    int optionPrice = option.getPriceForPsMethod(psMethod);
                    // Strict comparisons keep the earliest option on ties. Example: prices 300,
                    // 100, 300 give cheapest = second option and priciest = first option.
                    if (optionPrice < lowesPrice) {
                        lowesPrice = optionPrice;
                        cheapestOption = option;
                    }
                    if (optionPrice > highestPrice) {
                        highestPrice = optionPrice;
                        priciestOption = option;
                    }
                }
            }
        }
        // With one non-trial option, or several at one price, the same object is both min and max,
        // so the max slot is cleared. With no non-trial options both stay null, and that empty
        // pair is cached too.
        if (cheapestOption == priciestOption) priciestOption = null;
        minMax = new Pair<>(cheapestOption, priciestOption);
        mMinMaxOptionsForPsMethod.put(psMethod.ordinal(), minMax);
        return minMax;
    }
}

/*
 * Describes one way to buy a piece of content, filled from JSON through BaseValue and exposed
 * through IPurchaseItem. getPaymentOptions groups payment options per PsMethod on demand and
 * caches each filtered list in psMethodOptionsMap; every other payment-option, price and
 * custom-params lookup reads through it. The price comes from the chosen method's payment option,
 * with price_ranges.user_price.min as the fallback. compareTo orders options by that fallback
 * price.
 */
package ru.valvonex.framework.billing;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.model.ContentPaidType;
import ru.valvonex.framework.model.IPurchaseItem;
import ru.valvonex.framework.model.value.BaseValue;
import ru.valvonex.framework.model.value.Value;
import ru.valvonex.framework.utils.ArrayUtils;
import ru.valvonex.framework.utils.BaseUtils;
import ru.valvonex.framework.utils.L;

public class PurchaseOption extends BaseValue implements IPurchaseItem, Comparable<PurchaseOption>{

    @Value(jsonKey = OBJECT_ID)
    public int object_id;

    @Value(jsonKey = PRODUCT_IDENTIFIER)
    public String product_identifier;

    @Value(jsonKey = OWNERSHIP_TYPE)
    public OwnershipType ownership_type;

    @Value(jsonKey = OBJECT_TYPE)
    public ObjectType object_type;

    @Value(jsonKey = PRICE_RANGES)
    public PriceRanges price_ranges;

    @Value(jsonKey = DURATION)
    public int duration;

    @Value(jsonKey = PREORDER)
    public boolean preorder;

    @Value(jsonKey = TRIAL)
    public boolean trial;

    @Value(jsonKey = RENEWAL_INITIAL_PERIOD)
    public int renewal_initial_period;

    @Value(jsonKey = RENEW_PERIOD_SECONDS)
    public int renew_period_seconds;

    @Value(jsonKey = RENEWAL_PRICE)
    public String renewal_price;

    @Value(jsonKey = QUALITY)
    public ProductQuality quality;

    @Value(jsonKey = PAYMENT_OPTIONS)
    public PaymentOption[] payment_options;

    @Value(jsonKey = PRODUCT_TITLE)
    public String product_title;

    @Value(jsonKey = PRICE)
    public String price;

    /**
     * Filled on demand per method and never cleared, so payment_options should be set before the
     * first lookup. The cached lists are the same objects handed to callers.
     */
    private final EnumMap<PsMethod, List<PaymentOption>> psMethodOptionsMap = new EnumMap<>(PsMethod.class);

    private static final String OBJECT_ID = "object_id";
    private static final String OWNERSHIP_TYPE = "ownership_type";
    private static final String OBJECT_TYPE = "object_type";
    private static final String PRICE_RANGES = "price_ranges";
    private static final String DURATION = "duration";
    private static final String PREORDER = "preorder";
    private static final String TRIAL = "trial";
    private static final String RENEWAL_INITIAL_PERIOD = "renewal_initial_period";
    private static final String RENEW_PERIOD_SECONDS = "renew_period_seconds";
    private static final String RENEWAL_PRICE = "renewal_price";
    private static final String QUALITY = "quality";
    private static final String PAYMENT_OPTIONS = "payment_options";
    private static final String PRODUCT_TITLE = "product_title";
    private static final String PRICE = "price";
    private static final String PRODUCT_IDENTIFIER = "product_identifier";

    public boolean hasAndroidPaymentOption() {
        return getPaymentOption(PsMethod.ANDROID) != null;
    }

    public PaymentOption getIviPaymentOption() {
        return getPaymentOption(PsMethod.IVI);
    }

    public PaymentOption getActivePaymentOption() {
        // Methods are tried in PsMethod declaration order, and the first option with a
        // payment_system_account is returned.
        for (PsMethod psMethod : PsMethod.values()) {
            final PaymentOption option = getActivePaymentOption(psMethod);
            if (option != null) return option;
        }
        return null;
    }

    public PaymentOption getActivePaymentOption(PsMethod psMethod) {
        for (PaymentOption option : getPaymentOptions(psMethod)) {
            // A non-null payment_system_account marks an option as active.
            // getNotActivePaymentOptions and getActivePaymentOptions split the list on the same
            // test.
            if (option.payment_system_account != null) {
                return option;
            }
        }
        return null;
    }

    public PaymentOption getPaymentOption(PsMethod psMethod) {
        final List<PaymentOption> paymentOptions = getPaymentOptions(psMethod);
        // Returns the first matching option in payment_options order, or null when the method has
        // none.
        return paymentOptions.isEmpty() ? null : paymentOptions.get(0);
    }

    public List<PaymentOption> getPaymentOptions(PsMethod psMethod) {
        List<PaymentOption> options = psMethodOptionsMap.get(psMethod);
        if (options == null) {
            options = new ArrayList<>();
            if (payment_options != null) {
                for (PaymentOption option : payment_options) {
                    // Options whose ps_key is UNKNOWN are left out, so they never count as
                    // available for any method.
                    if (option.ps_method == psMethod &&
                            option.ps_key != PsKey.UNKNOWN) {
                        options.add(option);
                    }
                }
            }
            // An empty list is cached as well, including when payment_options is null.
            psMethodOptionsMap.put(psMethod, options);
        }
        return options;
    }

    public List<PaymentOption> getNotActivePaymentOptions(PsMethod psMethod) {
        final List<PaymentOption> paymentOptions = new ArrayList<>();
        for (PaymentOption option : getPaymentOptions(psMethod)) {
            if (option.payment_system_account == null) {
                paymentOptions.add(option);
            }
        }
        return paymentOptions;
    }

    public List<PaymentOption> getActivePaymentOptions(PsMethod psMethod) {
        final List<PaymentOption> paymentOptions = new ArrayList<>();
        for (PaymentOption option : getPaymentOptions(psMethod)) {
            if (option.payment_system_account != null) {
                paymentOptions.add(option);
            }
        }
        return paymentOptions;
    }

    @Override
    public CustomParams getCustomParams() {
        // IPurchaseItem callers get the ANDROID method's params. CustomParams.EMPTY is returned
        // when that method has no option.
        return getCustomParams(PsMethod.ANDROID);
    }

    public CustomParams getCustomParams(PsMethod psMethod) {
        final PaymentOption option = getPaymentOption(psMethod);
        return option != null ? option.purchase_params : CustomParams.EMPTY;
    }

    @Override
    public int getContentId() {
        return object_id;
    }

    @Override
    public String getProductId() {
        return product_identifier;
    }

    @Override
    public int getPrice() {
        // Requires price_ranges and its user_price to be set. A min value that does not parse as
        // an integer gives 0.
        final Integer userPrice = BaseUtils.tryParseInt(price_ranges.user_price.min);
        return userPrice != null ? userPrice : 0;
    }

    @Override
    public int getPriceForPsMethod(PsMethod psMethod) {
        final PaymentOption option = getPaymentOption(psMethod);
        // Uses the method's own user_price string when it is present and parses. Otherwise it
        // falls back to getPrice; for example, an option with no ANDROID payment option gets the
        // price_ranges minimum.
        final Integer userPrice = option != null ? BaseUtils.tryParseInt(option.user_price) : null;
        return userPrice != null ? userPrice : getPrice();
    }

    @Override
    public String generatePayload(final int appVersion, final int userId) {
        final JSONObject json = new JSONObject();
        try {
            json.put(Purchase.APP_VERSION, appVersion);
            json.put(Purchase.USER_ID, userId);
            // Subscriptions leave content_id out of the payload, while every payload carries the
            // app version, user id and product id.
            if (object_type != ObjectType.SUBSCRIPTION) {
                json.put(Purchase.CONTENT_ID, getContentId());
            }
            json.put(Purchase.PRODUCT_ID, product_identifier);
        } catch (JSONException e) {
            L.e(e);
        }
        return json.toString();
    }

    @Override
    public ContentPaidType getPaidType() {
        // Subscriptions map to SVOD whatever their ownership. Otherwise TEMPORAL gives TVOD, and
        // any other ownership, null included, gives EST.
        return object_type == ObjectType.SUBSCRIPTION ?
                ContentPaidType.SVOD :
                (ownership_type != OwnershipType.TEMPORAL ? ContentPaidType.EST : ContentPaidType.TVOD);
    }

    @Override
    public String getName() {
        return product_title;
    }

    public boolean isTemporal() {
        return ownership_type == OwnershipType.TEMPORAL;
    }

    public boolean isSubscription() {
        return object_type == ObjectType.SUBSCRIPTION;
    }

    @Override
    public ProductQuality getQuality() {
        return quality;
    }

    @Override
    public boolean isPreorder() {
        return preorder;
    }

    @Override
    public boolean isTrial() {
        return trial;
    }

    @Override
    public ObjectType getObjectType() {
        return object_type;
    }

    public boolean hasPaymentOptions(PsMethod[] psMethods) {
        if (!ArrayUtils.isEmpty(psMethods)) {
            for (PsMethod psMethod : psMethods) {
                // Returns true at the first method that has a payment option with a non-UNKNOWN
                // key. A null or empty array gives false.
                if (getPaymentOption(psMethod) != null) return true;
            }
        }
        return false;
    }

    /**
     * @return value in days
     */
    public int getTrialNumDays() {
        // Integer division by the seconds in a day truncates: 259200 gives 3, and 100000 gives 1.
        return renewal_initial_period / 86400;
    }

    @Override
    public int compareTo(PurchaseOption another) {
        // Negating the price difference puts higher getPrice values first: prices 100 and 300 give
        // -(100-300) = 200, so the 100 option ranks after the 300 one. A null argument gives 1,
        // and the same instance gives 0.
        return -(another == null ? -1 : another == this ? 0 : getPrice() - another.getPrice());
    }
}

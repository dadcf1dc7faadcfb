package ru.valvonex.framework.billing;

import android.text.TextUtils;

import ru.valvonex.framework.model.value.BaseValue;
import ru.valvonex.framework.model.value.Value;
import ru.valvonex.framework.utils.BaseConstants;

/**
 * Result of a purchase request: its status plus an optional redirect for payment.
 */
public class BillingPurchase extends BaseValue {

    private static final String STATUS = "status";
    private static final String REDIRECT_URL = "redirect_url";
    private static final String CREDIT_ID = "credit_id";
    private static final String PURCHASE_ID = "purchase_id";

    @Value(jsonKey = STATUS)
    public BillingObjectStatus status;

    @Value(jsonKey = REDIRECT_URL)
    public String redirect_url;

    @Value(jsonKey = CREDIT_ID)
    public int credit_id;

    @Value(jsonKey = PURCHASE_ID)
    public int purchase_id;

    /**
     * Throws NullPointerException if status was never set.
     */
    public boolean isSuccessful() {
        return status.isSuccessful();
    }

    /**
     * Вернет url, на который следует сделать перенаправление для оплаты. При этом если задан
     * BaseConstants.DevelopOptions.sPurchaseRedirectUrl, вместо пришедшего url вернется он
     *
     * @return url, по которому следует сделать перенаправление, либо null
     */
    public String getRedirectUrl() {
        // An empty redirect url from the server gives null, even when a develop override is set.
        if (TextUtils.isEmpty(redirect_url)) {
            return null;
        }
        // The develop override replaces the server url only when the server sent one.
        if (TextUtils.isEmpty(BaseConstants.DevelopOptions.sPurchaseRedirectUrl)) {
            return redirect_url;
        }
        return BaseConstants.DevelopOptions.sPurchaseRedirectUrl;
    }
}

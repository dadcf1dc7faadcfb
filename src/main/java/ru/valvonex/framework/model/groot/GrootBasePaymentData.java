/*
 * Shared payload builder for the payment events named in the class comment. Subclasses fix the
 * event name, and may override getPrice to report a price for a specific payment method. The
 * constructor rejects a null source or item, snapshots the authorization state, and resolves
 * context ids in the same way as the store-payment variant. fillJsonProps writes the promo,
 * authorization, source, ids, monetization flags, price, SVOD trial marker, quality, payment
 * method and one flag per operator.
 */
package ru.valvonex.framework.model.groot;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.billing.ProductQuality;
import ru.valvonex.framework.model.ContentPaidType;
import ru.valvonex.framework.model.IPurchaseItem;
import ru.valvonex.framework.model.UserController;

/**
 * Базовый класс для событий оплаты (payment_initiate_click, payment_initiated, payment_error).
 */
public abstract class GrootBasePaymentData extends BaseGrootTrackData {
    /**
     * Marks an absent id; ids equal to it are not written.
     */
    private static final int INVALID_ID = -1;

    private final GrootConstants.Source mSource;
    private final boolean mAuthorizedUser;
    private final int mRotatorId;
    private final int mContentId;
    private final int mCompilationId;
    private final String mPaymentMethod;
    protected final IPurchaseItem mPurchaseItem;
    /**
     * Each non-empty operator name becomes a lowercased key with value 1 in the payload.
     */
    private final String[] mOperators;

    protected GrootBasePaymentData(final String name,
            int appVersion, int subsiteId, GrootContentContext c,
            IPurchaseItem purchaseItem, GrootConstants.Source source,
            final String paymentMethod, final String... operators) {
        super(name, appVersion, subsiteId);
        // The source is written unconditionally in fillJsonProps, so a null value is rejected here
        // rather than failing later.
        if (source == null) {
            throw new IllegalArgumentException("Argument source must not be null!");
        }
        if (purchaseItem == null) {
            throw new IllegalArgumentException("Argument purchaseItem must not be null!");
        }

        // Captured at construction, so the event reflects the user state at the time it was
        // created.
        mAuthorizedUser = UserController.getInstance().isCurrentUserIvi();

        // Video content fills content_id and other content fills compilation_id. Without a context
        // or contentInfo, the corresponding ids stay at the sentinel.
        if (c != null) {
            mRotatorId = c.rotatorId;
            if (c.contentInfo != null) {
                if (c.contentInfo.isVideo) {
                    mContentId = c.contentInfo.id;
                    mCompilationId = INVALID_ID;
                } else {
                    mContentId = INVALID_ID;
                    mCompilationId = c.contentInfo.id;
                }
            } else {
                mContentId = INVALID_ID;
                mCompilationId = INVALID_ID;
            }
        } else {
            mRotatorId = INVALID_ID;
            mContentId = INVALID_ID;
            mCompilationId = INVALID_ID;
        }

        mPurchaseItem = purchaseItem;
        mSource = source;
        mPaymentMethod = paymentMethod;
        mOperators = operators;
    }

    @Override
    protected void fillJsonProps(JSONObject json) throws JSONException {
        // Read at fill time; only a positive promo id is written.
        int promoId = GrootHelper.getCurrentMainPromoId();
        if (promoId > 0) {
            json.put("promo_id", promoId);
        }
        json.put("authorizeduser", mAuthorizedUser ? 1 : 0);
        json.put("source", mSource.Value);

        if (mRotatorId != INVALID_ID) {
            json.put("rotator_id", mRotatorId);
        }
        if (mContentId != INVALID_ID) {
            json.put("content_id", mContentId);
        }
        if (mCompilationId != INVALID_ID) {
            json.put("compilation_id", mCompilationId);
        }

        final ContentPaidType paidType = mPurchaseItem.getPaidType();

        // One-hot flags: a null paid type is reported as AVOD, with all the other flags set to 0.
        json.put("monetization_avod", (paidType == ContentPaidType.AVOD || paidType == null) ? 1 : 0);
        json.put("monetization_est", (paidType == ContentPaidType.EST) ? 1 : 0);
        json.put("monetization_tvod", (paidType == ContentPaidType.TVOD) ? 1 : 0);
        json.put("monetization_svod", (paidType == ContentPaidType.SVOD) ? 1 : 0);

        // Goes through the overridable getPrice, so card subclasses can substitute a
        // method-specific price under the same key.
        json.put("price", getPrice());

        if (paidType == ContentPaidType.SVOD) {
            json.put("m_svod", 1);
            if (mPurchaseItem.isTrial()) {
                json.put("is_trybuy", 1);
            }
        }

        final ProductQuality quality = mPurchaseItem.getQuality();
        if (quality != null) {
            // The quality token is sent in lowercase and is left out when the item has no quality.
            json.put("quality", quality.Token.toLowerCase());
        }

        if (!TextUtils.isEmpty(mPaymentMethod)) {
            json.put("payment_method", mPaymentMethod);
        }

        // Subclasses pass a single operator through the varargs, so a null operator arrives as a
        // one-element array holding null. The isEmpty check skips that element, and the payload
        // then has no operator key.
        if (mOperators != null) {
            for (String operatorName : mOperators) {
                if (!TextUtils.isEmpty(operatorName)) {
                    json.put(operatorName.toLowerCase(), 1);
                }
            }
        }
    }

    /**
     * Defaults to the item's general price; override this to report the price for one payment
     * method.
     */
    protected int getPrice() {
        return mPurchaseItem.getPrice();
    }
}

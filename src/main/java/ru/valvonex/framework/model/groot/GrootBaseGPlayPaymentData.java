/*
 * Builds the analytics payload for an in-app store payment event. The constructor requires a
 * purchase item and resolves the optional content context into rotator, content and compilation
 * ids, using a -1 sentinel for each id that is missing. It also records whether the user was
 * authorized at that moment. fillJsonProps then writes these fields and one-hot monetization
 * flags. The price goes under a key chosen by the item's paid type, and the payment method is
 * always "inapp".
 */
package ru.valvonex.framework.model.groot;

import android.text.TextUtils;
import android.util.SparseArray;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.model.ContentPaidType;
import ru.valvonex.framework.model.IPurchaseItem;
import ru.valvonex.framework.model.UserController;

public abstract class GrootBaseGPlayPaymentData extends BaseGrootTrackData {
    /**
     * Sentinel for an id that is absent; fillJsonProps leaves out any id equal to it.
     */
    private static final int INVALID_ID = -1;
    /**
     * Maps a paid type to its price key, using the enum ordinal as the key. AVOD has no entry, so
     * an ad-supported or untyped item gets no price field.
     */
    private static final SparseArray<String> PAID_TYPE_TO_PRICE_PARAM_MAP = new SparseArray<String>() {{
        put(ContentPaidType.EST.ordinal(), "price_est");
        put(ContentPaidType.TVOD.ordinal(), "price_tvod");
        put(ContentPaidType.SVOD.ordinal(), "price_svod");
    }};

    private final GrootConstants.Source mSource;
    private final boolean mAuthorizedUser;
    private final int mRotatorId;
    private final int mContentId;
    private final int mCompilationId;
    private final IPurchaseItem mPurchaseItem;

    protected GrootBaseGPlayPaymentData(final String name,
            int appVersion, int subsiteId, GrootContentContext c, IPurchaseItem purchaseItem,
            GrootConstants.Source source) {
        super(name, appVersion, subsiteId);
        if (purchaseItem == null) {
            throw new IllegalArgumentException("Argument purchaseItem must not be null!");
        }
        // The authorization flag is captured once at construction, so a later login or logout does
        // not change an event that was already built.
        mAuthorizedUser = UserController.getInstance().isCurrentUserIvi();
        mSource = source;

        // A video sets content_id and a non-video sets compilation_id, never both. For example,
        // contentInfo id 42 with isVideo false gives compilation_id 42 and no content_id. A null
        // context or null contentInfo leaves the ids at the sentinel.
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
    }

    @Override
    protected void fillJsonProps(JSONObject json) throws JSONException {
        // The promo id is read when the JSON is filled, not at construction, and it is written
        // only when positive.
        int promoId = GrootHelper.getCurrentMainPromoId();
        if (promoId > 0) {
            json.put("promo_id", promoId);
        }
        json.put("authorizeduser", mAuthorizedUser ? 1 : 0);

        if (mSource != null) {
            json.put("source", mSource.Value);
        }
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

        // Exactly one monetization flag is 1; a null paid type counts as AVOD.
        json.put("monetization_avod", (paidType == ContentPaidType.AVOD || paidType == null) ? 1 : 0);
        json.put("monetization_est", (paidType == ContentPaidType.EST) ? 1 : 0);
        json.put("monetization_tvod", (paidType == ContentPaidType.TVOD) ? 1 : 0);
        json.put("monetization_svod", (paidType == ContentPaidType.SVOD) ? 1 : 0);

        if (paidType == ContentPaidType.SVOD) {
            if (mPurchaseItem.isTrial()) {
                json.put("is_trybuy", 1);
            }
            json.put("m_svod", 1);
        }
        if (paidType != null) {
            // A TVOD item priced 149 adds "price_tvod": 149. For AVOD the map lookup returns null,
            // and TextUtils.isEmpty skips it.
            final String priceParamName = PAID_TYPE_TO_PRICE_PARAM_MAP.get(paidType.ordinal());
            if (!TextUtils.isEmpty(priceParamName)) {
                json.put(priceParamName, mPurchaseItem.getPrice());
            }
        }
        json.put("payment_method", "inapp");
    }
}

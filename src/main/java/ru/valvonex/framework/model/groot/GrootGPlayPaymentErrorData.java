/*
 * Google Play payment error event, reported under "payment_error". It appends a reason and an
 * error code to the properties of GrootBaseGPlayPaymentData, and a shorter constructor covers
 * cases with no code.
 */
package ru.valvonex.framework.model.groot;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.model.IPurchaseItem;

public class GrootGPlayPaymentErrorData extends GrootBaseGPlayPaymentData {
    /**
     * Expected reason values, "error" and "closed"; the constructor accepts any string.
     */
    public static final String REASON_ERROR = "error";
    public static final String REASON_CLOSED = "closed";

    private final String mReason;
    private final int mErrorCode;

    public GrootGPlayPaymentErrorData(final int appVersion,
                                      final int subsiteId,
                                      final GrootContentContext contentContext,
                                      final IPurchaseItem purchaseItem,
                                      final GrootConstants.Source source,
                                      final String reason,
                                      final int errorCode) {
        super(GrootConstants.Event.PAYMENT_ERROR,
                appVersion, subsiteId, contentContext, purchaseItem, source);
        mReason = reason;
        mErrorCode = errorCode;
    }

    public GrootGPlayPaymentErrorData(final int appVersion,
                                      final int subsiteId,
                                      final GrootContentContext contentContext,
                                      final IPurchaseItem purchaseItem,
                                      final GrootConstants.Source source,
                                      final String reason) {
        // With no code given, -1 is stored, so a closed form reports code -1.
        this(appVersion, subsiteId, contentContext, purchaseItem, source, reason, -1);
    }

    @Override
    protected void fillJsonProps(JSONObject json) throws JSONException {
        super.fillJsonProps(json);
        json.put(GrootConstants.Props.REASON, mReason);
        // The code is always written, including -1; a null reason instead removes the reason key,
        // because org.json drops null values.
        json.put(GrootConstants.Props.CODE, mErrorCode);
    }
}

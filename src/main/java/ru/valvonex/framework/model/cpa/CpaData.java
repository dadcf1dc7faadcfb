/*
 * Immutable CPA event. Construction takes a snapshot of the stored referer from CpaHelper and the
 * current user id, then adds the action and a content or product id. createData turns the event
 * into request parameters.
 */
package ru.valvonex.framework.model.cpa;

import ru.valvonex.framework.model.UserController;
import ru.valvonex.framework.model.api.RequestBuilder;

public class CpaData {
    private static final String PARTNER = "partner";
    private static final String USER_ID = "user_id";
    private static final String ACTION = "action";
    private static final String CONTENT_ID = "content_id";
    private static final String PRODUCT_ID = "product_id";

    private static final String UTM_SOURCE = "partner";
    private static final String UTM_TERM = "utm_term";
    private static final String UTM_MEDIUM = "utm_medium";

    /**
     * -1 marks "no content id", and createData then leaves content_id out, even when -1 was passed
     * explicitly.
     */
    private static final int UNDEFINED_CONTENT_ID = -1;

    public final String UtmSource;
    public final String UtmTerm;
    public final String UtmMedium;
    public final int UserId;
    public final String Action;
    public final int ContentId;
    public final String ProductId;

    public CpaData(final Action action, final int contentId, final String productId) {
        // The referer is read once here, so later saves or resets of the referer do not change
        // this object.
        final CpaReferer referer = CpaHelper.getReferer();
        UtmSource = referer.getUtmSource();
        UtmTerm = referer.getUtmTerm();
        UtmMedium = referer.getUtmMedium();
        UserId = UserController.getInstance().getCurrentUserId();

        // The action is kept as its toString text.
        Action = action.toString();
        ContentId = contentId;
        ProductId = productId;
    }

    public CpaData(final Action action, final int contentId) {
        this(action, contentId, null);
    }

    public CpaData(final Action action, final String productId) {
        this(action, UNDEFINED_CONTENT_ID, productId);
    }

    /**
     * partner, user_id and action are always set. content_id is added unless it is -1, and
     * product_id unless it is null. UtmTerm and UtmMedium are held but never put into the request.
     */
    public RequestBuilder createData() {
        final RequestBuilder data = new RequestBuilder();
        data.putParam(PARTNER, UtmSource);
        data.putParam(USER_ID, UserId);
        data.putParam(ACTION, Action);
        if (ContentId != UNDEFINED_CONTENT_ID) {
            data.putParam(CONTENT_ID, ContentId);
        }
        if (ProductId != null) {
            data.putParam(PRODUCT_ID, ProductId);
        }
        return data;
    }

    @Override
    public String toString() {
        return PARTNER + '=' + UtmSource + ", " +
                UTM_TERM + '=' + UtmTerm + ", " +
                USER_ID + '=' + UserId + ", " +
                ACTION + '=' + Action + ", " +
                CONTENT_ID + '=' + ContentId + ", " +
                PRODUCT_ID + '=' + ProductId;
    }
}

/*
 * Extends the activate-code click with the content it happened on. The constructor resolves
 * rotator, content and compilation ids plus paid types from an optional GrootContentContext.
 * fillJsonProps writes the parent's props first, then these optional ids and four monetization
 * flags.
 */
package ru.valvonex.framework.model.groot;

import junit.framework.Assert;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.model.ContentPaidType;
import ru.valvonex.framework.model.IPurchaseItem;
import ru.valvonex.framework.model.UserController;

public class GrootActivateCodeClickContent extends GrootActivateCodeClick {

    /**
     * Marks an id as absent. fillJsonProps skips any key whose value equals it.
     */
    private static final int INVALID_ID = -1;

    private final boolean mAuthorizedUser;
    private final int mRotatorId;
    private final int mContentId;
    private final int mCompilationId;
    private final ContentPaidType[] mPaidTypes;

    public GrootActivateCodeClickContent(int appVersion, int subsiteId, GrootContentContext context, IPurchaseItem[] purchaseItems, GrootConstants.Source source) {
        super(appVersion, subsiteId, purchaseItems, source);
        mAuthorizedUser = UserController.getInstance().isCurrentUserIvi();

        // A null context leaves every id at INVALID_ID and the paid types null. A non-null context
        // must carry contentInfo, or the assertion fails.
        if (context != null) {
            Assert.assertNotNull(context.contentInfo);
            mRotatorId = context.rotatorId;
            // With a videoForPlayer, its id and compilation are used. Otherwise contentInfo.id
            // counts as a content id for a video and as a compilation id otherwise. For example, a
            // non-video with id 42 gives compilation_id 42 and no content_id.
            if (context.contentInfo.videoForPlayer == null) {
                if (context.contentInfo.isVideo) {
                    mContentId = context.contentInfo.id;
                    mCompilationId = INVALID_ID;
                } else {
                    mContentId = INVALID_ID;
                    mCompilationId = context.contentInfo.id;
                }
            } else {
                mContentId = context.contentInfo.videoForPlayer.id;
                mCompilationId = context.contentInfo.videoForPlayer.compilation;
            }
            mPaidTypes = context.contentInfo.content_paid_types;
        } else {
            mRotatorId = INVALID_ID;
            mContentId = INVALID_ID;
            mCompilationId = INVALID_ID;
            mPaidTypes = null;
        }
    }

    @Override
    protected void fillJsonProps(JSONObject jsonObjectProps) throws JSONException {
        // The parent writes source and the per-item m_* keys first, then the content-specific keys
        // follow.
        super.fillJsonProps(jsonObjectProps);

        final int mainPromoId = GrootHelper.getCurrentMainPromoId();
        // A promo id of 0 or below is treated as no promo, and the key is omitted.
        if (mainPromoId > 0) {
            jsonObjectProps.put("promo_id", mainPromoId);
        }

        jsonObjectProps.put("authorizeduser", mAuthorizedUser ? 1 : 0);

        if (mRotatorId != INVALID_ID) {
            jsonObjectProps.put("rotator_id", mRotatorId);
        }

        if (mContentId != INVALID_ID) {
            jsonObjectProps.put("content_id", mContentId);
        }

        if (mCompilationId != INVALID_ID) {
            jsonObjectProps.put("compilation_id", mCompilationId);
        }
        // Each flag is 1 or 0 depending on whether the paid types include that model.
        jsonObjectProps.put("monetization_avod", ContentPaidType.hasAvod(mPaidTypes) ? 1 : 0);
        jsonObjectProps.put("monetization_est", ContentPaidType.hasEst(mPaidTypes) ? 1 : 0);
        jsonObjectProps.put("monetization_tvod", ContentPaidType.hasTvod(mPaidTypes) ? 1 : 0);
        jsonObjectProps.put("monetization_svod", ContentPaidType.hasSvod(mPaidTypes) ? 1 : 0);
    }
}

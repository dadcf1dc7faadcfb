/*
 * Base for events that describe a piece of content. Its fillJsonProps adds the promo id, rotator
 * id, content and compilation ids, an authorised-user flag, and four monetization flags.
 * Subclasses call super.fillJsonProps first and then append their own keys. The context may be
 * null, and then only the promo, user and monetization keys are written.
 */
package ru.valvonex.framework.model.groot;

import android.util.Pair;

import junit.framework.Assert;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.model.ContentPaidType;
import ru.valvonex.framework.model.UserController;

/**
 * Data for all events with content info
 */
public abstract class GrootContentData extends BaseGrootTrackData {
    /**
     * Sentinel for an absent id; any id equal to it is left out of the JSON instead of being
     * written as -1.
     */
    protected static final int INVALID_ID = -1;

    private final GrootContentContext mContentContext;

    /**
     * A field initialiser runs right after super() returns, so this records isCurrentUserIvi()
     * when the event is created, not when it is serialised.
     */
    private final boolean mAuthorizedUser = UserController.getInstance().isCurrentUserIvi();

    public GrootContentData(final String eventName,
                            final int appVersion, final int subsiteId,
                            final GrootContentContext contentContext) {
        super(eventName, appVersion, subsiteId);
        mContentContext = contentContext;
    }

    @Override
    protected void fillJsonProps(JSONObject json) throws JSONException {
        final int currentMainPromoId = GrootHelper.getCurrentMainPromoId();
        // A promo id of zero or below counts as none, and the key is omitted.
        if (currentMainPromoId > 0) {
            json.put(GrootConstants.Props.PROMO_ID, currentMainPromoId);
        }

        final ContentPaidType[] paidTypes;
        if (mContentContext != null) {
            // A non-null context must carry contentInfo; JUnit's assertNotNull throws
            // AssertionFailedError otherwise, before any id is read.
            Assert.assertNotNull(mContentContext.contentInfo);
            if (mContentContext.rotatorId != INVALID_ID) {
                json.put(GrootConstants.Props.ROTATOR_ID, mContentContext.rotatorId);
            }
            // Each id is written only when known. For example, (42, -1) gives content_id 42 and no
            // compilation_id.
            final Pair<Integer, Integer> ids = getContentAndCompilationIds();
            if (ids.first != INVALID_ID) json.put(GrootConstants.Props.CONTENT_ID, ids.first);
            if (ids.second != INVALID_ID) json.put(GrootConstants.Props.COMPILATION_ID, ids.second);
            paidTypes = mContentContext.contentInfo.content_paid_types;
        } else {
            // Without a context the paid types stay null, and the four monetization flags are
            // still written from that null array.
            paidTypes = null;
        }

        json.put(GrootConstants.Props.AUTHORIZED_USER, mAuthorizedUser ? 1 : 0);
        // Each flag is always present as 1 or 0, so a consumer can tell "no" apart from "not
        // sent".
        json.put(GrootConstants.Monetization.AVOD, ContentPaidType.hasAvod(paidTypes) ? 1 : 0);
        json.put(GrootConstants.Monetization.EST, ContentPaidType.hasEst(paidTypes) ? 1 : 0);
        json.put(GrootConstants.Monetization.TVOD, ContentPaidType.hasTvod(paidTypes) ? 1 : 0);
        json.put(GrootConstants.Monetization.SVOD, ContentPaidType.hasSvod(paidTypes) ? 1 : 0);
    }

    /**
     * Expects mContentContext and its contentInfo to be non-null, as fillJsonProps ensures before
     * calling. When videoForPlayer is set, both ids come from it. Otherwise a video with id 42
     * gives (42, -1) and a non-video with id 7 gives (-1, 7).
     */
    protected Pair<Integer, Integer> getContentAndCompilationIds() {
        final int contentId;
        final int compilationId;
        if (mContentContext.contentInfo.videoForPlayer == null) {
            if (mContentContext.contentInfo.isVideo) {
                contentId = mContentContext.contentInfo.id;
                compilationId = INVALID_ID;
            } else {
                contentId = INVALID_ID;
                compilationId = mContentContext.contentInfo.id;
            }
        } else {
            contentId = mContentContext.contentInfo.videoForPlayer.id;
            compilationId = mContentContext.contentInfo.videoForPlayer.compilation;
        }
        return new Pair<>(contentId, compilationId);
    }
}

/*
 * Abstract base for queue events. The constructor captures the user's authorization state, either
 * a content id or a compilation id, and the content's monetization types. fillJsonProps writes
 * these and then one 0/1 key per trigger pair that the subclass returns from getTriggers. Exactly
 * the pairs whose id equals the trigger id passed in get 1.
 */
package ru.valvonex.framework.model.groot;

import android.util.Pair;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.model.ContentPaidType;
import ru.valvonex.framework.model.UserController;
import ru.valvonex.framework.model.value.ShortContentInfo;

public abstract class GrootQueueData extends BaseGrootTrackData {
    /**
     * Marks the id that does not apply, so only one of content_id and compilation_id is written.
     */
    private static final int INVALID_ID = -1;
    /**
     * Trigger ids are matched against the Integer half of the pairs returned by getTriggers.
     */
    public static final int TRIGGER_BUTTON = 0;
    public static final int TRIGGER_PLAYER = 1;
    public static final int TRIGGER_ADS = 2;
    public static final int TRIGGER_SHOW = 3;
    public static final int TRIGGER_SCREEN = 4;

    private final int mContentId;
    private final int mCompilationId;
    private final ContentPaidType[] mPaidTypes;
    private final boolean mAuthorizedUser;
    private final int mTriggerId;

    protected GrootQueueData(String eventType, int applicationId, int subsiteId, ShortContentInfo contentInfo, int triggerId) {
        super(eventType, applicationId, subsiteId);
        // Read once at construction, so a later login or logout does not change an event that has
        // already been built.
        mAuthorizedUser = UserController.getInstance().isCurrentUserIvi();
        if (contentInfo.isVideo) {
            mContentId = contentInfo.id;
            mCompilationId = INVALID_ID;
        } else {
            mContentId = INVALID_ID;
            mCompilationId = contentInfo.id;
        }
        mPaidTypes = contentInfo.content_paid_types;
        mTriggerId = triggerId;
    }

    @Override
    protected void fillJsonProps(JSONObject json) throws JSONException {
        json.put("authorizeduser", mAuthorizedUser ? 1 : 0);
        if (mContentId != INVALID_ID) {
            json.put("content_id", mContentId);
        }
        if (mCompilationId != INVALID_ID) {
            json.put("compilation_id", mCompilationId);
        }

        // Each monetization key is always written, as 1 or 0, whatever mPaidTypes holds.
        json.put("monetization_avod", ContentPaidType.hasAvod(mPaidTypes) ? 1 : 0);
        json.put("monetization_est", ContentPaidType.hasEst(mPaidTypes) ? 1 : 0);
        json.put("monetization_tvod", ContentPaidType.hasTvod(mPaidTypes) ? 1 : 0);
        json.put("monetization_svod", ContentPaidType.hasSvod(mPaidTypes) ? 1 : 0);

        final Pair<String, Integer>[] triggers = getTriggers();
        // For example, pairs (k1, TRIGGER_BUTTON) and (k2, TRIGGER_PLAYER) with mTriggerId
        // TRIGGER_PLAYER write k1=0 and k2=1.
        for (Pair<String, Integer> trigger : triggers) {
            json.put(trigger.first, trigger.second == mTriggerId ? 1 : 0);
        }
    }

    /**
     * Subclasses return the key/trigger-id pairs to report; the array is iterated without a null
     * check.
     */
    protected abstract Pair<String, Integer>[] getTriggers();
}

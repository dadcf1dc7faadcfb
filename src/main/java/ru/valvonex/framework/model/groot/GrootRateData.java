/*
 * Sends the "nps_rating" event with the rating and two 0/1 flags, authorizeduser and svod_active,
 * derived from the user passed in.
 */
package ru.valvonex.framework.model.groot;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.model.value.User;
import ru.valvonex.framework.model.value.VerimatrixUser;

public class GrootRateData extends BaseGrootTrackData {
    private final boolean mAuthorizedUser;
    private final boolean mSvodActive;
    private final int mRate;

    public GrootRateData(int applicationId, int subsiteId, User user, int rate) {
        super("nps_rating", applicationId, subsiteId);
        // A user counts as authorized only when present and not a VerimatrixUser. A null user
        // yields 0 for both flags.
        mAuthorizedUser = user != null && !(user instanceof VerimatrixUser);
        mSvodActive = user != null && user.hasActiveSubscription();
        mRate = rate;
    }

    @Override
    protected void fillJsonProps(JSONObject json) throws JSONException {
        json.put("authorizeduser", mAuthorizedUser ? 1 : 0);
        json.put("svod_active", mSvodActive ? 1 : 0);
        json.put("rating", mRate);
    }
}

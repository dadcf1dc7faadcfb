/*
 * Tracks app opening with the caller-given event name, recording login state, subscription state
 * and open time in seconds. It also adds an abtest value looked up from a stored
 * recommendation-service preference.
 */
package ru.valvonex.framework.model.groot;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.zendevia.asyncmvp.core.PreferencesManager;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.model.UserController;
import ru.valvonex.framework.model.value.User;
import ru.valvonex.framework.model.value.VerimatrixUser;

public class GrootApplicationOpen extends BaseGrootTrackData {

    private final long mOpenTime;
    private final boolean mAuthorizedUser;
    private final boolean mSvodActive;

    public GrootApplicationOpen(String name, int appVersion, int subsiteId){
        super(name, appVersion, subsiteId);
        final User user = UserController.getInstance().getCurrentUser();
        // Only a logged-in user who is not a VerimatrixUser counts as authorized. A VerimatrixUser
        // can still count as svod_active.
        mAuthorizedUser = user != null && !(user instanceof VerimatrixUser);
        mSvodActive = user != null && user.hasActiveSubscription();
        // Whole seconds since the epoch, truncated. For example, 1500 ms gives 1.
        mOpenTime = System.currentTimeMillis() / DateUtils.SECOND_IN_MILLIS;
    }

    @Override
    protected void fillJsonProps(JSONObject jsonObjectProps) throws JSONException {
        jsonObjectProps.put("authorizeduser", mAuthorizedUser? 1 : 0);
        jsonObjectProps.put("svod_active", mSvodActive ? 1 : 0);
        jsonObjectProps.put("open_time", mOpenTime);
        // When the stored value is empty the abtest key is omitted. Otherwise the value is mapped
        // through AB_RECS before it is written.
        final String ab = PreferencesManager.getInst().get("PREF_REC_SERVICE", "");
        if (!TextUtils.isEmpty(ab)) {
            jsonObjectProps.put("abtest", GrootConstants.Props.AB_RECS.get(ab));
        }
    }
}

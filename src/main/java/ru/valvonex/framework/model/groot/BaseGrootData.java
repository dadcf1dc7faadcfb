/*
 * Base for analytics events that serialize to JSON. The constructor captures the event name,
 * subsite, a UUID from GrootHelper and the current user's id. toJson writes the shared fields and
 * then calls the subclass's fillJson.
 */
package ru.valvonex.framework.model.groot;

import android.text.TextUtils;

import junit.framework.Assert;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.model.UserController;
import ru.valvonex.framework.model.value.User;
import ru.valvonex.framework.utils.L;

public abstract class BaseGrootData implements GrootData {

    private static final String NAME = "name";
    private static final String SUBSITE_ID = "subsite_id";
    private static final String IVI_ID = "ivi_id";

    protected final String mUid;

    private final String mName;
    private final String mSubsiteId;
    private final int mIviId;

    public BaseGrootData(String name, int subsiteId) {
        // Fails with an assertion error on a null or empty name, before any field is set.
        Assert.assertFalse("TextUtils.isEmpty(name) : 4028818A542F5FA3015437B9B0A70009", TextUtils.isEmpty(name));

        mUid = GrootHelper.getGrootUUID();

        mName = name;

        // -1 means no subsite. It is stored as null so toJson omits subsite_id.
        mSubsiteId = subsiteId != -1 ? Integer.toString(subsiteId) : null;

        final User user = UserController.getInstance().getCurrentUser();
        // The user is read once at construction, so later login changes don't affect this event.
        // -1 marks no user, and toJson then omits ivi_id.
        mIviId = user != null ? user.id : -1;
    }

    @Override
    public final JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(NAME, mName);

            if (!TextUtils.isEmpty(mSubsiteId)) {
                jsonObject.put(SUBSITE_ID, mSubsiteId);
            }

            if (mIviId != -1) {
                jsonObject.put(IVI_ID, mIviId);
            }

            fillJson(jsonObject);
        } catch (JSONException e) {
            L.e(e);
            jsonObject = new JSONObject();
        }

        return jsonObject;
    }

    protected abstract void fillJson(JSONObject jsonObject) throws JSONException;
}

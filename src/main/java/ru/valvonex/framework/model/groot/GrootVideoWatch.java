/*
 * Base watch event. It adds watch_id and, when a recommendation-service preference maps to a
 * label, an abtest property to the content properties written by GrootContentData.
 */
package ru.valvonex.framework.model.groot;

import android.text.TextUtils;

import com.zendevia.asyncmvp.core.PreferencesManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GrootVideoWatch extends GrootContentData {
    private final String mWatchId;

    public GrootVideoWatch(String eventType, int applicationId, int subsiteId, GrootContentContext contentContext, String watchId) {
        super(eventType, applicationId, subsiteId, contentContext);
        mWatchId = watchId;
    }

    @Override
    protected void fillJsonProps(JSONObject json) throws JSONException {
        super.fillJsonProps(json);

        // Looked up on each fillJsonProps call, so it reflects the preference at send time, not at
        // construction.
        String abTest = getABTestProp();
        if (!TextUtils.isEmpty(abTest)) {
            json.put("abtest", abTest);
        }
        json.put("watch_id", mWatchId);
    }

    /**
     * An empty or missing PREF_REC_SERVICE value returns null. Any other value is looked up in
     * GrootConstants.Props.AB_RECS, and an empty or null result also leaves abtest out.
     */
    private static String getABTestProp() {
        final PreferencesManager preferencesManager = PreferencesManager.getInst();
        final String value = preferencesManager.get("PREF_REC_SERVICE", "");
        return !TextUtils.isEmpty(value) ? GrootConstants.Props.AB_RECS.get(value) : null;
    }

}

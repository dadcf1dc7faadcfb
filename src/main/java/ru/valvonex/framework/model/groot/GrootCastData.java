/*
 * Cast event with a caller-supplied name, which adds the receiver to the payload when one is
 * known.
 */
package ru.valvonex.framework.model.groot;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GrootCastData extends BaseGrootTrackData {
    private final String mReceiver;

    public GrootCastData(final String name, final int appVersion, final int subsiteId, final String receiver) {
        super(name, appVersion, subsiteId);
        mReceiver = receiver;
    }

    @Override
    protected void fillJsonProps(JSONObject json) throws JSONException {
        // A null or empty receiver is omitted, not sent as an empty value.
        if (!TextUtils.isEmpty(mReceiver)) {
            json.put("receiver", mReceiver);
        }
    }
}

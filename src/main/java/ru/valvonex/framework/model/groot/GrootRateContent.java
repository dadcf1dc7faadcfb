/*
 * Sends the "rate_add" event: the parent's content properties plus the rating the user gave, under
 * "rate".
 */
package ru.valvonex.framework.model.groot;

import org.json.JSONException;
import org.json.JSONObject;

public class GrootRateContent extends GrootContentData {
    private final int mRate;

    public GrootRateContent(int applicationId, int subsiteId, GrootContentContext contentContext, int rate) {
        super("rate_add", applicationId, subsiteId, contentContext);
        mRate = rate;
    }

    @Override
    protected void fillJsonProps(JSONObject json) throws JSONException {
        super.fillJsonProps(json);
        json.put("rate", mRate);
    }
}

/*
 * Continue-watch event: all the content properties of GrootContentData, plus one 0/1 flag for
 * whether watching continues.
 */
package ru.valvonex.framework.model.groot;

import org.json.JSONException;
import org.json.JSONObject;

public class GrootContinueWatching extends GrootContentData {
    private final boolean mContinueWatching;

    public GrootContinueWatching(final int appVersion,
                                 final int subsiteId,
                                 final GrootContentContext contentContext,
                                 final boolean continueWatching) {
        super(GrootConstants.Event.CONTINUE_WATCH, appVersion, subsiteId, contentContext);

        mContinueWatching = continueWatching;
    }

    @Override
    protected void fillJsonProps(final JSONObject json) throws JSONException {
        // Runs first so the content, user and monetization keys are present before the flag is
        // added.
        super.fillJsonProps(json);
        json.put(GrootConstants.Props.CONTINUEWATCHING, mContinueWatching ? 1 : 0);
    }
}

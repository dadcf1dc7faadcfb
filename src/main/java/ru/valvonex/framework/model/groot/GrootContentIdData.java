/*
 * Minimal event carrying only a content id: the subclass fixes nothing but the id, and the caller
 * picks the event name.
 */
package ru.valvonex.framework.model.groot;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data with contentId
 */
public class GrootContentIdData extends BaseGrootTrackData {
    private final int mContentId;

    public GrootContentIdData(final String eventName,
                              final int appVersion, final int subsiteId,
                              final int contentId) {
        super(eventName, appVersion, subsiteId);
        mContentId = contentId;
    }

    @Override
    protected void fillJsonProps(JSONObject json) throws JSONException {
        // Written as given, even when it is -1; unlike GrootContentData, no sentinel check is made
        // here.
        json.put(GrootConstants.Props.CONTENT_ID, mContentId);
    }
}

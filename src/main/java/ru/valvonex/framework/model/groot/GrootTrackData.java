/*
 * An event with only the properties set by BaseGrootTrackData. It is final and adds no JSON
 * fields; the two constructors differ only in whether a tracker scheme is passed on.
 */
package ru.valvonex.framework.model.groot;

import org.json.JSONObject;

public final class GrootTrackData extends BaseGrootTrackData {
    public GrootTrackData(String eventType, int applicationId, int subsiteId, String trackerScheme) {
        super(eventType, applicationId, subsiteId, trackerScheme);
    }
    public GrootTrackData(String eventType, int applicationId, int subsiteId) {
        super(eventType, applicationId, subsiteId);
    }
    @Override
    protected final void fillJsonProps(JSONObject json) {
        // do nothing
    }
}

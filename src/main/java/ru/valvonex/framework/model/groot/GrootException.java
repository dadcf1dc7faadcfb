/*
 * Error event that sends only one caller-supplied message string as its property.
 */
package ru.valvonex.framework.model.groot;

import org.json.JSONException;
import org.json.JSONObject;

public class GrootException extends BaseGrootTrackData {

    private final String mMessage;

    public GrootException(final int appVersion, final int subsiteId, final String message) {
        // Uses Event.EXCEPTION ("app_exception") as the event name.
        super(GrootConstants.Event.EXCEPTION, appVersion, subsiteId);
        mMessage = message;
    }

    @Override
    protected void fillJsonProps(final JSONObject json) throws JSONException {
        // The message goes under the "exception_code" key; a null message leaves the key out,
        // because org.json's put removes the mapping when the value is null.
        json.put(GrootConstants.Props.EXCEPTION_CODE, mMessage);
    }
}

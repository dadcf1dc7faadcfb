package ru.valvonex.framework.model.groot;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An app_exception event. The message text is sent as exception_code.
 */
public class GrootException extends BaseGrootTrackData {

    private final String mMessage;

    public GrootException(final int appVersion, final int subsiteId, final String message) {
        // Uses Exception.EXCEPTION_TYPE ("exception") as the event name, not Event.EXCEPTION
        // ("app_exception").
        super(GrootConstants.Exception.EXCEPTION_TYPE, appVersion, subsiteId);
        mMessage = message;
    }

    @Override
    protected void fillJsonProps(final JSONObject json) throws JSONException {
        json.put(GrootConstants.Props.EXCEPTION_CODE, mMessage);
    }
}

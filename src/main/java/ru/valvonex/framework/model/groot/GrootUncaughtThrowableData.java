/*
 * Sends an "app_exception" event for an uncaught throwable, always typed "crash".
 */
package ru.valvonex.framework.model.groot;

import org.json.JSONException;
import org.json.JSONObject;

public class GrootUncaughtThrowableData extends BaseGrootTrackData {
    private static final String DEFAULT_EXCEPTION_TYPE = "crash";
    private final Throwable mThrowable;

    public GrootUncaughtThrowableData(int applicationId, int subsiteId, Throwable throwable) {
        super("app_exception", applicationId, subsiteId);
        this.mThrowable = throwable;
    }

    @Override
    protected void fillJsonProps(JSONObject json) throws JSONException {
        json.put("exception_type", DEFAULT_EXCEPTION_TYPE);
        // Throwable.toString gives the class name, followed by ": " and the message when there is
        // one. mThrowable must be non-null.
        json.put("exception_code", mThrowable.toString());
    }
}

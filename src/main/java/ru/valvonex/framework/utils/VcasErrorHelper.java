/*
 * Turns a JSON status into checked exceptions: an "error" field containing "session error" raises
 * VcasBindSessionErrorException, any other error string raises VcasBindErrorException, and a
 * missing field or null status lets the call return normally.
 */
package ru.valvonex.framework.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class VcasErrorHelper {

    public static void checkSessionFailed(final JSONObject nativeUnpackedStatus) throws VcasBindSessionErrorException,
            VcasBindErrorException {
        // A null status is skipped and the method returns without throwing.
        if (nativeUnpackedStatus != null) {
            try {
                final String error = nativeUnpackedStatus.has("error") ? nativeUnpackedStatus
                        .getString("error") : null;
                // Example: "session error: expired" gives the session exception, while "timeout"
                // gives the general one; the session check runs first because it is the narrower
                // match.
                if (error != null && error.contains("session error")) {
                    throw new VcasBindSessionErrorException();
                } else if (error != null) {
                    throw new VcasBindErrorException();
                }
            } catch (JSONException e) {
                // A JSONException is handed to L.e and not rethrown, so the method then returns
                // normally.
                L.e(e);
            }
        }
    }

    public static class VcasBindErrorException extends Exception {
        private static final long serialVersionUID = -1623417489976078850L;
    }

    public static class VcasBindSessionErrorException extends Exception {
        private static final long serialVersionUID = -1308229194625382448L;
    }
}

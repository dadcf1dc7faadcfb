/*
 * Builds a readable text summary of the extra data passed with an exception, for the handlers that
 * extend this class. The summary puts each present entry on its own line.
 */
package ru.valvonex.framework.model.exception;

import android.os.Bundle;

public abstract class BaseExceptionHandler implements ExceptionHandler {

    /**
     * Returns null when data is null. Otherwise it starts with the MESSAGE text and adds
     * DETAIL_MESSAGE, ContentId and IsVideo lines only for keys that are present. For example,
     * MESSAGE "m", DETAIL_MESSAGE "d" and CONTENT_ID 5 give "m\nd\nContentId: 5".
     */
    protected String prepareDetails(Bundle data) {
        String details = null;
        if (data != null) {
            StringBuilder sb = new StringBuilder(data.getString(ExceptionManager.MESSAGE));
            if (data.containsKey(ExceptionManager.DETAIL_MESSAGE)) {
                sb.append("\n").append(data.get(ExceptionManager.DETAIL_MESSAGE));
            }
            if (data.containsKey(ExceptionManager.CONTENT_ID)) {
                sb.append("\n").append("ContentId: ").append(data.getInt(ExceptionManager.CONTENT_ID));
            }
            if (data.containsKey(ExceptionManager.IS_VIDEO)) {
                sb.append("\n").append("IsVideo: ").append(data.getBoolean(ExceptionManager.IS_VIDEO));
            }
            details = sb.toString();
        }

        return details;
    }
}

/*
 * Turns three kinds of failure source into IviPlayerError values and tags each with its category.
 * A null source still gives an error of that category, with code 0.
 */
package ru.valvonex.sdk;

import org.json.JSONObject;

import ru.valvonex.framework.media.PlayerError;
import ru.valvonex.framework.model.RequestRetrier;
import ru.valvonex.framework.model.api.BaseRequester;

/**
 * Фабрика ошибок;
 */
class IviPlayerErrorProvider {

    static IviPlayerError from(RequestRetrier.MapiErrorContainer errorContainer) {
        // Casts the container's error code to BaseRequester.MapiError to read its numeric code. A
        // null container gives code 0 and the message "MAPI".
        return errorContainer == null
                ? new IviPlayerError(IviPlayerError.ErrorType.MAPI)
                : new IviPlayerError(IviPlayerError.ErrorType.MAPI, ((BaseRequester.MapiError) errorContainer.getErrorCode()).ErrorCode, errorContainer.getMessage());
    }

    static IviPlayerError from(JSONObject error, String description) {
        // A null error object falls back to code 0 and the caller's description. Otherwise, a
        // missing "code" or "message" key comes out as 0 or an empty string through optInt and
        // optString.
        return error == null
                ? new IviPlayerError(IviPlayerError.ErrorType.JSON_RPC, 0, description)
                : new IviPlayerError(IviPlayerError.ErrorType.JSON_RPC, error.optInt("code"), error.optString("message"));
    }

    static IviPlayerError from(PlayerError playerError) {
        return playerError == null
                ? new IviPlayerError(IviPlayerError.ErrorType.PLAYER)
                : new IviPlayerError(IviPlayerError.ErrorType.PLAYER, playerError.Id, playerError.toString());
    }

}

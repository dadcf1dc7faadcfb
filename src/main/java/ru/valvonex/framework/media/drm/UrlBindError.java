/*
 * Error kinds for URL binding, declared with their own ErrorType subclass, UrlBindErrorType,
 * instead of the base ErrorType. Shared instances cover the unknown and session cases, which
 * UrlBinderTask returns.
 */
package ru.valvonex.framework.media.drm;

import ru.valvonex.framework.media.PlayerError;

public class UrlBindError extends PlayerError {

    public final static UrlBindErrorType TYPE_UNKNOWN = registerErrorType(new UrlBindErrorType("ERROR_BIND_UNKNOWN_PROBLEM"));
    public final static UrlBindErrorType TYPE_SESSION = registerErrorType(new UrlBindErrorType("ERROR_BIND_SESSION_PROBLEM"));
    public final static UrlBindError UNKNOWN = new UrlBindError(TYPE_UNKNOWN);
    public final static UrlBindError SESSION = new UrlBindError(TYPE_SESSION);

    protected UrlBindError(UrlBindErrorType type) {
        super(type);
    }

    public static class UrlBindErrorType extends ErrorType {

        protected UrlBindErrorType(String text) {
            super(text);
        }

    }
}

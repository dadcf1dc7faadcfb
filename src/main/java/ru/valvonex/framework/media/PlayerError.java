/*
 * Describes why playback failed as an ErrorType label plus an integer Id, and renders that through
 * a StringBuilder hook that subclasses extend. Built-in types are collected by registerErrorType,
 * and fixed errors are shared constants. HTTP response errors are created once per status code and
 * cached, so repeated lookups for one code return the same object.
 */
package ru.valvonex.framework.media;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collection;

import junit.framework.Assert;

public class PlayerError {
    public static class ErrorType {
        public final String Text;

        public ErrorType(String text) {
            Assert.assertNotNull(text);
            Text = text;
        }
    }

    /**
     * Holds every ErrorType passed to registerErrorType, in registration order; types created with
     * plain new are not added.
     */
    private static final Collection<ErrorType> TYPES = new ArrayList<PlayerError.ErrorType>();

    protected static <T extends ErrorType> T registerErrorType(T type) {
        Assert.assertNotNull(type);
        TYPES.add(type);
        return type;
    }

    public final static ErrorType
            TYPE_NONE = registerErrorType(new ErrorType("ANDROID_NO_ERROR")),
            TYPE_UNKNOWN = registerErrorType(new ErrorType("ANDROID_UNKNOWN_ERROR")),

    TYPE_REDIRECT = registerErrorType(new ErrorType("ANDROID_ERROR_REDIRECT")),
            TYPE_URL_BINDING = registerErrorType(new ErrorType("ANDROID_ERROR_URL_BINDING")),
            TYPE_TIMEOUT = registerErrorType(new ErrorType("ANDROID_ERROR_TIMEOUT")),
            TYPE_HTTP_RESPONSE = registerErrorType(new ErrorType("ANDROID_ERROR_HTTP_RESPONSE")),
            TYPE_UNSUPPORTED_CONTENT = registerErrorType(new ErrorType("ANDROID_ERROR_UNSUPPORTED_CONTENT"));

    public static final PlayerError
            NONE = new PlayerError(TYPE_NONE) {
        @Override
        public String toString() {
            return "(none)";
        }
    },
            REDIRECT = new PlayerError(TYPE_REDIRECT),
            URL_BINDING = new PlayerError(TYPE_URL_BINDING),
            TIMEOUT = new PlayerError(TYPE_TIMEOUT);
    private final static SparseArray<PlayerError> HTTP_RESPONSE_ERRORS = new SparseArray<PlayerError>();

    /**
     * Looks up the cached error for a status code while holding the map's lock, creating and
     * storing it on first use. For example, two calls with 404 return the same object, whose text
     * reads ANDROID_ERROR_HTTP_RESPONSE HTTP response code: 404.
     */
    public static PlayerError getHttpResponsePlayerError(int error) {
        synchronized (HTTP_RESPONSE_ERRORS) {
            PlayerError playerError = HTTP_RESPONSE_ERRORS.get(error);
            if (playerError == null) {
                playerError = new PlayerError(TYPE_HTTP_RESPONSE, error) {
                    @Override
                    protected void toString(StringBuilder text) {
                        super.toString(text);
                        text.append(" HTTP response code: ").append(Id);
                    }
                };
                HTTP_RESPONSE_ERRORS.put(error, playerError);
            }
            return playerError;
        }
    }

    public final ErrorType Type;
    /**
     * Zero for errors built with the single-argument constructor; HTTP errors carry their status
     * code here.
     */
    public int Id;

    public PlayerError(ErrorType type, int id) {
        Assert.assertNotNull(type);
        Type = type;
        Id = id;
    }

    public PlayerError(ErrorType type) {
        this(type, 0);
    }

    /**
     * Subclasses override this to append details after calling super, so the type text comes
     * first.
     */
    protected void toString(StringBuilder text) {
        text.append(Type.Text);
    }

    @Override
    public String toString() {
        final StringBuilder text = new StringBuilder();
        toString(text);
        return text.toString();
    }
}

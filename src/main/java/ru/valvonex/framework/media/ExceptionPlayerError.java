/*
 * Represents a player failure caused by a non-null Throwable, under an ERROR_EXCEPTION type
 * created with plain new rather than through registerErrorType.
 */
package ru.valvonex.framework.media;

import android.text.TextUtils;

import junit.framework.Assert;

public class ExceptionPlayerError extends PlayerError {
    public final static ErrorType TYPE_EXCEPTION = new ErrorType("ERROR_EXCEPTION");

    public static ExceptionPlayerError get(Throwable e) {return new ExceptionPlayerError(e);}

    public final Throwable Exception;

    public ExceptionPlayerError(Throwable e) {
        super(TYPE_EXCEPTION);
        Assert.assertNotNull(e);
        Exception = e;
    }

    protected void toString(StringBuilder text) {
        super.toString(text);
        // Falls back to the throwable's own toString when the message is null or empty.
        final String defaultMessage = Exception.getMessage();
        text
                .append(", exception: ")
                .append(TextUtils.isEmpty(defaultMessage) ? Exception.toString() : defaultMessage);
    }
}

package ru.valvonex.framework.utils;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Static logger of the framework. The parts of a message are joined as they stand; a Throwable
 * among them is logged with its stack trace.
 */
public final class L {
    private static final String TAG = "ValvonexFramework";

    private L() {
    }

    public static void d(final Object... parts) {
        log(Log.DEBUG, TAG, parts);
    }

    public static void dTag(final String tag, final Object... parts) {
        log(Log.DEBUG, tag, parts);
    }

    /** A tag given as a number or other object is logged under the default tag, with the rest. */
    public static void dTag(final Object... parts) {
        log(Log.DEBUG, TAG, parts);
    }

    public static void i(final Object... parts) {
        log(Log.INFO, TAG, parts);
    }

    public static void e(final Throwable throwable) {
        log(Log.ERROR, TAG, throwable);
    }

    public static void e(final Object... parts) {
        log(Log.ERROR, TAG, parts);
    }

    public static void ee(final Throwable throwable) {
        log(Log.ERROR, TAG, throwable);
    }

    public static void ee(final Object... parts) {
        log(Log.ERROR, TAG, parts);
    }

    public static void eTag(final String tag, final Object... parts) {
        log(Log.ERROR, tag, parts);
    }

    public static void billing(final Object... parts) {
        log(Log.DEBUG, "Billing", parts);
    }

    /**
     * The throwable must not be null.
     */
    public static String getStackTrace(final Throwable throwable) {
        final StringWriter trace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(trace));
        return trace.toString();
    }

    /**
     * Only the first Throwable among the parts is taken out for its stack trace; any later one is
     * appended as its toString. Parts are joined with no separator, and a null part appears as
     * "null".
     */
    private static void log(final int priority, final String tag, final Object... parts) {
        final StringBuilder message = new StringBuilder();
        Throwable throwable = null;
        for (final Object part : parts) {
            if (part instanceof Throwable && throwable == null) {
                throwable = (Throwable) part;
            } else {
                message.append(part);
            }
        }
        // The trace goes on its own line after the text, or stands alone when there was no other
        // part.
        if (throwable != null)
            message.append(message.length() > 0 ? "\n" : "").append(getStackTrace(throwable));
        Log.println(priority, tag, message.toString());
    }
}

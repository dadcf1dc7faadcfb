package ru.valvonex.framework.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates of the API (ISO 8601, and the service's own "yyyy-MM-dd HH:mm:ss" in Moscow time) and of
 * the screens.
 */
public final class DateUtils {
    private static final Locale RUSSIAN = new Locale("ru");
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");
    private static final TimeZone MOSCOW = TimeZone.getTimeZone("Europe/Moscow");
    private static final String IVI_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private DateUtils() {
    }

    /** For example "2024-05-01T09:30:00Z". */
    public static String formatIso8601Date(final long millis) {
        return format("yyyy-MM-dd'T'HH:mm:ss'Z'", UTC, Locale.US, new Date(millis));
    }

    /**
     * An ISO 8601 date and time, with or without fractions of a second, in UTC ("Z") or with an
     * offset; null when it does not parse.
     */
    public static Date parseIso8601Date(final String text) {
        if (text == null)
            return null;
        // SimpleDateFormat's Z takes only the "+0300" form, so "Z" and "+03:00" are rewritten
        // first. Example: "2024-05-01T12:00:00+03:00" becomes "2024-05-01T12:00:00+0300".
        String normalized = text.trim().replaceFirst("Z$", "+0000").replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
        // Text with no offset is read as UTC.
        if (!normalized.matches(".*[+-]\\d{4}$"))
            normalized += "+0000";
        // The pattern with milliseconds is tried first; a failed parse gives null, so the pattern
        // without them is then tried.
        final Date withFraction = parse("yyyy-MM-dd'T'HH:mm:ss.SSSZ", UTC, normalized);
        return withFraction != null ? withFraction : parse("yyyy-MM-dd'T'HH:mm:ssZ", UTC, normalized);
    }

    public static String formatIviDate(final long millis) {
        return format(IVI_FORMAT, MOSCOW, Locale.US, new Date(millis));
    }

    /** Null when the text is not such a date. */
    public static Date parseIviDate(final String text) {
        return text == null ? null : parse(IVI_FORMAT, MOSCOW, text.trim());
    }

    /** For example "01.05.2024". */
    public static String formatShortDate(final Date date) {
        // The device's zone is used, unlike the API formats, which are fixed to UTC or Moscow.
        return format("dd.MM.yyyy", TimeZone.getDefault(), RUSSIAN, date);
    }

    /** For example "1 мая 2024". */
    public static String formatLongDate(final Date date) {
        return format("d MMMM yyyy", TimeZone.getDefault(), RUSSIAN, date);
    }

    /**
     * A new SimpleDateFormat is made on each call because instances are not thread-safe and hold
     * zone state.
     */
    private static String format(final String pattern, final TimeZone zone, final Locale locale, final Date date) {
        final SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
        format.setTimeZone(zone);
        return format.format(date);
    }

    private static Date parse(final String pattern, final TimeZone zone, final String text) {
        final SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(zone);
        // Strict, so out-of-range fields such as month 13 give null instead of rolling over.
        format.setLenient(false);
        try {
            return format.parse(text);
        } catch (final ParseException e) {
            return null;
        }
    }
}

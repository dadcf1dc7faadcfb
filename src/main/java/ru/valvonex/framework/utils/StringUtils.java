package ru.valvonex.framework.utils;

import android.support.annotation.NonNull;

import java.util.regex.Pattern;

/**
 * String helpers.
 */
public final class StringUtils {
    private StringUtils() {
    }

    /** The strings joined by the separator; null strings are skipped, and a null array gives "". */
    @NonNull
    public static String concat(final String[] strings, final String separator) {
        final StringBuilder joined = new StringBuilder();
        if (strings != null) {
            for (final String string : strings) {
                if (string == null)
                    continue;
                // The separator goes only between kept strings, so skipped nulls leave no doubled
                // separator: {"a", null, "b"} with "," gives "a,b".
                if (joined.length() > 0)
                    joined.append(separator);
                joined.append(string);
            }
        }
        return joined.toString();
    }

    /** The text without emoji: code points beyond the basic plane and other symbols. */
    public static String filterEmojis(final String text) {
        if (text == null)
            return null;
        final StringBuilder filtered = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); ) {
            // Walking by code point keeps a surrogate pair whole, so both of its chars are dropped
            // together.
            final int c = text.codePointAt(i);
            if (!Character.isSupplementaryCodePoint(c) && Character.getType(c) != Character.OTHER_SYMBOL)
                filtered.appendCodePoint(c);
            i += Character.charCount(c);
        }
        return filtered.toString();
    }

    /**
     * The text cut to at most max characters, at the last space that keeps it within them when
     * there is one; with ellipsis the cut text ends with "…", which counts in max.
     */
    public static String smartShorten(final String text, final int max, final boolean ellipsis) {
        if (text == null || text.length() <= max)
            return text;
        // One character is kept back for "…". For "hello big world" with max 10: room 9, the space
        // at 9 gives "hello big…", 10 characters. max must be at least 1 with ellipsis and at
        // least 0 without, or substring throws.
        final int room = ellipsis ? max - 1 : max;
        int cut = text.lastIndexOf(' ', room);
        // With no space, or only a leading one, the text is cut mid-word at room.
        if (cut <= 0)
            cut = room;
        // trim drops the space at the cut, so the result can be shorter than room.
        final String shortened = text.substring(0, cut).trim();
        return ellipsis ? shortened + "…" : shortened;
    }

    /** The parts of the text between occurrences of the whole separator. */
    public static String[] split(final String text, final String separator) {
        // Limit -1 keeps trailing empty parts, so "a,," gives ["a", "", ""]. Pattern.quote makes
        // regex characters in the separator match literally.
        return text.split(Pattern.quote(separator), -1);
    }
}

/*
 * Returns one shared parser per subtitle format, creating it on the first request and caching it
 * in a map that is only accessed under its own lock.
 */
package ru.valvonex.framework.media.timedtext;

import java.util.HashMap;
import java.util.Map;

import ru.valvonex.framework.model.value.Subtitles;

public class TimedTextParserFactory {
    private final static Map<Subtitles, TimedTextParser> mParsers = new HashMap<Subtitles, TimedTextParser>();

    public static TimedTextParser getParser(final Subtitles format) {
        TimedTextParser rc = null;

        synchronized (mParsers) {
            rc = mParsers.get(format);
            if (rc == null) {
                // Only SRT has a parser. Any other format yields null and is not cached, so each
                // later request repeats the lookup.
                if (format == Subtitles.SRT) {
                    rc = new SrtParser();
                }
                if (rc != null) {
                    mParsers.put(format, rc);
                }
            }
        }

        return rc;
    }
}

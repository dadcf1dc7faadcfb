package ru.valvonex.framework.media.timedtext;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

import ru.valvonex.framework.utils.IoUtils;
import ru.valvonex.framework.utils.L;

/**
 * Reads the whole stream as lines and hands them to the format-specific parser.
 */
abstract class BaseTimedTextParser implements TimedTextParser {
    @Override
    public TimedText parse(final InputStream input) {
        Collection<String> lines;
        try {
            lines = IoUtils.readStrings(input, true);
        } catch (IOException e) {
            // A read failure yields null, the same result the subclasses use for an unparseable
            // file.
            L.e(e);
            return null;
        }

        try {
            return parse(lines);
        } catch (AssertionError e) {
            // A cue that TimedTextEntry refuses (its end not after its start, or no text left)
            // rejects the whole file too.
            L.e(e);
            return null;
        }
    }

    protected abstract TimedText parse(Collection<String> lines);
}

/*
 * Parses a subtitle input stream into a TimedText that can be queried by position.
 */
package ru.valvonex.framework.media.timedtext;

import java.io.InputStream;

public interface TimedTextParser {
    TimedText parse(InputStream input);
}

/*
 * Fetches a subtitle URL through NetworkUtils and hands the response stream to the given parser,
 * returning what it produced.
 */
package ru.valvonex.framework.media.timedtext;

import java.io.InputStream;

import ru.valvonex.framework.utils.NetworkUtils;

public class TimedTextLoader {
    public TimedText load(final String url, final TimedTextParser parser) {
        return NetworkUtils.handleConnection(url, new NetworkUtils.InputHandler<TimedText>() {
            @Override
            public TimedText handleInput(final InputStream input) {
                return parser.parse(input);
            }
        });
    }
}

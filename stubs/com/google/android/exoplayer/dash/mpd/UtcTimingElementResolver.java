/*
 * Part of the ExoPlayer 1.x stand-in (see ExoPlayer): turns a UTCTiming element into the offset
 * between the server's clock and SystemClock.elapsedRealtime. The direct scheme holds the time;
 * the http-iso and http-xsdate schemes name a URL whose body holds it, loaded on a thread of its
 * own, which then answers.
 */
package com.google.android.exoplayer.dash.mpd;

import com.google.android.exoplayer.upstream.UriDataSource;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;

public final class UtcTimingElementResolver {

    public interface UtcTimingCallback {
        void onTimestampResolved(UtcTimingElement utcTiming, long elapsedRealtimeOffset);

        void onTimestampError(UtcTimingElement utcTiming, IOException e);
    }

    private UtcTimingElementResolver() {
    }

    public static void resolveTimingElement(final UriDataSource uriDataSource, final UtcTimingElement timingElement,
            final long timingElementElapsedRealtime, final UtcTimingCallback callback) {
        final String scheme = String.valueOf(timingElement.schemeIdUri);
        if (scheme.startsWith("urn:mpeg:dash:utc:direct:")) {
            answer(timingElement.value, timingElement, timingElementElapsedRealtime, callback);
        } else if (scheme.startsWith("urn:mpeg:dash:utc:http-iso:") || scheme.startsWith("urn:mpeg:dash:utc:http-xsdate:")) {
            // The callback runs on this new thread; ExoPlayer's resolver answers on the calling
            // thread's looper.
            new Thread(() -> {
                try (InputStream in = uriDataSource.open(timingElement.value)) {
                    answer(new String(in.readAllBytes(), StandardCharsets.UTF_8).trim(), timingElement,
                            timingElementElapsedRealtime, callback);
                } catch (IOException e) {
                    callback.onTimestampError(timingElement, e);
                }
            }, "ExoPlayerStandIn:UtcTiming").start();
        } else {
            callback.onTimestampError(timingElement, new IOException("Unsupported utc timing scheme"));
        }
    }

    private static void answer(String dateTime, UtcTimingElement timingElement, long timingElementElapsedRealtime,
            UtcTimingCallback callback) {
        final long timeMs;
        try {
            timeMs = parseDateTime(dateTime);
        } catch (DateTimeParseException | NullPointerException e) {
            callback.onTimestampError(timingElement, new IOException("Bad time: " + dateTime, e));
            return;
        }
        callback.onTimestampResolved(timingElement, timeMs - timingElementElapsedRealtime);
    }

    /** An xs:dateTime in ms since the epoch; one without a zone is UTC. */
    private static long parseDateTime(String dateTime) {
        try {
            return OffsetDateTime.parse(dateTime).toInstant().toEpochMilli();
        } catch (DateTimeParseException noZone) {
            return LocalDateTime.parse(dateTime).toInstant(ZoneOffset.UTC).toEpochMilli();
        }
    }
}

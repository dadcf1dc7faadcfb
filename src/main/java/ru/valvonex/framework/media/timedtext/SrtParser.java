/*
 * Parses SubRip text lines into a TimedTextImpl using a four-stage state machine: a sequence
 * number, a time line, then one or more text lines closed by a blank line. Sequence numbers must
 * run 1, 2, 3 with no gaps. A non-numeric or out-of-sequence number, or a malformed time line,
 * makes parse return null for the whole file. Text lines are joined with <br>, passed through
 * StringUtils.filterEmojis and converted by Html.fromHtml, so markup such as <i> becomes spans.
 */
package ru.valvonex.framework.media.timedtext;

import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;

import junit.framework.Assert;

import ru.valvonex.framework.utils.L;
import ru.valvonex.framework.utils.StringUtils;

class SrtParser extends BaseTimedTextParser {
    private static final String TAG = SrtParser.class.getSimpleName();

    /**
     * Each stage names what was read last: STAGE_EMPTY waits for a number, STAGE_NUM for the time
     * line, STAGE_TIME for the first text line, and STAGE_TEXT for more text or the closing blank
     * line.
     */
    private static final int STAGE_EMPTY = 0;
    private static final int STAGE_NUM = 1;
    private static final int STAGE_TIME = 2;
    private static final int STAGE_TEXT = 3;

    /**
     * These are offsets into a time line such as 00:01:02,500 --> 00:01:05,000. The end time
     * begins at character 17, after the 12-character start time and the 5-character " --> ".
     */
    private static final int START_TIME_START_POSITION = 0;
    private static final int END_TIME_START_POSITION = 17;

    /**
     * Reads hh, mm, ss and mmm at fixed offsets from startPosition and does not check the
     * separator characters, so either ',' or '.' before the milliseconds is accepted. Example:
     * 01:02:03,456 gives 1*3600000 + 2*60000 + 3*1000 + 456 = 3723456 ms.
     */
    private static long getTime(final String timeString, final int startPosition) throws NumberFormatException {
        Assert.assertFalse(TextUtils.isEmpty(timeString));
        // At least 12 characters must remain after startPosition. A shorter line throws
        // StringIndexOutOfBoundsException, and parse rejects the file just as it does for a number
        // format error.
        if (startPosition < 0 || startPosition > timeString.length() - 12) {
            throw new StringIndexOutOfBoundsException(startPosition);
        }

        final long hours = Integer.parseInt(timeString.substring(startPosition + 0, startPosition + 2));
        final long minutes = Integer.parseInt(timeString.substring(startPosition + 3, startPosition + 5));
        final long seconds = Integer.parseInt(timeString.substring(startPosition + 6, startPosition + 8));
        final long milliseconds = Integer.parseInt(timeString.substring(startPosition + 9, startPosition + 12));

        return hours * 3600000L + minutes * 60000L + seconds * 1000L + milliseconds;
    }

    @Override
    protected TimedText parse(final Collection<String> lines) {
        TimedTextImpl timed;

        // Null or empty input yields null rather than an empty TimedText.
        if (lines != null && lines.size() > 0) {
            final Collection<TimedTextEntry> entries = new ArrayList<TimedTextEntry>(lines.size());

            int num = 0;
            long startTime = -1L;
            long endTime = -1L;
            StringBuilder textBuilder = null;
            String trimmed;
            int stage = STAGE_EMPTY;
            for (String line : lines) {
                trimmed = line != null ? line.trim() : null;
                switch (stage) {
                    case STAGE_EMPTY: {
                        // Blank lines between cues are skipped while waiting for a number.
                        if (!TextUtils.isEmpty(trimmed)) {
                            int newNum;
                            try {
                                newNum = Integer.parseInt(trimmed);
                            } catch (NumberFormatException e) {
                                L.eTag(TAG, e);
                                return null;
                            }

                            // num holds the last accepted number and starts at 0, so the first cue
                            // must be 1 and each later one exactly one higher; a duplicate or
                            // skipped number aborts the parse.
                            if (newNum == num + 1) {
                                num = newNum;
                                stage = STAGE_NUM;
                            } else {
                                L.eTag(TAG, "Invalid number ", newNum, " in sequence!");
                                return null;
                            }
                        }
                        break;
                    }

                    case STAGE_NUM: {
                        if (!TextUtils.isEmpty(trimmed)) {
                            try {
                                startTime = getTime(trimmed, START_TIME_START_POSITION);
                            } catch (StringIndexOutOfBoundsException | NumberFormatException e) {
                                L.eTag(TAG, e);
                                return null;
                            }

                            try {
                                endTime = getTime(trimmed, END_TIME_START_POSITION);
                            } catch (StringIndexOutOfBoundsException | NumberFormatException e) {
                                L.eTag(TAG, e);
                                return null;
                            }

                            stage = STAGE_TIME;
                        } else {
                            // A blank line right after the number means the cue has no times, and
                            // the whole file is rejected.
                            L.eTag(TAG, "Invalid times in line \"", trimmed, "\"!");
                            return null;
                        }
                        break;
                    }

                    case STAGE_TIME: {
                        if (!TextUtils.isEmpty(trimmed)) {
                            textBuilder = new StringBuilder();
                            textBuilder.append(trimmed);
                            stage = STAGE_TEXT;
                        } else {
                            // A cue with times but no text is dropped without an error, and the
                            // state resets to wait for the next number.
                            startTime = -1L;
                            endTime = -1L;
                            textBuilder = null;
                            stage = STAGE_EMPTY;
                        }
                        break;
                    }

                    case STAGE_TEXT: {
                        Assert.assertNotNull(textBuilder);

                        if (!TextUtils.isEmpty(trimmed)) {
                            // Later text lines of the same cue are joined with <br> so that
                            // Html.fromHtml keeps them on separate lines.
                            textBuilder.append("<br>").append(trimmed);
                        } else {
                            Assert.assertTrue(startTime >= 0L);
                            // A cue still open when the lines run out, with no trailing blank
                            // line, is added after the loop.
                            final String filteredText = StringUtils.filterEmojis(textBuilder.toString());
                            final Spanned text = Html.fromHtml(filteredText);
                            final TimedTextEntry timedTextEntry = new TimedTextEntry(startTime, endTime, text);
                            entries.add(timedTextEntry);

                            // The state is reset for the next block; -1 marks that no times are
                            // held.
                            startTime = -1L;
                            endTime = -1L;
                            textBuilder = null;
                            stage = STAGE_EMPTY;
                        }
                        break;
                    }

                    default:
                        break;
                }
            }

            // A file that ends on a cue's number or time line gets no entry for that cue; only a
            // cue that already has text is kept here.
            if (stage == STAGE_TEXT && textBuilder != null) {
                final String filteredText = StringUtils.filterEmojis(textBuilder.toString());
                final Spanned text = Html.fromHtml(filteredText);
                entries.add(new TimedTextEntry(startTime, endTime, text));
            }

            // Entries are collected in file order; TimedTextImpl sorts them by start time itself.
            timed = new TimedTextImpl(entries);
        } else {
            timed = null;
        }

        return timed;
    }
}

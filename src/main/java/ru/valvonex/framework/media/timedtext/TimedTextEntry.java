/*
 * Holds one subtitle cue: its start time, its end time or -1 when the end is unknown, and
 * non-empty text. Cues order by start time and then by end time.
 */
package ru.valvonex.framework.media.timedtext;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import junit.framework.Assert;

class TimedTextEntry implements Comparable<TimedTextEntry> {
    static final long UNDEFINED_END_TIME = -1L;

    final long StartTime;
    final long EndTime;
    final CharSequence Text;

    TimedTextEntry(final long startTime, final long endTime, final CharSequence text) {
        Assert.assertTrue(startTime >= 0L);
        // An end of -1 means undefined; any other end must be strictly later than the start.
        Assert.assertTrue(endTime > startTime || endTime == UNDEFINED_END_TIME);
        Assert.assertFalse(TextUtils.isEmpty(text));

        StartTime = startTime;
        EndTime = endTime;
        Text = text;
    }

    @Override
    public int compareTo(@NonNull final TimedTextEntry another) {
        int rc;

        if (StartTime != another.StartTime) {
            rc = StartTime < another.StartTime ? -1 : 1;
        } else if (EndTime == another.EndTime) {
            rc = 0;
        } else if (EndTime == UNDEFINED_END_TIME) {
            rc = 1;
        } else if (another.EndTime == UNDEFINED_END_TIME) {
            rc = -1;
        } else {
            rc = EndTime < another.EndTime ? -1 : 1;
        }

        return rc;
    }
}

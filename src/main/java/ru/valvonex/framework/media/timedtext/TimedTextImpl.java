/*
 * Answers position lookups by binary search over a sorted copy of the entries, with their start
 * times kept in a parallel array.
 */
package ru.valvonex.framework.media.timedtext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import junit.framework.Assert;

class TimedTextImpl implements TimedText {
    private final List<TimedTextEntry> mEntries;
    private final long[] mIndex;

    TimedTextImpl(final Collection<TimedTextEntry> entries) {
        Assert.assertNotNull(entries);

        mEntries = new ArrayList<TimedTextEntry>(entries);
        Collections.sort(mEntries);

        mIndex = new long[mEntries.size()];
        for (int i = 0; i < mIndex.length; i++) {
            mIndex[i] = mEntries.get(i).StartTime;
        }
    }

    @Override
    public CharSequence getAt(final long position) {
        CharSequence rc = null;

        // A position of 0 or below always gives null, so a cue starting at 0 is not returned at
        // exactly position 0.
        if (position > 0L) {
            final int index = Arrays.binarySearch(mIndex, position);
            if (index < 0) {
                // Entry starting right before the position
                final int prev = -index - 2;
                if (prev >= 0 && prev < mIndex.length) {
                    final TimedTextEntry entry = mEntries.get(prev);
                    // Only the nearest earlier cue is checked, and its end is inclusive. An end of
                    // -1 never matches here, so an open-ended cue is returned only at its exact
                    // start.
                    if (entry.EndTime >= position) {
                        rc = entry.Text;
                    }
                }
            } else if (index < mIndex.length) {
                // When several entries share this start time, binarySearch may return any one of
                // them.
                rc = mEntries.get(index).Text;
            }
        }

        return rc;
    }
}

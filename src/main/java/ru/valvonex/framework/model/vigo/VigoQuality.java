/*
 * VIGO quality levels, each with a frame height (0 for UNKNOWN and _3D), plus conversions to and
 * from ContentQuality. Two lookup tables keyed by ordinal are built once when the enum
 * initializes. The ordinal doubles as the value read from load_info by VigoNetworkStatus and
 * printed by toString.
 */
package ru.valvonex.framework.model.vigo;

import android.util.SparseArray;

import java.util.Collection;
import java.util.HashSet;

import ru.valvonex.framework.model.value.ContentQuality;
import ru.valvonex.framework.utils.ArrayUtils;

public enum VigoQuality {
    UNKNOWN,
    _144(144),
    _240(240),
    _360(360),
    _480(480),
    _720p(720),
    _1080p(1080),
    _2160p(2160),
    _4320p(4320),
    _3D;

    public final int Height;

    VigoQuality(int height) {
        Height = height;
    }

    VigoQuality() {
        this(0);
    }

    // Каждому качеству контента сопоставляется наибольшее VIGO-качество, не превышающее его по высоте.
    private static final SparseArray<VigoQuality> QUALITY_TO_VIGO_QUALITY_MAP = new SparseArray<VigoQuality>() {
        {
            // Scanning from the highest ordinal down finds the largest height not above the
            // content height, because heights rise with ordinal; for example, a content height of
            // 1000 would map to _720p. Content lower than 144 gets no entry.
            final VigoQuality[] vigoQualities = VigoQuality.values();
            for (ContentQuality quality : ContentQuality.values()) {
                for (int i = vigoQualities.length - 1; i >= 0; i--) {
                    if ((vigoQualities[i].Height > 0) && (vigoQualities[i].Height <= quality.Height)) {
                        put(quality.ordinal(), vigoQualities[i]);
                        break;
                    }
                }
            }
        }
    };

    private static final SparseArray<ContentQuality> VIGO_QUALITY_TO_QUALITY_MAP = new SparseArray<ContentQuality>() {
        {
            final ContentQuality[] qualities = ContentQuality.values();
            for (VigoQuality vigoQuality : VigoQuality.values()) {
                // UNKNOWN and _3D get no entry, so their toQuality is null. Every other level
                // takes the last content quality in declaration order whose height is at least its
                // own, or none if no content quality is that tall.
                if (vigoQuality.Height > 0) {
                    for (int i = qualities.length - 1; i >= 0; i--) {
                        if (qualities[i].Height >= vigoQuality.Height) {
                            put(vigoQuality.ordinal(), qualities[i]);
                            break;
                        }
                    }
                }
            }
        }
    };

    public static VigoQuality fromIndex(int index) {
        final VigoQuality[] qualities = values();
        // Out-of-range indexes, including negative ones, fall back to UNKNOWN.
        return ((index >= 0) && (index < qualities.length)) ? qualities[index] : UNKNOWN;
    }

    public static VigoQuality fromQuality(ContentQuality quality) {
        VigoQuality vigoQuality = UNKNOWN;
        if (quality != null) {
            // SparseArray.get gives null for content qualities with no entry, so this can return
            // null even for a non-null argument.
            vigoQuality = QUALITY_TO_VIGO_QUALITY_MAP.get(quality.ordinal());
        }
        return vigoQuality;
    }

    public static VigoQuality[] fromQualities(ContentQuality... qualities) {
        VigoQuality[] vigoQualities;
        if (!ArrayUtils.isEmpty(qualities)) {
            // The set drops duplicates, so two content qualities that both map to _720p yield one
            // entry; the order of the resulting array is not defined.
            final Collection<VigoQuality> set = new HashSet<>(qualities.length);
            for (ContentQuality quality : qualities) {
                final VigoQuality vigoQuality = fromQuality(quality);
                if (vigoQuality != null) {
                    set.add(vigoQuality);
                }
            }
            vigoQualities = set.toArray(new VigoQuality[set.size()]);
        } else {
            // Empty input gives an empty array, never null.
            vigoQualities = new VigoQuality[0];
        }
        return vigoQualities;
    }

    public ContentQuality toQuality() {
        return VIGO_QUALITY_TO_QUALITY_MAP.get(ordinal());
    }

    @Override
    public String toString() {
        // Prints the ordinal, so _360 becomes "3", the same index used in load_info.
        return Integer.toString(ordinal());
    }
}

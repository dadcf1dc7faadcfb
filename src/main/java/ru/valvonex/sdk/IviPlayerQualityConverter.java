/*
 * Translates video quality values between the player SDK's IviPlayerQuality enum and the
 * framework's ContentQuality enum, in both directions, for single values or arrays. Two static
 * SparseArray tables keyed by enum ordinal hold the pairings, and the names are shifted: SDK
 * NORMAL pairs with HIGH and SDK HIGH with SUPER_HIGH. The array versions skip nulls and unmapped
 * values, drop duplicates while keeping first-seen order, and return null instead of an empty
 * array.
 */
package ru.valvonex.sdk;

import android.util.SparseArray;

import java.util.Collection;
import java.util.LinkedHashSet;

import ru.valvonex.framework.model.value.ContentQuality;
import ru.valvonex.framework.utils.ArrayUtils;

final class IviPlayerQualityConverter {

    /**
     * Lookup keyed by IviPlayerQuality ordinal; a value absent from this table makes get return
     * null, which callers treat as unmapped.
     */
    private static final SparseArray<ContentQuality> SDK_TO_CONTENT_MAP = new SparseArray<ContentQuality>() {
        {
            put(IviPlayerQuality.LOW.ordinal(), ContentQuality.LOW);
            put(IviPlayerQuality.NORMAL.ordinal(), ContentQuality.HIGH);
            put(IviPlayerQuality.HIGH.ordinal(), ContentQuality.SUPER_HIGH);
            put(IviPlayerQuality.HD720.ordinal(), ContentQuality.HD_720);
            put(IviPlayerQuality.HD1080.ordinal(), ContentQuality.HD_1080);
            put(IviPlayerQuality.UHD4K.ordinal(), ContentQuality.ULTRA_HD_4K);
        }
    };

    /**
     * Inverse of the table above; each pair must match its mirror there so that converting a value
     * both ways returns it unchanged.
     */
    private static final SparseArray<IviPlayerQuality> CONTENT_TO_SDK_MAP = new SparseArray<IviPlayerQuality>() {
        {
            put(ContentQuality.LOW.ordinal(), IviPlayerQuality.LOW);
            put(ContentQuality.HIGH.ordinal(), IviPlayerQuality.NORMAL);
            put(ContentQuality.SUPER_HIGH.ordinal(), IviPlayerQuality.HIGH);
            put(ContentQuality.HD_720.ordinal(), IviPlayerQuality.HD720);
            put(ContentQuality.HD_1080.ordinal(), IviPlayerQuality.HD1080);
            put(ContentQuality.ULTRA_HD_4K.ordinal(), IviPlayerQuality.UHD4K);
        }
    };

    static ContentQuality fromSdk(IviPlayerQuality quality) {
        // A null argument gives null without touching the table.
        return quality != null ? SDK_TO_CONTENT_MAP.get(quality.ordinal()) : null;
    }

    /**
     * Example: [LOW, null, LOW, HD720] becomes [LOW, HD_720], because the null is skipped and the
     * second LOW is dropped by the set.
     */
    static ContentQuality[] fromSdk(IviPlayerQuality... qualities) {
        ContentQuality[] output = null;
        if (!ArrayUtils.isEmpty(qualities)) {
            // LinkedHashSet removes duplicates and keeps insertion order, so the output follows
            // the input order.
            final Collection<ContentQuality> outputSet = new LinkedHashSet<>(qualities.length);
            for (IviPlayerQuality quality : qualities) {
                ContentQuality outputQuality = quality != null ? SDK_TO_CONTENT_MAP.get(quality.ordinal()) : null;
                if (outputQuality != null) {
                    outputSet.add(outputQuality);
                }
            }
            // An input where nothing maps, such as [null], yields null rather than a zero-length
            // array.
            if (!outputSet.isEmpty()) {
                output = outputSet.toArray(new ContentQuality[outputSet.size()]);
            }
        }
        return output;
    }

    static IviPlayerQuality fromContent(ContentQuality quality) {
        return quality != null ? CONTENT_TO_SDK_MAP.get(quality.ordinal()) : null;
    }

    /**
     * Mirror of the SDK-to-content array conversion, with the same rules for nulls, duplicates,
     * order and empty results.
     */
    static IviPlayerQuality[] fromContent(ContentQuality... qualities) {
        IviPlayerQuality[] output = null;
        if (!ArrayUtils.isEmpty(qualities)) {
            final Collection<IviPlayerQuality> outputSet = new LinkedHashSet<>(qualities.length);
            for (ContentQuality quality : qualities) {
                IviPlayerQuality outputQuality = quality != null ? CONTENT_TO_SDK_MAP.get(quality.ordinal()) : null;
                if (outputQuality != null) {
                    outputSet.add(outputQuality);
                }
            }
            if (!outputSet.isEmpty()) {
                output = outputSet.toArray(new IviPlayerQuality[outputSet.size()]);
            }
        }
        return output;
    }
}

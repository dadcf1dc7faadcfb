/*
 * Groups format-bearing items by ContentQuality and keeps only those whose content format is a
 * MediaFormat that passes every check. Each kept group is sorted with the priority comparator. The
 * result is a LinkedHashMap filled in ContentQuality.values() order, and a quality with no match
 * is left out. The method returns null when the input is empty or when nothing matches.
 */
package ru.valvonex.framework.media.base;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;

import ru.valvonex.framework.model.value.ContentFormat;
import ru.valvonex.framework.model.value.ContentQuality;
import ru.valvonex.framework.model.value.MediaFormat;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.utils.ArrayUtils;

/**
 * Фильтрация {@link ContentFormat}.
 *
 * @param <F> ContentFormat
 */
public class BaseMediaFilter<F extends ContentFormatBased> implements MediaFilter<F> {

    /**
     * Drops null entries and duplicate classes. Empty varargs give an empty set, so the later
     * contains checks need no null test.
     */
    private static Collection<Class<? extends MediaFormat>> validateFormatClasses(final Class<? extends MediaFormat>... formatClasses) {
        final Collection<Class<? extends MediaFormat>> validatedFormatClasses = new HashSet<>();

        if (!ArrayUtils.isEmpty(formatClasses)) {
            for (final Class<? extends MediaFormat> formatClass : formatClasses) {
                if (formatClass != null) {
                    validatedFormatClasses.add(formatClass);
                }
            }
        }
        return validatedFormatClasses;
    }

    private final ContentFormatPriority mContentFormatPriority;
    private final MediaAdapterFactory mMediaAdapterFactory;

    protected BaseMediaFilter(final ContentFormatPriority contentFormatPriority, final MediaAdapterFactory mediaAdapterFactory) {

        // Both collaborators are required, because filter uses them on every item.
        Assert.assertNotNull(contentFormatPriority);
        Assert.assertNotNull(mediaAdapterFactory);

        mContentFormatPriority = contentFormatPriority;
        mMediaAdapterFactory = mediaAdapterFactory;
    }

    @Override
    public Map<ContentQuality, List<F>> filter(final VersionInfo versionInfo, final F[] formats,
            Class<? extends MediaFormat>... excludedFormats) {
        Map<ContentQuality, List<F>> filteredFormats;

        if (!ArrayUtils.isEmpty(formats)) {

            // The exclusions are checked against each item's exact runtime class, so a subclass of
            // an excluded class is not excluded.
            final Collection<Class<? extends MediaFormat>> excludedFormatClasses = validateFormatClasses(excludedFormats);

            filteredFormats = null;

            // The input is scanned once per quality. A format of one quality is therefore kept
            // only during that quality's pass.
            for (final ContentQuality quality : ContentQuality.values()) {

                List<F> availableQualityFormats = null;

                for (final F mediaFormat : formats) {
                    final ContentFormat contentFormat = mediaFormat.getContentFormat();

                    // Content formats that are not MediaFormat are never kept.
                    if (contentFormat instanceof MediaFormat) {

                        // The checks short-circuit in this order, so hasAdapter, which may query
                        // the decoder, runs before the quality and version checks.
                        if ( mContentFormatPriority.contains(contentFormat.getClass())
                                && !excludedFormatClasses.contains(contentFormat.getClass())
                                && mMediaAdapterFactory.hasAdapter((MediaFormat) contentFormat)
                                && ((MediaFormat) contentFormat).Quality == quality
                                && versionInfo.isContentFormatAvailable(contentFormat.getContentFormatName())) {

                            // The list and the map are created only on the first match. An
                            // unmatched quality never becomes a key, and the map stays null if
                            // nothing matches.
                            if (availableQualityFormats == null) {
                                availableQualityFormats = new ArrayList<>();
                                if (filteredFormats == null) {
                                    filteredFormats = new LinkedHashMap<>();
                                }
                                filteredFormats.put(quality, availableQualityFormats);
                            }
                            availableQualityFormats.add(mediaFormat);
                        }
                    }
                }

                if (availableQualityFormats != null) {
                    // Sorting happens once the quality's list is complete, so the order inside
                    // each group follows only the priority comparator.
                    Collections.sort(availableQualityFormats, mContentFormatPriority.getComparator());
                }
            }
        } else {
            filteredFormats = null;
        }

        return filteredFormats;
    }
}

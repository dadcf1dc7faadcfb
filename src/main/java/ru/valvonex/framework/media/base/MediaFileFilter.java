/*
 * Specializes BaseMediaFilter for MediaFile elements, passing the format priority and adapter
 * factory unchanged to the base constructor.
 */
package ru.valvonex.framework.media.base;

import ru.valvonex.framework.model.value.MediaFile;

class MediaFileFilter extends BaseMediaFilter<MediaFile> {
    MediaFileFilter(final ContentFormatPriority contentFormatPriority, final MediaAdapterFactory mediaAdapterFactory) {
        super(contentFormatPriority, mediaAdapterFactory);
    }
}

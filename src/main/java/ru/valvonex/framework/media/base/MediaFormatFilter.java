/*
 * Specializes BaseMediaFilter for MediaFormat elements, passing a MediaFormat-typed priority and
 * the adapter factory to the base constructor.
 */
package ru.valvonex.framework.media.base;

import ru.valvonex.framework.model.value.MediaFormat;

class MediaFormatFilter extends BaseMediaFilter<MediaFormat> {
    MediaFormatFilter(final ContentFormatPriority<MediaFormat> mediaFormatPriority, final MediaAdapterFactory mediaAdapterFactory) {
        super(mediaFormatPriority, mediaAdapterFactory);
    }
}

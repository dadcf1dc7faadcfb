/*
 * Supplies, per content version, the MediaAdapterFactory and the typed MediaFilter that
 * ContentSettingsController caches and uses to filter files and formats, along with format
 * priorities and preferred player providers.
 */
package ru.valvonex.framework.media.base;

import ru.valvonex.framework.model.value.MediaFormat;
import ru.valvonex.framework.model.value.VersionInfo;

public interface MediaAdapterProvider {
    MediaAdapterFactory getFactory(final VersionInfo versionInfo);
    <T extends ContentFormatBased> MediaFilter<T>
    getMediaFilter(final VersionInfo versionInfo, final MediaAdapterFactory mediaAdapterFactory, final Class<T> mediaTypeClass);
    ContentFormatPriority getActualPriority(VersionInfo versionInfo);

    /**
     * A preferred player provider can be set for a whole format class or for a single format.
     */
    void setPreferredPlayerProvider(final Class<? extends MediaFormat> mediaTypeClass,
                                    final PreferredPlayerProvider playerProvider);
    void setPreferredPlayerProvider(final MediaFormat mediaType, final PreferredPlayerProvider playerProvider);
}

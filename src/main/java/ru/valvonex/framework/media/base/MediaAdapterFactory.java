/*
 * Creates MediaAdapter instances for media formats it supports.
 */
package ru.valvonex.framework.media.base;

import android.content.Context;

import ru.valvonex.framework.media.drm.DrmInitializer;
import ru.valvonex.framework.media.drm.UrlBinder;
import ru.valvonex.framework.model.value.MediaFormat;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.model.value.VideoUrl;

public interface MediaAdapterFactory {
    /**
     * Lets callers check whether a format is supported before asking for an adapter.
     */
    boolean hasAdapter(final MediaFormat mediaFormat);
    /**
     * Besides the context, content version and URL, takes flags for instance retention and local
     * playback, plus a UrlBinder and a DrmInitializer.
     */
    MediaAdapter getAdapter(final Context context,
                            final VersionInfo versionInfo,
                            final VideoUrl videoUrl,
                            final boolean isRetainInstanceEnabled,
                            final boolean isLocal,
                            final UrlBinder urlBinder,
                            final DrmInitializer drmInitializer);
}

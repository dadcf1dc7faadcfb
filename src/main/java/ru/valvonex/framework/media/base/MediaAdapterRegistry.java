/*
 * Keeps one shared registry that hands out media adapter factories, format filters and the format
 * priority list. getFactory turns device settings and a build flag into one of four cached
 * AdvancedMediaAdapterFactory instances. All four share one SimpleMediaAdapterFactory and each
 * gets a copy of the preferred player providers: the static defaults with the per-instance
 * overrides merged over them. getMediaFilter caches one filter per factory and element class, all
 * built from the same fixed priority object. A cached factory keeps the provider map copied when
 * it was built, so later provider changes on the registry are not in that map.
 */
package ru.valvonex.framework.media.base;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import junit.framework.Assert;

import ru.valvonex.framework.BaseBuildConfiguration;
import ru.valvonex.framework.model.value.DashHevc;
import ru.valvonex.framework.model.value.DashWidevine;
import ru.valvonex.framework.model.value.DeviceSettings;
import ru.valvonex.framework.model.value.Hls;
import ru.valvonex.framework.model.value.HlsAes;
import ru.valvonex.framework.model.value.MediaFile;
import ru.valvonex.framework.model.value.MediaFormat;
import ru.valvonex.framework.model.value.Mp4;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.model.value.Widevine;

public class MediaAdapterRegistry implements MediaAdapterProvider {
    private static final Object sInstanceLock = new Object();
    /**
     * Set once under sInstanceLock; volatile so a thread that sees it non-null on the unlocked
     * first check also sees the fully built registry.
     */
    private static volatile MediaAdapterProvider sInstance = null;

    /**
     * Shared by every registry; an entry here applies unless the instance map holds a provider for
     * the same format class.
     */
    private static final Map<Class<? extends MediaFormat>, PreferredPlayerProvider> sDefaultPreferredPlayerProviders = Collections.synchronizedMap(new HashMap<Class<? extends MediaFormat>, PreferredPlayerProvider>());

    /**
     * Double-brace initializer: an anonymous subclass whose instance block adds the six format
     * classes in the order written. getActualPriority returns this same object for every
     * VersionInfo.
     */
    private final ContentFormatPriority<MediaFormat> mAdvancedPriority = new BaseContentFormatPriority() {{
        add(DashHevc.class);
        add(HlsAes.class);
        add(Hls.class);
        add(Mp4.class);
        add(DashWidevine.class);
        add(Widevine.class);
    }};

    /**
     * Filter cache: the outer key is the factory, the inner key is the requested element class.
     * Guarded by synchronizing on this map itself.
     */
    private final Map<MediaAdapterFactory, Map<Class<? extends ContentFormatBased>, MediaFilter<? extends ContentFormatBased>>> mFilters = new HashMap<>();
    /**
     * Factory cache indexed [ExoPlayer][UHD], where 0 means the feature is on and 1 means off; for
     * example UHD on with ExoPlayer off lands in [1][0].
     */
    private final BaseMediaAdapterFactory[][] mFactories = new BaseMediaAdapterFactory[2][2];
    /**
     * Created on the first factory build and passed to every advanced factory built after it.
     */
    private volatile BaseMediaAdapterFactory mSimpleFactory = null;
    private final Map<Class<? extends MediaFormat>, PreferredPlayerProvider> mPreferredPlayerProviders;

    public MediaAdapterRegistry() {
        mPreferredPlayerProviders = Collections.synchronizedMap(new HashMap<Class<? extends MediaFormat>, PreferredPlayerProvider>());
    }

    /**
     * Double-checked locking: the second null test inside the lock stops two threads that both
     * passed the first test from each creating a registry.
     */
    public static MediaAdapterProvider getInstance() {
        if (sInstance == null) {
            synchronized (sInstanceLock) {
                if (sInstance == null) {
                    sInstance = new MediaAdapterRegistry();
                }
            }
        }
        return sInstance;
    }

    /**
     * A null class is ignored; a null provider removes the default for that class instead of
     * storing null.
     */
    public static void setDefaultPreferredPlayerProvider(Class<? extends MediaFormat> mediaType, PreferredPlayerProvider preferredPlayerProvider) {
        if (mediaType != null) {
            if (preferredPlayerProvider != null) {
                sDefaultPreferredPlayerProviders.put(mediaType, preferredPlayerProvider);
            } else {
                sDefaultPreferredPlayerProviders.remove(mediaType);
            }
        }
    }

    /**
     * Keys on the runtime class of the given format object; a null format is ignored.
     */
    public static void setDefaultPreferredPlayerProvider(MediaFormat mediaFormat, PreferredPlayerProvider preferredPlayerProvider) {
        if (mediaFormat != null) {
            setDefaultPreferredPlayerProvider(mediaFormat.getClass(), preferredPlayerProvider);
        }
    }

    /**
     * Same rules as the static setter, but it writes the per-instance map, whose entries win over
     * the defaults when the two are merged.
     */
    @Override
    public void setPreferredPlayerProvider(Class<? extends MediaFormat> mediaType, PreferredPlayerProvider preferredPlayerProvider) {
        if (mediaType != null) {
            if (preferredPlayerProvider != null) {
                mPreferredPlayerProviders.put(mediaType, preferredPlayerProvider);
            } else {
                mPreferredPlayerProviders.remove(mediaType);
            }
        }
    }

    @Override
    public void setPreferredPlayerProvider(MediaFormat mediaFormat, PreferredPlayerProvider preferredPlayerProvider) {
        if (mediaFormat != null) {
            setPreferredPlayerProvider(mediaFormat.getClass(), preferredPlayerProvider);
        }
    }

    /**
     * Builds a fresh HashMap on each call: defaults are copied first, then instance entries are
     * put over them, so for a class set in both maps the instance provider is kept. Both fields
     * are final and set at construction, so the merge branch is the one that runs, and the
     * returned map is not shared with the registry.
     */
    private Map<Class<? extends MediaFormat>, PreferredPlayerProvider> getPreferredPlayerProviders() {
        final Map<Class<? extends MediaFormat>, PreferredPlayerProvider> preferredPlayerProviders;
        if (mPreferredPlayerProviders == null) {
            preferredPlayerProviders = sDefaultPreferredPlayerProviders;
        } else if (sDefaultPreferredPlayerProviders == null) {
            preferredPlayerProviders = mPreferredPlayerProviders;
        } else {
            Assert.assertNotNull(sDefaultPreferredPlayerProviders);
            Assert.assertNotNull(mPreferredPlayerProviders);
            preferredPlayerProviders = new HashMap<>(sDefaultPreferredPlayerProviders);
            preferredPlayerProviders.putAll(mPreferredPlayerProviders);
        }
        return preferredPlayerProviders;
    }

    @Override
    public ContentFormatPriority getActualPriority(VersionInfo versionInfo) {
        return mAdvancedPriority;
    }

    /**
     * Only MediaFormat.class and MediaFile.class yield a filter; any other class, or a null
     * factory or class, returns null and caches nothing. versionInfo is used only when a filter is
     * first built, and later calls get the cached filter whatever they pass.
     */
    @Override
    public <T extends ContentFormatBased> MediaFilter<T> getMediaFilter(VersionInfo versionInfo, MediaAdapterFactory mediaAdapterFactory, Class<T> mediaType) {
        MediaFilter<T> result = null;
        if ((mediaAdapterFactory != null) && (mediaType != null)) {
            @SuppressWarnings("unchecked") MediaFilter<? extends ContentFormatBased> filter = null;
            // Lookup and insert happen under one lock, so two threads asking for the same factory
            // and class get the same filter object.
            synchronized (mFilters) {
                Map<Class<? extends ContentFormatBased>, MediaFilter<? extends ContentFormatBased>> filters = mFilters.get(mediaAdapterFactory);
                if (filters != null) {
                    filter = filters.get(mediaType);
                }
                if (filter == null) {
                    if (mediaType == MediaFormat.class) {
                        filter = new MediaFormatFilter(getActualPriority(versionInfo), mediaAdapterFactory);
                    } else if (mediaType == MediaFile.class) {
                        filter = new MediaFileFilter(getActualPriority(versionInfo), mediaAdapterFactory);
                    }
                    if (filter != null) {
                        if (filters == null) {
                            filters = new HashMap<>();
                            mFilters.put(mediaAdapterFactory, filters);
                        }

                        filters.put(mediaType, filter);
                    }
                }
            }
            // Unchecked, but it matches the key: a MediaFormat request stores a MediaFormatFilter
            // and a MediaFile request stores a MediaFileFilter.
            @SuppressWarnings("unchecked") MediaFilter<T> cast_filter = (MediaFilter<T>) filter;
            result = cast_filter;
        }
        return result;
    }


    /**
     * The unlocked null check skips the lock once a slot is filled; the second check inside the
     * lock keeps two threads from building the same slot twice.
     */
    private BaseMediaAdapterFactory getFactory(boolean isUhdEnabled, boolean isExoPlayerEnabled) {
        int firstIndex = isExoPlayerEnabled ? 0 : 1;
        int secondIndex = isUhdEnabled ? 0 : 1;
        if (mFactories[firstIndex][secondIndex] == null) {
            synchronized (mFactories) {
                if (mFactories[firstIndex][secondIndex] == null) {
                    if (mSimpleFactory == null) {
                        mSimpleFactory = new SimpleMediaAdapterFactory();
                    }
                    // The provider map is copied now, so providers set after this slot is built
                    // are not in the map this factory received.
                    mFactories[firstIndex][secondIndex] = new AdvancedMediaAdapterFactory(isUhdEnabled, isExoPlayerEnabled, getPreferredPlayerProviders(), mSimpleFactory);
                }
            }
        }

        return mFactories[firstIndex][secondIndex];
    }

    /**
     * UHD comes only from the device settings; ExoPlayer is on if the build flag is set or the
     * device settings enable it. With a null versionInfo, UHD is off and only the build flag
     * decides, giving slot [0][1] or [1][1].
     */
    @Override
    public MediaAdapterFactory getFactory(VersionInfo versionInfo) {
        final DeviceSettings deviceSettings = (versionInfo != null) ? versionInfo.DeviceSettings : null;
        final boolean isUhdEnabled = (deviceSettings != null) && deviceSettings.uhdEnabled;
        final boolean isExoPlayerEnabled = BaseBuildConfiguration.ExoPlayerSettings.isEnabled || ((deviceSettings != null) && (deviceSettings.exoPlayerSettings != null) && deviceSettings.exoPlayerSettings.enabled);
        return getFactory(isUhdEnabled, isExoPlayerEnabled);
    }

}

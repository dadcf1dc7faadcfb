/*
 * Holds the viewer's chosen localization, subtitles language and content quality, loads and saves
 * them through PreferencesManager, and uses them to pick one playable MediaFile plus optional
 * SubtitlesFile from what a piece of content offers. Files and formats pass through MediaFilter
 * instances that come from the MediaAdapterProvider and are cached per VersionInfo. Each filter
 * returns them grouped by ContentQuality, and the available quality closest to the wanted one is
 * chosen, leaning by network type. A recommended quality, when set, overrides the user's quality
 * as the actual quality, and setters and select notify registered OnSettingsChangeListeners when
 * the effective settings change.
 */
package ru.valvonex.framework.media.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.zendevia.asyncmvp.core.PreferencesManager;
import com.zendevia.asyncmvp.core.Presenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import junit.framework.Assert;

import ru.valvonex.framework.R;
import ru.valvonex.framework.model.value.ContentQuality;
import ru.valvonex.framework.model.value.Localization;
import ru.valvonex.framework.model.value.MediaFile;
import ru.valvonex.framework.model.value.MediaFormat;
import ru.valvonex.framework.model.value.SubtitlesFile;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.utils.ArrayUtils;
import ru.valvonex.framework.utils.L;
import ru.valvonex.framework.utils.NetworkUtils;

public class ContentSettingsController {
    /**
     * Preference keys for the saved localization and subtitles language codes; a missing key reads
     * back as null.
     */
    private static final String PREF_CURRENT_LOCALIZATION = "pref_current_localization";

    private static final String PREF_CURRENT_SUBTITLES = "pref_current_subtitles";
    /**
     * Stores the quality as its enum ordinal, so reordering ContentQuality constants changes which
     * quality a stored value maps to.
     */
    public static final String PREF_CURRENT_QUALITY = "pref_current_quality";

    /**
     * Default on a wideband connection (see getDefaultQuality); DEFAULT_MOBILE_QUALITY is used
     * otherwise, and the constructor forces it off wideband whatever was saved.
     */
    public static final ContentQuality DEFAULT_WIDEBAND_QUALITY = ContentQuality.SUPER_HIGH;

    public static final ContentQuality DEFAULT_MOBILE_QUALITY = ContentQuality.LOW;

    /**
     * When sIsUseCustomContentUrl is true and both the URL and the type are non-empty, the full
     * select returns a source built from them alone, with no subtitles, ignoring all passed files
     * and localizations.
     */
    public static String sCustomContentUrl;

    public static String sCustomContentType;

    public static boolean sIsUseCustomContentUrl;

    /**
     * Maps a quality ordinal to its display string resource; a quality not listed here yields -1
     * from getQualityNameResId.
     */
    private static final SparseIntArray QUALITY_NAME_RES_IDS = new SparseIntArray() {
        {
            put(ContentQuality.ULTRA_HD_4K.ordinal(), R.string.quality_ultra_hd_4k);
            put(ContentQuality.HD_1080.ordinal(), R.string.quality_hd_1080);
            put(ContentQuality.HD_720.ordinal(), R.string.quality_hd_720);
            put(ContentQuality.SUPER_HIGH.ordinal(), R.string.quality_super_high);
            put(ContentQuality.HIGH.ordinal(), R.string.quality_high);
            put(ContentQuality.LOW.ordinal(), R.string.quality_low);
        }
    };

    /**
     * Filter caches keyed by VersionInfo, filled lazily and accessed only while locking on
     * mMediaAdapterProvider.
     */
    private final Map<VersionInfo, MediaFilter<MediaFormat>> mMediaFormatFilters = new HashMap<>();
    private final Map<VersionInfo, MediaFilter<MediaFile>> mMediaFileFilters = new HashMap<>();
    private final MediaAdapterProvider mMediaAdapterProvider;
    /**
     * A set, so adding the same listener twice registers it once; notification order is not
     * defined.
     */
    private final Set<OnSettingsChangeListener> mOnSettingsChangeListeners = new HashSet<>();

    /**
     * Null in these two fields means either not loaded yet or no choice; the getters then reload
     * the stored preference.
     */
    private String mCurrentLocalizationLang = null;
    private String mCurrentSubtitlesLang = null;
    /**
     * Set in the constructor and afterwards only replaced with non-null values.
     */
    private ContentQuality mCurrentQuality = null;

    /**
     * Quality of the file picked by the last select call that asked to save it; kept in memory
     * only.
     */
    private ContentQuality mLastSelectedFileQuality = null;
    /**
     * When non-null, getActualQuality returns this instead of the user's quality; the flag below
     * is only stored for isQualityRecommended and is not consulted there.
     */
    private ContentQuality mRecommendedQuality = null;
    private boolean mIsQualityRecommended = true;

    /**
     * Writes only the preference; an existing controller's in-memory quality stays the same and no
     * listener is notified.
     */
    public static void setCurrentQuality(@NonNull final ContentQuality quality) {
        PreferencesManager.getInst().put(PREF_CURRENT_QUALITY, quality.ordinal());
    }

    /**
     * Returns -1 for null, and for any quality without an entry in QUALITY_NAME_RES_IDS.
     */
    public static int getQualityNameResId(final ContentQuality quality) {
        return null != quality ? getQualityNameResId(quality.ordinal()) : -1;
    }

    public static int getQualityNameResId(final int qualityOrdinal) {
        // indexOfKey is negative when the ordinal has no entry, which turns into -1.
        final int index = QUALITY_NAME_RES_IDS.indexOfKey(qualityOrdinal);
        return index >= 0 ? QUALITY_NAME_RES_IDS.valueAt(index) : -1;
    }

    /**
     * Requires a non-null provider. Loads the stored languages, and the stored quality only on
     * wideband; off wideband LOW is used for this controller while the saved quality preference is
     * left untouched.
     */
    public ContentSettingsController(@NonNull final MediaAdapterProvider mediaAdapterProvider) {
        Assert.assertNotNull("mediaAdapterProvider == null : 4028818A54528A4B0154528CDF0C0008", mediaAdapterProvider);
        mMediaAdapterProvider = mediaAdapterProvider;
        mCurrentLocalizationLang = getCurrentLocalizationLang();
        mCurrentSubtitlesLang = getCurrentSubtitlesLang();
        if (NetworkUtils.isWidebandConnected(Presenter.getInst().getApplicationContext())) {
            // mCurrentQuality is still null here, so this reads the preference and, if it is
            // missing or out of range, saves SUPER_HIGH as the default.
            mCurrentQuality = getCurrentQuality();
            L.d("Current quality (WiFi): ", mCurrentQuality);
        } else {
            mCurrentQuality = DEFAULT_MOBILE_QUALITY;
            L.d("Current quality (non-WiFi): ", mCurrentQuality);
        }
    }

    public void addOnSettingsChangeListener(OnSettingsChangeListener listener) {
        if (null != listener) {
            mOnSettingsChangeListeners.add(listener);
        }
    }

    public void removeOnSettingsChangeListener(OnSettingsChangeListener listener) {
        mOnSettingsChangeListeners.remove(listener);
    }

    /**
     * Sends the in-memory languages with the given quality to every listener. The set is iterated
     * directly, so a listener must not add or remove listeners from inside its callback.
     */
    private void fireOnSettingsChange(final ContentQuality actualQuality) {
        for (OnSettingsChangeListener listener : mOnSettingsChangeListeners) {
            listener.onSettingsChange(this, mCurrentLocalizationLang,
                                      mCurrentSubtitlesLang, actualQuality);
        }
    }

    /**
     * Lazily loads the saved code on first use; because null also means unloaded, a null set
     * without saving is replaced by the stored value on the next call.
     */
    public String getCurrentLocalizationLang() {
        L.d("Current localization: ", null != mCurrentLocalizationLang ? mCurrentLocalizationLang : "(default)");
        if (null == mCurrentLocalizationLang) {
            mCurrentLocalizationLang = PreferencesManager.getInst().get(PREF_CURRENT_LOCALIZATION, null);
            L.d("Current localization: ", null != mCurrentLocalizationLang ? mCurrentLocalizationLang : "(default)");
        }
        return mCurrentLocalizationLang;
    }

    /**
     * TextUtils.equals treats two nulls as equal, so repeating the current value does nothing and
     * fires no event. With needToSave false the change lives only in memory; saving null removes
     * the key instead of storing it.
     */
    public void setCurrentLocalizationLang(final String localizationLang, final boolean needToSave) {
        if (!TextUtils.equals(mCurrentLocalizationLang, localizationLang)) {
            mCurrentLocalizationLang = localizationLang;
            L.d("Current localization: ", null != mCurrentLocalizationLang ? mCurrentLocalizationLang : "(default)");
            if (needToSave) {
                if (null != mCurrentLocalizationLang) {
                    PreferencesManager.getInst().put(PREF_CURRENT_LOCALIZATION, mCurrentLocalizationLang);
                } else {
                    PreferencesManager.getInst().remove(PREF_CURRENT_LOCALIZATION);
                }
            }
            // Listeners get the actual quality, so a recommended quality is reported even though
            // only the language changed.
            fireOnSettingsChange(getActualQuality());
        }
    }

    /**
     * A null localization clears the choice.
     */
    public void setCurrentLocalization(final Localization localization, final boolean needToSave) {
        setCurrentLocalizationLang(null != localization ? localization.lang_short_name : null, needToSave);
    }

    /**
     * Same lazy loading as getCurrentLocalizationLang, with the same reload when the field is
     * null.
     */
    public String getCurrentSubtitlesLang() {
        L.d("Current subtitles: ", null != mCurrentSubtitlesLang ? mCurrentSubtitlesLang : "(none)");
        if (null == mCurrentSubtitlesLang) {
            mCurrentSubtitlesLang = PreferencesManager.getInst().get(PREF_CURRENT_SUBTITLES, null);
            L.d("Current subtitles: ", null != mCurrentSubtitlesLang ? mCurrentSubtitlesLang : "(none)");
        }
        return mCurrentSubtitlesLang;
    }

    /**
     * Mirrors setCurrentLocalizationLang, using the subtitles preference key.
     */
    public void setCurrentSubtitlesLang(final String subtitlesLang, final boolean needToSave) {
        if (!TextUtils.equals(mCurrentSubtitlesLang, subtitlesLang)) {
            mCurrentSubtitlesLang = subtitlesLang;
            L.d("Current subtitles: ", null != mCurrentSubtitlesLang ? mCurrentSubtitlesLang : "(none)");
            if (needToSave) {
                if (null != mCurrentSubtitlesLang) {
                    PreferencesManager.getInst().put(PREF_CURRENT_SUBTITLES, mCurrentSubtitlesLang);
                } else {
                    PreferencesManager.getInst().remove(PREF_CURRENT_SUBTITLES);
                }
            }
            fireOnSettingsChange(getActualQuality());
        }
    }

    public void setCurrentSubtitlesFile(final SubtitlesFile subtitlesFile, final boolean needToSave) {
        setCurrentSubtitlesLang(null != subtitlesFile ? subtitlesFile.lang_short_name : null, needToSave);
    }

    /**
     * Checks the network on each call: SUPER_HIGH on wideband, LOW otherwise.
     */
    public static ContentQuality getDefaultQuality() {
        return NetworkUtils.isWidebandConnected(Presenter.getInst().getApplicationContext()) ? DEFAULT_WIDEBAND_QUALITY : DEFAULT_MOBILE_QUALITY;
    }

    public ContentQuality getCurrentQuality() {
        return getCurrentQuality(getDefaultQuality());
    }

    public ContentQuality getLastSelectedFileQuality() { return mLastSelectedFileQuality; }

    /**
     * The default matters only while mCurrentQuality is null; readOrInitCurrentQuality then
     * resolves it from preferences.
     */
    public ContentQuality getCurrentQuality(@NonNull final ContentQuality defaultQuality) {
        Assert.assertNotNull("defaultQuality == null : 4028818A54528A4B0154528D00340009", defaultQuality);
        L.d("Current quality: ", mCurrentQuality);
        if (null == mCurrentQuality) {
            mCurrentQuality = readOrInitCurrentQuality(defaultQuality);
            L.d("Current quality: ", mCurrentQuality);
        }
        return mCurrentQuality;
    }

    public static ContentQuality readOrInitCurrentQuality() {
        return readOrInitCurrentQuality(getDefaultQuality());
    }

    /**
     * Reads the stored ordinal (-1 when absent) and accepts it only from 0 to values().length - 1;
     * otherwise returns the default and writes its ordinal back, so later reads find a valid
     * value. A stored -1, or an ordinal at or past values().length, both give the default.
     */
    public static ContentQuality readOrInitCurrentQuality(@NonNull final ContentQuality defaultQuality) {
        ContentQuality currentQuality;
        final int qualityOrd = PreferencesManager.getInst().get(PREF_CURRENT_QUALITY, -1);
        if (qualityOrd >= 0 && qualityOrd < ContentQuality.values().length) {
            currentQuality = ContentQuality.values()[qualityOrd];
        } else {
            currentQuality = defaultQuality;
            PreferencesManager.getInst().put(PREF_CURRENT_QUALITY, currentQuality.ordinal());
        }
        return currentQuality;
    }

    /**
     * Listeners fire only when the actual quality changes, so while a recommended quality is set,
     * changing the user's quality notifies nobody. Passing the current quality again changes
     * nothing.
     */
    public void setCurrentQuality(@NonNull final ContentQuality quality, final boolean needToSave) {
        Assert.assertNotNull("quality == null : 4028818A54528A4B0154528D1CE5000A", quality);
        // Captured before the change so the comparison below sees the effect of this call alone.
        final ContentQuality prevActualQuality = getActualQuality();
        if (mCurrentQuality != quality) {
            mCurrentQuality = quality;
            L.d("Current quality: ", mCurrentQuality);
            if (needToSave) {
                PreferencesManager.getInst().put(PREF_CURRENT_QUALITY, mCurrentQuality.ordinal());
            }
        }
        final ContentQuality newActualQuality = getActualQuality();
        if (newActualQuality != prevActualQuality) {
            fireOnSettingsChange(newActualQuality);
        }
    }

    /**
     * Returns the neighbour just below the insertion point when searching up, or the one at it
     * when searching down; null when that side lies outside the array.
     */
    @Nullable
    private static ContentQuality findQuality(@NonNull final ContentQuality[] qualities,
                                              final int upIndex, final int downIndex,
                                              final boolean searchUp) {
        Assert.assertFalse(ArrayUtils.isEmpty(qualities));
        ContentQuality quality = null;
        if (searchUp) {
            if (upIndex >= 0) {
                quality = qualities[upIndex];
            }
        } else {
            if (downIndex < qualities.length) {
                quality = qualities[downIndex];
            }
        }
        return quality;
    }

    /**
     * Returns baseQuality if the array is null or empty or contains it; otherwise one of its two
     * neighbours in sorted order. The passed array is sorted in place by enum order.
     */
    @NonNull
    public static ContentQuality findAppropriateQuality(@NonNull final ContentQuality baseQuality,
                                                        final ContentQuality[] qualities) {
        Assert.assertNotNull("baseQuality == null : 4028818A54528A4B0154528D3D81000B", baseQuality);
        ContentQuality appropriateQuality = baseQuality;
        if (!ArrayUtils.isEmpty(qualities)) {
            Arrays.sort(qualities);
            // A miss returns -(insertion point) - 1. Example: sorted ordinals [1, 3, 5] and base
            // ordinal 4 give -3, so downIndex is 2 (ordinal 5) and upIndex is 1 (ordinal 3).
            final int index = Arrays.binarySearch(qualities, baseQuality);
            if (index < 0) {
                final int downIndex = -index - 1;
                final int upIndex = downIndex - 1;
                final boolean isWidebandConnected = NetworkUtils.isWidebandConnected(Presenter.getInst().getApplicationContext());
                // On wideband the neighbour with the smaller ordinal is tried first, otherwise the
                // larger one: in the example, ordinal 3 on wideband and 5 off it.
                ContentQuality quality = findQuality(qualities, upIndex, downIndex, isWidebandConnected);
                if (null != quality) {
                    appropriateQuality = quality;
                } else {
                    // Fallback when the preferred side is past an end: base ordinal 0 with [1, 3,
                    // 5] on wideband has upIndex -1, so ordinal 1 is used. The array is non-empty,
                    // so at least one side always exists.
                    quality = findQuality(qualities, upIndex, downIndex, !isWidebandConnected);
                    Assert.assertNotNull("quality == null : 4028818A54528A4B0154528D6465000C", quality);
                    appropriateQuality = quality;
                }
            }
        }
        return appropriateQuality;
    }

    /**
     * Only stores the values; no listener is notified even if the actual quality changes.
     */
    public void setRecommendedQuality(boolean isQualityRecommended, ContentQuality quality) {
        mIsQualityRecommended = isQualityRecommended;
        mRecommendedQuality = quality;
    }

    public boolean isQualityRecommended() {
        return mIsQualityRecommended;
    }

    public ContentQuality getRecommendedQuality() {
        return mRecommendedQuality;
    }

    /**
     * The quality used for notifications and comparisons: the recommended one when set, else the
     * user's quality.
     */
    public ContentQuality getActualQuality() {
        return (mRecommendedQuality != null) ? mRecommendedQuality : getCurrentQuality();
    }

    /**
     * Returns the cached format filter for this version, creating it through the provider's
     * factory on first request. Lookup, creation and caching all happen under the provider's lock,
     * so concurrent callers share the cached instance.
     */
    private MediaFilter<MediaFormat> getMediaFormatFilter(@NonNull final VersionInfo versionInfo) {
        Assert.assertNotNull("versionInfo == null : 4028818A542F5FA301543358A0E40006", versionInfo);
        synchronized (mMediaAdapterProvider) {
            MediaFilter<MediaFormat> mediaFormatFilter = mMediaFormatFilters.get(versionInfo);
            if (null == mediaFormatFilter) {
                final MediaAdapterFactory mediaAdapterFactory = mMediaAdapterProvider.getFactory(versionInfo);
                mediaFormatFilter = mMediaAdapterProvider.<MediaFormat>getMediaFilter(
                        versionInfo, mediaAdapterFactory, MediaFormat.class);
                mMediaFormatFilters.put(versionInfo, mediaFormatFilter);
            }
            return mediaFormatFilter;
        }
    }

    /**
     * Same caching as getMediaFormatFilter, in a separate map for MediaFile filters.
     */
    private MediaFilter<MediaFile> getMediaFileFilter(@NonNull final VersionInfo versionInfo) {
        Assert.assertNotNull("versionInfo == null : 4028818A542F5FA301543358FC4D0007", versionInfo);
        synchronized (mMediaAdapterProvider) {
            MediaFilter<MediaFile> mediaFileFilter = mMediaFileFilters.get(versionInfo);
            if (null == mediaFileFilter) {
                final MediaAdapterFactory mediaAdapterFactory = mMediaAdapterProvider.getFactory(versionInfo);
                mediaFileFilter = mMediaAdapterProvider.<MediaFile>getMediaFilter(
                        versionInfo, mediaAdapterFactory, MediaFile.class);
                mMediaFileFilters.put(versionInfo, mediaFileFilter);
            }
            return mediaFileFilter;
        }
    }

    /**
     * Keeps, in input order, only the localizations that still have files after excluded media
     * types are filtered out; returns null for a null or empty input array.
     */
    @SafeVarargs
    public final Localization[] getLocalizations(@NonNull final VersionInfo versionInfo,
                                                 final Localization[] localizations,
                                                 final Class<? extends MediaFormat>... excludedMediaTypes) {
        Localization[] localizationArray;
        if (!ArrayUtils.isEmpty(localizations)) {
            final List<Localization> localizationList = new ArrayList<>(localizations.length);
            for (Localization localization : localizations) {
                // A localization with null or empty files gets null here and is dropped.
                final Map<ContentQuality, List<MediaFile>> filteredFiles =
                        filterFormats(versionInfo, getMediaFileFilter(versionInfo),
                                                localization.files, excludedMediaTypes);
                if (null != filteredFiles && !filteredFiles.isEmpty()) {
                    localizationList.add(localization);
                }
            }
            localizationArray = ArrayUtils.toArray(localizationList, Localization.class);
        } else {
            localizationArray = null;
        }
        return localizationArray;
    }

    /**
     * Returns the qualities left after filtering, or null when the formats are empty or nothing
     * passes the filter.
     */
    @SafeVarargs
    public final ContentQuality[] getQualities(@NonNull final VersionInfo versionInfo,
                                               final MediaFormat[] formats,
                                               final Class<? extends MediaFormat>... excludedMediaTypes) {
        final Map<ContentQuality, List<MediaFormat>> filteredFormats =
                filterFormats(versionInfo, getMediaFormatFilter(versionInfo),
                                                            formats, excludedMediaTypes);
        return null != filteredFormats && !filteredFormats.isEmpty() ?
                ArrayUtils.toArrayAndSort(filteredFormats.keySet(), ContentQuality.class) : null;
    }

    /**
     * Uses the files of the localization whose code matches the current language ignoring case,
     * else the general files.
     */
    @SafeVarargs
    public final ContentQuality[] getQualities(@NonNull final VersionInfo versionInfo,
                                               final MediaFile[] files,
                                               final Localization[] localizations,
                                               final Class<? extends MediaFormat>... excludedMediaTypes) {
        Map<ContentQuality, List<MediaFile>> filteredFiles = null;
        final String localizationLang = getCurrentLocalizationLang();
        if (null != localizationLang && !ArrayUtils.isEmpty(localizations)) {
            for (Localization localization : localizations) {
                if (localizationLang.equalsIgnoreCase(localization.lang_short_name)) {
                    filteredFiles = filterFormats(versionInfo, getMediaFileFilter(versionInfo),
                                                localization.files, excludedMediaTypes);
                    break;
                }
            }
        }
        // Falls back only when the localization branch produced null (no match or no files); a
        // match whose files all filter out gives an empty map, and the method then returns null.
        if (null == filteredFiles) {
            filteredFiles = filterFormats(versionInfo, getMediaFileFilter(versionInfo),
                                                        files, excludedMediaTypes);
        }
        return null != filteredFiles && !filteredFiles.isEmpty() ?
                ArrayUtils.toArrayAndSort(filteredFiles.keySet(), ContentQuality.class) : null;
    }

    @SafeVarargs
    @Nullable
    private final <T extends ContentFormatBased> Map<ContentQuality, List<T>>
    filterFormats(final VersionInfo versionInfo,
                  @NonNull final MediaFilter<T> mediaFilter,
                  final T[] formats,
                  final Class<? extends MediaFormat>... excludedMediaTypes) {
        // Skips the filter for null or empty input and returns null, which callers treat like an
        // empty result.
        return !ArrayUtils.isEmpty(formats) ? mediaFilter.filter(versionInfo, formats, excludedMediaTypes) : null;
    }

    /**
     * Selects with the controller's current localization, subtitles and quality; the getters may
     * first load them from preferences.
     */
    @SafeVarargs
    public final ContentSource select(@NonNull final VersionInfo versionInfo,
                                            final MediaFile[] files,
                                            final Localization[] localizations,
                                            final SubtitlesFile[] subtitlesFiles,
                                            final boolean saveSelectedQuality,
                                            final Class<? extends MediaFormat>... excludedMediaTypes) {
        return select(versionInfo, files, localizations, subtitlesFiles, getCurrentLocalizationLang(),
                                getCurrentSubtitlesLang(), getCurrentQuality(), saveSelectedQuality, excludedMediaTypes);
    }

    /**
     * Returns a source holding one file and optional subtitles, or null when no file survives
     * filtering. Null language or quality parameters fall back to the controller's fields, read
     * directly rather than through the lazy getters.
     */
    @SafeVarargs
    public final ContentSource select(@NonNull final VersionInfo versionInfo,
                                            final MediaFile[] files,
                                            final Localization[] localizations,
                                            final SubtitlesFile[] subtitlesFiles,
                                            String localizationLang,
                                            String subsLang,
                                            ContentQuality quality,
                                            final boolean saveSelectedQuality,
                                            final Class<? extends MediaFormat>... excludedMediaTypes) {
        ContentSource contentSource;
        if (sIsUseCustomContentUrl && !TextUtils.isEmpty(sCustomContentUrl) && !TextUtils.isEmpty(sCustomContentType)) {
            contentSource = new ContentSource(new MediaFile(sCustomContentUrl, sCustomContentType), null);
        } else {
            L.d("Current localization: ", null != mCurrentLocalizationLang ? mCurrentLocalizationLang : "(default)",
                ", localization from parameters: ", null != localizationLang ? localizationLang : "(default)");
            L.d("Current subtitles: ", null != mCurrentSubtitlesLang ? mCurrentSubtitlesLang : "(none)",
                ", subtitles from parameters: ", null != subsLang ? subsLang : "(none)");
            L.d("Current quality: ", mCurrentQuality, ", quality from parameters: ", quality);
            if (null == localizationLang) localizationLang = mCurrentLocalizationLang;
            if (null == subsLang) subsLang = mCurrentSubtitlesLang;
            if (null == quality) quality = mCurrentQuality;
            // Zero means the matched localization names no forced subtitles.
            int forcedSubtitlesId = 0;
            Map<ContentQuality, List<MediaFile>> filteredFiles = null;
            if (null != localizationLang && !ArrayUtils.isEmpty(localizations)) {
                for (Localization localization : localizations) {
                    if (localizationLang.equalsIgnoreCase(localization.lang_short_name)) {
                        filteredFiles = filterFormats(versionInfo, getMediaFileFilter(versionInfo),
                                localization.files, excludedMediaTypes);
                        forcedSubtitlesId = localization.forced_subs_id;
                        break;
                    }
                }
            }
            SubtitlesFile selectedSubtitlesFile = null;
            if (!ArrayUtils.isEmpty(subtitlesFiles)) {
                // Forced subtitles take priority over the language choice: if the forced id is not
                // among subtitlesFiles, no subtitles are selected even when subsLang would match.
                if (0 != forcedSubtitlesId) {
                    for (SubtitlesFile subtitlesFile : subtitlesFiles) {
                        if (forcedSubtitlesId == subtitlesFile.id) {
                            selectedSubtitlesFile = subtitlesFile;
                            break;
                        }
                    }
                } else if (!TextUtils.isEmpty(subsLang)) {
                    for (SubtitlesFile subtitlesFile : subtitlesFiles) {
                        if (subsLang.equalsIgnoreCase(subtitlesFile.lang_short_name)) {
                            selectedSubtitlesFile = subtitlesFile;
                            break;
                        }
                    }
                }
            }
            // Same rule as getQualities: only a null result from the localization branch falls
            // back to the general files.
            if (null == filteredFiles) {
                filteredFiles = filterFormats(versionInfo, getMediaFileFilter(versionInfo),
                        files, excludedMediaTypes);
            }
            if (null != filteredFiles && !filteredFiles.isEmpty()) {
                L.dTag("Content format","Files of current content type:");
                for (Map.Entry<ContentQuality, List<MediaFile>> qualityAndFiles : filteredFiles.entrySet()) {
                    final List<MediaFile> filesOfQuality = qualityAndFiles.getValue();
                    Assert.assertTrue(null != filesOfQuality && !filesOfQuality.isEmpty());
                    for (MediaFile file : filesOfQuality) {
                        L.dTag("Content format",file.content_format, " - ", file.url);
                    }
                }
                final Collection<ContentQuality> availableQualities = filteredFiles.keySet();
                // A fresh array is passed because findAppropriateQuality sorts it; the result is
                // either the wanted quality or one of the map's keys, so the lookup below finds a
                // list.
                final ContentQuality appropriateQuality = findAppropriateQuality(quality,
                        availableQualities.toArray(new ContentQuality[availableQualities.size()]));
                final List<MediaFile> filesOfAppropriateQuality = filteredFiles.get(appropriateQuality);
                Assert.assertTrue(null != filesOfAppropriateQuality && !filesOfAppropriateQuality.isEmpty());
                // The first file in the filter's list for that quality is the one returned.
                final MediaFile file = filesOfAppropriateQuality.get(0);
                Assert.assertNotNull("file == null : 4028818A54528A4B0154528D9C77000D", file);
                // Saving records the chosen quality for getLastSelectedFileQuality and notifies
                // listeners when it differs from the actual quality, e.g. HD_1080 wanted but only
                // HD_720 available; the user's saved quality itself is not changed.
                if (saveSelectedQuality) {
                    mLastSelectedFileQuality = appropriateQuality;
                    if (appropriateQuality != getActualQuality()) {
                        fireOnSettingsChange(appropriateQuality);
                    }
                }
                contentSource = new ContentSource(file, selectedSubtitlesFile);
            } else {
                contentSource = null;
            }
        }
        return contentSource;
    }

    /**
     * Result of select: a required media file and optional subtitles; the private constructor
     * means only this controller creates instances.
     */
    public static final class ContentSource {
        public final MediaFile MediaFile;
        public final SubtitlesFile SubtitlesFile;

        private ContentSource(MediaFile mediaFile, SubtitlesFile subtitlesFile) {
            Assert.assertNotNull("mediaFile == null : 4028818A54528A4B0154528CBF3D0007", mediaFile);
            this.MediaFile = mediaFile;
            this.SubtitlesFile = subtitlesFile;
        }
    }

    /**
     * Receives the in-memory languages and a quality that is either the actual quality or, after
     * select, the quality of the chosen file.
     */
    public interface OnSettingsChangeListener {
        void onSettingsChange(final ContentSettingsController controller,
                              final String localizationLang,
                              final String subtitlesLang,
                              final ContentQuality quality);
    }

    /**
     * Callbacks for a chosen localization, subtitles file or quality for a given id and version;
     * onQuality also says whether the quality is to be saved.
     */
    public interface SettingsHandler {
        void onLocalization(int id, @NonNull VersionInfo versionInfo, Localization localization);
        void onSubtitles(int id, @NonNull VersionInfo versionInfo, SubtitlesFile subtitlesFile);
        void onQuality(int id, @NonNull VersionInfo versionInfo, ContentQuality quality, boolean saveQuality);
    }
}

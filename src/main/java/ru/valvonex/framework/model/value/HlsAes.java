/*
 * Registers the AES-encrypted HLS formats as constants, one for each of five qualities. Each
 * private constructor enters its instance into a set and a name map during class initialization.
 * Values and fromName therefore see every constant once the class is loaded. The registries are
 * separate from the unencrypted Hls ones, so the same name can resolve in both.
 */
package ru.valvonex.framework.model.value;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * HLS streams encrypted with AES, one per quality.
 */
public final class HlsAes extends BaseHls {
    /**
     * Declared before the constants, whose constructors add to them.
     */
    private static final Set<HlsAes> mFormats = new HashSet<>();
    private static final Map<String, HlsAes> mFormatsByName = new HashMap<>();

    public static final Collection<HlsAes> Values = Collections.unmodifiableSet(mFormats);

    public static final HlsAes HD_1080 = new HlsAes(ContentQuality.QualitySuffix.HD_1080);
    public static final HlsAes HD_720 = new HlsAes(ContentQuality.QualitySuffix.HD_720);
    public static final HlsAes SUPER_HIGH = new HlsAes(ContentQuality.QualitySuffix.SUPER_HIGH);
    public static final HlsAes HIGH = new HlsAes(ContentQuality.QualitySuffix.HIGH);
    public static final HlsAes LOW = new HlsAes(ContentQuality.QualitySuffix.LOW);

    private HlsAes(final String suffix) {
        super(ContentFormat.ContentType.HLS_AES, suffix, true);
        mFormats.add(this);
        // Keyed by Name as it stands after the superclass constructor returns. A later instance
        // with an equal Name would replace the earlier one in the map.
        mFormatsByName.put(Name, this);
    }

    /**
     * Case-sensitive; null for an unknown name.
     */
    public static HlsAes fromName(final String name) {
        return mFormatsByName.get(name);
    }
}

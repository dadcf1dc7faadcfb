/*
 * Registers the MP4 formats as constants, one for each of five qualities, that callers can list or
 * find by name. Each private constructor adds its instance to a static set and map during class
 * initialization. The whole registry is filled before any caller can reach Values or fromName.
 */
package ru.valvonex.framework.model.value;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The MP4 files of a content, one per quality.
 */
public final class Mp4 extends MediaFormat {
    /**
     * Declared before the constants, whose constructors add to them.
     */
    private static final Set<Mp4> mFormats = new HashSet<>();
    private static final Map<String, Mp4> mFormatsByName = new HashMap<>();

    /**
     * An unmodifiable view over mFormats, so it lists the constants created below it. Callers
     * cannot add to or remove from it.
     */
    public static final Collection<Mp4> Values = Collections.unmodifiableSet(mFormats);

    public static final Mp4 HD_1080 = new Mp4(ContentQuality.QualitySuffix.HD_1080);
    public static final Mp4 HD_720 = new Mp4(ContentQuality.QualitySuffix.HD_720);
    public static final Mp4 SUPER_HIGH = new Mp4(ContentQuality.QualitySuffix.SUPER_HIGH);
    public static final Mp4 HIGH = new Mp4(ContentQuality.QualitySuffix.HIGH);
    public static final Mp4 LOW = new Mp4(ContentQuality.QualitySuffix.LOW);

    private Mp4(final String suffix) {
        super(ContentFormat.ContentType.MP4, suffix, false);
        mFormats.add(this);
        mFormatsByName.put(Name, this);
    }

    /**
     * Case-sensitive; null for an unknown name.
     */
    public static Mp4 fromName(final String name) {
        return mFormatsByName.get(name);
    }
}

/*
 * Registers the unencrypted HLS formats as constants, one for each of five qualities, that callers
 * compare and look up by name. Each private constructor adds its instance to a set and to a name
 * map. The registry is therefore complete once class initialization ends, and no other instances
 * can be made.
 */
package ru.valvonex.framework.model.value;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * HLS streams without DRM, one per quality.
 */
public final class Hls extends BaseHls {
    /**
     * Declared before the constants, whose constructors add to them.
     */
    private static final Set<Hls> mFormats = new HashSet<>();
    private static final Map<String, Hls> mFormatsByName = new HashMap<>();

    /**
     * A read-only view of the set rather than a copy, so it shows each constant added after this
     * line. Iteration follows HashSet order, not quality order.
     */
    public static final Collection<Hls> Values = Collections.unmodifiableSet(mFormats);

    public static final Hls HD_1080 = new Hls(ContentQuality.QualitySuffix.HD_1080);
    public static final Hls HD_720 = new Hls(ContentQuality.QualitySuffix.HD_720);
    public static final Hls SUPER_HIGH = new Hls(ContentQuality.QualitySuffix.SUPER_HIGH);
    public static final Hls HIGH = new Hls(ContentQuality.QualitySuffix.HIGH);
    public static final Hls LOW = new Hls(ContentQuality.QualitySuffix.LOW);

    private Hls(final String suffix) {
        super(ContentFormat.ContentType.HLS_NODRM, suffix, false);
        mFormats.add(this);
        mFormatsByName.put(Name, this);
    }

    /**
     * Case-sensitive; null for an unknown name.
     */
    public static Hls fromName(final String name) {
        return mFormatsByName.get(name);
    }
}

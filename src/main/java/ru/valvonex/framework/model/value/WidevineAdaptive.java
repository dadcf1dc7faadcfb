/*
 * Registers the classic Widevine adaptive formats as constants, one for each of four qualities.
 * Each is built like the Widevine file formats but with "ADAPTIVE-" before the quality suffix.
 * Each constructor enters its instance into this class's own set and name map. These names
 * therefore never collide in Widevine's registry.
 */
package ru.valvonex.framework.model.value;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Classic Widevine adaptive streams, named WIDEVINE-ADAPTIVE- plus the top quality.
 */
public final class WidevineAdaptive extends BaseWidevine {
    /**
     * Declared before the constants, whose constructors add to them.
     */
    private static final Set<WidevineAdaptive> mFormats = new HashSet<>();
    private static final Map<String, WidevineAdaptive> mFormatsByName = new HashMap<>();

    public static final Collection<WidevineAdaptive> Values = Collections.unmodifiableSet(mFormats);

    /**
     * A compile-time constant string, so it already holds its value when the constants below use
     * it.
     */
    private static final String ADAPTIVE = "ADAPTIVE-";

    public static final WidevineAdaptive HD_720 = new WidevineAdaptive(ADAPTIVE + ContentQuality.QualitySuffix.HD_720);
    public static final WidevineAdaptive SUPER_HIGH = new WidevineAdaptive(ADAPTIVE + ContentQuality.QualitySuffix.SUPER_HIGH);
    public static final WidevineAdaptive HIGH = new WidevineAdaptive(ADAPTIVE + ContentQuality.QualitySuffix.HIGH);
    public static final WidevineAdaptive LOW = new WidevineAdaptive(ADAPTIVE + ContentQuality.QualitySuffix.LOW);

    private WidevineAdaptive(final String suffix) {
        // The same content type as Widevine. Only the prefixed suffix tells these formats apart.
        super(ContentFormat.ContentType.WIDEVINE, suffix);
        mFormats.add(this);
        mFormatsByName.put(Name, this);
    }

    /**
     * Case-sensitive; null for an unknown name.
     */
    public static WidevineAdaptive fromName(final String name) {
        return mFormatsByName.get(name);
    }
}

/*
 * Registers the classic Widevine file formats as constants, one for each of four qualities. Each
 * private constructor adds its instance to a set and a name map while the class initializes. There
 * is no HD_1080 constant, so Values holds no 1080 entry and fromName returns null for such a name.
 */
package ru.valvonex.framework.model.value;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Classic Widevine files (.wvm), one per quality.
 */
public final class Widevine extends BaseWidevine {
    /**
     * Declared before the constants, whose constructors add to them.
     */
    private static final Set<Widevine> mFormats = new HashSet<>();
    private static final Map<String, Widevine> mFormatsByName = new HashMap<>();

    /**
     * A live unmodifiable view of mFormats, so it includes the constants built after this
     * declaration.
     */
    public static final Collection<Widevine> Values = Collections.unmodifiableSet(mFormats);

    public static final Widevine HD_720 = new Widevine(ContentQuality.QualitySuffix.HD_720);
    public static final Widevine SUPER_HIGH = new Widevine(ContentQuality.QualitySuffix.SUPER_HIGH);
    public static final Widevine HIGH = new Widevine(ContentQuality.QualitySuffix.HIGH);
    public static final Widevine LOW = new Widevine(ContentQuality.QualitySuffix.LOW);

    private Widevine(final String suffix) {
        super(ContentFormat.ContentType.WIDEVINE, suffix);
        mFormats.add(this);
        mFormatsByName.put(Name, this);
    }

    /**
     * Case-sensitive; null for an unknown name.
     */
    public static Widevine fromName(final String name) {
        return mFormatsByName.get(name);
    }
}

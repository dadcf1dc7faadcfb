/*
 * PlayReady DASH formats, with one constant per quality level from HD1080 down to lo, each named
 * DASH-PR- plus the suffix. Each constructor also records the instance in this class's own set and
 * name map.
 */
package ru.valvonex.framework.model.value;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class DashPlayready extends BaseDash {

    /**
     * These containers must be declared above the constants: static fields initialize in order,
     * and each constructor adds to them.
     */
    private static final Set<DashPlayready> mFormats = new HashSet<>();
    private static final Map<String, DashPlayready> mFormatsByName = new HashMap<>();
    public static final Collection<DashPlayready> Values = Collections.unmodifiableSet(mFormats);

    public static final DashPlayready HD_1080 = new DashPlayready(ContentQuality.QualitySuffix.HD_1080);
    public static final DashPlayready HD_720 = new DashPlayready(ContentQuality.QualitySuffix.HD_720);
    public static final DashPlayready SUPER_HIGH = new DashPlayready(ContentQuality.QualitySuffix.SUPER_HIGH);
    public static final DashPlayready HIGH = new DashPlayready(ContentQuality.QualitySuffix.HIGH);
    public static final DashPlayready LOW = new DashPlayready(ContentQuality.QualitySuffix.LOW);

    private DashPlayready(String suffix) {
        super(ContentFormat.ContentType.DASH_PLAYREADY, suffix, true);
        mFormats.add(this);
        mFormatsByName.put(Name, this);
    }

    public static DashPlayready fromName(String formatName) {
        // Returns null for names of other format families, for example DASH-MDRM-HD720.
        return mFormatsByName.get(formatName);
    }

}

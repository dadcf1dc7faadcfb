/*
 * Widevine DASH formats for five quality levels from HD1080 down to lo, named with the DASH-MDRM-
 * prefix. Each constant also registers in this class's own set and name map.
 */
package ru.valvonex.framework.model.value;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class DashWidevine extends BaseDash {

    /**
     * Declaration order matters: these are initialized before the constants whose constructors
     * fill them.
     */
    private static final Set<DashWidevine> mFormats = new HashSet<>();
    private static final Map<String, DashWidevine> mFormatsByName = new HashMap<>();
    public static final Collection<DashWidevine> Values = Collections.unmodifiableSet(mFormats);

    /**
     * Example: the HD1080 suffix gives the name DASH-MDRM-HD1080, which fromName maps back to this
     * constant.
     */
    public static final DashWidevine HD_1080 = new DashWidevine(ContentQuality.QualitySuffix.HD_1080);
    public static final DashWidevine HD_720 = new DashWidevine(ContentQuality.QualitySuffix.HD_720);
    public static final DashWidevine SUPER_HIGH = new DashWidevine(ContentQuality.QualitySuffix.SUPER_HIGH);
    public static final DashWidevine HIGH = new DashWidevine(ContentQuality.QualitySuffix.HIGH);
    public static final DashWidevine LOW = new DashWidevine(ContentQuality.QualitySuffix.LOW);

    private DashWidevine(String suffix) {
        super(ContentFormat.ContentType.DASH_WIDEVINE, suffix, true);
        mFormats.add(this);
        mFormatsByName.put(Name, this);
    }

    public static DashWidevine fromName(String formatName) {
        return mFormatsByName.get(formatName);
    }
}

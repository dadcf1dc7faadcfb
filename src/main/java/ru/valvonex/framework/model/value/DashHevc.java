/*
 * DASH HEVC format with a single constant for the UHD level, named DASH-HEVC-UHD. It keeps its own
 * registry by name and passes false as the third MediaFormat argument, unlike the Widevine and
 * PlayReady DASH classes.
 */
package ru.valvonex.framework.model.value;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class DashHevc extends BaseDash {

    /**
     * Declared before ULTRA_HD_4K so these containers exist when its constructor registers it.
     */
    private static final Set<DashHevc> mFormats = new HashSet<>();
    private static final Map<String, DashHevc> mFormatsByName = new HashMap<>();
    public static final Collection<DashHevc> Values = Collections.unmodifiableSet(mFormats);

    public static final DashHevc ULTRA_HD_4K = new DashHevc(ContentQuality.QualitySuffix.ULTRA_HD_4K);

    private DashHevc(String suffix) {
        super(ContentFormat.ContentType.DASH_HEVC, suffix, false);
        mFormats.add(this);
        mFormatsByName.put(Name, this);
    }

    public static DashHevc fromName(String formatName) {
        return mFormatsByName.get(formatName);
    }
}

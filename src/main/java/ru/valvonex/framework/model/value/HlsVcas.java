/*
 * Defines a fixed set of HLS_VCAS media formats; each constructor call registers itself in a set
 * and in a map by name. Lookups by name go through that map.
 */
package ru.valvonex.framework.model.value;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class HlsVcas extends BaseHls {
    /**
     * These collections must be declared above the constants: static initializers run in textual
     * order, so the constructor would otherwise add to null collections.
     */
    private static final Set<HlsVcas> mFormats = new HashSet<>();
    private static final Map<String, HlsVcas> mFormatsByName = new HashMap<>();

    /**
     * A read-only view of mFormats, so it shows every registered constant.
     */
    public static final Collection<HlsVcas> Values = Collections.unmodifiableSet(mFormats);

    public static final HlsVcas HD_1080 = new HlsVcas("HD1080");
    public static final HlsVcas HD_720 = new HlsVcas("HD720");
    public static final HlsVcas SUPER_HIGH = new HlsVcas("SHQ");
    public static final HlsVcas HIGH = new HlsVcas("hi");
    public static final HlsVcas LOW = new HlsVcas("lo");

    private HlsVcas(final String formatName) {
        super(ContentFormat.ContentType.HLS_VCAS, formatName, true);

        mFormats.add(this);
        // Keys the map by the inherited Name; a second format with the same Name would replace the
        // first entry.
        mFormatsByName.put(Name, this);
    }

    /**
     * The lookup is exact and case-sensitive: "hi" gives HIGH, while "HI" or an unknown name gives
     * null.
     */
    public static HlsVcas fromName(final String name) {
        return mFormatsByName.get(name);
    }

}

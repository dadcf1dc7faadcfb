/*
 * Registry of playable content formats: each instance built through the constructor adds itself to
 * a global set, a name map and its ContentType's collection. Static initialization first creates
 * the empty containers and then force-loads each concrete format class, so their constants exist
 * before any lookup. ContentType's own static block repeats that load, so touching the enum first
 * also fills the registry. fromName then resolves a format string, such as a file's
 * content_format, to its shared instance.
 */
package ru.valvonex.framework.model.value;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import junit.framework.Assert;

import ru.valvonex.framework.media.base.ContentFormatBased;

public abstract class ContentFormat implements ContentFormatBased {
    /**
     * Содержит строка из вида ContentType + Suffix
     */
    public final String Name;

    private static final Set<ContentFormat> mFormats;
    private static final Map<String, ContentFormat> mFormatsByName;
    public static final Collection<ContentFormat> Values;
    static {
        mFormats = new HashSet<>();
        mFormatsByName = new HashMap<>();
        // A read-only view over mFormats, so formats registered later still appear in Values.
        Values = Collections.unmodifiableSet(mFormats);
        // Must come after the container assignments: loading the format classes runs their
        // constructors, which add to mFormats and mFormatsByName.
        initContentFormats();
    }

    protected ContentFormat(ContentType contentType, String suffix) {
        Assert.assertNotNull(contentType);
        // Example: ContentType DASH_HEVC with suffix UHD yields DASH-HEVC-UHD, and a null suffix
        // leaves just the prefix.
        Name = contentType.Prefix + (suffix == null ? "" : suffix);
        mFormats.add(this);
        mFormatsByName.put(Name, this);
        contentType.ContentFormats.add(this);
    }

    @Override
    public String toString() {
        return Name;
    }

    @Override
    public String getContentFormatName() {
        return Name;
    }

    @Override
    public ContentFormat getContentFormat() {
        return this;
    }

    public static ContentFormat fromName(String formatName) {
        // Returns null for an unknown or null name.
        return mFormatsByName.get(formatName);
    }

    /**
    * Принудительно загружает классы форматов, чтобы их константы зарегистрировались.
    */
    private static void initContentFormats() {
        try {
            Class.forName(Mp4.class.getName()).getName();

            Class.forName(Hls.class.getName()).getName();
            Class.forName(HlsAes.class.getName()).getName();
            Class.forName(HlsVcas.class.getName()).getName();

            Class.forName(Widevine.class.getName()).getName();
            Class.forName(WidevineAdaptive.class.getName()).getName();

            Class.forName(DashHevc.class.getName()).getName();

            Class.forName(DashWidevine.class.getName()).getName();
            Class.forName(DashPlayready.class.getName()).getName();

            Class.forName(Subtitles.class.getName()).getName();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public static enum ContentType {
        MP4("MP4-"),
        HLS_NODRM("HLS-NODRM-"),
        HLS_AES("HLS-AES-"),
        HLS_VCAS("HLS-VCAS-"),
        WIDEVINE("WIDEVINE-"),
        DASH_HEVC("DASH-HEVC-"),
        DASH_WIDEVINE("DASH-MDRM-"),
        DASH_PLAYREADY("DASH-PR-"),
        SRT("SRT"),
        WEBVTT("WEBVTT"),
        UNKNOWN();

        /**
         * Filled by ContentFormat's constructor, giving each type the formats built on its prefix.
         */
        public final Collection<ContentFormat> ContentFormats = new HashSet<>();
        protected final String Prefix;

        static {
            // Необходимо вызвать метод для гарантии, что форматы зарегистрированы
            ContentFormat.initContentFormats();
        }

        /**
         * Должен быть разным для разных конкретных ContentType!
         */
        private ContentType(String prefix) {
            Prefix = prefix;
        }

        private ContentType() {
            this(null);
        }
    }
}

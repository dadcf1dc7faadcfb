/*
 * Video quality levels, listed highest first, each with a frame size and the name suffixes that
 * identify it; fromFormatName picks a level by matching the end of a format name.
 */
package ru.valvonex.framework.model.value;

import android.text.TextUtils;

@SuppressWarnings({"UnusedDeclaration"})
public enum ContentQuality {
    ULTRA_HD_4K(3840, 2160, QualitySuffix.ULTRA_HD_4K), // UHD includes 4K
    HD_1080(1920, 1080, QualitySuffix.HD_1080),
    HD_720(1280, 720, QualitySuffix.HD_720, QualitySuffix.HD),
    SUPER_HIGH(1024, 576, QualitySuffix.SUPER_HIGH, QualitySuffix.SD),
    HIGH(768, 432, QualitySuffix.HIGH),
    LOW(512, 288, QualitySuffix.LOW);

    public final int Width;
    public final int Height;
    private final String[] Suffixes;


    ContentQuality(int width, int height, String... suffixes) {
        Width = width;
        Height = height;
        Suffixes = suffixes == null ? new String[0] : suffixes;
    }

    public int getFrameSize() {
        // Pixel count, for example 1280 * 720 = 921600 for HD_720.
        return Width * Height;
    }

    public static ContentQuality fromFormatName(String formatName) {
        if (!TextUtils.isEmpty(formatName)) {
            for (ContentQuality quality : values()) {
                for (String suffix : quality.Suffixes) {
                    // Order matters: levels are tried in declaration order and the first matching
                    // suffix wins. Example: DASH-HEVC-UHD also ends in HD, but ULTRA_HD_4K is
                    // checked before HD_720, so it maps to ULTRA_HD_4K. Matching is
                    // case-sensitive.
                    if (formatName.endsWith(suffix)) return quality;
                }
            }
        }
        return null;
    }

    public static final class QualitySuffix {
        public static final String ULTRA_HD_4K = "UHD";
        public static final String HD_1080 = "HD1080";
        public static final String HD_720 = "HD720";
        public static final String HD = "HD";
        public static final String SUPER_HIGH = "SHQ";
        public static final String SD = "SD";
        public static final String HIGH = "hi";
        public static final String LOW = "lo";
    }
}

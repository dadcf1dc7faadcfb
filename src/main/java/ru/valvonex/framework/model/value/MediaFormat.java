/*
 * Base for named media formats; at construction it derives a quality from the name and stores a
 * DRM flag. Static helpers resolve a name through ContentFormat and each subclass's fromName. They
 * answer which format family a name belongs to and whether it is DRM or UHD.
 */
package ru.valvonex.framework.model.value;

import android.text.TextUtils;

import junit.framework.Assert;

public abstract class MediaFormat extends ContentFormat {
    public final ContentQuality Quality;
    public final boolean IsDrm;

    protected MediaFormat(final ContentType contentType, final String name, final boolean isDrm) {
        super(contentType, name);

        // The name must be non-empty and map to a known ContentQuality. Otherwise the assertions
        // fail during construction, which for static constants happens at class initialization.
        Assert.assertFalse(TextUtils.isEmpty(name));

        Quality = ContentQuality.fromFormatName(name);
        Assert.assertNotNull(Quality);

        IsDrm = isDrm;
    }

    /**
     * Returns null for an unknown name or for a ContentFormat that is not a MediaFormat.
     */
    public static MediaFormat fromName(final String name) {
        final ContentFormat contentFormat = ContentFormat.fromName(name);
        final MediaFormat mediaFormat = contentFormat instanceof MediaFormat ? (MediaFormat) contentFormat : null;
        return mediaFormat;
    }

    public boolean isUhd() {
        return isUhd(Quality.getFrameSize());
    }


    /**
     * Unknown names count as not DRM.
     */
    public static boolean isDrm(final String name) {
        final MediaFormat mediaFormat = fromName(name);
        return mediaFormat != null && mediaFormat.IsDrm;
    }

    /**
     * Each isX check is true only when that subclass's own lookup knows the name.
     */
    public static boolean isMp4(final String name) {
        return Mp4.fromName(name) != null;
    }

    public static boolean isHls(final String name) {
        return Hls.fromName(name) != null;
    }

    public static boolean isHlsAes(final String name) {
        return HlsAes.fromName(name) != null;
    }

    public static boolean isHlsVcas(final String name) {
        return HlsVcas.fromName(name) != null;
    }

    public static boolean isWidevine(final String name) {
        return Widevine.fromName(name) != null;
    }

    public static boolean isWidevineAdaptive(final String name) {
        return WidevineAdaptive.fromName(name) != null;
    }

    public static boolean isDashHevc(final String name) {
        return DashHevc.fromName(name) != null;
    }

    public static boolean isDashWidevine(final String name) {
        return DashWidevine.fromName(name) != null;
    }

    public static boolean isDashPlayready(final String name) {
        return DashPlayready.fromName(name) != null;
    }

    /**
     * Uses a strict comparison, so a frame size equal to HD_1080's is not UHD.
     */
    public static boolean isUhd(final int frameSize) {
        final boolean isUhd = frameSize > ContentQuality.HD_1080.getFrameSize();
        return isUhd;
    }

}

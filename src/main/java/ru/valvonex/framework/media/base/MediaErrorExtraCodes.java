/*
 * Pairs platform media and DRM error extra codes with printable names through an enum, and tests
 * whether an extra code falls in the codec error range. The enum entries take their codes from the
 * private compile-time constants declared after it.
 */
package ru.valvonex.framework.media.base;

public class MediaErrorExtraCodes {

    /**
     * ExtraCode values are not unique here: INSUFFICIENT_OUTPUT_PROTECTION and LAST_USED_ERRORCODE
     * are both -2011. A lookup by code therefore cannot tell these entries apart.
     */
    public enum MediaErrorExtras {
        MEDIA_ERROR_END_OF_STREAM(ERROR_END_OF_STREAM, "ERROR_END_OF_STREAM"),
        MEDIA_ERROR_UNSUPPORTED(ERROR_UNSUPPORTED, "ERROR_UNSUPPORTED"),
        MEDIA_ERROR_BUFFER_TOO_SMALL(ERROR_BUFFER_TOO_SMALL, "ERROR_BUFFER_TOO_SMALL"),
        MEDIA_ERROR_OUT_OF_RANGE(ERROR_OUT_OF_RANGE, "ERROR_OUT_OF_RANGE"),
        MEDIA_ERROR_MALFORMED(ERROR_MALFORMED, "ERROR_MALFORMED"),
        MEDIA_ERROR_CONNECTION_LOST(ERROR_CONNECTION_LOST, "ERROR_CONNECTION_LOST"),
        MEDIA_ERROR_IO(ERROR_IO, "ERROR_IO"),
        MEDIA_ERROR_CANNOT_CONNECT(ERROR_CANNOT_CONNECT, "ERROR_CANNOT_CONNECT"),
        MEDIA_ERROR_UNKNOWN_HOST(ERROR_UNKNOWN_HOST, "ERROR_UNKNOWN_HOST"),
        MEDIA_ERROR_NOT_CONNECTED(ERROR_NOT_CONNECTED, "ERROR_NOT_CONNECTED"),
        MEDIA_ERROR_ALREADY_CONNECTED(ERROR_ALREADY_CONNECTED, "ERROR_ALREADY_CONNECTED"),
        MEDIA_ERROR_DRM_VENDOR_MIN(ERROR_DRM_VENDOR_MIN, "ERROR_DRM_VENDOR_MIN"),
        MEDIA_ERROR_DRM_VENDOR_MAX(ERROR_DRM_VENDOR_MAX, "ERROR_DRM_VENDOR_MAX"),
        MEDIA_ERROR_DRM_LAST_USED_ERRORCODE(ERROR_DRM_LAST_USED_ERRORCODE, "ERROR_DRM_LAST_USED_ERRORCODE"),
        MEDIA_ERROR_DRM_INSUFFICIENT_OUTPUT_PROTECTION(ERROR_DRM_INSUFFICIENT_OUTPUT_PROTECTION, "ERROR_DRM_INSUFFICIENT_OUTPUT_PROTECTION"),
        MEDIA_ERROR_DRM_RESOURCE_BUSY(ERROR_DRM_RESOURCE_BUSY, "ERROR_DRM_RESOURCE_BUSY"),
        MEDIA_ERROR_DRM_DEVICE_REVOKED(ERROR_DRM_DEVICE_REVOKED, "ERROR_DRM_DEVICE_REVOKED"),
        MEDIA_ERROR_DRM_NOT_PROVISIONED(ERROR_DRM_NOT_PROVISIONED, "ERROR_DRM_NOT_PROVISIONED"),
        MEDIA_ERROR_DRM_TAMPER_DETECTED(ERROR_DRM_TAMPER_DETECTED, "ERROR_DRM_TAMPER_DETECTED"),
        MEDIA_ERROR_DRM_CANNOT_HANDLE(ERROR_DRM_CANNOT_HANDLE, "ERROR_DRM_CANNOT_HANDLE"),
        MEDIA_ERROR_DRM_DECRYPT(ERROR_DRM_DECRYPT, "ERROR_DRM_DECRYPT"),
        MEDIA_ERROR_DRM_DECRYPT_UNIT_NOT_INITIALIZED(ERROR_DRM_DECRYPT_UNIT_NOT_INITIALIZED, "ERROR_DRM_DECRYPT_UNIT_NOT_INITIALIZED"),
        MEDIA_ERROR_DRM_SESSION_NOT_OPENED(ERROR_DRM_SESSION_NOT_OPENED, "ERROR_DRM_SESSION_NOT_OPENED"),
        MEDIA_ERROR_DRM_LICENSE_EXPIRED(ERROR_DRM_LICENSE_EXPIRED, "ERROR_DRM_LICENSE_EXPIRED"),
        MEDIA_ERROR_DRM_NO_LICENSE(ERROR_DRM_NO_LICENSE, "ERROR_DRM_NO_LICENSE"),
        MEDIA_ERROR_DRM_UNKNOWN(ERROR_DRM_UNKNOWN, "ERROR_DRM_UNKNOWN");

        /**
         * The negative extra code this entry represents.
         */
        public final int ExtraCode;
        /**
         * The constant name without the MEDIA_ prefix, for example ERROR_IO for MEDIA_ERROR_IO.
         */
        public final String ErrorText;

        MediaErrorExtras(int errorExtraCode, String errorText) {
            ExtraCode = errorExtraCode;
            ErrorText = errorText;
        }

    }

    /**
     * General media codes count down from -1000: ALREADY_CONNECTED is -1000 and NOT_CONNECTED is
     * -1001, through BUFFER_TOO_SMALL at -1009, UNSUPPORTED at -1010 and END_OF_STREAM at -1011.
     * No entry uses -1006.
     */
    private final static int MEDIA_ERROR_BASE = -1000;
    /**
     * DRM codes count down from -2000: UNKNOWN is -2000, NO_LICENSE is -2001, and so on down to
     * INSUFFICIENT_OUTPUT_PROTECTION at -2011.
     */
    private static final int DRM_ERROR_BASE = -2000;
    /**
     * Equals Integer.MIN_VALUE. No enum entry uses it, and it lies below ERROR_CODEC_MIN, so
     * isMediaCodecErrorExtra returns false for it.
     */
    public static final int MEDIA_ERROR_SYSTEM = -2147483648;
    private static final int ERROR_UNSUPPORTED = MEDIA_ERROR_BASE - 10;
    private static final int ERROR_END_OF_STREAM = MEDIA_ERROR_BASE - 11;
    private static final int ERROR_ALREADY_CONNECTED = MEDIA_ERROR_BASE;
    private static final int ERROR_NOT_CONNECTED = MEDIA_ERROR_BASE - 1;
    private static final int ERROR_UNKNOWN_HOST = MEDIA_ERROR_BASE - 2;
    private static final int ERROR_CANNOT_CONNECT = MEDIA_ERROR_BASE - 3;
    private static final int ERROR_IO = MEDIA_ERROR_BASE - 4;
    private static final int ERROR_CONNECTION_LOST = MEDIA_ERROR_BASE - 5;
    private static final int ERROR_MALFORMED = MEDIA_ERROR_BASE - 7;
    private static final int ERROR_OUT_OF_RANGE = MEDIA_ERROR_BASE - 8;
    private static final int ERROR_BUFFER_TOO_SMALL = MEDIA_ERROR_BASE - 9;
    /**
     * Both hex literals are above Integer.MAX_VALUE when read as unsigned numbers, so as int
     * values they are negative: MIN is -2147479552 and MAX is -1878982657. The codec range is
     * therefore a band of negative values, and any positive extra code falls outside it.
     */
    private static final int ERROR_CODEC_MIN = 0x80001000;
    private static final int ERROR_CODEC_MAX = 0x9000FFFF;
    private static final int ERROR_DRM_UNKNOWN = DRM_ERROR_BASE;
    private static final int ERROR_DRM_NO_LICENSE = DRM_ERROR_BASE - 1;
    private static final int ERROR_DRM_LICENSE_EXPIRED = DRM_ERROR_BASE - 2;
    private static final int ERROR_DRM_SESSION_NOT_OPENED = DRM_ERROR_BASE - 3;
    private static final int ERROR_DRM_DECRYPT_UNIT_NOT_INITIALIZED = DRM_ERROR_BASE - 4;
    private static final int ERROR_DRM_DECRYPT = DRM_ERROR_BASE - 5;
    private static final int ERROR_DRM_CANNOT_HANDLE = DRM_ERROR_BASE - 6;
    private static final int ERROR_DRM_TAMPER_DETECTED = DRM_ERROR_BASE - 7;
    private static final int ERROR_DRM_NOT_PROVISIONED = DRM_ERROR_BASE - 8;
    private static final int ERROR_DRM_DEVICE_REVOKED = DRM_ERROR_BASE - 9;
    private static final int ERROR_DRM_RESOURCE_BUSY = DRM_ERROR_BASE - 10;
    private static final int ERROR_DRM_INSUFFICIENT_OUTPUT_PROTECTION = DRM_ERROR_BASE - 11;
    private static final int ERROR_DRM_LAST_USED_ERRORCODE = DRM_ERROR_BASE - 11;
    /**
     * The vendor DRM range spans -2999 to -2500, with MIN as the more negative bound. The enum
     * holds only these two bounds, not an entry for every value between them.
     */
    private static final int ERROR_DRM_VENDOR_MAX = -2500;
    private static final int ERROR_DRM_VENDOR_MIN = -2999;

    // Checks whether the extra code lies in the codec error range [ERROR_CODEC_MIN, ERROR_CODEC_MAX]
    public static final boolean isMediaCodecErrorExtra(int errorExtra) {
        // Plain signed comparison: for example -2000 is above MAX and gives false, while
        // -2147479552 gives true.
        return ((ERROR_CODEC_MIN <= errorExtra) && (errorExtra <= ERROR_CODEC_MAX));
    }
}

package ru.valvonex.framework.utils;

/**
 * Bytes to hexadecimal text and back.
 */
public final class HexUtils {
    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    private HexUtils() {
    }

    /** Two digits of either case per byte. */
    public static byte[] toBytes(final String hex) {
        final byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // The first digit of each pair is the high half. Example: "a1" gives 0xA1.
            bytes[i] = (byte) ((Character.digit(hex.charAt(2 * i), 16) << 4) | Character.digit(hex.charAt(2 * i + 1), 16));
        }
        return bytes;
    }

    /** Upper-case digits, two per byte. */
    public static String toHex(final byte... bytes) {
        final char[] hex = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask is needed because bytes are signed: (byte) 0xF0 >> 4 is -1, masked to 15.
            hex[2 * i] = DIGITS[(bytes[i] >> 4) & 0x0F];
            hex[2 * i + 1] = DIGITS[bytes[i] & 0x0F];
        }
        return new String(hex);
    }
}

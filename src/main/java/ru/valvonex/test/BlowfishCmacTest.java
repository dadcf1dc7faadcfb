/*
 * Standalone check that BlowfishCmac over a fixed 17-byte input, using the keys
 * RequestSignatureKeysHolder returns for 2182, produces an expected 8-byte value. It prints the
 * input, the computed hash and the expected hash in hex, and then throws a RuntimeException if the
 * two differ.
 */
package ru.valvonex.test;

import java.util.Arrays;

import ru.valvonex.framework.model.RequestSignatureKeysHolder;
import ru.valvonex.framework.utils.BlowfishCmac;
import ru.valvonex.framework.utils.HexUtils;

@SuppressWarnings("all")
public class BlowfishCmacTest {

    public static void main(String... args) {
        test();
    }

    public static void out(Object... data) {
        System.out.println(Arrays.toString(data));
    }

    /**
     * getBytes uses the default charset; these characters are plain ASCII, so the 17 bytes match
     * in common charsets.
     */
    private static final byte[] TEST_INPUT = "0123456789ABCDEFG".getBytes();
    private static final byte[] TEST_OUTPUT_FOR_CAST = HexUtils.toBytes("ceA373b75b97bd9d");

    public static void test() {
        final byte[] key = RequestSignatureKeysHolder.getKeys(2182);
        final byte[] hash = BlowfishCmac.calculateHash(TEST_INPUT, key);

        // CHECKSTYLE:OFF
        out(new String(TEST_INPUT), "test input");
        out(HexUtils.toHex(hash), "final");
        out(HexUtils.toHex(TEST_OUTPUT_FOR_CAST), "test output");
        // CHECKSTYLE:ON
        if (!Arrays.equals(hash, TEST_OUTPUT_FOR_CAST)) {
            throw new RuntimeException("Result mismatch");
        }
    }

}

/*
 * Checks BlowfishCmac.calculateHash against BouncyCastle's CMac over BlowfishEngine for an empty
 * message, one full 8-byte block, two full blocks and a message whose last block is partial. The
 * test derives both subkeys itself from the fixed key and hands them as hex to
 * RequestSignatureKeys, so the code under test works from given subkeys while the reference
 * derives its own.
 */
package ru.valvonex.framework.utils;

import static org.junit.Assert.assertArrayEquals;

import org.bouncycastle.crypto.engines.BlowfishEngine;
import org.bouncycastle.crypto.macs.CMac;
import org.bouncycastle.crypto.params.KeyParameter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import ru.valvonex.framework.model.value.RequestSignatureKeys;

/** The request signature, against BouncyCastle's CMAC over Blowfish. */
@RunWith(RobolectricTestRunner.class)
public class BlowfishCmacTest {
    private static final byte[] KEY = HexUtils.toBytes("0123456789abcdeffedcba9876543210");

    @Test
    public void signatureIsTheCmacOfFullAndPaddedLastBlocks() throws Exception {
        // The subkeys as NIST SP 800-38B derives them for 64-bit blocks.
        final Cipher blowfish = Cipher.getInstance("Blowfish/ECB/NoPadding");
        blowfish.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "Blowfish"));
        // K1 doubles the cipher of an all-zero block and K2 doubles K1, so a wrong subkey shows as
        // a mismatch with BouncyCastle.
        final byte[] k1 = doubled(blowfish.doFinal(new byte[8]));
        final byte[] k2 = doubled(k1);
        final RequestSignatureKeys keys = new RequestSignatureKeys(HexUtils.toHex(KEY), HexUtils.toHex(k1), HexUtils.toHex(k2));

        for (String message : new String[]{"", "12345678", "1700000000{\"method\":\"da.content.get\"}", "0123456789abcdef"}) {
            final byte[] data = message.getBytes("UTF-8");
            final CMac cmac = new CMac(new BlowfishEngine());
            cmac.init(new KeyParameter(KEY));
            cmac.update(data, 0, data.length);
            final byte[] expected = new byte[cmac.getMacSize()];
            cmac.doFinal(expected, 0);
            // The message is the assertion's label, so a failure names the input that broke.
            assertArrayEquals(message, expected, BlowfishCmac.calculateHash(data, keys));
        }
    }

    /**
     * Shifts the whole 64-bit block left by one bit and, when the bit shifted out was set, XORs
     * the last byte with 0x1b, the reduction constant for 64-bit blocks; a first byte of 0x80
     * shifts to 0x00 and triggers the XOR.
     */
    private static byte[] doubled(byte[] block) {
        final byte[] out = new byte[block.length];
        for (int i = 0; i < block.length; i++) {
            // Each byte takes the top bit of the next byte as its new low bit; the last byte takes
            // a zero, and the cast drops the bits the int shift pushed above bit 7.
            out[i] = (byte) ((block[i] << 1) | (i + 1 < block.length ? (block[i + 1] & 0xff) >>> 7 : 0));
        }
        if ((block[0] & 0x80) != 0) {
            out[block.length - 1] ^= 0x1b;
        }
        return out;
    }
}

package ru.valvonex.framework.utils;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;

import ru.valvonex.framework.model.value.RequestSignatureKeys;

/**
 * CMAC (the one-key CBC MAC of NIST SP 800-38B) over Blowfish, whose blocks are 8 bytes. The keys
 * bring the cipher key and both subkeys: k1 for a message that fills its last block, k2 for one
 * whose last block is padded with 0x80 and zeros.
 */
public final class BlowfishCmac {
    private static final int BLOCK = 8;

    private BlowfishCmac() {
    }

    public static byte[] calculateHash(final byte[] data, final RequestSignatureKeys keys) {
        try {
            final Cipher blowfish = Cipher.getInstance("Blowfish/ECB/NoPadding");
            blowfish.init(Cipher.ENCRYPT_MODE, keys.keySpec);

            // At least one block, so empty data is MACed as one padded block. Example: 13 bytes
            // give 2 blocks, the last starting at 8 with 5 data bytes.
            final int blocks = Math.max(1, (data.length + BLOCK - 1) / BLOCK);
            // Empty data is not complete, so it takes the 0x80 padding and k2 like any short last
            // block.
            final boolean complete = data.length > 0 && data.length % BLOCK == 0;
            final byte[] last = new byte[BLOCK];
            final int lastStart = (blocks - 1) * BLOCK;
            if (complete) {
                for (int i = 0; i < BLOCK; i++)
                    last[i] = (byte) (data[lastStart + i] ^ keys.k1[i]);
            } else {
                final int rest = data.length - lastStart;
                System.arraycopy(data, lastStart, last, 0, rest);
                // Rest is 0 to 7 in this branch, so the marker always fits in the block.
                last[rest] = (byte) 0x80;
                for (int i = 0; i < BLOCK; i++)
                    last[i] ^= keys.k2[i];
            }

            // The chain starts as eight zero bytes. Every block but the last is chained in plain
            // CBC.
            byte[] chain = new byte[BLOCK];
            final byte[] block = new byte[BLOCK];
            for (int b = 0; b < blocks - 1; b++) {
                for (int i = 0; i < BLOCK; i++)
                    block[i] = (byte) (chain[i] ^ data[b * BLOCK + i]);
                chain = blowfish.doFinal(block);
            }
            for (int i = 0; i < BLOCK; i++)
                block[i] = (byte) (chain[i] ^ last[i]);
            // The tag is the encryption of the last chained block, a full 8 bytes.
            return Arrays.copyOf(blowfish.doFinal(block), BLOCK);
        } catch (final GeneralSecurityException e) {
            throw new IllegalStateException("Blowfish is not available", e);
        }
    }
}

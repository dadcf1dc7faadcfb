/*
 * Registers a device through a challenge-response exchange. register fetches a challenge and solve
 * computes an answer by encrypting numbered 8-byte blocks with Blowfish in ECB mode and matching
 * short ciphertext prefixes. The answer is then posted back to obtain the user. Any failure is
 * logged and yields null.
 */
package ru.valvonex.framework.model;

import android.util.SparseIntArray;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import ru.valvonex.framework.model.api.BaseRequester;
import ru.valvonex.framework.model.value.VerimatrixChallenge;
import ru.valvonex.framework.model.value.VerimatrixUser;
import ru.valvonex.framework.utils.HexUtils;
import ru.valvonex.framework.utils.L;

public class VerimatrixRegistratorPOW {

    private static final String TAG = VerimatrixRegistratorPOW.class.getName();
    private static final String ALGORITHM = "Blowfish/ECB/NoPadding";

    public static VerimatrixUser register(final int siteId, final String deviceName) {
        VerimatrixUser user = null;
        try {
            final VerimatrixChallenge verimatrixChallenge = BaseRequester.registerVerimatrixChallengeGet(siteId, deviceName);
            final String result = solve(verimatrixChallenge.seed, verimatrixChallenge.size, verimatrixChallenge.count, verimatrixChallenge.xored);
            user = BaseRequester.registerVerimatrixChallengePost(siteId, verimatrixChallenge, result);
            L.dTag(TAG, "Response:" + user);
        } catch (Exception e) {
            L.eTag(TAG, e);
        }
        return user;
    }

    /**
     * Encrypts size blocks labelled '1' and maps the hex prefix of each ciphertext to its index; a
     * later index overwrites an equal prefix. It then encrypts size blocks labelled '2' and pairs
     * each block whose prefix is stored with that first-round index, using each first-round index
     * once, until count pairs are found. With xored, each block is XORed with the previous
     * ciphertext, chaining across both rounds. The result lists the pairs sorted by first-round
     * index, e.g. "3,17,40,2" for (3,17) and (40,2), or null on error.
     */
    private static String solve(String sid, int size, int count, boolean xored) {
        try {
            final long time = System.currentTimeMillis();
            // The challenge seed is hex-decoded into the Blowfish key.
            final SecretKeySpec key = new SecretKeySpec(HexUtils.toBytes(sid), ALGORITHM);
            final Cipher crypt = Cipher.getInstance(ALGORITHM);
            crypt.init(Cipher.ENCRYPT_MODE, key);
            final Map<String, Integer> map = new HashMap<>();
            int i;
            byte[] hash = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};
            for (i = 0; i < size; i++) {
                byte[] val = format('1', i);
                if (xored) {
                    val = xor(hash, val);
                }
                val = crypt.doFinal(val);
                hash = val;
                map.put(hashVal(val), i);
            }
            int counted = 0;
            SparseIntArray collisions = new SparseIntArray();
            for (i = 0; i < size; i++) {
                byte[] val = format('2', i);
                if (xored) {
                    val = xor(hash, val);
                }
                val = crypt.doFinal(val);
                hash = val;
                final String hashval = hashVal(val);
                Integer cacheValue = map.get(hashval);
                if (cacheValue != null && collisions.indexOfKey(cacheValue) < 0) {
                    collisions.put(cacheValue, i);
                    if (++counted == count) {
                        break;
                    }
                }
            }
            final StringBuilder res = new StringBuilder();
            for (i = 0; i < collisions.size(); i++) {
                final int key1 = collisions.keyAt(i);
                if (i != 0) {
                    res.append(",");
                }
                res.append(key1).append(",").append(collisions.get(key1));
            }
            L.dTag("time", "total:" + (System.currentTimeMillis() - time));
            return res.toString();
        } catch (Exception e) {
            L.e(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Label byte, then i in decimal, right-aligned and zero-padded over the other seven bytes:
     * ('1', 42) gives "1" followed by "0000042".
     */
    private static byte[] format(char c, int i) throws UnsupportedEncodingException {
        final byte[] chars = String.valueOf(i).getBytes();
        final byte[] buffer = new byte[8];
        buffer[0] = ((byte) c);
        for (int j = 1; j < 8; j++) {
            if (j < 8 - chars.length) {
                buffer[j] = '0';
            } else {
                buffer[j] = chars[j - 8 + chars.length];
            }
        }
        return buffer;
    }

    /**
     * The result length follows a1, so a2 must be at least as long; in solve both are 8-byte
     * blocks.
     */
    public static byte[] xor(byte[] a1, byte[] a2) {
        final int length = a1.length;
        final byte[] res = new byte[length];
        for (int i = 0; i < length; i++) {
            res[i] = ((byte) (a1[i] ^ a2[i]));
        }
        return res;
    }

    /**
     * Only the first three bytes form the key, so distinct blocks can share one; those shared
     * prefixes are the matches the second round looks for.
     */
    private static String hashVal(byte[] val) {
        return HexUtils.toHex(val[0], val[1], val[2]);
    }
}

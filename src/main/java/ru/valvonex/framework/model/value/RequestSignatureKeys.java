/*
 * Converts three hex strings to byte arrays with HexUtils.toBytes and wraps the first in a
 * Blowfish SecretKeySpec.
 */
package ru.valvonex.framework.model.value;

import java.security.Key;

import javax.crypto.spec.SecretKeySpec;

import ru.valvonex.framework.utils.HexUtils;

public class RequestSignatureKeys {

    private final static String KEY_SPEC_ALGORITHM = "Blowfish";

    private final byte[] mK;
    public final byte [] k1;
    public final byte [] k2;
    public final Key keySpec;

    public RequestSignatureKeys(String k, String k1, String k2) {
        mK = HexUtils.toBytes(k);
        this.k1 = HexUtils.toBytes(k1);
        this.k2 = HexUtils.toBytes(k2);
        // SecretKeySpec throws IllegalArgumentException for a null or empty array, so k must
        // convert to at least one byte.
        keySpec = new SecretKeySpec(mK, KEY_SPEC_ALGORITHM);
    }
}

/*
 * Holds a challenge payload whose fields map to JSON keys through @Value. The xored flag has no
 * jsonKey; read and write convert it to and from a 0/1 int under the "xored" key. Both methods act
 * only when AllFields is false. toString lists each field on its own line.
 */
package ru.valvonex.framework.model.value;

import org.json.JSONException;

import ru.valvonex.framework.utils.JsonableReader;
import ru.valvonex.framework.utils.JsonableWriter;

public class VerimatrixChallenge extends BaseValue implements CustomJsonable {

    private static final String SIZE = "size";
    private static final String COUNT = "count";
    private static final String SEED = "seed";
    private static final String XORED = "xored";
    private static final String SIGN = "sign";
    private static final String VALID_THRU = "valid_thru";
    private static final String VERIMATRIX_ID = "verimatrix_id";

    @Value(jsonKey = SIZE)
    public int size;
    @Value(jsonKey = COUNT)
    public int count;
    @Value(jsonKey = SEED)
    public String seed;
    @Value(jsonKey = SIGN)
    public String sign;
    /**
     * No jsonKey here, so the default EMPTY_KEY applies, and the custom read and write map the
     * flag to "xored" instead.
     */
    @Value
    public boolean xored;
    @Value(jsonKey = VALID_THRU)
    public long valid_thru;
    @Value(jsonKey = VERIMATRIX_ID)
    public String verimatrix_id;

    @Override
    public String toString() {
        return "size:" + size + "\n" +
                "count:" + count + "\n" +
                "seed:" + seed + "\n" +
                "sign:" + sign + "\n" +
                "xored:" + xored + "\n" +
                "valid_thru:" + valid_thru + "\n" +
                "verimatrix_id:" + verimatrix_id;
    }

    @Override
    public void read(JsonableReader jr) throws JSONException {
        // The flag is stored as an int: 1 means true.
        if (!jr.AllFields) {
            // Any value other than 1, including a missing key that defaults to 0, reads as false.
            this.xored = jr.readInt(XORED, 0) == 1;
        }
    }

    @Override
    public void write(JsonableWriter jw) throws JSONException {
        // Mirrors read: true is written as 1 and false as 0, and only outside all-fields mode.
        if (!jw.AllFields) {
            jw.writeInt(XORED, (this.xored ? 1 : 0));
        }
    }

}

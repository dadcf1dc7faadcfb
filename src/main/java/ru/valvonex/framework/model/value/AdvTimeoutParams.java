/*
 * Holds ad timeout settings: a number of attempts plus three waits that the JSON expresses in
 * seconds but the fields store in milliseconds. The private constructor and read multiply by 1000
 * on the way in, and write divides by 1000 on the way out, so values round-trip as whole seconds.
 * DEFAULT and TEST are prebuilt instances, and keys missing from the JSON fall back to the
 * DEFAULT_ constants.
 */
package ru.valvonex.framework.model.value;

import org.json.JSONException;

import ru.valvonex.framework.utils.JsonableReader;
import ru.valvonex.framework.utils.JsonableWriter;

public class AdvTimeoutParams extends BaseValue implements CustomJsonable {
    private static final String NUMBER_OF_ATTEMPTS = "number_of_attempts";
    private static final String ADV_WAIT_TIME = "adv_wait_time";
    private static final String ADV_SHOW_WAIT_TIME = "adv_show_wait_time";
    private static final String ADV_REQUEST_WAIT_TIME = "adv_request_wait_time";

    /**
     * These are the fallbacks read uses when a key is absent; all are in seconds except the
     * attempt count.
     */
    private static final int DEFAULT_NUMBER_OF_ATTEMPTS = 5;
    private static final int DEFAULT_ADV_WAIT_TIME = 20;
    private static final int DEFAULT_ADV_SHOW_WAIT_TIME = 10;
    private static final int DEFAULT_ADV_REQUEST_WAIT_TIME = 5;

    private static final int TEST_NUMBER_OF_ATTEMPTS = 5;
    private static final int TEST_ADV_WAIT_TIME = 20;
    private static final int TEST_ADV_SHOW_WAIT_TIME = 10;
    /**
     * After the constructor scales it, 50 * 1000 seconds becomes 50,000,000 ms, which still fits
     * in an int.
     */
    private static final int TEST_ADV_REQUEST_WAIT_TIME = 50 * 1000;

    public static final AdvTimeoutParams DEFAULT = new AdvTimeoutParams(DEFAULT_NUMBER_OF_ATTEMPTS,
            DEFAULT_ADV_WAIT_TIME,
            DEFAULT_ADV_SHOW_WAIT_TIME,
            DEFAULT_ADV_REQUEST_WAIT_TIME);

    public static final AdvTimeoutParams TEST = new AdvTimeoutParams(TEST_NUMBER_OF_ATTEMPTS,
            TEST_ADV_WAIT_TIME,
            TEST_ADV_SHOW_WAIT_TIME,
            TEST_ADV_REQUEST_WAIT_TIME);

    @Value
    public int number_of_attempts;

    @Value
    public int adv_wait_time;

    @Value
    public int adv_show_wait_time;

    @Value
    public int adv_request_wait_time;

    public AdvTimeoutParams() {

    }

    // параметры таймаута в секундах
    private AdvTimeoutParams(int number_of_attempts, int adv_wait_time, int adv_show_wait_time, int adv_request_wait_time) {
        this.number_of_attempts = number_of_attempts;
        this.adv_wait_time = (int) (adv_wait_time * 1000L);
        this.adv_show_wait_time = (int) (adv_show_wait_time * 1000L);
        this.adv_request_wait_time = (int) (adv_request_wait_time * 1000L);
    }

    @Override
    public void read(JsonableReader in) throws JSONException {
        if (!in.AllFields) {
            number_of_attempts = in.readInt(NUMBER_OF_ATTEMPTS, DEFAULT_NUMBER_OF_ATTEMPTS);
            adv_wait_time = (int) (in.readInt(ADV_WAIT_TIME, DEFAULT_ADV_WAIT_TIME) * 1000L);
            adv_show_wait_time = (int) (in.readInt(ADV_SHOW_WAIT_TIME, DEFAULT_ADV_SHOW_WAIT_TIME) * 1000L);
            adv_request_wait_time = (int) (in.readInt(ADV_REQUEST_WAIT_TIME, DEFAULT_ADV_REQUEST_WAIT_TIME) * 1000L);
        }
    }

    @Override
    public void write(JsonableWriter out) throws JSONException {
        if (!out.AllFields) {
            out.writeInt(NUMBER_OF_ATTEMPTS, number_of_attempts);
            out.writeInt(ADV_WAIT_TIME, (int) (adv_wait_time / 1000L));
            out.writeInt(ADV_SHOW_WAIT_TIME, (int) (adv_show_wait_time / 1000L));
            out.writeInt(ADV_REQUEST_WAIT_TIME, (int) (adv_request_wait_time / 1000L));
        }
    }
}

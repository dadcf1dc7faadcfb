/*
 * Describes a certificate carried in JSON: its price, message, key, type, discount program and the
 * object it grants, all bound through @Value keys. finish_time is the exception and is converted
 * by hand between ISO 8601 text and a long. read and write handle only that timestamp, only when
 * the AllFields flag is false, and write omits it when it is zero. getTestCertificate assembles an
 * instance without any JSON.
 */
package ru.valvonex.framework.billing;

import org.json.JSONException;

import ru.valvonex.framework.model.value.BaseValue;
import ru.valvonex.framework.model.value.CustomJsonable;
import ru.valvonex.framework.model.value.Value;
import ru.valvonex.framework.utils.DateUtils;
import ru.valvonex.framework.utils.JsonableReader;
import ru.valvonex.framework.utils.JsonableWriter;
import ru.valvonex.framework.utils.Jsoner;

public class IviCertificate extends BaseValue implements CustomJsonable {
    private static final String PRICE = "price";
    private static final String MESSAGE = "message";
    private static final String KEY = "key";
    private static final String CERTIFICATE_TYPE = "certificate_type";
    private static final String FINISH_TIME = "finish_time";
    private static final String DISCOUNT_PROGRAM = "discount_program";
    private static final String OBJECT_ID = "object_id";
    private static final String DURATION_DAYS = "duration_days";
    private static final String OBJECT_TYPE = "object_type";
    private static final String OWNERSHIP_TYPE = "ownership_type";

    @Value(jsonKey = PRICE)
    public float price;

    @Value
    public float balance;

    @Value(jsonKey = MESSAGE)
    public String message;

    @Value(jsonKey = KEY)
    public String key;

    @Value(jsonKey = CERTIFICATE_TYPE)
    public CertificateType certificate_type;

    @Value
    public long finish_time;

    @Value(jsonKey = DISCOUNT_PROGRAM)
    public Discount discount_program;

    @Value(jsonKey = OBJECT_ID)
    public int object_id;

    @Value(jsonKey = DURATION_DAYS)
    public int duration_days;

    @Value(jsonKey = OBJECT_TYPE)
    public ObjectType object_type;

    @Value(jsonKey = OWNERSHIP_TYPE)
    public OwnershipType ownership_type;

    /**
     * Compares against SUBSCRIPTION only, so a null or UNKNOWN object_type gives false.
     */
    public boolean isSubscription() {
        return (object_type == ObjectType.SUBSCRIPTION);
    }

    @Override
    public void read(JsonableReader jsonReader) throws JSONException {
        if (!jsonReader.AllFields) {
            finish_time = Jsoner.optIso8601Timestamp(jsonReader, FINISH_TIME);
        }
    }

    @Override
    public void write(JsonableWriter jsonWriter) throws JSONException {
        if (!jsonWriter.AllFields) {
            if (finish_time != 0) {
                jsonWriter.writeString(FINISH_TIME, DateUtils.formatIso8601Date(finish_time));
            }
        }
    }

    /**
     * object_type is set only when isSubscription is true; otherwise it stays null, so
     * isSubscription() on the result returns false. For example, getTestCertificate(199f, 0, "m",
     * null, true) yields a subscription certificate with no discount program.
     */
    public static IviCertificate getTestCertificate(final float price, final long finishTime, final String message, final Discount discountProgram, boolean isSubscription) {
        final IviCertificate certificate = new IviCertificate();
        certificate.price = price;
        certificate.finish_time = finishTime;
        certificate.message = message;
        certificate.discount_program = discountProgram;
        if (isSubscription){
            certificate.object_type = ObjectType.SUBSCRIPTION;
        }
        return certificate;
    }
}

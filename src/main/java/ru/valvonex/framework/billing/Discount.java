/*
 * Describes a discount carried in JSON. Most fields are bound through @Value keys, while
 * finish_time is converted by hand between an ISO 8601 string and a long in read and write.
 * getTestDiscount builds an instance directly, filling only the description, finish time and
 * percent and leaving the rest at Java defaults.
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

public class Discount extends BaseValue implements CustomJsonable {
    private static final String DESCRIPTION = "description";
    private static final String PERCENT = "percent";
    private static final String FINISH_TIME = "finish_time";
    private static final String ADDITIONAL_INFO = "additional_info";
    private static final String USAGE_LIMIT = "usage_limit";
    private static final String TITLE = "title";

    @Value(jsonKey = DESCRIPTION)
    public String description;

    @Value(jsonKey = PERCENT)
    public int percent;

    @Value(jsonKey = ADDITIONAL_INFO)
    public CustomParams additional_info;

    @Value(jsonKey = USAGE_LIMIT)
    public int usage_limit;

    @Value(jsonKey = TITLE)
    public String title;

    @Value
    public long finish_time;

    @Override
    public void read(JsonableReader jsonReader) throws JSONException {
        // The ISO parsing runs only when the reader's AllFields flag is false; otherwise this
        // method leaves finish_time untouched.
        if (!jsonReader.AllFields) {
            finish_time = Jsoner.optIso8601Timestamp(jsonReader, FINISH_TIME);
        }
    }

    @Override
    public void write(JsonableWriter jsonWriter) throws JSONException {
        if (!jsonWriter.AllFields) {
            // Zero means no finish time, so the key is left out of the output rather than written
            // as a formatted zero date.
            if (finish_time != 0) {
                jsonWriter.writeString(FINISH_TIME, DateUtils.formatIso8601Date(finish_time));
            }
        }
    }

    public static Discount getTestDiscount(final String description, final long finishTime, final int percent) {
        final Discount discount = new Discount();
        discount.description = description;
        discount.finish_time = finishTime;
        discount.percent = percent;
        return discount;
    }
}

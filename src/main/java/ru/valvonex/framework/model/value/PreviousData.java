/*
 * Holds nine maps from string to integer, one per time span from an hour to six months, and writes
 * them into a JSON object under fixed keys. Its JSON read hook is empty.
 */
package ru.valvonex.framework.model.value;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.utils.JsonableReader;
import ru.valvonex.framework.utils.JsonableWriter;
import ru.valvonex.framework.utils.Jsoner;

public class PreviousData extends BaseValue implements CustomJsonable {
    private static final String HOUR = "hour";
    private static final String DAY = "day";
    private static final String WEEK = "week";
    private static final String MONTH = "month";
    /**
     * Keys such as "2month" start with a digit and so cannot be Java identifiers; the matching
     * fields are named month2 to month6 instead.
     */
    private static final String MONTH2 = "2month";
    private static final String MONTH3 = "3month";
    private static final String MONTH4 = "4month";
    private static final String MONTH5 = "5month";
    private static final String MONTH6 = "6month";

    public Map<String, Integer> hour;
    public Map<String, Integer> day;
    public Map<String, Integer> week;
    public Map<String, Integer> month;
    public Map<String, Integer> month2;
    public Map<String, Integer> month3;
    public Map<String, Integer> month4;
    public Map<String, Integer> month5;
    public Map<String, Integer> month6;

    @Override
    public void read(JsonableReader reader) {
    }

    @Override
    public void write(JsonableWriter writer) throws JSONException {
        // Adds to the object the writer already holds, with one putMap call per span, in the same
        // order as the fields.
        JSONObject object = writer.getData();
        Jsoner.putMap(object, HOUR, hour);
        Jsoner.putMap(object, DAY, day);
        Jsoner.putMap(object, WEEK, week);
        Jsoner.putMap(object, MONTH, month);
        Jsoner.putMap(object, MONTH2, month2);
        Jsoner.putMap(object, MONTH3, month3);
        Jsoner.putMap(object, MONTH4, month4);
        Jsoner.putMap(object, MONTH5, month5);
        Jsoner.putMap(object, MONTH6, month6);

    }
}

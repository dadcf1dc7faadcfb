/*
 * Maps season numbers to a content total, kept in a SparseIntArray. In JSON form each season is a
 * string key with an integer value. In serialized form the same JSON object is stored as text
 * under a single key, and both forms share readJson and writeToJson.
 */
package ru.valvonex.framework.model.value;

import android.util.SparseIntArray;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.utils.BaseUtils;
import ru.valvonex.framework.utils.JsonableReader;
import ru.valvonex.framework.utils.JsonableWriter;
import ru.valvonex.framework.utils.SerializableReader;
import ru.valvonex.framework.utils.SerializableWriter;

public class SeasonsContentTotal extends BaseValue implements CustomJsonable, CustomSerializable {

    private static final String SEASONS_CONTENT_TOTAL = "seasons_content_total";

    /**
     * Keyed by season number; a season that is not present reads as 0 from getSeasonContentTotal.
     */
    private final SparseIntArray seasonsContentTotal;

    public SeasonsContentTotal() {
        super();
        seasonsContentTotal = new SparseIntArray();
    }

    public int getSeasonContentTotal(int season){
        return seasonsContentTotal.get(season);
    }

    @Override
    public void read(JsonableReader in) throws JSONException {
        readJson(in.getData());
    }


    /**
     * Adds entries to the existing map without clearing it, so a second read merges and overwrites
     * seasons with the same number. Keys that BaseUtils.tryParseInt cannot parse, such as "total",
     * are skipped. A non-integer value under a numeric key makes getInt throw JSONException, and
     * the entries read before it stay in place.
     */
    protected void readJson(JSONObject data) throws JSONException {
        if (data != null) {
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String season = keys.next();
                Integer seasonNum = BaseUtils.tryParseInt(season);
                if (seasonNum != null){
                    int total = data.getInt(season);
                    seasonsContentTotal.put(seasonNum, total);
                }
            }
        }
    }

    @Override
    public void write(JsonableWriter out) throws JSONException {
        writeToJson(out.getData());
    }


    protected JSONObject writeToJson(JSONObject data) {
        if (data != null) {
            for (int i = 0; i < seasonsContentTotal.size(); i++) {
                String name = String.valueOf(seasonsContentTotal.keyAt(i));
                int value = seasonsContentTotal.valueAt(i);
                try {
                    // A failure is swallowed per entry, so the remaining seasons are still
                    // written.
                    data.put(name, value);
                } catch (JSONException ignored) {}
            }
        }
        return data;
    }

    @Override
    public void read(SerializableReader in) {
        try {
            // A JSONException from parsing the stored text or from readJson is swallowed, so the
            // map keeps whatever was read before the failure.
            JSONObject data = new JSONObject(in.readString(SEASONS_CONTENT_TOTAL));
            readJson(data);
        } catch (JSONException ignored) {
        }
    }

    @Override
    public void write(SerializableWriter out) {
        JSONObject data = writeToJson(new JSONObject());
        out.writeString(SEASONS_CONTENT_TOTAL, data.toString());
    }
}

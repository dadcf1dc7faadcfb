/*
 * Holds an open-ended set of string key/value pairs with no fixed schema. Every key is copied into
 * the Params map from either a JSON reader or a serializable reader, and every entry is written
 * back out the same way. getSign looks up one entry by name.
 */
package ru.valvonex.framework.billing;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import ru.valvonex.framework.model.value.BaseValue;
import ru.valvonex.framework.model.value.CustomJsonable;
import ru.valvonex.framework.model.value.CustomSerializable;
import ru.valvonex.framework.utils.JsonableReader;
import ru.valvonex.framework.utils.JsonableWriter;
import ru.valvonex.framework.utils.SerializableReader;
import ru.valvonex.framework.utils.SerializableWriter;

public class CustomParams extends BaseValue implements CustomJsonable, CustomSerializable {

    public static final CustomParams EMPTY = new CustomParams();
    public final Map<String, String> Params = new HashMap<>();

    private static final String PARAM_KEY_SIGN = "sign";

    @Override
    public void read(JsonableReader jsonReader) throws JSONException {
        // Clearing first makes a read replace the map instead of merging into it, so keys from an
        // earlier read don't survive. The serializable read below does the same.
        Params.clear();
        for (String key : jsonReader) {
            Params.put(key, jsonReader.readString(key));
        }
    }

    @Override
    public void write(JsonableWriter jsonWriter) throws JSONException {
        for (Map.Entry<String, String> entry : Params.entrySet()) {
            jsonWriter.writeString(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public void read(SerializableReader serializableReader) {
        Params.clear();
        for (String key : serializableReader) {
            Params.put(key, serializableReader.readString(key));
        }
    }

    @Override
    public void write(SerializableWriter serializableWriter) {
        for (Map.Entry<String, String> entry : Params.entrySet()) {
            serializableWriter.writeString(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Returns the string read under the sign key, or null when that key is absent, since
     * HashMap.get returns null for a missing key.
     */
    public String getSign() {
        return Params.get(PARAM_KEY_SIGN);
    }
}

/*
 * Puts each value into the JSONObject it was built on, so a CustomJsonable's own values land
 * beside the fields Jsoner has already written there. A key written again replaces the earlier
 * value. Scalars go in as they are, with floats widened to double. Arrays, nested objects and
 * enums go through Jsoner's helpers with this writer's AllFields, so nested values stay in the
 * writer's mode.
 */
package ru.valvonex.framework.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes values into a JSONObject, for a value's own part of its JSON (CustomJsonable.write).
 * Nested objects are written in the same mode as this writer.
 */
public class JsonableWriter implements ValueWriter {
    /** True in storage mode, where every value field is written; false for the API's fields only. */
    public final boolean AllFields;

    private final JSONObject mData;

    /**
     * Jsoner.write builds one of these for each CustomJsonable object, on the JSONObject it has
     * just filled, and brackets the custom write with startWrite and endWrite.
     */
    JsonableWriter(final JSONObject data, final boolean allFields) {
        mData = data;
        AllFields = allFields;
    }

    /**
     * Hook that Jsoner calls before the custom write; it does nothing here, and neither does
     * endWrite.
     */
    void startWrite() {
    }

    void endWrite() {
    }

    public JSONObject getData() {
        return mData;
    }

    @Override
    public void writeInt(final String key, final int value) throws JSONException {
        mData.put(key, value);
    }

    @Override
    public void writeIntArray(final String key, final int[] value) throws JSONException {
        // Jsoner.arrayToJson returns null for a null array and boxes primitive items through
        // reflection; org.json's put with a null value removes the key instead of writing JSON
        // null.
        mData.put(key, Jsoner.arrayToJson(value, AllFields));
    }

    @Override
    public void writeFloat(final String key, final float value) throws JSONException {
        // This matches Jsoner.toJsonValue, which also widens a Float, so fields and custom values
        // are stored alike; for example, 0.1f becomes 0.10000000149011612.
        mData.put(key, (double) value);
    }

    @Override
    public void writeFloatArray(final String key, final float[] value) throws JSONException {
        mData.put(key, Jsoner.arrayToJson(value, AllFields));
    }

    @Override
    public void writeDouble(final String key, final double value) throws JSONException {
        mData.put(key, value);
    }

    @Override
    public void writeDoubleArray(final String key, final double[] value) throws JSONException {
        mData.put(key, Jsoner.arrayToJson(value, AllFields));
    }

    @Override
    public void writeLong(final String key, final long value) throws JSONException {
        mData.put(key, value);
    }

    @Override
    public void writeLongArray(final String key, final long[] value) throws JSONException {
        mData.put(key, Jsoner.arrayToJson(value, AllFields));
    }

    @Override
    public void writeBoolean(final String key, final boolean value) throws JSONException {
        mData.put(key, value);
    }

    @Override
    public void writeBooleanArray(final String key, final boolean[] value) throws JSONException {
        mData.put(key, Jsoner.arrayToJson(value, AllFields));
    }

    @Override
    public void writeString(final String key, final String value) throws JSONException {
        mData.put(key, value);
    }

    @Override
    public void writeStringArray(final String key, final String[] value) throws JSONException {
        mData.put(key, Jsoner.arrayToJson(value, AllFields));
    }

    @Override
    public <T> void writeObject(final String key, final T value) throws JSONException {
        // A non-null value becomes a nested object, carrying __class__ in storage mode; a null
        // value removes any earlier entry under the key.
        mData.put(key, value == null ? null : Jsoner.write(value, AllFields));
    }

    @Override
    public <T> void writeObjectArray(final String key, final T[] value) throws JSONException {
        mData.put(key, Jsoner.arrayToJson(value, AllFields));
    }

    @Override
    public <E extends Enum<E>> void writeEnum(final String key, final E value) throws JSONException {
        // Writes the token of a TokenizedEnum or else the constant's name, which is what
        // Jsoner.toEnum compares against when reading.
        mData.put(key, value == null ? null : Jsoner.enumToken(value));
    }

    @Override
    public <E extends Enum<E>> void writeEnumArray(final String key, final E[] value) throws JSONException {
        mData.put(key, Jsoner.arrayToJson(value, AllFields));
    }
}

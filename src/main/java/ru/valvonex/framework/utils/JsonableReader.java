/*
 * Reads typed values out of a JSONObject under the BaseValueReader contract. Scalars use
 * JSONObject's opt methods, which return the given default when a key is missing or cannot be
 * converted. Enums, arrays and nested objects go through Jsoner, and startRead and endRead do
 * nothing.
 */
package ru.valvonex.framework.utils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonableReader extends BaseValueReader<JSONObject> {

    /**
     * Forwarded to Jsoner.read and Jsoner.readArray; the untyped readObject(String) does not use
     * it.
     */
    public final boolean AllFields;

    JsonableReader(final JSONObject data, final boolean allFields) {
        super(data);
        AllFields = allFields;
    }

    @Override
    void startRead() {
    }

    @Override
    void endRead() {
    }

    @Override
    public boolean contains(String name) {
        // has() is also true for a key holding JSON null, so contains and isNullInner together
        // separate missing, null and set keys.
        return mData.has(name);
    }

    @Override
    protected boolean isNullInner(String name) {
        return mData.isNull(name);
    }

    @Override
    public boolean readBoolean(String name, boolean d) {
        return mData.optBoolean(name, d);
    }

    @Override
    public int readInt(String name, int d) {
        // Numbers and numeric strings are coerced, e.g. 3.9 or "3.9" yields 3; other values give
        // d.
        return mData.optInt(name, d);
    }

    @Override
    public long readLong(String name, long d) {
        return mData.optLong(name, d);
    }

    @Override
    public float readFloat(String name, float d) {
        // Narrowed from double, so precision is lost and values beyond float range become
        // infinity.
        return (float) mData.optDouble(name, d);
    }

    @Override
    public double readDouble(String name, double d) {
        return mData.optDouble(name, d);
    }

    @Override
    public String readString(String name, String d) {
        // Non-string values become text, e.g. 5 gives "5"; d is used for absent keys.
        return mData.optString(name, d);
    }

    @Override
    public <E extends Enum<E>> E readEnum(String name, final Class<E> enumClass) throws JSONException {
        return Jsoner.optEnum(mData, name, enumClass);
    }

    @Override
    public <T> T readObject(String name, Class<T> cls) throws JSONException {
        return Jsoner.read(mData, name, cls, AllFields);
    }

    @Override
    public <T> T readObject(String name) {
        // optJSONObject gives null for a missing or non-object value, and that null is passed to
        // Jsoner.read.
        return Jsoner.read(mData.optJSONObject(name));
    }

    @Override
    public boolean[] readBooleanArray(String name) {
        return Jsoner.optBooleanArray(mData, name);
    }

    @Override
    public int[] readIntArray(String name) {
        return Jsoner.optIntArray(mData, name);
    }

    @Override
    public long[] readLongArray(String name) {
        return Jsoner.optLongArray(mData, name);
    }

    @Override
    public float[] readFloatArray(String name) {
        return Jsoner.optFloatArray(mData, name);
    }

    @Override
    public double[] readDoubleArray(String name) {
        return Jsoner.optDoubleArray(mData, name);
    }

    @Override
    public String[] readStringArray(String name) {
        return Jsoner.optStringArray(mData, name);
    }

    @Override
    public <E extends Enum<E>> E[] readEnumArray(final String name, final Class<E> enumClass) {
        return Jsoner.optEnumArray(mData, name, enumClass);
    }

    @Override
    public <T> T[] readObjectArray(String name, Class<T> cls) throws JSONException {
        return Jsoner.readArray(mData, name, cls, AllFields);
    }

    @Override
    public Iterator<String> iterator() {
        return mData.keys();
    }
}

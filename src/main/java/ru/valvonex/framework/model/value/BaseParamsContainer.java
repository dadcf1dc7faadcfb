/*
 * Stores string parameters limited to the keys that each subclass supplies through getKnownKeys.
 * Construction from a map, set, read and write all filter through that key collection and skip
 * null or empty values. As a result, the map never holds an unknown key or an empty value. equals
 * compares only the known keys, and isNull reports whether any non-empty value is stored.
 */
package ru.valvonex.framework.model.value;

import android.text.TextUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import junit.framework.Assert;

import org.json.JSONException;

import ru.valvonex.framework.utils.JsonableReader;
import ru.valvonex.framework.utils.JsonableWriter;

public abstract class BaseParamsContainer implements CustomJsonable, Nullable {

    /**
     * Holds only known keys, and empty values are either never stored or removed.
     */
    private final Map<String, String> mParams = new HashMap<>();

    protected BaseParamsContainer() {
    }

    /**
     * Copies only known keys with non-empty values from params; other keys are ignored, and a null
     * map leaves the container empty. The abstract getKnownKeys is called during construction, so
     * a subclass implementation must not rely on its own fields being initialised yet.
     */
    protected BaseParamsContainer(final Map<String, String> params) {
        final Collection<String> knownKeys = getKnownKeys();
        Assert.assertNotNull(knownKeys);
        if (params != null) {
            for (final String key : knownKeys) {
                final String value = params.get(key);
                if (!TextUtils.isEmpty(value)) {
                    mParams.put(key, value);
                }
            }
        }
    }

    public String get(final String key) {
        return mParams.get(key);
    }

    /**
     * Returns true only when a known key receives a non-empty value. For a known key, an empty or
     * null value removes that key and returns false. An unknown or empty key returns false and
     * changes nothing.
     */
    public boolean set(final String key, final String value) {
        boolean result = false;
        final Collection<String> knownKeys = getKnownKeys();
        Assert.assertNotNull(knownKeys);
        if (!TextUtils.isEmpty(key) && knownKeys.contains(key)) {
            if (!TextUtils.isEmpty(value)) {
                mParams.put(key, value);
                result = true;
            } else {
                mParams.remove(key);
            }
        }
        return result;
    }

    /**
     * Clears existing values first, so keys missing from the input do not survive from earlier
     * state.
     */
    @Override
    public void read(final JsonableReader in) throws JSONException {
        final Collection<String> knownKeys = getKnownKeys();
        Assert.assertNotNull(knownKeys);
        mParams.clear();
        for (final String key : knownKeys) {
            final String value = in.readString(key);
            if (!TextUtils.isEmpty(value)) {
                mParams.put(key, value);
            }
        }
    }

    @Override
    public void write(final JsonableWriter out) throws JSONException {
        final Collection<String> knownKeys = getKnownKeys();
        Assert.assertNotNull(knownKeys);
        for (final String key : knownKeys) {
            final String value = mParams.get(key);
            if (!TextUtils.isEmpty(value)) {
                out.writeString(key, value);
            }
        }
    }

    /**
     * Null-aware equality: two nulls are equal, and one null against a string is not.
     */
    private static boolean isStringsEqual(final String s1, final String s2) {
        if ((s1 == null) && (s2 == null)) {
            return true;
        } else if ((s1 == null) || (s2 == null)) {
            return false;
        } else {
            return s1.equals(s2);
        }
    }

    @Override
    public boolean equals(final Object o) {
        boolean result = true;
        final Collection<String> knownKeys = getKnownKeys();
        Assert.assertNotNull(knownKeys);
        if (o == this) {
            result = true;
        } else if (o == null) {
            result = false;
        } else if (getClass() != o.getClass()) {
            result = false;
        } else {
            final BaseParamsContainer that = (BaseParamsContainer) o;
            for (final String key : knownKeys) {
                if (!isStringsEqual(mParams.get(key), that.mParams.get(key))) {
                    result = false;
                    break;
                }
            }
        }

        return result;
    }

    @Override
    public String toString() {
        final StringBuilder result = new StringBuilder();
        result.append("{");
        if (!mParams.isEmpty()) {
            for (final Map.Entry<String, String> param : mParams.entrySet()) {
                result.append(param.getKey()).append("=").append(param.getValue()).append(",");
            }
            result.setLength(result.length() - 1);
        }
        result.append("}");
        return result.toString();
    }

    @Override
    public boolean isNull() {
        boolean result = true;
        for (final String value : mParams.values()) {
            if (!TextUtils.isEmpty(value)) {
                result = false;
                break;
            }
        }
        return result;
    }


    /**
     * Must not return null, because every caller in this class asserts that it is non-null.
     */
    protected abstract Collection<String> getKnownKeys();
}

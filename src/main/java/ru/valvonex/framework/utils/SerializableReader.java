/*
 * Reads back one value's entries from a parcel. startRead loads the whole Bundle that
 * SerializableWriter.endWrite put there, and every later read is a lookup in it. Plain types come
 * straight from the Bundle, objects are byte arrays decoded by Serializer, and enums are stored by
 * name and turned back through Serializer.getEnum. startRead has to come before any read, because
 * until then the lookups see an empty Bundle.
 */
package ru.valvonex.framework.utils;

import android.os.Bundle;
import android.os.Parcel;

import java.lang.reflect.Array;
import java.util.Iterator;

/**
 * Reads a value's own part of its binary form (CustomSerializable.read): the named entries that
 * SerializableWriter put after the value's fields.
 */
public class SerializableReader extends BaseValueReader<Parcel> {
    /**
     * Starts empty so that reads before startRead give defaults or null instead of throwing.
     */
    private Bundle mValues = new Bundle();

    public SerializableReader(final Parcel parcel) {
        super(parcel);
    }

    @Override
    void startRead() {
        // The class's own loader is passed so the Bundle can unpack classes it holds; a missing
        // bundle is replaced below by an empty one, so a value written without entries reads as
        // all defaults.
        final Bundle values = mData.readBundle(getClass().getClassLoader());
        mValues = values != null ? values : new Bundle();
    }

    @Override
    void endRead() {
    }

    @Override
    public boolean contains(final String key) {
        return mValues.containsKey(key);
    }

    @Override
    protected boolean isNullInner(final String key) {
        // True both when the key is absent and when it was written as null, since Bundle.get gives
        // null in either case.
        return mValues.get(key) == null;
    }

    @Override
    public int readInt(final String key, final int defaultValue) {
        // The default also comes back when the key is missing or holds a value of another type.
        return mValues.getInt(key, defaultValue);
    }

    @Override
    public int[] readIntArray(final String key) {
        return mValues.getIntArray(key);
    }

    @Override
    public float readFloat(final String key, final float defaultValue) {
        return mValues.getFloat(key, defaultValue);
    }

    @Override
    public float[] readFloatArray(final String key) {
        return mValues.getFloatArray(key);
    }

    @Override
    public double readDouble(final String key, final double defaultValue) {
        return mValues.getDouble(key, defaultValue);
    }

    @Override
    public double[] readDoubleArray(final String key) {
        return mValues.getDoubleArray(key);
    }

    @Override
    public long readLong(final String key, final long defaultValue) {
        return mValues.getLong(key, defaultValue);
    }

    @Override
    public long[] readLongArray(final String key) {
        return mValues.getLongArray(key);
    }

    @Override
    public boolean readBoolean(final String key, final boolean defaultValue) {
        return mValues.getBoolean(key, defaultValue);
    }

    @Override
    public boolean[] readBooleanArray(final String key) {
        return mValues.getBooleanArray(key);
    }

    @Override
    public String readString(final String key, final String defaultValue) {
        return mValues.getString(key, defaultValue);
    }

    @Override
    public String[] readStringArray(final String key) {
        return mValues.getStringArray(key);
    }

    @Override
    public <T> T readObject(final String key) {
        // The entry is the byte array that SerializableWriter.writeObject wrote, and the decoded
        // type is taken from the caller.
        return Serializer.read(mValues.getByteArray(key));
    }

    @Override
    public <T> T readObject(final String key, final Class<T> cls) {
        return Serializer.read(mValues.getByteArray(key));
    }

    @Override
    public <T> T[] readObjectArray(final String key, final Class<T> cls) {
        // The whole array was stored as one byte array, so the item class is needed to build the
        // typed result.
        return Serializer.readArray(mValues.getByteArray(key), cls);
    }

    @Override
    public <E extends Enum<E>> E readEnum(final String key, final Class<E> enumClass) {
        return Serializer.getEnum(mValues.getString(key), enumClass);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <E extends Enum<E>> E[] readEnumArray(final String key, final Class<E> enumClass) {
        final String[] names = mValues.getStringArray(key);
        if (names == null)
            return null;
        // Array.newInstance builds an array of the real enum type, which a generic E[] can't be
        // created as; a missing entry gives null, not an empty array.
        final E[] values = (E[]) Array.newInstance(enumClass, names.length);
        for (int i = 0; i < names.length; i++)
            values[i] = Serializer.getEnum(names[i], enumClass);
        return values;
    }

    @Override
    public Iterator<String> iterator() {
        // The keys of the loaded Bundle; this is empty before startRead.
        return mValues.keySet().iterator();
    }
}

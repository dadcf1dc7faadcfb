/*
 * Collects one value's entries into a Bundle between startWrite and endWrite, then writes that
 * Bundle into the parcel as a single item that SerializableReader.startRead reads back. Objects go
 * in as Serializer byte arrays and enums as their names, the forms the reader expects. Each write
 * must fall between startWrite and endWrite, because outside them the Bundle is null and the write
 * throws a NullPointerException.
 */
package ru.valvonex.framework.utils;

import android.os.Bundle;
import android.os.Parcel;

/**
 * Writes a value's own part of its binary form (CustomSerializable.write) as named entries, which
 * endWrite puts into the parcel after the value's fields.
 */
public class SerializableWriter implements ValueWriter {
    private final Parcel mParcel;
    /**
     * Null outside a startWrite/endWrite pair; a key written twice keeps only its last value,
     * since a Bundle put replaces the earlier one.
     */
    private Bundle mData;

    public SerializableWriter(final Parcel parcel) {
        mParcel = parcel;
    }

    void startWrite() {
        mData = new Bundle();
    }

    void endWrite() {
        // Clearing the Bundle afterwards makes a stray later write fail rather than add to entries
        // already sent.
        mParcel.writeBundle(mData);
        mData = null;
    }

    @Override
    public void writeInt(final String key, final int value) {
        mData.putInt(key, value);
    }

    @Override
    public void writeIntArray(final String key, final int[] value) {
        mData.putIntArray(key, value);
    }

    @Override
    public void writeFloat(final String key, final float value) {
        mData.putFloat(key, value);
    }

    @Override
    public void writeFloatArray(final String key, final float[] value) {
        mData.putFloatArray(key, value);
    }

    @Override
    public void writeDouble(final String key, final double value) {
        mData.putDouble(key, value);
    }

    @Override
    public void writeDoubleArray(final String key, final double[] value) {
        mData.putDoubleArray(key, value);
    }

    @Override
    public void writeLong(final String key, final long value) {
        mData.putLong(key, value);
    }

    @Override
    public void writeLongArray(final String key, final long[] value) {
        mData.putLongArray(key, value);
    }

    @Override
    public void writeBoolean(final String key, final boolean value) {
        mData.putBoolean(key, value);
    }

    @Override
    public void writeBooleanArray(final String key, final boolean[] value) {
        mData.putBooleanArray(key, value);
    }

    @Override
    public void writeString(final String key, final String value) {
        mData.putString(key, value);
    }

    @Override
    public void writeStringArray(final String key, final String[] value) {
        mData.putStringArray(key, value);
    }

    /** The object in the Serializer's binary form. */
    @Override
    public <T> void writeObject(final String key, final T value) {
        mData.putByteArray(key, value == null ? null : Serializer.toBytes(value));
    }

    @Override
    public <T> void writeObjectArray(final String key, final T[] value) {
        // The whole array becomes one byte array, so the reader has to decode it with
        // Serializer.readArray and the item class.
        mData.putByteArray(key, value == null ? null : Serializer.toBytes(value));
    }

    @Override
    public <E extends Enum<E>> void writeEnum(final String key, final E value) {
        mData.putString(key, value == null ? null : value.name());
    }

    @Override
    public <E extends Enum<E>> void writeEnumArray(final String key, final E[] value) {
        // A null array stays null and null items keep null names, so {A, null} is stored as {"A",
        // null}.
        String[] names = null;
        if (value != null) {
            names = new String[value.length];
            for (int i = 0; i < value.length; i++)
                names[i] = value[i] == null ? null : value[i].name();
        }
        mData.putStringArray(key, names);
    }
}

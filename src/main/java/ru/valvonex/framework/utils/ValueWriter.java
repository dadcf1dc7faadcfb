/*
 * Declares keyed write operations for ints, floats, doubles, longs, booleans, strings, objects and
 * enums, each with an array variant, matching the types that ValueReader in the same package reads
 * back. Every method may throw a checked Exception.
 */
package ru.valvonex.framework.utils;

public interface ValueWriter {
    /**
     * Each method takes the key first; how keys and values are stored is left to implementations.
     */
    void writeInt(String key, int value) throws Exception;
    void writeIntArray(String key, int[] value) throws Exception;

    void writeFloat(String key, float value) throws Exception;
    void writeFloatArray(String key, float[] value) throws Exception;

    void writeDouble(String key, double value) throws Exception;
    void writeDoubleArray(String key, double[] value) throws Exception;

    void writeLong(String key, long value) throws Exception;
    void writeLongArray(String key, long[] value) throws Exception;

    void writeBoolean(String key, boolean value) throws Exception;
    void writeBooleanArray(String key, boolean[] value) throws Exception;

    void writeString(String key, String value) throws Exception;
    void writeStringArray(String key, String[] value) throws Exception;

    <T> void writeObject(String key, T value) throws Exception;
    <T> void writeObjectArray(String key, T[] value) throws Exception;

    <E extends Enum<E>> void writeEnum(String key, E value) throws Exception;
    <E extends Enum<E>> void writeEnumArray(String key, E[] value) throws Exception;
}

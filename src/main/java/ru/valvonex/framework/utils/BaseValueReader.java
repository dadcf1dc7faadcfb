package ru.valvonex.framework.utils;

/**
 * The reader over one kind of data: the one-argument reads use the defaults 0, false and null.
 */
public abstract class BaseValueReader<T> implements ValueReader {
    protected final T mData;

    protected BaseValueReader(final T data) {
        mData = data;
    }

    public T getData() {
        return mData;
    }

    abstract void startRead();

    abstract void endRead();

    protected abstract boolean isNullInner(String key);

    /** True when the parameter is there with the value null. */
    @Override
    public boolean isNull(final String key) {
        // Contains is checked first, so a missing key is never null and isNullInner is only asked
        // about keys that are there.
        return contains(key) && isNullInner(key);
    }

    /**
     * Each one-argument read passes its type's default (0, false or null) to the two-argument
     * read.
     */
    @Override
    public int readInt(final String key) {
        return readInt(key, 0);
    }

    @Override
    public float readFloat(final String key) {
        return readFloat(key, 0f);
    }

    @Override
    public double readDouble(final String key) {
        return readDouble(key, 0d);
    }

    @Override
    public long readLong(final String key) {
        return readLong(key, 0L);
    }

    @Override
    public boolean readBoolean(final String key) {
        return readBoolean(key, false);
    }

    @Override
    public String readString(final String key) {
        return readString(key, null);
    }
}

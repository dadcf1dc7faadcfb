package ru.valvonex.framework.utils;

import android.os.Parcel;

/**
 * Writes a value into a parcel in the Serializer's form, so a CREATOR can read it back with
 * Serializer.read.
 */
public final class Parceler {
    private Parceler() {
    }

    /**
     * The bytes written don't depend on flags; the parameter only matches
     * Parcelable.writeToParcel.
     */
    public static void writeTo(final Parcel dest, final int flags, final Object object) {
        Serializer.write(dest, object);
    }
}

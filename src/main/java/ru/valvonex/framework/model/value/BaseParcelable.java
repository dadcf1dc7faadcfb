/*
 * Parcelable base that hands writing to Parceler.writeTo with the destination, the flags and this
 * object, and reports no special contents.
 */
package ru.valvonex.framework.model.value;

import android.os.Parcel;
import android.os.Parcelable;

import ru.valvonex.framework.utils.Parceler;

public class BaseParcelable implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Parceler.writeTo(dest, flags, this);
    }
}

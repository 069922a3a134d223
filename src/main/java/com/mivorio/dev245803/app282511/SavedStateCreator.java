/*
 * Rebuilds SavedState objects from a Parcel and makes typed arrays of them.
 */
package com.mivorio.dev245803.app282511;

import android.os.Parcel;
import android.os.Parcelable;

/** Parcelable creator for SavedState. */
final class SavedStateCreator implements Parcelable.Creator {
    public final Object createFromParcel(Parcel in) {
        return new SavedState(in);
    }

    /**
     * The array holds size null slots for Parcel to fill.
     */
    public final Object[] newArray(int size) {
        return new SavedState[size];
    }
}

/*
 * Parcelable view state that adds one int after the base state; the Parcel constructor reads it
 * back in the same order writeToParcel writes it.
 */
package com.mivorio.dev245803.app282511;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * Saved state.
 */
class SavedState extends View.BaseSavedState
{
    int value;

    SavedState(Parcel parcel)
    {
        super(parcel);
        value = parcel.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        super.writeToParcel(out, flags);
        out.writeInt(value);
    }

    public static final Parcelable.Creator CREATOR = new SavedStateCreator();
}

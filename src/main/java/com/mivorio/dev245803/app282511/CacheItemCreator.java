/*
 * Parcelable creator that rebuilds a CacheItem through its Parcel constructor and allocates
 * CacheItem arrays of the requested size.
 */
package com.mivorio.dev245803.app282511;

import android.os.Parcel;
import android.os.Parcelable;

final class CacheItemCreator implements Parcelable.Creator {
	/*
	* (non-Javadoc)
	*
	* @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
	*/
	@Override
	public final Object createFromParcel(Parcel in) {
		return new CacheItem(in);
	}

	/*
	* (non-Javadoc)
	*
	* @see android.os.Parcelable.Creator#newArray(int)
	*/
	@Override
	public final Object[] newArray(int size) {
		return new CacheItem[size];
	}
}

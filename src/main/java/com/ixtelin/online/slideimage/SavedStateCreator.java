/*
 * Supplies the parcel-creation callbacks for ViewPagerEx.SavedState: a state is rebuilt from the
 * parcel with the given class loader, and arrays are created with the requested size and null
 * slots; both overrides only delegate to the public helpers.
 */
package com.ixtelin.online.slideimage;

import android.os.Parcel;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;

class SavedStateCreator implements ParcelableCompatCreatorCallbacks {

	@Override
    public ViewPagerEx.SavedState createFromParcel(Parcel in, ClassLoader loader) {
        return createSavedState(in, loader);
    }

	@Override
    public ViewPagerEx.SavedState[] newArray(int size) {
		return newSavedStateArray(size);
    }
	
	public ViewPagerEx.SavedState createSavedState(Parcel in, ClassLoader loader) {
		return new ViewPagerEx.SavedState(in, loader);
	}

	public ViewPagerEx.SavedState[] newSavedStateArray(int size) {
		return new ViewPagerEx.SavedState[size];
	}

}

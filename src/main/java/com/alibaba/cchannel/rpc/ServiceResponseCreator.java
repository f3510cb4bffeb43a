/*
 * Parcelable creator that rebuilds ServiceResponse objects from a Parcel and allocates typed
 * ServiceResponse arrays.
 */
package com.alibaba.cchannel.rpc;

import android.os.Parcel;
import android.os.Parcelable;

final class ServiceResponseCreator implements Parcelable.Creator {

    @Override public final Object createFromParcel(Parcel source) {
        return new ServiceResponse(source);
    }

    @Override public final Object[] newArray(int size) {
        return new ServiceResponse[size];
    }
}

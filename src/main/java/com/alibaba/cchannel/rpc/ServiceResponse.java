/*
 * Wraps the text a service returns, and can travel in a Parcel as that single string.
 */
package com.alibaba.cchannel.rpc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 服务返回的数据
 */
public class ServiceResponse implements Parcelable {

    public static final Parcelable.Creator CREATOR = new ServiceResponseCreator();

    private final String data;

    public ServiceResponse(String data) {
        this.data = data;
    }

    /**
     * Reads the one string writeToParcel writes; data may be null, since RequestTask passes null
     * when the reply has no data field.
     */
    ServiceResponse(Parcel source) {
        this.data = source.readString();
    }

    public String getData() {
        return data;
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(data);
    }
}

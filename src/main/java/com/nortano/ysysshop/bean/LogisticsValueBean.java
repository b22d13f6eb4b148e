/*
 * Passes an order id to the logistics screen through a Parcel. The single field is written and
 * read as one string, so a null id survives the round trip.
 */
package com.nortano.ysysshop.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 传给物流页面的订单 id
 */
public class LogisticsValueBean implements Parcelable {

    /**
     * A String rather than an int, unlike most ids in these beans, so a numeric id has to be
     * converted before calling setId.
     */
    private String id;

    public LogisticsValueBean() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
    }

    protected LogisticsValueBean(Parcel in) {
        this.id = in.readString();
    }

    public static final Creator<LogisticsValueBean> CREATOR = new Creator<LogisticsValueBean>() {
        @Override
        public LogisticsValueBean createFromParcel(Parcel source) {
            return new LogisticsValueBean(source);
        }

        @Override
        public LogisticsValueBean[] newArray(int size) {
            return new LogisticsValueBean[size];
        }
    };
}

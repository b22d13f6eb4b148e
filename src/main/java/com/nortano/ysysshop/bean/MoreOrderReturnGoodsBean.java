/*
 * Carries a return request's order id and an operation string between screens as a Parcelable.
 * writeToParcel writes id and then state, and the Parcel constructor reads them back in that same
 * order, so any added field must be written and read at the same position on both sides.
 */
package com.nortano.ysysshop.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 多商品订单申请退货时传递的订单 id 和操作
 */
public class MoreOrderReturnGoodsBean implements Parcelable {

    private int id;
    private String state;

    public MoreOrderReturnGoodsBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setState(String state) {
        this.state = state;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout: the Parcel constructor that createFromParcel calls
        // reads the int first and then the String.
        dest.writeInt(this.id);
        dest.writeString(this.state);
    }

    protected MoreOrderReturnGoodsBean(Parcel in) {
        this.id = in.readInt();
        this.state = in.readString();
    }

    public static final Creator<MoreOrderReturnGoodsBean> CREATOR = new Creator<MoreOrderReturnGoodsBean>() {
        @Override
        public MoreOrderReturnGoodsBean createFromParcel(Parcel source) {
            return new MoreOrderReturnGoodsBean(source);
        }

        @Override
        public MoreOrderReturnGoodsBean[] newArray(int size) {
            return new MoreOrderReturnGoodsBean[size];
        }
    };
}

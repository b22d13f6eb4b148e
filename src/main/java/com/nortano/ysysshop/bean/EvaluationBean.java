/*
 * Bundles the items awaiting review for one store with the store's name and logo, so they can be
 * passed to the review screen as a Parcelable. Callers fill it through the no-argument constructor
 * and setters. writeToParcel stores the item list first and the two strings after, and the Parcel
 * constructor reads them back in that order.
 */
package com.nortano.ysysshop.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 多单评价时传递的待评价商品和店铺信息
 */
public class EvaluationBean implements Parcelable {

    private List<OrderDetailBean.DataBean.OrderInfoBean> orderInfoList;
    private String storeName;
    private String storeLogo;

    public EvaluationBean() {
    }

    public List<OrderDetailBean.DataBean.OrderInfoBean> getOrderInfoList() {
        return orderInfoList;
    }

    /**
     * Stores the given list itself rather than a copy, so later changes the caller makes to it
     * show up here.
     */
    public void setOrderInfoList(List<OrderDetailBean.DataBean.OrderInfoBean> orderInfoList) {
        this.orderInfoList = orderInfoList;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getStoreLogo() {
        return storeLogo;
    }

    public void setStoreLogo(String storeLogo) {
        this.storeLogo = storeLogo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList requires OrderInfoBean to be Parcelable, and its CREATOR rebuilds the
        // items on the read side; a null list reads back as null.
        dest.writeTypedList(this.orderInfoList);
        dest.writeString(this.storeName);
        dest.writeString(this.storeLogo);
    }

    protected EvaluationBean(Parcel in) {
        this.orderInfoList = in.createTypedArrayList(OrderDetailBean.DataBean.OrderInfoBean.CREATOR);
        this.storeName = in.readString();
        this.storeLogo = in.readString();
    }

    public static final Creator<EvaluationBean> CREATOR = new Creator<EvaluationBean>() {
        @Override
        public EvaluationBean createFromParcel(Parcel source) {
            return new EvaluationBean(source);
        }

        @Override
        public EvaluationBean[] newArray(int size) {
            return new EvaluationBean[size];
        }
    };
}

/*
 * Carries the order-list context into the order detail screen: which list it came from, the order
 * state and the order itself. It is built with the no-argument constructor and setters, then
 * parceled. The order is written with writeParcelable, so its class name travels along and is
 * resolved on read with OrderBean.DataBean's class loader.
 */
package com.nortano.ysysshop.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 订单列表传给订单详情的值：页面类型、订单状态和订单
 */
public class GoodsStateValueBean implements Parcelable {

    private String activityType;        //waitPay、waitDelivery、waitReceiveGoods、waitEvaluation 或 DELETE_ORDER
    /**
     * Kept separately from activityType; nothing here checks that the two agree.
     */
    private int state;
    private OrderBean.DataBean dataBean;

    public GoodsStateValueBean() {
    }

    public String getActivityType() {
        return activityType;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public OrderBean.DataBean getDataBean() {
        return dataBean;
    }

    public void setDataBean(OrderBean.DataBean dataBean) {
        this.dataBean = dataBean;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.activityType);
        dest.writeInt(this.state);
        // writeParcelable requires OrderBean.DataBean to be Parcelable and records its class name
        // before its fields.
        dest.writeParcelable(this.dataBean, flags);
    }

    protected GoodsStateValueBean(Parcel in) {
        this.activityType = in.readString();
        this.state = in.readInt();
        // A null order written above reads back as null.
        this.dataBean = in.readParcelable(OrderBean.DataBean.class.getClassLoader());
    }

    public static final Creator<GoodsStateValueBean> CREATOR = new Creator<GoodsStateValueBean>() {
        @Override
        public GoodsStateValueBean createFromParcel(Parcel source) {
            return new GoodsStateValueBean(source);
        }

        @Override
        public GoodsStateValueBean[] newArray(int size) {
            return new GoodsStateValueBean[size];
        }
    };
}

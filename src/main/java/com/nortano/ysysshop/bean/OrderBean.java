/*
 * Holds an order list response: a code and message plus one DataBean per order with shop name,
 * logo, amount paid and a list of OrderInfoBean product lines. Both nested types are Parcelable,
 * so a single order and its lines can be handed to another screen. DataBean writes its lines with
 * writeTypedList and reads them back through OrderInfoBean.CREATOR, so the inner type's parcel
 * format is part of the outer one. Fields have getters only, so nothing in this code changes an
 * order after it is filled.
 */
package com.nortano.ysysshop.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 订单列表
 */
public class OrderBean {

    private String code;
    private String msg;
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Each entry carries one shop name and logo and one amount paid that covers all of its lines.
     */
    public static class DataBean implements Parcelable {

        private int id;
        private String shopName;
        private String shopLogo;
        private double realPayMoney;    //实付款
        private List<OrderInfoBean> orderInfo;

        public int getId() {
            return id;
        }

        public String getShopName() {
            return shopName;
        }

        public String getShopLogo() {
            return shopLogo;
        }

        public double getRealPayMoney() {
            return realPayMoney;
        }

        public List<OrderInfoBean> getOrderInfo() {
            return orderInfo;
        }

        public static class OrderInfoBean implements Parcelable {

            private String image;
            private String productTitle;
            private String propertys;
            private double price;
            private int quantity;
            private int isComment;      //1 为已评价

            public String getImage() {
                return image;
            }

            public String getProductTitle() {
                return productTitle;
            }

            public String getPropertys() {
                return propertys;
            }

            public double getPrice() {
                return price;
            }

            public int getQuantity() {
                return quantity;
            }

            public int getIsComment() {
                return isComment;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // The parcel layout is three strings, one double and two ints. The Parcel
                // constructor below must read them in exactly this order and type, because a
                // Parcel stores no field names.
                dest.writeString(this.image);
                dest.writeString(this.productTitle);
                dest.writeString(this.propertys);
                dest.writeDouble(this.price);
                dest.writeInt(this.quantity);
                dest.writeInt(this.isComment);
            }

            protected OrderInfoBean(Parcel in) {
                this.image = in.readString();
                this.productTitle = in.readString();
                this.propertys = in.readString();
                this.price = in.readDouble();
                this.quantity = in.readInt();
                this.isComment = in.readInt();
            }

            public static final Creator<OrderInfoBean> CREATOR = new Creator<OrderInfoBean>() {
                @Override
                public OrderInfoBean createFromParcel(Parcel source) {
                    return new OrderInfoBean(source);
                }

                @Override
                public OrderInfoBean[] newArray(int size) {
                    return new OrderInfoBean[size];
                }
            };
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.id);
            dest.writeString(this.shopName);
            dest.writeString(this.shopLogo);
            dest.writeDouble(this.realPayMoney);
            // writeTypedList stores the list size and then each element through
            // OrderInfoBean.writeToParcel. A null list is written as size -1, which
            // createTypedArrayList turns back into null rather than an empty list.
            dest.writeTypedList(this.orderInfo);
        }

        protected DataBean(Parcel in) {
            this.id = in.readInt();
            this.shopName = in.readString();
            this.shopLogo = in.readString();
            this.realPayMoney = in.readDouble();
            // The lines are read last because they were written last; createTypedArrayList uses
            // OrderInfoBean.CREATOR to rebuild each one.
            this.orderInfo = in.createTypedArrayList(OrderInfoBean.CREATOR);
        }

        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel source) {
                return new DataBean(source);
            }

            @Override
            public DataBean[] newArray(int size) {
                return new DataBean[size];
            }
        };
    }
}

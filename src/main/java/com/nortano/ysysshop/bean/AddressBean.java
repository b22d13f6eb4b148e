/*
 * Holds the address-list reply: a result code, a message and a list of addresses. Each DataBean is
 * Parcelable, so a single address can be written into a Parcel, as an Intent or Bundle does, and
 * rebuilt through CREATOR on the other side.
 */
package com.nortano.ysysshop.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 收货地址列表，第一个为默认地址
 */
public class AddressBean {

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

    public static class DataBean implements Parcelable {

        private int id;
        private String consignee;   //收货人
        private String phone;
        private String provice;     //省
        private String city;
        private String areas;       //区
        private String street;
        private String postCode;

        public int getId() {
            return id;
        }

        public String getConsignee() {
            return consignee;
        }

        public String getPhone() {
            return phone;
        }

        public String getProvice() {
            return provice;
        }

        public String getCity() {
            return city;
        }

        public String getAreas() {
            return areas;
        }

        public String getStreet() {
            return street;
        }

        public String getPostCode() {
            return postCode;
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so no content flags are reported.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order is id, then seven strings. DataBean(Parcel) reads them back in exactly
            // this order, so a new field must be added at the same place in both.
            dest.writeInt(this.id);
            dest.writeString(this.consignee);
            dest.writeString(this.phone);
            dest.writeString(this.provice);
            dest.writeString(this.city);
            dest.writeString(this.areas);
            dest.writeString(this.street);
            dest.writeString(this.postCode);
        }

        /**
         * Protected, so code outside the package and subclasses gets instances through CREATOR
         * rather than this constructor.
         */
        protected DataBean(Parcel in) {
            this.id = in.readInt();
            this.consignee = in.readString();
            this.phone = in.readString();
            this.provice = in.readString();
            this.city = in.readString();
            this.areas = in.readString();
            this.street = in.readString();
            this.postCode = in.readString();
        }

        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel source) {
                return new DataBean(source);
            }

            @Override
            public DataBean[] newArray(int size) {
                // Only allocates the array; every slot starts null.
                return new DataBean[size];
            }
        };
    }
}

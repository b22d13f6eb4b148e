/*
 * Wraps a server reply of code, message and a user profile, and can be parceled whole so the
 * profile can be handed to another screen. The outer writeToParcel stores code and msg, then
 * delegates the profile to writeParcelable, which records the DataBean class name before its
 * fields. The Parcel constructor reads in the same order and resolves that name with DataBean's
 * class loader. At each level, the field order in write and read must match exactly.
 */
package com.nortano.ysysshop.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 通用返回结果（也是用户信息）
 */
public class CommonResultBean implements Parcelable {

    private String code;
    private String msg;
    /**
     * Null when the reply carries no profile; writeParcelable and readParcelable carry that null
     * through the round trip.
     */
    private DataBean data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Parcelable {

        private String userName;
        private String photo;           //头像地址
        private String mobile;
        private String realName;
        private String birthDay;        //生日
        private String weddingDay;      //结婚纪念日
        /**
         * Both balances are binary doubles, so a sum such as 0.1 + 0.2 gives 0.30000000000000004
         * rather than 0.3.
         */
        private double xibi;            //喜币余额
        private double cash;            //现金余额
        private int collectionCount;    //关注商品数
        private int footprintCount;     //足迹数

        public String getUserName() {
            return userName;
        }

        public String getPhoto() {
            return photo;
        }

        public String getMobile() {
            return mobile;
        }

        public String getRealName() {
            return realName;
        }

        public String getBirthDay() {
            return birthDay;
        }

        public String getWeddingDay() {
            return weddingDay;
        }

        public double getXibi() {
            return xibi;
        }

        public double getCash() {
            return cash;
        }

        public int getCollectionCount() {
            return collectionCount;
        }

        public int getFootprintCount() {
            return footprintCount;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Six strings, then two doubles, then two ints. The Parcel constructor must read them
            // in this same sequence, or xibi, for example, would be read from the wrong slot.
            dest.writeString(this.userName);
            dest.writeString(this.photo);
            dest.writeString(this.mobile);
            dest.writeString(this.realName);
            dest.writeString(this.birthDay);
            dest.writeString(this.weddingDay);
            dest.writeDouble(this.xibi);
            dest.writeDouble(this.cash);
            dest.writeInt(this.collectionCount);
            dest.writeInt(this.footprintCount);
        }

        /**
         * This is the only constructor and there are no setters, so outside parceling the fields
         * can only be filled reflectively.
         */
        protected DataBean(Parcel in) {
            this.userName = in.readString();
            this.photo = in.readString();
            this.mobile = in.readString();
            this.realName = in.readString();
            this.birthDay = in.readString();
            this.weddingDay = in.readString();
            this.xibi = in.readDouble();
            this.cash = in.readDouble();
            this.collectionCount = in.readInt();
            this.footprintCount = in.readInt();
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.code);
        dest.writeString(this.msg);
        // Passes the caller's flags down to the nested DataBean, whose own writeToParcel does not
        // use them.
        dest.writeParcelable(this.data, flags);
    }

    protected CommonResultBean(Parcel in) {
        this.code = in.readString();
        this.msg = in.readString();
        // The class loader lets the Parcel find DataBean from the recorded class name; a null
        // written above reads back as null.
        this.data = in.readParcelable(DataBean.class.getClassLoader());
    }

    public static final Creator<CommonResultBean> CREATOR = new Creator<CommonResultBean>() {
        @Override
        public CommonResultBean createFromParcel(Parcel source) {
            return new CommonResultBean(source);
        }

        @Override
        public CommonResultBean[] newArray(int size) {
            return new CommonResultBean[size];
        }
    };
}

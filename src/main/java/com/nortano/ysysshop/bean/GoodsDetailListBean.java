/*
 * Holds a list of advertised products for slots such as the home recommendations, the banner and
 * category ads. Only the entries are Parcelable, so a single ad can be passed to another screen
 * while the wrapper and its code are not parceled. setLink lets a caller rewrite the link before
 * passing an entry on.
 */
package com.nortano.ysysshop.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 广告商品列表（首页推荐、轮播图、分类广告）
 */
public class GoodsDetailListBean {

    private String code;
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean implements Parcelable {

        private String title;
        private String image;
        private String link;    //商品 id、分类 id、网址或 html
        private double price;
        /**
         * Carried as received; the list is not reordered here.
         */
        private int sort;

        /**
         * The public no-argument constructor lets a caller build an entry locally; every field
         * stays null or zero except what setLink fills.
         */
        public DataBean() {
        }

        public String getTitle() {
            return title;
        }

        public String getImage() {
            return image;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public double getPrice() {
            return price;
        }

        public int getSort() {
            return sort;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.title);
            dest.writeString(this.image);
            dest.writeString(this.link);
            dest.writeDouble(this.price);
            dest.writeInt(this.sort);
        }

        protected DataBean(Parcel in) {
            this.title = in.readString();
            this.image = in.readString();
            this.link = in.readString();
            this.price = in.readDouble();
            this.sort = in.readInt();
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

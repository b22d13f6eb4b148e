/*
 * One product in a category or search result list, with its id, title, picture and price, parceled
 * so an item can be handed to another component.
 */
package com.nortano.ysysshop.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 商品列表（分类商品、搜索结果）中的一项
 */
public class GoodsListBean implements Parcelable {

    private int id;
    private String title;
    private String pic;
    private double price;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPic() {
        return pic;
    }

    public double getPrice() {
        return price;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as int, string, string, double; the constructor reads the same sequence.
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.pic);
        dest.writeDouble(this.price);
    }

    /**
     * This is the only declared constructor and there are no setters, so apart from parceling the
     * fields can only be filled reflectively.
     */
    protected GoodsListBean(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.pic = in.readString();
        this.price = in.readDouble();
    }

    public static final Creator<GoodsListBean> CREATOR = new Creator<GoodsListBean>() {
        @Override
        public GoodsListBean createFromParcel(Parcel source) {
            return new GoodsListBean(source);
        }

        @Override
        public GoodsListBean[] newArray(int size) {
            return new GoodsListBean[size];
        }
    };
}

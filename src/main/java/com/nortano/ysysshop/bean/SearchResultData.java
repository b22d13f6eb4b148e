/*
 * Wraps a list of GoodsListBean search hits in a Parcelable so the whole result list can be passed
 * to the goods list screen in one parcel. Writing uses writeTypedList and reading rebuilds each
 * item through GoodsListBean.CREATOR, so GoodsListBean's own parcel format decides what survives
 * the trip.
 */
package com.nortano.ysysshop.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 搜索结果，传给商品列表页面
 */
public class SearchResultData implements Parcelable {

    private List<GoodsListBean> mSearchBeanList;

    public SearchResultData() {
    }

    public List<GoodsListBean> getmSearchBeanList() {
        return mSearchBeanList;
    }

    public void setmSearchBeanList(List<GoodsListBean> mSearchBeanList) {
        this.mSearchBeanList = mSearchBeanList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.mSearchBeanList);
    }

    protected SearchResultData(Parcel in) {
        // A null list written by writeTypedList comes back as null, not as an empty list.
        this.mSearchBeanList = in.createTypedArrayList(GoodsListBean.CREATOR);
    }

    public static final Creator<SearchResultData> CREATOR = new Creator<SearchResultData>() {
        @Override
        public SearchResultData createFromParcel(Parcel source) {
            return new SearchResultData(source);
        }

        @Override
        public SearchResultData[] newArray(int size) {
            return new SearchResultData[size];
        }
    };
}

/*
 * Holds one news or notice detail response with title, content and creation time strings. Only the
 * inner DataBean is Parcelable, so it can be passed on its own while the outer wrapper cannot.
 */
package com.nortano.ysysshop.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 新闻（公告）详情
 */
public class NewsDetailBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Parcelable {

        private String title;
        private String content;
        private String createTime;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getCreateTime() {
            return createTime;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The strings are written as title, content, createTime, and the Parcel constructor
            // reads them in the same sequence; swapping either side would load the content into
            // the title.
            dest.writeString(this.title);
            dest.writeString(this.content);
            dest.writeString(this.createTime);
        }

        protected DataBean(Parcel in) {
            this.title = in.readString();
            this.content = in.readString();
            this.createTime = in.readString();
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

/*
 * Wraps a list of categories in a Parcelable so the whole tree can be handed to the category
 * fragments as one object. Parceling delegates entirely to CategoryBean's own writer and CREATOR.
 */
package com.nortano.ysysshop.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 传给各分类碎片的分类列表
 */
public class FragmentValueBean implements Parcelable {

    private List<CategoryBean> categoryBeanList;

    public FragmentValueBean() {
    }

    public List<CategoryBean> getCategoryBeanList() {
        return categoryBeanList;
    }

    public void setCategoryBeanList(List<CategoryBean> categoryBeanList) {
        this.categoryBeanList = categoryBeanList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each CategoryBean writes its own sub-levels, so this single call serializes the full
        // tree.
        dest.writeTypedList(this.categoryBeanList);
    }

    protected FragmentValueBean(Parcel in) {
        // A null list written above comes back as null, so readers should check before iterating.
        this.categoryBeanList = in.createTypedArrayList(CategoryBean.CREATOR);
    }

    public static final Creator<FragmentValueBean> CREATOR = new Creator<FragmentValueBean>() {
        @Override
        public FragmentValueBean createFromParcel(Parcel source) {
            return new FragmentValueBean(source);
        }

        @Override
        public FragmentValueBean[] newArray(int size) {
            return new FragmentValueBean[size];
        }
    };
}

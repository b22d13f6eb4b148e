/*
 * Models a three-level category tree and flattens it into a Parcel so it can travel between
 * Android components. Each level writes its own fields and then hands its child list to
 * writeTypedList, which calls each child's writeToParcel. Reading mirrors this through each
 * level's CREATOR, so the whole tree is rebuilt in one pass. Write and read order must stay
 * identical at every level, because Parcel values carry no field names.
 */
package com.nortano.ysysshop.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 商品分类：一级分类，含二级分类（SubBeanX）和三级分类（SubBean）
 */
public class CategoryBean implements Parcelable {

    private int id;
    private String name;
    private boolean hide;
    private List<SubBeanX> sub;

    /**
     * The public no-argument constructor and the id and name setters allow building a category
     * locally; hide and sub then keep their defaults, false and null.
     */
    public CategoryBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isHide() {
        return hide;
    }

    public List<SubBeanX> getSub() {
        return sub;
    }

    /**
     * Second level of the tree; its sub list holds the third-level SubBean entries.
     */
    public static class SubBeanX implements Parcelable {

        private int id;
        private String name;
        private List<SubBean> sub;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public List<SubBean> getSub() {
            return sub;
        }

        public static class SubBean implements Parcelable {

            private int id;
            private String name;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // id first, then name; the Parcel constructor below reads them back in exactly
                // this order.
                dest.writeInt(this.id);
                dest.writeString(this.name);
            }

            protected SubBean(Parcel in) {
                this.id = in.readInt();
                this.name = in.readString();
            }

            public static final Creator<SubBean> CREATOR = new Creator<SubBean>() {
                @Override
                public SubBean createFromParcel(Parcel source) {
                    return new SubBean(source);
                }

                @Override
                public SubBean[] newArray(int size) {
                    return new SubBean[size];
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
            dest.writeString(this.name);
            // Writes a length and then each child's fields; a null list is written as a marker, so
            // it reads back as null rather than as an empty list.
            dest.writeTypedList(this.sub);
        }

        protected SubBeanX(Parcel in) {
            this.id = in.readInt();
            this.name = in.readString();
            // Must use SubBean.CREATOR to match the typed list written above; a null list comes
            // back as null.
            this.sub = in.createTypedArrayList(SubBean.CREATOR);
        }

        public static final Creator<SubBeanX> CREATOR = new Creator<SubBeanX>() {
            @Override
            public SubBeanX createFromParcel(Parcel source) {
                return new SubBeanX(source);
            }

            @Override
            public SubBeanX[] newArray(int size) {
                return new SubBeanX[size];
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
        dest.writeString(this.name);
        // hide is stored as one byte, 1 for true and 0 for false, and the reader treats any
        // non-zero byte as true.
        dest.writeByte(this.hide ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.sub);
    }

    protected CategoryBean(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.hide = in.readByte() != 0;
        // Reading sub last matches its position in writeToParcel; moving either call would shift
        // every later value.
        this.sub = in.createTypedArrayList(SubBeanX.CREATOR);
    }

    public static final Creator<CategoryBean> CREATOR = new Creator<CategoryBean>() {
        @Override
        public CategoryBean createFromParcel(Parcel source) {
            return new CategoryBean(source);
        }

        @Override
        public CategoryBean[] newArray(int size) {
            return new CategoryBean[size];
        }
    };
}

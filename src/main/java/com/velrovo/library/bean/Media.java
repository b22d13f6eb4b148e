/*
 * Holds one picker image as a mutable path and selection flag and makes it Parcelable, so lists of
 * them can be sent in intents.
 */
package com.velrovo.library.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One image of the picker: its file path and whether it is selected.
 */
public class Media implements Parcelable {

    public String path;

    public boolean selected;

    public Media(String path, boolean selected) {
        this.path = path;
        this.selected = selected;
    }

    protected Media(Parcel in) {
        path = in.readString();
        // Reads fields in the order writeToParcel writes them: path, then one byte where any
        // nonzero value means selected.
        selected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // No file descriptors are written.
        return 0;
    }

    public static final Creator<Media> CREATOR = new Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel in) {
            return new Media(in);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };
}

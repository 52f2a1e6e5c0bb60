/*
 * Parcelable holder of a manual page's title and HTML content. The parcel constructor reads the
 * fields in the same order writeToParcel writes them, title and then content, and CREATOR uses it
 * to rebuild pages.
 */
package com.calmeto.library.helpandfeedback.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One page of the online manual: its title and its text (HTML).
 */
public class DocBean implements Parcelable {
    public String title;
    public String content;

    /**
     * The read order must match writeToParcel, or the title and the content would swap.
     */
    protected DocBean(Parcel in) {
        title = in.readString();
        content = in.readString();
    }

    public static final Creator<DocBean> CREATOR = new Creator<DocBean>() {
        @Override
        public DocBean createFromParcel(Parcel in) {
            return new DocBean(in);
        }

        @Override
        public DocBean[] newArray(int size) {
            return new DocBean[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the object holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
    }
}

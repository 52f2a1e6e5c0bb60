/*
 * Carries the signed-in user's details between screens as a Parcelable. The app fills it with
 * setters, Android flattens it through writeToParcel and rebuilds it through CREATOR and the
 * Parcel constructor, and the screens read it back with the getters.
 */
package com.calmeto.library.helpandfeedback.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The signed-in user as the app hands it to the help and feedback screens (key "USER_FEED_BACK"):
 * account id and name, display name, phone, email, photo URL and the colour of the title bars.
 */
public class UserInfo implements Parcelable {
    private String id;
    private String name;
    private String qName;
    private String phone;
    private String emill;
    private String photo;
    private int skinResId;

    public UserInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: six strings, then the int.
     * Adding, removing or reordering a field in one place but not the other shifts every later
     * value.
     */
    protected UserInfo(Parcel in) {
        id = in.readString();
        name = in.readString();
        qName = in.readString();
        phone = in.readString();
        emill = in.readString();
        photo = in.readString();
        skinResId = in.readInt();
    }

    /**
     * Android uses this to rebuild instances from a Parcel, for example when the object travels in
     * an Intent extra. newArray only allocates an empty array of the given size.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(qName);
        dest.writeString(phone);
        dest.writeString(emill);
        dest.writeString(photo);
        dest.writeInt(skinResId);
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getqName() {
        return qName;
    }

    public void setqName(String qName) {
        this.qName = qName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmill() {
        return emill;
    }

    public void setEmill(String emill) {
        this.emill = emill;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public int getSkinResId() {
        return skinResId;
    }

    public void setSkinResId(int skinResId) {
        this.skinResId = skinResId;
    }
}

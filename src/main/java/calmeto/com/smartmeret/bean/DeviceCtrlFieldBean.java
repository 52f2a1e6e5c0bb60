/*
 * Carries one device control field, with its id, name, unit, hint and a list of KV options, and
 * lets Android pass it between components through a Parcel. writeToParcel writes the four strings
 * as one array and then the list, and the private constructor reads them back in that same order,
 * so both sides must change together.
 */
package calmeto.com.smartmeret.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class DeviceCtrlFieldBean implements Parcelable {

    public String name;
    public ArrayList<KV> item;
    public String unit;
    public String hint;
    public String id;

    private DeviceCtrlFieldBean(Parcel in) {
        // The array length must match the four strings written in writeToParcel, and so must the
        // index order, or fields land in the wrong place.
        String[] array = new String[4];
        in.readStringArray(array);
        id = array[0];
        name = array[1];
        unit = array[2];
        hint = array[3];

        // Passing KV's class loader lets the list reader find KV when it recreates each item.
        item = in.readArrayList(KV.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(new String[]{id, name, unit, hint});
        dest.writeList(item);
    }

    public static final Creator<DeviceCtrlFieldBean> CREATOR = new Creator<DeviceCtrlFieldBean>() {
        @Override
        public DeviceCtrlFieldBean createFromParcel(Parcel in) {
            return new DeviceCtrlFieldBean(in);
        }

        @Override
        public DeviceCtrlFieldBean[] newArray(int size) {
            return new DeviceCtrlFieldBean[size];
        }
    };

    public static class KV implements Parcelable {

        public String key;
        public String val;

        /**
         * Reads back the two-element array written by writeToParcel, with key first.
         */
        private KV(Parcel in) {
            String[] array = new String[2];
            in.readStringArray(array);
            key = array[0];
            val = array[1];
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeStringArray(new String[]{key, val});
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<KV> CREATOR = new Creator<KV>() {
            @Override
            public KV createFromParcel(Parcel in) {
                return new KV(in);
            }

            @Override
            public KV[] newArray(int size) {
                return new KV[size];
            }
        };
    }
}

package com.calmeto.wificonfig.Link.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A block of protocol items read in one Modbus request: function code funNumber, from the item at
 * startAddress, length items; totalLenth is their registers summed, set once the items are known.
 */
public class Segment implements Parcelable {
    private String funNumber;
    private int startAddress;
    private int length;
    /**
     * Registers summed, unlike length, which counts items; three items of 2, 1 and 2 registers
     * give length 3 and totalLenth 5.
     */
    private int totalLenth;

    public String getFunNumber() {
        return funNumber;
    }

    public int getStartAddress() {
        return startAddress;
    }

    public int getLength() {
        return length;
    }

    public int getTotalLenth() {
        return totalLenth;
    }

    public void setTotalLenth(int totalLenth) {
        this.totalLenth = totalLenth;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(funNumber);
        dest.writeInt(startAddress);
        dest.writeInt(length);
        dest.writeInt(totalLenth);
    }

    public static final Creator<Segment> CREATOR = new Creator<Segment>() {
        @Override
        public Segment createFromParcel(Parcel in) {
            // Reads the fields in the order writeToParcel writes them; the two must change
            // together.
            Segment segment = new Segment();
            segment.funNumber = in.readString();
            segment.startAddress = in.readInt();
            segment.length = in.readInt();
            segment.totalLenth = in.readInt();
            return segment;
        }

        @Override
        public Segment[] newArray(int size) {
            return new Segment[size];
        }
    };
}

/*
 * Holds one tariff package as ten strings and lets Android pass it in a Parcel as a single string
 * array.
 */
package calmeto.com.smartmeret.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class GPRSTariffPackageBean implements Parcelable {


    public String type;
    public String operators;
    public String number;
    public String ctype;
    public String name;
    public String months;
    public String marketPrice;
    public String sellPrice;
    public String discount;
    public String desc;

    private GPRSTariffPackageBean(Parcel in) {
        // Length 10 must equal the count written by writeToParcel, and each index must map to the
        // same field there, or values shift between fields.
        String[] array = new String[10];
        in.readStringArray(array);
        type = array[0];
        operators = array[1];
        number = array[2];
        ctype = array[3];
        name = array[4];
        months = array[5];
        marketPrice = array[6];
        sellPrice = array[7];
        discount = array[8];
        desc = array[9];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here sets the array indexes the constructor reads, so adding a field
        // means changing both places and the array size.
        dest.writeStringArray(new String[]{type,operators,number,ctype,name,months,marketPrice,sellPrice,discount,desc});
    }

    public static final Creator<GPRSTariffPackageBean> CREATOR = new Creator<GPRSTariffPackageBean>() {
        @Override
        public GPRSTariffPackageBean createFromParcel(Parcel in) {
            return new GPRSTariffPackageBean(in);
        }

        @Override
        public GPRSTariffPackageBean[] newArray(int size) {
            return new GPRSTariffPackageBean[size];
        }
    };
}

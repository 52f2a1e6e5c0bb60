package com.calmeto.wificonfig.Link.bean;

/**
 * One item of the protocol file: a device value of length registers at address, and how to show
 * it. valueType: 0 unsigned, 1 signed (times scale, digits decimals, units), 2 ASCII, 3 BCD
 * (bcdType, spaceMark), 4 hex, 5 hex with a point before the last digit, 6 version words, 7 time.
 * byteSort 1 swaps the bytes of each register. enumerationStrings, enumerationStr (a named
 * enumeration), rangeEnumerationStrings and stepEnumeration (named choices) give texts of values;
 * subModels names the items a value holds. subTitle is the value as last read.
 */
public class ProRoot {
    private int address;
    /**
     * Counted in 16-bit Modbus registers, not bytes.
     */
    private int length;
    private ProTitle title;
    private int valueType;
    /**
     * Multiplier of the raw value, shown with digits decimals: raw 1234, scale 0.1 and digits 1
     * show 123.4.
     */
    private double scale;
    private int digits;
    private String units;
    /**
     * Any value but 1 leaves the register bytes as received.
     */
    private int byteSort;
    private int bcdType;
    private String spaceMark;
    private EnumerationString enumerationStrings;
    private String enumerationStr;
    private RangeEnumerationStrings rangeEnumerationStrings;
    private String stepEnumeration;
    private String subModels;
    /**
     * transient: Gson neither fills it from the protocol file nor writes it out; it is set after
     * each read.
     */
    private transient String subTitle;

    public int getAddress() {
        return address;
    }

    public int getLength() {
        return length;
    }

    public ProTitle getTitle() {
        return title;
    }

    public int getValueType() {
        return valueType;
    }

    public double getScale() {
        return scale;
    }

    public int getDigits() {
        return digits;
    }

    public String getUnits() {
        // Never null, so units can be appended to a shown value directly.
        return units == null ? "" : units;
    }

    public int getByteSort() {
        return byteSort;
    }

    public int getBcdType() {
        return bcdType;
    }

    public String getSpaceMark() {
        return spaceMark;
    }

    public EnumerationString getEnumerationStrings() {
        return enumerationStrings;
    }

    public String getEnumerationStr() {
        return enumerationStr;
    }

    public RangeEnumerationStrings getRangeEnumerationStrings() {
        return rangeEnumerationStrings;
    }

    public String getStepEnumeration() {
        return stepEnumeration;
    }

    public String getSubModels() {
        return subModels;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }
}

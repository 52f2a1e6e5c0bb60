package com.calmeto.wificonfig.Link.bean;

/**
 * One row of the datalogger information list: a parameter's name, its code (CollectorParam) and
 * the value the datalogger reported.
 */
public class CollectorMsg {
    private String name;
    private int key;
    private String val;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getKey() {
        return key;
    }

    /**
     * The byte widens with its sign: a code of (byte) 0x90 is kept as -112.
     */
    public void setKey(byte key) {
        this.key = key;
    }

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }
}

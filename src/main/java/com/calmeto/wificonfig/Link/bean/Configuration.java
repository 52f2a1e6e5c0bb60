package com.calmeto.wificonfig.Link.bean;

import java.util.List;

/**
 * The protocol file's settings: the device addresses on the RS485 line, the offset added to an
 * item's address to get the register on the wire, the Modbus function codes for writing one and
 * several registers, and the groups of the information and setting screens.
 */
public class Configuration {
    /**
     * One address per device on the RS485 line.
     */
    private String[] devAddrs;
    /**
     * Register on the wire = item address + offset; address 10 with offset 1 gives register 11.
     */
    private int addressOffset;
    /**
     * Function codes come from the file, not fixed here; this one writes a single register.
     */
    private byte writeOneFunCode;
    private byte writeMoreFunCode;
    private List<SystemVC> systemInfoVC;
    private List<SystemVC> systemSettingVC;

    public String[] getDevAddrs() {
        return devAddrs;
    }

    public int getAddressOffset() {
        return addressOffset;
    }

    public byte getWriteOneFunCode() {
        return writeOneFunCode;
    }

    public byte getWriteMoreFunCode() {
        return writeMoreFunCode;
    }

    public List<SystemVC> getSystemInfoVC() {
        return systemInfoVC;
    }

    public List<SystemVC> getSystemSettingVC() {
        return systemSettingVC;
    }
}

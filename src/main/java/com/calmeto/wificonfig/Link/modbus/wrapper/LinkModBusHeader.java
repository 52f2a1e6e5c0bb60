/*
 * Header presets: both constructors set tid and devcode to 1. The no-argument form uses device
 * address 0xff, and the other takes the address from the caller.
 */
package com.calmeto.wificonfig.Link.modbus.wrapper;

import com.calmeto.wificonfig.Link.modbus.ModBusHeader;

public class LinkModBusHeader extends ModBusHeader {

    public LinkModBusHeader() {
        this.tid = 0x01;
        this.devaddr = (byte) 0xff;
        this.devcode = 1;
    }

    /**
     *
     * @param dev  设备地址 根据实际情况设置
     */
    public LinkModBusHeader(byte dev) {
        this.tid = 0x01;
        this.devaddr = dev;
        this.devcode = 1;
    }

}

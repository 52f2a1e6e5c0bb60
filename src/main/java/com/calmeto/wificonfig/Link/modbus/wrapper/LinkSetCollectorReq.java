/*
 * Parameter-set request that uses the default header (device address 0xff), a one-byte parameter
 * code and the parameter's value as a string.
 */
package com.calmeto.wificonfig.Link.modbus.wrapper;

import com.calmeto.wificonfig.Link.modbus.SetCollectorReq;

/** 【设置网管参数】 */
public class LinkSetCollectorReq extends SetCollectorReq {

    /**
     * @param par 设定项编码
     * @param val 设定项对应的数值
     */
    public LinkSetCollectorReq(byte par, String val) {
        this.header = new LinkModBusHeader();
        this.par = par;
        this.val = val;
    }
}

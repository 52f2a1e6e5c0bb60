/*
 * Query request built with the default LinkModBusHeader (device address 0xff) and parameter bytes
 * supplied by the caller.
 */
package com.calmeto.wificonfig.Link.modbus.wrapper;

import com.calmeto.wificonfig.Link.modbus.QueryCollectorReq;

/** 获取网管连接的设备数据 */
public class LinkGetDeviceDataReq extends QueryCollectorReq {
    public LinkGetDeviceDataReq(byte[] pars) {
        this.header = new LinkModBusHeader();
        this.pars = pars;
    }

}

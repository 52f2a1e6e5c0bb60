/*
 * Builds forward-to-device requests whose header carries the caller's device address and whose
 * payload is the raw bytes to pass through.
 */
package com.calmeto.wificonfig.Link.modbus.wrapper;

import com.calmeto.wificonfig.Link.modbus.Forward2DeviceReq;

/**
 * 【向表计转发指令请求】
 * 当网管收到该查询指令，将数据透传至其所连接的设备，设备的返回值将由网管透传到服务器端。
 */
public class LinkForward2DeviceReq extends Forward2DeviceReq {

    /**
     * Sets neither len nor fcode on the header.
     */
    public LinkForward2DeviceReq(byte[] dat, byte dev) {
        header = new LinkModBusHeader(dev);
        this.dat = dat;
    }

    /**
     *
     * @param dat 转发数据
     * @param dev 设备地址
     * @param registerPlusOne f1+f2 modbus地址+1
     */
    public LinkForward2DeviceReq(byte[] dat, byte dev, int registerPlusOne) {
        header = new LinkModBusHeader(dev);
        // For registerPlusOne = 10 the header len becomes 12, and the function code is always
        // 0x04.
        header.len = registerPlusOne + 2;
        header.fcode = 0x04;
        this.dat = dat;
    }
}

package com.calmeto.wificonfig.Link.modbus;

import com.calmeto.wificonfig.Link.misc.Net;

/** The device's raw Modbus RTU reply, as the datalogger received it. */
public class Forward2DeviceRsp extends ModBusMsg {
    /**
     * The device's reply bytes, as they are. Their count sets the header length.
     */
    public byte[] dat;

    @Override
    public byte[] bytes() {
        return ModBus.encodeForward2DeviceRsp(header.tid, header.devcode, header.devaddr, dat);
    }

    @Override
    public String toString() {
        return super.toString() + " dat:" + Net.byte2HexStrSpace(dat);
    }
}

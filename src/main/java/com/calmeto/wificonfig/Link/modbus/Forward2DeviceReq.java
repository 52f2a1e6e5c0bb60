package com.calmeto.wificonfig.Link.modbus;

import com.calmeto.wificonfig.Link.misc.Net;

/** A Modbus RTU frame the datalogger passes on to the devices on its RS485 line. */
public class Forward2DeviceReq extends ModBusMsg {
    /**
     * The bytes go into the frame as they are. Their count sets the header length.
     */
    public byte[] dat;

    @Override
    public byte[] bytes() {
        return ModBus.encodeForward2DeviceReq(header.tid, header.devcode, header.devaddr, dat);
    }

    @Override
    public String toString() {
        return super.toString() + " dat:" + Net.byte2HexStrSpace(dat);
    }
}

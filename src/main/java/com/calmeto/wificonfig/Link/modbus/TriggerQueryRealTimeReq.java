package com.calmeto.wificonfig.Link.modbus;

/** Asks for the device's current register values. */
public class TriggerQueryRealTimeReq extends ModBusMsg {
    /**
     * The single type byte is the whole data.
     */
    public byte type;

    @Override
    public byte[] bytes() {
        return ModBus.encodeTriggerQueryRealTimeReq(header.tid, header.devcode, header.devaddr, type);
    }

    @Override
    public String toString() {
        return super.toString() + " type:" + type;
    }
}

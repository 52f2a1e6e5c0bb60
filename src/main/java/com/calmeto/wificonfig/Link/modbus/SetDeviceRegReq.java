package com.calmeto.wificonfig.Link.modbus;

/** Writes a run of device registers. */
public class SetDeviceRegReq extends ModBusMsg {
    /**
     * Always encoded as exactly one segment. The decoder rejects any other count.
     */
    public RegSegment seg;

    @Override
    public byte[] bytes() {
        return ModBus.encodeSetDeviceRegReq(header.tid, header.devcode, header.devaddr, seg);
    }

    @Override
    public String toString() {
        return super.toString() + " seg:" + seg;
    }
}

package com.calmeto.wificonfig.Link.modbus;

/** Sets one datalogger parameter to a text value. */
public class SetCollectorReq extends ModBusMsg {
    public byte par;
    /**
     * Sent as UTF-8 after the par byte. Null sends an empty value.
     */
    public String val;

    @Override
    public byte[] bytes() {
        return ModBus.encodeSetCollectorReq(header.tid, header.devcode, header.devaddr, par, val);
    }

    @Override
    public String toString() {
        return super.toString() + String.format(" par:%02x, val:%s", par, val);
    }
}

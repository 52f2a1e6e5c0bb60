package com.calmeto.wificonfig.Link.modbus;

/** The outcome of a parameter setting; status as in CollectorSetRspCode (0 = set). */
public class SetCollectorRsp extends ModBusMsg {
    public byte par;
    /**
     * par repeats the parameter code that was set.
     */
    public byte status;

    @Override
    public byte[] bytes() {
        return ModBus.encodeSetCollectorRsp(header.tid, header.devcode, header.devaddr, par, status);
    }

    @Override
    public String toString() {
        return super.toString() + String.format(" par:%02x, status:%d", par, status);
    }
}

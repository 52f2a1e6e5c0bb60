package com.calmeto.wificonfig.Link.modbus;

/** The datalogger's answer to a heartbeat: its serial number. */
public class HeartBeatRsp extends ModBusMsg {
    /**
     * Sent as UTF-8 filling the whole data. Null sends no bytes.
     */
    public String sn;

    @Override
    public byte[] bytes() {
        return ModBus.encodeHeartBeatRsp(header.tid, header.devcode, header.devaddr, sn);
    }

    @Override
    public String toString() {
        return super.toString() + " sn:" + sn;
    }
}

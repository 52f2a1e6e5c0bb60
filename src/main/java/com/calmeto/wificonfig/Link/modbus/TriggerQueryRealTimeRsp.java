package com.calmeto.wificonfig.Link.modbus;

import java.util.List;

/** The current register values, as register segments. */
public class TriggerQueryRealTimeRsp extends ModBusMsg {
    public byte code;
    public byte type;
    /**
     * Null when the data after code and type does not split into whole segments. Empty when there
     * is none.
     */
    public List<RegSegment> segs;

    @Override
    public byte[] bytes() {
        return ModBus.encodeTriggerQueryRealTimeRsp(header.tid, header.devcode, header.devaddr, code, type, segs);
    }

    @Override
    public String toString() {
        return super.toString() + " code:" + code + ", type:" + type + ", segs:" + segs;
    }
}

package com.calmeto.wificonfig.Link.modbus;

import java.util.Date;
import java.util.List;

/** Register values stored at one time, as register segments. */
public class TriggerQueryHistoryRsp extends ModBusMsg {
    public byte code;
    /**
     * Whole seconds only. segs is null when the data after the time does not split into whole
     * segments.
     */
    public Date time;
    public List<RegSegment> segs;

    @Override
    public byte[] bytes() {
        return ModBus.encodeTriggerQueryHistoryRsp(header.tid, header.devcode, header.devaddr, code, time, segs);
    }

    @Override
    public String toString() {
        return super.toString() + " code:" + code + ", time:" + ModBus.text(time) + ", segs:" + segs;
    }
}

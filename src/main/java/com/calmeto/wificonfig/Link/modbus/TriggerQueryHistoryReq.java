package com.calmeto.wificonfig.Link.modbus;

import java.util.Date;

/** Asks for the register values stored between two times. */
public class TriggerQueryHistoryReq extends ModBusMsg {
    /**
     * Start and end travel as whole seconds, so milliseconds are lost. toString() shows them in
     * local time.
     */
    public Date start;
    public Date end;
    public short num;

    @Override
    public byte[] bytes() {
        return ModBus.encodeTriggerQueryHistoryReq(header.tid, header.devcode, header.devaddr, start, end, num);
    }

    @Override
    public String toString() {
        return super.toString() + " start:" + ModBus.text(start) + ", end:" + ModBus.text(end) + ", num:" + num;
    }
}

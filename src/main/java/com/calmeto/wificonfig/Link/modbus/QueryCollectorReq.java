package com.calmeto.wificonfig.Link.modbus;

import com.calmeto.wificonfig.Link.misc.Net;

/** Asks the datalogger for the values of its parameters (codes in CollectorParam). */
public class QueryCollectorReq extends ModBusMsg {
    /**
     * One byte per parameter code. The decoder needs at least one.
     */
    public byte[] pars;

    @Override
    public byte[] bytes() {
        return ModBus.encodeQueryCollectorReq(header.tid, header.devcode, header.devaddr, pars);
    }

    @Override
    public String toString() {
        return super.toString() + " pars:" + Net.byte2HexStrSpace(pars);
    }
}

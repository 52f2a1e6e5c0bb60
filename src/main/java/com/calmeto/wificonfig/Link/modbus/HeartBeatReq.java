package com.calmeto.wificonfig.Link.modbus;

/** Heartbeat from the app; interval is the heartbeat period in seconds. */
public class HeartBeatReq extends ModBusMsg {
    /**
     * Sent as two big-endian bytes, so the period is at most 32767 seconds.
     */
    public short interval;

    @Override
    public byte[] bytes() {
        return ModBus.encodeHeartBeatReq(header.tid, header.devcode, header.devaddr, interval);
    }

    @Override
    public String toString() {
        return super.toString() + " interval:" + interval;
    }
}

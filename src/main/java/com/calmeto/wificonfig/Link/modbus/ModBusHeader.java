package com.calmeto.wificonfig.Link.modbus;

/**
 * The frame header, laid out like a Modbus-TCP MBAP header: transaction id, protocol id (the
 * device code), length (counting the unit id, the function code and the data), unit id (the
 * device address, 0xFF = the datalogger itself), function code. All fields go big-endian.
 */
public class ModBusHeader {
    public short tid;
    /**
     * Decoding fills len and fcode, but encoding recomputes both from the message type and its
     * data.
     */
    public short devcode;
    public byte devaddr;
    /**
     * Unsigned, 0 to 65535. Setting it has no effect on bytes().
     */
    public int len;
    public byte fcode;

    @Override
    public String toString() {
        return String.format("tid=%04X devcode=%d devaddr=%02X len=%d fcode=%02X", tid, devcode, devaddr, len, fcode);
    }
}

package com.calmeto.wificonfig.Link.modbus;

/**
 * The parameter values: code 0 = read (CollectorGetRspCode), par = the first parameter asked for,
 * dat = its value, or for several parameters a JSON object keyed by their decimal codes. The
 * screens read dat from the text after "dat: " at the end of toString().
 */
public class QueryCollectorRsp extends ModBusMsg {
    /**
     * An int, so the unsigned 0 to 255 read survives. It is cast back to a byte on encoding.
     */
    public int code;
    public byte par;
    public String dat;

    @Override
    public byte[] bytes() {
        return ModBus.encodeQueryCollectorRsp(header.tid, header.devcode, header.devaddr, (byte) code, par, ModBus.ascii(dat));
    }

    @Override
    public String toString() {
        // "dat: " must stay last, with dat after it, for the screens that read the value from this
        // text.
        return super.toString() + String.format(" code:%d, par:%02x, dat: %s", code, par, dat);
    }
}

package com.calmeto.wificonfig.Link.modbus;

/** The outcome of a register write for the run sreg..ereg. */
public class SetDeviceRegRsp extends ModBusMsg {
    /**
     * Signed shorts here, so registers above 32767 print as negative numbers in toString().
     */
    public short sreg;
    public short ereg;
    public byte status;

    @Override
    public byte[] bytes() {
        return ModBus.encodeSetDeviceRegRsp(header.tid, header.devcode, header.devaddr, sreg, ereg, status);
    }

    @Override
    public String toString() {
        return super.toString() + " sreg:" + sreg + ", ereg:" + ereg + ", status:" + status;
    }
}

package com.calmeto.wificonfig.Link.modbus;

/**
 * One frame of the local link; bytes() encodes it with the header's tid, device code and device
 * address (the function code and the length follow from the message type and its data).
 */
public abstract class ModBusMsg {
    /**
     * Must be set before bytes(). Only its tid, devcode and devaddr are used.
     */
    public ModBusHeader header;

    public abstract byte[] bytes();

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + header + "]";
    }
}

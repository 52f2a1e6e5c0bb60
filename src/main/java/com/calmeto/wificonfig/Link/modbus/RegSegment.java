package com.calmeto.wificonfig.Link.modbus;

import java.util.Arrays;

/**
 * A run of device registers from sreg to ereg (both included), one value per register.
 */
public class RegSegment {
    public int sreg;
    public int ereg;
    /**
     * Must hold ereg - sreg + 1 values, or the frame will not decode back.
     */
    public short[] dat;

    @Override
    public String toString() {
        return String.format("{sreg:%d, ereg:%d, dat:%s}", sreg, ereg, Arrays.toString(dat));
    }
}

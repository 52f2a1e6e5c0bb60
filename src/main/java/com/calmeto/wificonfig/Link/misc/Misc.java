package com.calmeto.wificonfig.Link.misc;

/**
 * Console printing for the codec's round-trip checks (modbus.Test) and the ASCII check of the
 * router SSID and password.
 */
public class Misc {

    public static void printf(String fmt, Object... args) {
        // Each call ends its own line, so callers leave the newline out of fmt.
        System.out.printf(fmt + "%n", args);
    }

    /** Prints the bytes as hex, 16 to a line. */
    public static void printf(byte[] dat) {
        StringBuilder line = new StringBuilder();
        // Every full 16 bytes is flushed, and so is the final partial line. An empty array prints
        // nothing.
        for (int i = 0; i < dat.length; i++) {
            line.append(String.format("%02X ", dat[i]));
            if (i % 16 == 15 || i == dat.length - 1) {
                System.out.println(line.toString().trim());
                line.setLength(0);
            }
        }
    }

    /** True when every byte is printable ASCII (space to tilde). */
    public static boolean isReadableAscii(byte[] dat) {
        for (byte b : dat) {
            // Java bytes are signed, so 0x80..0xFF are negative and fail the first test. An empty
            // array gives true.
            if (b < 0x20 || b > 0x7e) {
                return false;
            }
        }
        return true;
    }
}

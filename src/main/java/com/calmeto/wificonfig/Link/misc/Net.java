package com.calmeto.wificonfig.Link.misc;

/**
 * Address and byte helpers of the local link.
 */
public class Net {

    /**
     * Android hands IPv4 addresses (WifiInfo, DhcpInfo) as an int with the first octet in the low
     * byte: 0x0100007F gives "127.0.0.1".
     */
    public static String ip2StrReverseOrder(int ip) {
        // The last shift is unsigned and each octet is masked, so a negative int still gives
        // octets 0 to 255.
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >>> 24) & 0xff);
    }

    public static String byte2HexStrSpace(byte[] dat) {
        // A null array prints the word "null" instead of throwing, so toString() works on unfilled
        // messages.
        return dat == null ? "null" : byte2HexStrSpace(dat, 0, dat.length);
    }

    /** The len bytes from off as hex separated by spaces, e.g. "01 03 00 0A". */
    public static String byte2HexStrSpace(byte[] dat, int off, int len) {
        StringBuilder sb = new StringBuilder();
        // off + len must lie within dat.
        for (int i = off; i < off + len; i++) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", dat[i]));
        }
        return sb.toString();
    }

    /** A copy of the bytes in reverse order. */
    public static byte[] reversal(byte[] dat) {
        // An empty array gives an empty array. The input is left as it is.
        byte[] out = new byte[dat.length];
        for (int i = 0; i < dat.length; i++) {
            out[i] = dat[dat.length - 1 - i];
        }
        return out;
    }
}

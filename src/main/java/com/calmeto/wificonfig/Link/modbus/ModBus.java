package com.calmeto.wificonfig.Link.modbus;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Codec of the local link between the app and the datalogger. A frame is a ModBusHeader (7 bytes
 * plus the function code) followed by the message data; a request and its reply share the
 * function code. Numbers go big-endian, texts as bytes, times as seconds since 1970 (4 bytes).
 * The decoders return null for a frame that is cut short or of another function code.
 */
public class ModBus {
    public static final byte FC_HEART_BEAT = 0x01;
    public static final byte FC_QUERY_COLLECTOR = 0x02;
    public static final byte FC_SET_COLLECTOR = 0x03;
    public static final byte FC_FORWARD_TO_DEVICE = 0x04;
    public static final byte FC_TRIGGER_QUERY_REAL_TIME = 0x05;
    public static final byte FC_TRIGGER_QUERY_HISTORY = 0x06;
    public static final byte FC_SET_DEVICE_REG = 0x07;
    /**
     * Seven bytes (tid, devcode, length, devaddr) plus the function code. The data starts at off +
     * 8.
     */
    private static final int HEADER_LEN = 8;

    /**
     * Decodes a frame the datalogger sent to the app: the reply to one of the app's requests.
     */
    public static ModBusMsg decodeC2S(byte[] buf, int off, int len) {
        // The function code sits in byte 7, so a shorter buffer cannot be dispatched.
        if (len < HEADER_LEN) {
            return null;
        }
        // Only the reply decoders are reached from here. The request decoders read the same
        // function codes and are called by name.
        switch (buf[off + 7]) {
            case FC_HEART_BEAT:
                return decodeHeartBeatRsp(buf, off, len);
            case FC_QUERY_COLLECTOR:
                return decodeQueryCollectorRsp(buf, off, len);
            case FC_SET_COLLECTOR:
                return decodeSetCollectorRsp(buf, off, len);
            case FC_FORWARD_TO_DEVICE:
                return decodeForward2DeviceRsp(buf, off, len);
            case FC_TRIGGER_QUERY_REAL_TIME:
                return decodeTriggerQueryRealTimeRsp(buf, off, len);
            case FC_TRIGGER_QUERY_HISTORY:
                return decodeTriggerQueryHistoryRsp(buf, off, len);
            case FC_SET_DEVICE_REG:
                return decodeSetDeviceRegRsp(buf, off, len);
            default:
                return null;
        }
    }

    /** The whole length of the frame that starts at off, or -1 when the header is not all there. */
    private static int frameLength(byte[] buf, int off, int len) {
        // Only the length field at bytes 4-5 is needed. It counts devaddr, fcode and data, so the
        // frame is 6 + field: a field of 4 gives a 10-byte frame with 2 data bytes.
        if (len < 6) {
            return -1;
        }
        return 6 + (((buf[off + 4] & 0xff) << 8) | (buf[off + 5] & 0xff));
    }

    public static byte[] encodeHeartBeatReq(short tid, short devcode, byte devaddr, short interval) {
        // The data is just the interval, so the length field is 4.
        return frame(tid, devcode, devaddr, FC_HEART_BEAT, 2).putShort(interval).array();
    }

    public static ModBusMsg decodeHeartBeatReq(byte[] buf, int off, int len) {
        ByteBuffer b = data(buf, off, len, FC_HEART_BEAT, 2);
        if (b == null) {
            return null;
        }
        HeartBeatReq msg = new HeartBeatReq();
        msg.header = header(buf, off);
        msg.interval = b.getShort();
        return msg;
    }

    public static byte[] encodeHeartBeatRsp(short tid, short devcode, byte devaddr, String sn) {
        // A null or empty SN gives a frame with no data, which decodeHeartBeatRsp still accepts
        // (min 0).
        byte[] text = ascii(sn);
        return frame(tid, devcode, devaddr, FC_HEART_BEAT, text.length).put(text).array();
    }

    public static ModBusMsg decodeHeartBeatRsp(byte[] buf, int off, int len) {
        ByteBuffer b = data(buf, off, len, FC_HEART_BEAT, 0);
        if (b == null) {
            return null;
        }
        HeartBeatRsp msg = new HeartBeatRsp();
        msg.header = header(buf, off);
        msg.sn = text(b);
        return msg;
    }

    public static byte[] encodeQueryCollectorReq(short tid, short devcode, byte devaddr, byte[] pars) {
        return frame(tid, devcode, devaddr, FC_QUERY_COLLECTOR, pars.length).put(pars).array();
    }

    public static ModBusMsg decodeQueryCollectorReq(byte[] buf, int off, int len) {
        ByteBuffer b = data(buf, off, len, FC_QUERY_COLLECTOR, 1);
        if (b == null) {
            return null;
        }
        QueryCollectorReq msg = new QueryCollectorReq();
        msg.header = header(buf, off);
        msg.pars = new byte[b.remaining()];
        b.get(msg.pars);
        return msg;
    }

    public static byte[] encodeQueryCollectorRsp(short tid, short devcode, byte devaddr, byte code, byte par, byte[] dat) {
        // code and par come first, and dat fills the rest.
        return frame(tid, devcode, devaddr, FC_QUERY_COLLECTOR, 2 + dat.length).put(code).put(par).put(dat).array();
    }

    public static ModBusMsg decodeQueryCollectorRsp(byte[] buf, int off, int len) {
        ByteBuffer b = data(buf, off, len, FC_QUERY_COLLECTOR, 2);
        if (b == null) {
            return null;
        }
        QueryCollectorRsp msg = new QueryCollectorRsp();
        msg.header = header(buf, off);
        // Masked, so codes above 0x7F read as 128 to 255 and not as negative numbers.
        msg.code = b.get() & 0xff;
        msg.par = b.get();
        // Everything after code and par is the value text, which may be empty.
        msg.dat = text(b);
        return msg;
    }

    public static byte[] encodeSetCollectorReq(short tid, short devcode, byte devaddr, byte par, String val) {
        byte[] text = ascii(val);
        return frame(tid, devcode, devaddr, FC_SET_COLLECTOR, 1 + text.length).put(par).put(text).array();
    }

    public static ModBusMsg decodeSetCollectorReq(byte[] buf, int off, int len) {
        ByteBuffer b = data(buf, off, len, FC_SET_COLLECTOR, 1);
        if (b == null) {
            return null;
        }
        SetCollectorReq msg = new SetCollectorReq();
        msg.header = header(buf, off);
        msg.par = b.get();
        msg.val = text(b);
        return msg;
    }

    public static byte[] encodeSetCollectorRsp(short tid, short devcode, byte devaddr, byte par, byte status) {
        return frame(tid, devcode, devaddr, FC_SET_COLLECTOR, 2).put(par).put(status).array();
    }

    public static ModBusMsg decodeSetCollectorRsp(byte[] buf, int off, int len) {
        ByteBuffer b = data(buf, off, len, FC_SET_COLLECTOR, 2);
        if (b == null) {
            return null;
        }
        SetCollectorRsp msg = new SetCollectorRsp();
        msg.header = header(buf, off);
        msg.par = b.get();
        msg.status = b.get();
        return msg;
    }

    public static byte[] encodeForward2DeviceReq(short tid, short devcode, byte devaddr, byte[] dat) {
        return frame(tid, devcode, devaddr, FC_FORWARD_TO_DEVICE, dat.length).put(dat).array();
    }

    public static ModBusMsg decodeForward2DeviceReq(byte[] buf, int off, int len) {
        ByteBuffer b = data(buf, off, len, FC_FORWARD_TO_DEVICE, 0);
        if (b == null) {
            return null;
        }
        Forward2DeviceReq msg = new Forward2DeviceReq();
        msg.header = header(buf, off);
        msg.dat = new byte[b.remaining()];
        b.get(msg.dat);
        return msg;
    }

    public static byte[] encodeForward2DeviceRsp(short tid, short devcode, byte devaddr, byte[] dat) {
        return frame(tid, devcode, devaddr, FC_FORWARD_TO_DEVICE, dat.length).put(dat).array();
    }

    public static ModBusMsg decodeForward2DeviceRsp(byte[] buf, int off, int len) {
        ByteBuffer b = data(buf, off, len, FC_FORWARD_TO_DEVICE, 0);
        if (b == null) {
            return null;
        }
        Forward2DeviceRsp msg = new Forward2DeviceRsp();
        msg.header = header(buf, off);
        msg.dat = new byte[b.remaining()];
        b.get(msg.dat);
        return msg;
    }

    public static byte[] encodeTriggerQueryRealTimeReq(short tid, short devcode, byte devaddr, byte type) {
        return frame(tid, devcode, devaddr, FC_TRIGGER_QUERY_REAL_TIME, 1).put(type).array();
    }

    public static ModBusMsg decodeTriggerQueryRealTimeReq(byte[] buf, int off, int len) {
        ByteBuffer b = data(buf, off, len, FC_TRIGGER_QUERY_REAL_TIME, 1);
        if (b == null) {
            return null;
        }
        TriggerQueryRealTimeReq msg = new TriggerQueryRealTimeReq();
        msg.header = header(buf, off);
        msg.type = b.get();
        return msg;
    }

    public static byte[] encodeTriggerQueryRealTimeRsp(short tid, short devcode, byte devaddr, byte code, byte type, List<RegSegment> segs) {
        // segmentsLength must count exactly the bytes putSegments writes. frame() allocates the
        // exact size, so a longer count leaves trailing zeros and a shorter one overflows.
        ByteBuffer b = frame(tid, devcode, devaddr, FC_TRIGGER_QUERY_REAL_TIME, 2 + segmentsLength(segs)).put(code).put(type);
        putSegments(b, segs);
        return b.array();
    }

    public static ModBusMsg decodeTriggerQueryRealTimeRsp(byte[] buf, int off, int len) {
        ByteBuffer b = data(buf, off, len, FC_TRIGGER_QUERY_REAL_TIME, 2);
        if (b == null) {
            return null;
        }
        TriggerQueryRealTimeRsp msg = new TriggerQueryRealTimeRsp();
        msg.header = header(buf, off);
        msg.code = b.get();
        msg.type = b.get();
        // b.position() indexes buf itself, because wrap keeps the array offset 0. Malformed
        // segment data leaves segs null.
        msg.segs = parseSegments(buf, b.position(), b.remaining());
        return msg;
    }

    public static byte[] encodeTriggerQueryHistoryReq(short tid, short devcode, byte devaddr, Date start, Date end, short num) {
        // 10 data bytes: start (4), end (4) and num (2).
        return frame(tid, devcode, devaddr, FC_TRIGGER_QUERY_HISTORY, 10)
                .putInt(seconds(start)).putInt(seconds(end)).putShort(num).array();
    }

    public static ModBusMsg decodeTriggerQueryHistoryReq(byte[] buf, int off, int len) {
        ByteBuffer b = data(buf, off, len, FC_TRIGGER_QUERY_HISTORY, 10);
        if (b == null) {
            return null;
        }
        TriggerQueryHistoryReq msg = new TriggerQueryHistoryReq();
        msg.header = header(buf, off);
        msg.start = date(b.getInt());
        msg.end = date(b.getInt());
        msg.num = b.getShort();
        return msg;
    }

    public static byte[] encodeTriggerQueryHistoryRsp(short tid, short devcode, byte devaddr, byte code, Date time, List<RegSegment> segs) {
        // 5 is the code byte plus the 4-byte time.
        ByteBuffer b = frame(tid, devcode, devaddr, FC_TRIGGER_QUERY_HISTORY, 5 + segmentsLength(segs)).put(code).putInt(seconds(time));
        putSegments(b, segs);
        return b.array();
    }

    public static ModBusMsg decodeTriggerQueryHistoryRsp(byte[] buf, int off, int len) {
        ByteBuffer b = data(buf, off, len, FC_TRIGGER_QUERY_HISTORY, 5);
        if (b == null) {
            return null;
        }
        TriggerQueryHistoryRsp msg = new TriggerQueryHistoryRsp();
        msg.header = header(buf, off);
        msg.code = b.get();
        msg.time = date(b.getInt());
        msg.segs = parseSegments(buf, b.position(), b.remaining());
        return msg;
    }

    public static byte[] encodeSetDeviceRegReq(short tid, short devcode, byte devaddr, RegSegment seg) {
        List<RegSegment> segs = new ArrayList<>();
        segs.add(seg);
        ByteBuffer b = frame(tid, devcode, devaddr, FC_SET_DEVICE_REG, segmentsLength(segs));
        putSegments(b, segs);
        return b.array();
    }

    public static ModBusMsg decodeSetDeviceRegReq(byte[] buf, int off, int len) {
        ByteBuffer b = data(buf, off, len, FC_SET_DEVICE_REG, 4);
        // At least one segment header (4 bytes) is required. Anything other than exactly one
        // segment is rejected.
        List<RegSegment> segs = b == null ? null : parseSegments(buf, b.position(), b.remaining());
        if (segs == null || segs.size() != 1) {
            return null;
        }
        SetDeviceRegReq msg = new SetDeviceRegReq();
        msg.header = header(buf, off);
        msg.seg = segs.get(0);
        return msg;
    }

    public static byte[] encodeSetDeviceRegRsp(short tid, short devcode, byte devaddr, short sreg, short ereg, byte status) {
        // 5 data bytes: sreg, ereg and status.
        return frame(tid, devcode, devaddr, FC_SET_DEVICE_REG, 5).putShort(sreg).putShort(ereg).put(status).array();
    }

    public static ModBusMsg decodeSetDeviceRegRsp(byte[] buf, int off, int len) {
        ByteBuffer b = data(buf, off, len, FC_SET_DEVICE_REG, 5);
        if (b == null) {
            return null;
        }
        SetDeviceRegRsp msg = new SetDeviceRegRsp();
        msg.header = header(buf, off);
        msg.sreg = b.getShort();
        msg.ereg = b.getShort();
        msg.status = b.get();
        return msg;
    }

    /**
     * Splits register data into segments: each is sreg (2 bytes), ereg (2 bytes), then one 2-byte
     * value per register from sreg to ereg. Null when the data does not end on a segment.
     */
    public static List<RegSegment> parseSegments(byte[] buf, int off, int len) {
        ByteBuffer b = ByteBuffer.wrap(buf, off, len);
        List<RegSegment> segs = new ArrayList<>();
        // No data gives an empty list, not null.
        while (b.remaining() > 0) {
            if (b.remaining() < 4) {
                return null;
            }
            RegSegment seg = new RegSegment();
            // Masked, so register numbers above 0x7FFF stay positive.
            seg.sreg = b.getShort() & 0xffff;
            seg.ereg = b.getShort() & 0xffff;
            // sreg 0x0010 and ereg 0x0012 give 3 values, 4 + 6 = 10 bytes. An ereg one below sreg
            // gives an empty segment. An ereg lower than that is rejected.
            int count = seg.ereg - seg.sreg + 1;
            if (count < 0 || b.remaining() < count * 2) {
                return null;
            }
            seg.dat = new short[count];
            for (int i = 0; i < count; i++) {
                seg.dat[i] = b.getShort();
            }
            segs.add(seg);
        }
        return segs;
    }

    static byte[] ascii(String text) {
        // Encodes as UTF-8, so a non-ASCII character takes several bytes. Null gives no bytes.
        return text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
    }

    static String text(Date date) {
        // Formats in the default time zone. Locale.US keeps the digits ASCII.
        return date == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }

    private static String text(ByteBuffer b) {
        // position() indexes the backing array directly, because every buffer here comes from
        // ByteBuffer.wrap, which keeps the offset in position.
        return new String(b.array(), b.position(), b.remaining(), StandardCharsets.UTF_8);
    }

    private static ByteBuffer frame(short tid, short devcode, byte devaddr, byte fcode, int dataLen) {
        // The length field is dataLen + 2, counting devaddr and fcode. The buffer is returned
        // positioned at the data for the caller to fill.
        return ByteBuffer.allocate(HEADER_LEN + dataLen)
                .putShort(tid).putShort(devcode).putShort((short) (dataLen + 2)).put(devaddr).put(fcode);
    }

    private static ModBusHeader header(byte[] buf, int off) {
        ByteBuffer b = ByteBuffer.wrap(buf, off, HEADER_LEN);
        ModBusHeader header = new ModBusHeader();
        header.tid = b.getShort();
        header.devcode = b.getShort();
        // Read unsigned, 0 to 65535.
        header.len = b.getShort() & 0xffff;
        header.devaddr = b.get();
        header.fcode = b.get();
        return header;
    }

    /** The data of the frame at off, if it is whole, of the function code and at least min long. */
    private static ByteBuffer data(byte[] buf, int off, int len, byte fcode, int min) {
        int frameLen = frameLength(buf, off, len);
        // A frameLen below 8 means a length field below 2, with no room for devaddr and fcode. A
        // frameLen above len means the frame is cut short. Bytes past frameLen are ignored, so a
        // following frame does not disturb the decode.
        if (frameLen < HEADER_LEN || frameLen > len || buf[off + 7] != fcode || frameLen - HEADER_LEN < min) {
            return null;
        }
        return ByteBuffer.wrap(buf, off + HEADER_LEN, frameLen - HEADER_LEN);
    }

    private static int segmentsLength(List<RegSegment> segs) {
        int len = 0;
        for (RegSegment seg : segs) {
            len += 4 + 2 * seg.dat.length;
        }
        return len;
    }

    private static void putSegments(ByteBuffer b, List<RegSegment> segs) {
        for (RegSegment seg : segs) {
            b.putShort((short) seg.sreg).putShort((short) seg.ereg);
            for (short value : seg.dat) {
                b.putShort(value);
            }
        }
    }

    private static int seconds(Date date) {
        // Milliseconds are dropped. Times past early 2038 wrap to negative ints, which date()
        // reads back as unsigned.
        return (int) (date.getTime() / 1000);
    }

    private static Date date(int seconds) {
        // The four bytes are read unsigned: 0x80000000 gives 2^31 seconds rather than a date
        // before 1970, which covers times up to 2106.
        return new Date((seconds & 0xffffffffL) * 1000);
    }
}

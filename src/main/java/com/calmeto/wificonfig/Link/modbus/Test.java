/*
 * A manual round-trip harness for the ModBus codec. Each test method builds a frame with an encode
 * method, prints its bytes, decodes the same bytes with the matching decode method and prints the
 * resulting message. Checking is done by comparing the printed message with the encoder arguments
 * by eye. Every encoder takes the same three leading arguments, with 0xcafe or 0xbeef, then 1 and
 * 0xff. The methods share no state, and main runs only the history-response case.
 */
package com.calmeto.wificonfig.Link.modbus;

import calmeto.com.smartmeret.misc.Dateu;
import com.calmeto.wificonfig.Link.misc.Misc;

public class Test {
	public static void main(String[] args) {
		// Only this case runs; to exercise another encoder pair, main has to call the matching
		// test method.
		testTriggerQueryHistoryRsp();
	}
	
	public static void testTriggerQueryHistoryRsp() {
		// The same ten bytes appear twice, and the full array is handed to parseSegments, with
		// offset 0 and length 20.
		byte[] dat = {0,0,0,2, 0,0, 0x11, 0x11, 0x22, 0x22,
				0,0,0,2, 0,0, 0x11, 0x11, 0x22, 0x22};
		// The timestamp goes through the Dateu parser. The segments come from parseSegments over
		// the raw array above, so this test exercises segment parsing as well as encoding.
		byte[] d = ModBus.encodeTriggerQueryHistoryRsp((short)0xcafe, (short)1, (byte)0xff, (byte)0x00, Dateu.parseDateyyyy_MM_dd_HH_mm_ss("2015-10-20 08:00:30"), ModBus.parseSegments(dat, 0, dat.length));
		Misc.printf(d);
		// Decoding from offset 0 over d.length feeds back exactly the bytes the encoder produced,
		// so any difference in the printed message comes from the codec itself.
		ModBusMsg msg = ModBus.decodeTriggerQueryHistoryRsp(d, 0, d.length);
		Misc.printf("%s", msg);
	}
	
	public static void testTriggerQueryHistoryReq() {
		// Two timestamps are used, one day apart, followed by a trailing short of 0x1122.
		byte[] d = ModBus.encodeTriggerQueryHistoryReq((short)0xcafe, (short)1, (byte)0xff, Dateu.parseDateyyyy_MM_dd_HH_mm_ss("2015-10-20 08:00:30"), Dateu.parseDateyyyy_MM_dd_HH_mm_ss("2015-10-21 08:00:30"), (short) 0x1122);
		Misc.printf(d);
		ModBusMsg msg = ModBus.decodeTriggerQueryHistoryReq(d, 0, d.length);
		Misc.printf("%s", msg);
	}
	
	public static void testForward2DeviceRsp() {
		byte[] d = ModBus.encodeForward2DeviceRsp((short)0xcafe, (short)1, (byte)0xff, new byte[]{0x11, 0x22, 0x33});
		Misc.printf(d);
		ModBusMsg msg = ModBus.decodeForward2DeviceRsp(d, 0, d.length);
		Misc.printf("%s", msg);
	}
	
	public static void testForward2DeviceReq() {
		byte[] d = ModBus.encodeForward2DeviceReq((short)0xcafe, (short)1, (byte)0xff, new byte[]{0x01, 0x02, 0x03});
		Misc.printf(d);
		ModBusMsg msg = ModBus.decodeForward2DeviceReq(d, 0, d.length);
		Misc.printf("%s", msg);
	}
	
	public static void testSetDeviceRegRsp() {
		byte[] d = ModBus.encodeSetDeviceRegRsp((short)0xcafe, (short)1, (byte)0xff, (short)0, (short)2, (byte)1);
		Misc.printf(d);
		ModBusMsg msg = ModBus.decodeSetDeviceRegRsp(d, 0, d.length);
		Misc.printf("%s", msg);
	}
	
	public static void testSetDeviceRegReq() {
		// sreg 0 and ereg 2 are paired with three values, so the data length equals ereg - sreg +
		// 1.
		RegSegment seg = new RegSegment();
		seg.sreg = 0;
		seg.ereg = 2;
		seg.dat = new short[]{0,1,2};
		byte[] d = ModBus.encodeSetDeviceRegReq((short)0xcafe, (short)1, (byte)0xff, seg);
		Misc.printf(d);
		ModBusMsg msg = ModBus.decodeSetDeviceRegReq(d, 0, d.length);
		Misc.printf("%s", msg);
	}
	
	public static void testTriggerQueryRealTimeRsp() {
		// Unlike the history case, only a single ten-byte group is used here.
		byte[] dat = {0,0,0,2, 0,0, 0x11, 0x11, 0x22, 0x22};
		byte[] d = ModBus.encodeTriggerQueryRealTimeRsp((short)0xcafe, (short)1, (byte)0xff, (byte)0x00, (byte)1, ModBus.parseSegments(dat, 0, dat.length));
		Misc.printf(d);
		ModBusMsg msg = ModBus.decodeTriggerQueryRealTimeRsp(d, 0, d.length);
		Misc.printf("%s", msg);
	}
	
	public static void testTriggerQueryRealTimeReq() {
		byte[] d = ModBus.encodeTriggerQueryRealTimeReq((short)0xcafe, (short)1, (byte)0xff, (byte)1);
		Misc.printf(d);
		ModBusMsg msg = ModBus.decodeTriggerQueryRealTimeReq(d, 0, d.length);
		Misc.printf("%s", msg);
	}
	
	public static void testSetCollectorRsp() {
		byte[] d = ModBus.encodeSetCollectorRsp((short)0xbeef, (short)1, (byte)0xff, (byte)1, (byte)0x11);
		Misc.printf(d);
		ModBusMsg msg = ModBus.decodeSetCollectorRsp(d, 0, d.length);
		Misc.printf("%s", msg);
	}
	
	public static void testSetCollectorReq() {
		byte[] d = ModBus.encodeSetCollectorReq((short)0xbeef, (short)1, (byte)0xff, (byte)1, "ab");
		Misc.printf(d);
		ModBusMsg msg = ModBus.decodeSetCollectorReq(d, 0, d.length);
		Misc.printf("%s", msg);
	}
	
	public static void testQueryCollectorRsp() {
		byte[] d = ModBus.encodeQueryCollectorRsp((short)0xbeef, (short)1, (byte)0xff, (byte)0, (byte)1, new byte[]{'A', 'B'});
		Misc.printf(d);
		ModBusMsg msg = ModBus.decodeQueryCollectorRsp(d, 0, d.length);
		Misc.printf("%s", msg);
	}
	
	public static void testQueryCollectorReq() {
		byte[] d = ModBus.encodeQueryCollectorReq((short)0xbeef, (short)1, (byte)0xff, new byte[]{1});
		Misc.printf(d);
		ModBusMsg msg = ModBus.decodeQueryCollectorReq(d, 0, d.length);
		Misc.printf("%s", msg);
	}
	
	public static void testHeartBeatRsp() {
		byte[] d = ModBus.encodeHeartBeatRsp((short)0xbeef, (short)1, (byte)0xff, "AS150899991122");
		Misc.printf(d);
		ModBusMsg msg = ModBus.decodeHeartBeatRsp(d, 0, d.length);
		Misc.printf("%s", msg);
	}
	
	public static void testHeartBeatReq() {
		byte[] d = ModBus.encodeHeartBeatReq((short)0xbeef, (short)1, (byte)0xff, (short)300);
		Misc.printf(d);
		ModBusMsg msg = ModBus.decodeHeartBeatReq(d, 0, d.length);
		Misc.printf("%s", msg);
	}
}

/*
 * Sends one UDP datagram with broadcast enabled, from a local port equal to the destination port.
 * A static helper waits for a single datagram on port 58899 and reads an integer between '=' and
 * ';'.
 */
package com.calmeto.wificonfig.Link.net;

import android.annotation.SuppressLint;
import android.util.Log;

import com.calmeto.wificonfig.Link.util.L;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class UDPSender {
	
	private String mIpAddress;
	private int mPort;
	private byte[] mSendData;
	private int mLength;
	private String TAG = "com.calmeto.modbus.indep.UDPSender";
	
	/**
	 * @param ipAddress ip地址
	 * @param port 端口
	 * @param sendData 数据
	 * @param length 数据长度
	 */
	public UDPSender(String ipAddress, int port, byte[] sendData, int length) {
		this.mIpAddress = ipAddress;
		this.mPort = port;
		this.mSendData = sendData;
		this.mLength = length;
	}
	/**
	 * @param ipAddress ip地址
	 * @param port 端口
	 * @param sendData 数据
	 */
	public UDPSender(String ipAddress, int port, byte[] sendData) {
		// The whole array is sent.
		this(ipAddress, port, sendData, sendData.length);
	}
	
	@SuppressLint("LongLogTag")
	public void send() throws Exception {
		Log.e(TAG, "udp socket init start...");
		// The socket is created unbound, because setReuseAddress only takes effect if it is set
		// before bind.
		DatagramSocket socket = new DatagramSocket(null);
		// The socket binds the wildcard address on the same port it sends to, so the datagram's
		// source port equals mPort.
		InetSocketAddress addr = new InetSocketAddress(mPort);
		socket.setReuseAddress(true);
		socket.setBroadcast(true);
		Log.e(TAG, "udp socket bind start...");
		socket.bind(addr);
		InetAddress ip = InetAddress.getByName(mIpAddress);
		// Only the first mLength bytes of mSendData go into the packet.
		DatagramPacket pack = new DatagramPacket(mSendData, mLength, ip, mPort);
		Log.e(TAG, "udp socket init complete...");
		socket.send(pack);
		Log.e(TAG, "udp datagram packet sended...");
		socket.close();
		Log.e(TAG, "udp datagram packet closed...");
	}
	
	/**
	 * 获取udp数据
	 * @return -1解析string错误或创建socket失败；-2接收数据异常；-3截串异常 ；其它：正确解析string后的结果
	 */
	public static int receiverUDP(){
		int result;
		DatagramSocket datagramSocket;
		try {
			datagramSocket = new DatagramSocket(58899);
		} catch (Exception e1) {
			e1.printStackTrace();
			return -1;
		}
		byte[] inBuffer = new byte[1024];
		DatagramPacket pack = new DatagramPacket(inBuffer, inBuffer.length);
		try {
			// This blocks with no timeout until one datagram arrives.
			datagramSocket.receive(pack);
		} catch (IOException e1) {
			e1.printStackTrace();
			datagramSocket.close();
			L.d("udp data back,result:"+(-2));
			return -2;
		}
		// The bytes are decoded with the platform default charset.
		String recHexString = new String(pack.getData(), pack.getOffset(), pack.getLength());
		try {
			// For example, "v=42;" gives "42" and then 42. If '=' is missing, indexOf gives -1, so
			// the text starts at index 0. If ';' is missing, substring throws and the result is
			// -3.
			recHexString = recHexString.substring(recHexString.indexOf("=")+1, recHexString.indexOf(";"));
			result = Integer.parseInt(recHexString);
		} catch (NumberFormatException e) {
			result = -1;
			e.printStackTrace();
		} catch (Exception e) {
			result = -3;
			e.printStackTrace();
		} finally {
			// The socket is closed after every parse outcome, success or failure.
			datagramSocket.close();
		}
		L.d("udp data back,result:"+result);
		return result;
	}
}

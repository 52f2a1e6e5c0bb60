/*
 * Sends one UDP datagram to a given host and port on each send() call, opening and closing a new
 * socket every time. The socket is bound locally to the same port number it sends to.
 */
package calmeto.com.smartmeret.link.net;

import android.annotation.SuppressLint;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;

/**
 * Class: UDPSender<br>
 * Description: 用于UDP数据报发送
 */

public class UDPSender {
    private String TAG = "com.calmeto.modbus.indep.UDPSender";
    private String mIpAddress;
    private int mPort;
    private byte[] mSendData;
    /**
     * Number of leading bytes of mSendData to send; the three-argument constructor sends the whole
     * array.
     */
    private int mLength;

    public UDPSender(String ipAddress, int port, byte[] sendData, int length) {
        mIpAddress = ipAddress;
        mPort = port;
        mSendData = sendData;
        mLength = length;
    }

    public UDPSender(String ipAddress, int port, byte[] sendData) {
        this(ipAddress, port, sendData, sendData.length);
    }

    @SuppressLint("LongLogTag")
    public void send() throws Exception {
        Log.e(TAG, "udp socket init start...");
        // The socket is created unbound so the reuse and broadcast options can be set before
        // bind(); setReuseAddress has no effect on a socket that is already bound.
        DatagramSocket mDatagramSocket = new DatagramSocket(null);

        SocketAddress mLocalReusableAddress = new InetSocketAddress(mPort);

        mDatagramSocket.setReuseAddress(true);
        // Lets the target address be a broadcast address.
        mDatagramSocket.setBroadcast(true);

        Log.e(TAG, "udp socket bind start...");

        mDatagramSocket.bind(mLocalReusableAddress);

        InetAddress ipAddress = InetAddress.getByName(mIpAddress);
        DatagramPacket pachet =
                new DatagramPacket(mSendData, mLength,
                        ipAddress, mPort);

        Log.e(TAG, "udp socket init complete...");

        mDatagramSocket.send(pachet);

        Log.e(TAG, "udp datagram packet sended...");

        mDatagramSocket.close();

        Log.e(TAG, "udp datagram packet closed...");
    }

}

/*
 * Accepts TCP connections on a background thread and hands each accepted socket to subclass
 * callbacks. start sets runFlag and launches a thread that runs run(). That method binds a
 * ServerSocket and loops on accept while runFlag holds. stop clears the flag and closes the
 * socket, which unblocks accept and ends the loop. onServerStop runs once whenever run exits,
 * including when binding the port fails.
 */
package com.calmeto.wificonfig.Link.net;

import android.util.Log;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public abstract class TCPServer implements Runnable {
	
	public static final int WHAT_SOCKET_ACCEPT = 0x01;
	
	private boolean runFlag;
	private String TAG = "com.sinengpower.android.powerinsight.wifi.TcpServer";
	private int port;
	private ServerSocket mServerSocket;
	private Thread tcpServerThread;
	
	public TCPServer(int port) {
		this.port = port;
	}

	public void start () {
		runFlag = true;
		tcpServerThread = new Thread(this);
		tcpServerThread.start();
	}
	
	public void stop() throws IOException {
		runFlag = false;
		if (null != mServerSocket && !mServerSocket.isClosed()) {
			// Closing the socket makes the blocked accept throw IOException, so onConnectFailed
			// fires once more before the loop sees runFlag false.
			mServerSocket.close();
		}
		tcpServerThread.interrupt();
	}
	
	@Override
	public void run() {
		try {
			ServerSocket socket = new ServerSocket(port);
			mServerSocket = socket;
			Socket s = null;
			while (runFlag) {
				try {
					s = socket.accept();
					onSocketAccepted(s);
				} catch (IOException e) {
					// Accept failures do not end the loop; only runFlag controls termination.
					onConnectFailed();
				}
			}
			try {
				socket.close();
			} catch (Exception e) {
				Log.e(TAG, "server socket close error...", e);
			}
		} catch (IOException e) {
			Log.e(TAG, "server socket created error...", e);
		}
		// This also runs after a bind failure, so subclasses see a stop even when the server never
		// started.
		onServerStop();
	}	
	
	public abstract void onSocketAccepted(Socket s);
	
	public abstract void onConnectFailed();
	
	public abstract void onServerStop();
}

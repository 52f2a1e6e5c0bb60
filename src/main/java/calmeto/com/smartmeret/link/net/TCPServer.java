/*
 * Runs a blocking TCP accept loop on its own thread and passes each accepted socket to a subclass.
 * start() launches the thread, and run() opens the server socket on that thread. stop() clears
 * runFlag and closes the socket, which wakes up a blocked accept(). The three abstract callbacks
 * all run on the server thread.
 */
package calmeto.com.smartmeret.link.net;

import android.util.Log;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public abstract  class TCPServer implements Runnable {
    private String TAG = "com.sinengpower.android.powerinsight.wifi.TcpServer";
    private ServerSocket mServerSocket;
    private int port;
    private boolean runFlag;

    private Thread tcpServerThread;

    public static final int WHAT_SOCKET_ACCEPT = 1;

    public TCPServer(int port) {
        this.port = port;
    }

    public void start() {
        runFlag = true;
        tcpServerThread = new Thread(this);
        tcpServerThread.start();
    }

    /**
     * Closing the socket makes the pending accept() throw, so onConnectFailed runs once more
     * before the loop sees runFlag false and exits.
     */
    public void stop() throws IOException {
        runFlag = false;
        if (mServerSocket != null && !mServerSocket.isClosed()) {
            mServerSocket.close();
        }
        tcpServerThread.interrupt();
    }

    @Override
    public void run() {
        try {
            // If the port cannot be bound, the loop is skipped but onServerStop is still called.
            mServerSocket = new ServerSocket(port);
            while (runFlag) {
                try {
                    Socket socket = mServerSocket.accept();

                    onSocketAccepted(socket);
                } catch (IOException e) {
                    onConnectFailed();
                }
            }

            try {
                mServerSocket.close();
            } catch (Exception e) {
                Log.e(TAG, "server socket close error...", e);
            }

        } catch (IOException e) {
            Log.e(TAG, "server socket created error...", e);
        }

        onServerStop();
    }

    public abstract  void onSocketAccepted(Socket socket);

    public abstract  void onConnectFailed();

    public abstract void onServerStop();
}

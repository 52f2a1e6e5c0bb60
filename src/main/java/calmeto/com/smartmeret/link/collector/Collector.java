/*
 * Runs one device link as a polled state machine, where each doWork call takes at most one step
 * under mInnerLock. From STATE_INIT it sends a UDP datagram carrying ipString and port 8899 to
 * serverIpString, then waits up to 6 s for another caller to pass the accepted TCP socket to
 * setSocket. After that it repeatedly sends the frame stored by writeFrame and polls for the reply
 * without blocking. It answers the stored ResponseHandler with a success, timeout or exception
 * code. release closes the streams and the socket but leaves currentState unchanged.
 */
package calmeto.com.smartmeret.link.collector;

import android.annotation.SuppressLint;
import android.os.SystemClock;
import android.util.Log;

import calmeto.com.smartmeret.link.modbus.ModBus;
import calmeto.com.smartmeret.link.modbus.ModBusMsg;
import calmeto.com.smartmeret.link.net.UDPSender;
import calmeto.com.smartmeret.link.util.L;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class Collector {

    /**
     * Codes passed as error_code to ResponseHandler.onHandle.
     */
    public static final int ERROR_CODE_SUCCESS = 0;
    public static final int ERROR_CODE_RECEIVE_TIMEOUT = 1;
    public static final int ERROR_CODE_RECEIVE_EXCEPTION = 2;
    public static final int ERROR_CODE_COLLECTOR_BUSY = 3;

    /**
     * Handler of the request in flight; while it or mCurrentFrame is non-null, writeFrame turns
     * new requests away as busy.
     */
    private ResponseHandler handler;
    /**
     * doWork: each call moves through one branch and mostly just sets the next state, so the
     * caller must invoke it repeatedly to make progress.
     */
    @SuppressLint("LongLogTag")
    public void doWork() {
        synchronized (mInnerLock) {
            if (currentState == STATE_INIT) {
                try {
                    // The start time and state are set before sending, so if sendUDP throws, later
                    // calls still time out after 6 s and return to STATE_INIT for another try.
                    this._UDPStartTime = SystemClock.elapsedRealtime();
                    currentState = STATE_UDP_SENDED;
                    sendUDP(ipString, serverIpString);
                } catch (Exception e) {
                    Log.e(TAG, "send udp failed", e);
                }
            } else if (currentState == STATE_UDP_SENDED) {
                // Example: UDP sent at elapsed 1000 ms; at 7001 the difference 6001 exceeds 6000,
                // so the state resets and the next call resends. Only setSocket can leave this
                // state early.
                if (SystemClock.elapsedRealtime() - _UDPStartTime > UDP_RECEIVE_TIMEOUT_MAX) {
                    Log.e(TAG, "udp sended but tcp receive timeout...ssidString="+ssidString+"..."+this.toString());
                    currentState = STATE_INIT;
                }
            } else if (currentState == STATE_SOCKET_ACCEPT) {
                // A new socket clears the consecutive-timeout count.
                resetCollector();
                setConntectSate(true);
                if (mCurrentFrame == null && handler != null) {
                    // the frame sent on the previous socket is never answered
                    handler.onHandle(null, ERROR_CODE_RECEIVE_EXCEPTION);
                    handler = null;
                }
                currentState = STATE_FRAME_SEND;
            } else if (currentState == STATE_FRAME_SEND) {
                // With no frame stored, the state stays STATE_FRAME_SEND and this branch idles
                // until writeFrame supplies one.
                if (mCurrentFrame != null) {
                    try {
                        sendFrame(mCurrentFrame);
                        currentState = STATE_FRAME_SENDED;
                    } catch (Exception e) {
                        // A failed write drops back to STATE_INIT, so the link is renegotiated
                        // through UDP.
                        currentState = STATE_INIT;
                        if (handler != null) {
                            receiveMsg = null;
                            handler.onHandle(receiveMsg, ERROR_CODE_RECEIVE_EXCEPTION);
                            handler = null;
                        }
                        Log.e(TAG, "send frame failed", e);
                    } finally {
                        // The frame is cleared even on failure, which lets writeFrame() accept the
                        // next one once the handler has been answered.
                        mCurrentFrame = null;
                    }
                }
            } else if (currentState == STATE_FRAME_SENDED) {
                // Starts the 5 s reply window that receiveFrame measures.
                receiveStartTime = SystemClock.elapsedRealtime();
                currentState = STATE_FRAME_RECEIVE;
                // Clears the previous reply so that a timeout reports null.
                receiveMsg = null;
            } else if (currentState == STATE_FRAME_RECEIVE) {
                try {
                    receiveFrame();
                } catch (Exception e) {
                    currentState = STATE_INIT;
                    if (handler != null) {
                        handler.onHandle(receiveMsg, ERROR_CODE_RECEIVE_EXCEPTION);
                        handler = null;
                    }
                    Log.e(TAG, "receive frame failed", e);
                }
            } else if (currentState == STATE_FRAME_RECEIVED) {
                // Returns to sending on the same socket for the next frame.
                currentState = STATE_FRAME_SEND;
            }
        }
    }


    private static final String TAG = "com.calmeto.modbus.indep.Collector";

    private static final int STATE_INIT = 0;
    private static final int STATE_UDP_SENDED = 1;
    private static final int STATE_SOCKET_ACCEPT = 2;
    private static final int STATE_FRAME_SEND = 3;
    private static final int STATE_FRAME_SENDED = 4;
    private static final int STATE_FRAME_RECEIVE = 5;
    private static final int STATE_FRAME_RECEIVED = 6;

    private static final long UDP_RECEIVE_TIMEOUT_MAX = 6000L;//配置用超时6秒
    private static final long FRAME_RECEIVE_TIMEOUT_MAX = 5000L;//服务器响应超时5秒

    private Object mInnerLock = new Object();
    private int currentState;
    private String ssidString;
    private String ipString;
    private String serverIpString;
    private ModBusMsg mCurrentFrame;

    private ModBusMsg receiveMsg;
    /**
     * One read fills at most 256 bytes, and only what that single read returns is decoded.
     */
    private byte buff[] = new byte[256];
    private boolean isConnected;
    private Socket socket;
    private InputStream receiveStream;
    private OutputStream sendStream;
    private static final int MAX_RECEIVE_FAILED_TIME = 2;//最大连续接收失败次数
    /**
     * Consecutive receive timeouts; reset by a successful read, by a new socket and by
     * countFailedTime itself.
     */
    private int receiveFailedTime;
    /**
     * 模拟的modbus队列(for queue)
     * <ModBusMsg,ResponseHandler>(key为ModBusMsg,即发送的modbus数据;value为ResponseHandler,即接收的结果回调)
     */
    private BlockingQueue<Map<ModBusMsg, ResponseHandler>> modbusQueue = new LinkedBlockingQueue<Map<ModBusMsg, ResponseHandler>>();
    private long _UDPStartTime;
    private long receiveStartTime;

    public Collector(String ssidString, String ipString, String serverIpString) {
        this.ipString = ipString;
        this.serverIpString = serverIpString;
        this.ssidString = ssidString;
        // Starting in STATE_INIT makes the first doWork send the UDP datagram.
        currentState = STATE_INIT;
    }

    private void resetCollector() {
        receiveFailedTime=0;
    }

    /**
     * Wraps the pair in a one-entry map and offers it to the unbounded queue.
     */
    public void addFrame(ModBusMsg frame, ResponseHandler handler) {
        Map<ModBusMsg, ResponseHandler> map = new HashMap<ModBusMsg, ResponseHandler>();
        map.put(frame, handler);
        modbusQueue.offer(map);
    }

    /**
     * Returns false only for a null handler. When busy it still returns true but answers the
     * handler at once with ERROR_CODE_COLLECTOR_BUSY, so true does not mean the frame was
     * accepted. An accepted frame is written by the next doWork in STATE_FRAME_SEND.
     */
    public boolean writeFrame(ModBusMsg frame, ResponseHandler handler) {
        if (handler == null) {
            return false;
        }
        if (mCurrentFrame != null || this.handler != null) {
            //busy
            handler.onHandle(null, ERROR_CODE_COLLECTOR_BUSY);
            return true;
        }
        mCurrentFrame = frame;
        this.handler = handler;
        return true;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public boolean isConnected(String ssid) {
        // A null ssid gives false; otherwise it must match ssidString and the link must be
        // connected.
        return ssid != null && ssid.equals(ssidString) && isConnected;
    }

    private void setConntectSate(boolean isConn) {
        this.isConnected = isConn;
    }

    private void sendFrame(ModBusMsg frame) throws IOException {
        sendStream.write(frame.bytes());
    }

    @SuppressLint("LongLogTag")
    private void receiveFrame() throws IOException {
        // Polls with available() instead of a blocking read, so doWork never waits on the socket.
        if (receiveStream.available() == 0) {
            // Example: receiveStartTime 20000 with no data by 25001 counts as a timeout. The state
            // becomes RECEIVED, so the next doWork sends again unless countFailedTime has forced
            // STATE_INIT.
            if (SystemClock.elapsedRealtime() - receiveStartTime > FRAME_RECEIVE_TIMEOUT_MAX) {
                Log.e(TAG, "receive data wait timeout... ");
                currentState = STATE_FRAME_RECEIVED;
                countFailedTime();
                handler.onHandle(receiveMsg, ERROR_CODE_RECEIVE_TIMEOUT);
                handler = null;
            }
        } else {
            currentState = STATE_FRAME_RECEIVED;
            int len = receiveStream.read(buff);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < buff.length; i++) {
                sb.append(buff[i]+" ");
            }
            L.e("msg>>>>>>>"+sb);
            receiveMsg = ModBus.decodeC2S(buff, 0, len);
            // A reply clears the consecutive-timeout count.
            receiveFailedTime=0;//初始化接收失败次数
            if (handler != null) {
                handler.onHandle(receiveMsg, ERROR_CODE_SUCCESS);
                handler = null;
            }
        }
    }

    /**
     * Trace with MAX 2: the first timeout raises the count from 0 to 1 and the second from 1 to 2.
     * The third finds 2 >= 2, sets STATE_INIT and resets the count, so three timeouts in a row
     * restart the UDP handshake.
     */
    private void countFailedTime() {
        if (receiveFailedTime>=MAX_RECEIVE_FAILED_TIME) {
            currentState = STATE_INIT;
            receiveFailedTime=0;
        }else {
            receiveFailedTime++;
        }
    }

    private UDPSender initUdpSend(String modelIPString, String serverIPString) {
        // The payload is ipString followed by ":8899;", encoded with the platform default charset.
        byte[] sendData = ("set>server=" + modelIPString + ":8899;").getBytes();

        // The datagram goes to port 58899 at serverIPString.
        UDPSender udpSender = new UDPSender(serverIPString, 58899, sendData);
        return udpSender;
    }

    private void sendUDP(String modelIPString, String serverIPString) throws Exception {
        initUdpSend(modelIPString, serverIPString).send();
    }

    /**
     * Marks the link disconnected first, then closes the output stream, the input stream and the
     * socket in that order, clearing each field.
     */
    public void release() throws IOException {
        synchronized (mInnerLock) {
            setConntectSate(false);
            if (sendStream != null) {
                sendStream.close();
                sendStream = null;
            }
            if (receiveStream != null) {
                receiveStream.close();
                receiveStream = null;
            }
            if (socket != null) {
                socket.close();
                socket = null;
            }
        }
    }

    @SuppressLint("LongLogTag")
    public void setSocket(Socket socket) {
        synchronized (mInnerLock) {
            Log.e(TAG, "synchronized tcp socket accepted...ssidString="+ssidString+"..."+this.toString()+"...socket"+socket.toString());
            this.socket = socket;
            try {
                receiveStream = this.socket.getInputStream();
                sendStream = this.socket.getOutputStream();
                currentState = STATE_SOCKET_ACCEPT;
            } catch (IOException e) {
                Log.e(TAG, "socket accept failed,then send socket again", e);
                currentState = STATE_INIT;
            }
        }
    }

    /**
     * In Collector's calls, msg is null for busy, for a timeout without data and for a send
     * failure.
     */
    public interface ResponseHandler {
        void onHandle(ModBusMsg msg, int error_code);
    }
}

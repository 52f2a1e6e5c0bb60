/*
 * Drives one device link as a polled state machine in which each doWork call advances currentState
 * one step under mInnerLock. The path runs from sending a UDP text command carrying ipString to
 * serverIpString, through waiting for setSocket to hand over the accepted TCP socket, to writing
 * one ModBus frame and polling for its reply. Only one frame is in flight: writeFrame stores it
 * with its ResponseHandler, and a reply, timeout or I/O error reports to that handler and clears
 * both. When no frame is pending and no data has arrived for 30 seconds, a heartbeat request goes
 * through writeFrame.
 */
package com.calmeto.wificonfig.Link.collector;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.NonNull;

import com.calmeto.wificonfig.Link.misc.Net;
import com.calmeto.wificonfig.Link.modbus.ModBus;
import com.calmeto.wificonfig.Link.modbus.ModBusMsg;
import com.calmeto.wificonfig.Link.net.UDPSender;
import com.calmeto.wificonfig.Link.util.L;
import com.calmeto.wificonfig.Link.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

public class Collector {
    private static final String TAG = "Collector";
    /**
     * States advance in declaration order through doWork; STATE_INIT is where the link restarts
     * after a UDP wait timeout, a send or receive exception, or repeated receive timeouts.
     */
    private static final int STATE_INIT = 0;
    private static final int STATE_UDP_SENDED = 1;
    private static final int STATE_SOCKET_ACCEPT = 2;
    private static final int STATE_FRAME_SEND = 3;
    private static final int STATE_FRAME_SENDED = 4;
    private static final int STATE_FRAME_RECEIVE = 5;
    private static final int STATE_FRAME_RECEIVED = 6;
    private static final long UDP_RECEIVE_TIMEOUT_MAX = 6 * 1000;
    private static final long FRAME_RECEIVE_TIMEOUT_MAX = 5 * 1000;
    private static final int MAX_RECEIVE_FAILED_TIME = 2;
    private static final int HEART_BEAT_REQUEST_INTERVAL_TIME = 30 * 1000;// 30 seconds
    /**
     * Error codes passed to ResponseHandler.onHandle; the heartbeat handler below only logs them.
     */
    public static final int ERROR_CODE_SUCCESS = 0;
    public static final int ERROR_CODE_RECEIVE_TIMEOUT = 1;
    public static final int ERROR_CODE_RECEIVE_EXCEPTION = 2;
    public static final int ERROR_CODE_COLLECTOR_BUSY = 3;
    private static final int HEART_BEAT_RESPONSE_WHAT = 10210;
    private static final int HEART_BEAT_RESPONSE_ERROR_WHAT = 10220;


    /**
     * 根据不同状态处理发布的帧
     */
    private int currentState;
    private boolean isConnected;

    private String ipString;
    private String serverIpString;
    private String ssidString;


    /**
     * udp开始时间
     */
    private long _UDPStartTime;

    /**
     * Time data was last received, -1 until then; with no data yet, a heartbeat is due once
     * elapsedRealtime exceeds 30 s.
     */
    private long lts = -1;
    private int receiveFailedTime;
    private long receiveStartTime;

    private Socket socket;

    private OutputStream sendStream;
    private InputStream receiveStream;
    /**
     * A reply is decoded from a single read of at most 2048 bytes.
     */
    private byte[] buff = new byte[2048];

    /**
     * Guards the state machine and the socket and stream fields shared by doWork, setSocket and
     * release.
     */
    private final Object mInnerLock = new Object();

    private ModBusMsg receiveMsg;
    private ModBusMsg mCurrentFrame;
    protected ResponseHandler handler;

    /**
     * Reads arg1 as one of the ERROR_CODE values and only logs it; returning false lets the
     * Handler's own handleMessage run afterwards.
     */
    private Handler heartBeatHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            int errorCode = message.arg1;
            switch (errorCode) {
                case ERROR_CODE_SUCCESS:
                    L.d("Heart Beat callback success");
                    break;
                case ERROR_CODE_RECEIVE_TIMEOUT:
                    L.d("Heart Beat callback, receive data time out, error code: " + errorCode);
                    break;
                case ERROR_CODE_RECEIVE_EXCEPTION:
                    L.d("Heart Beat callback,receive data exception, error code: " + errorCode);
                    break;
                case ERROR_CODE_COLLECTOR_BUSY:
                    L.d("Heart Beat callback,the collector is busy, error code: " + errorCode);
                    break;
                default:
                    L.d("Heart Beat callback unexpected, error code: " + errorCode);
                    break;
            }
            return false;
        }
    });
    private BlockingQueue<Map<ModBusMsg, ResponseHandler>> modbusQueue
            = new LinkedBlockingQueue<Map<ModBusMsg, ResponseHandler>>();

    /**
     * 包id
     */
    private AtomicInteger tidGenerator = new AtomicInteger(0x0001);

    @NonNull
    @Override
    public String toString() {
        return "ssid :" + ssidString + "..." + "server ip: " + serverIpString + "..." + "ip: " + ipString;
    }

    public Collector(String wifiName, String ip, String serverIp) {
        this.ipString = ip;
        this.serverIpString = serverIp;
        this.ssidString = wifiName;
        currentState = STATE_INIT;
    }


    public void doWork() {
        synchronized (mInnerLock) {
            // The start time and UDP_SENDED are set before sending, so a failed send still waits
            // out the 6 s timeout and is then retried from INIT.
            if (currentState == STATE_INIT) {
                try {
                    _UDPStartTime = SystemClock.elapsedRealtime();
                    currentState = STATE_UDP_SENDED;
                    Log.e(TAG, "ready to send upd to collector:" + this.toString());
                    sendUDP(ipString, serverIpString);
                } catch (Exception e) {
                    Log.e(TAG, "send udp failed", e);
                }
            } else if (currentState == STATE_UDP_SENDED) {
                // With no socket within 6 s of the UDP send, the state goes back to INIT and the
                // next poll resends; setSocket moves it on otherwise.
                if ((SystemClock.elapsedRealtime() - _UDPStartTime) > UDP_RECEIVE_TIMEOUT_MAX) {
                    Log.e(TAG, "udp sent but tcp receive timeout..." + "ssidString=" + this.ssidString + "..." + this.toString());
                    currentState = STATE_INIT;

                    //  Socket timeout
                }

            } else if (currentState == STATE_SOCKET_ACCEPT) {
                // First poll after setSocket: the failure count is cleared and the link is marked
                // connected before any frame is sent.
                resetCollector();
                setConnectState(true);

                currentState = STATE_FRAME_SEND;
            } else if (currentState == STATE_FRAME_SEND) {
                // With nothing to send the state stays FRAME_SEND; sendHeartBeatData may set
                // mCurrentFrame so that the next poll writes it.
                if (mCurrentFrame == null) {
                    sendHeartBeatData();
                } else {
                    try {
                        sendFrame(mCurrentFrame);
                        currentState = STATE_FRAME_SENDED;
                    } catch (Exception e) {
                        // A write failure reports ERROR_CODE_RECEIVE_EXCEPTION with a null
                        // message, drops the frame and restarts from INIT.
                        currentState = STATE_INIT;
                        if (handler != null) {
                            receiveMsg = null;
                            handler.onHandle(receiveMsg, ERROR_CODE_RECEIVE_EXCEPTION);
                            handler = null;
                        }
                        Log.e(TAG, "udp send frame failed", e);
                        mCurrentFrame = null;
                    }
                }
            } else if (currentState == STATE_FRAME_SENDED) {
                // The reply timeout starts here, one poll after the write, and any earlier decoded
                // message is discarded.
                receiveStartTime = SystemClock.elapsedRealtime();
                currentState = STATE_FRAME_RECEIVE;
                receiveMsg = null;
            } else if (currentState == STATE_FRAME_RECEIVE) {
                try {
                    // receiveFrame checks available() first, so it returns without blocking when
                    // nothing has arrived and the wait spans many polls.
                    receiveFrame();
                } catch (Exception e) {
                    currentState = STATE_INIT;
                    if (handler != null) {
                        handler.onHandle(receiveMsg, ERROR_CODE_RECEIVE_EXCEPTION);
                        handler = null;
                    }
                    Log.e(TAG, "tcp receive frame failed", e);
                    mCurrentFrame = null;
                }
            } else if (currentState == STATE_FRAME_RECEIVED) {
                // After a reply or timeout, the next poll returns to FRAME_SEND for the next frame
                // or a heartbeat.
                currentState = STATE_FRAME_SEND;
            }
        }
    }

    private void sendHeartBeatData() {
        if (currentState != STATE_FRAME_SEND) {
            return;
        }
        // Example: if data last arrived at 100000 ms, the heartbeat is written at the first idle
        // poll after 130000 ms.
        if ((SystemClock.elapsedRealtime() - lts) > HEART_BEAT_REQUEST_INTERVAL_TIME) {
            boolean result = this.writeFrame(getHeartBeat(),
                    new DefaultResponseHandler(HEART_BEAT_RESPONSE_WHAT, HEART_BEAT_RESPONSE_ERROR_WHAT, heartBeatHandler));
            if (!result) {
                L.d("send heart beat failed ,seems it's busy now.");
            }
        }
    }

    private void resetCollector() {
        receiveFailedTime = 0;
    }

    private ModBusMsg getHeartBeat() {
        //  Heart Beat 心跳包
        byte[] heart = ModBus.encodeHeartBeatReq((short) 0xBEEF, (short) 1, (byte) 0xff, (short) 300);
        ModBusMsg msg = ModBus.decodeHeartBeatReq(heart, 0, heart.length);
        return msg;
    }


    /**
     * 添加发送的帧
     *
     * @param msg        消息
     * @param hdlHandler 回调
     */
    public void addFrame(ModBusMsg msg, ResponseHandler hdlHandler) {
        // Each message is wrapped with its handler in a one-entry map and appended to the
        // unbounded modbusQueue, so offer does not block.
        Map<ModBusMsg, ResponseHandler> map = new HashMap<ModBusMsg, ResponseHandler>();
        map.put(msg, hdlHandler);
        modbusQueue.offer(map);
    }

    /**
     * Accepts a frame only when none is in flight. When busy, the new handler gets
     * ERROR_CODE_COLLECTOR_BUSY at once and true is still returned, so callers learn of the
     * rejection only through the handler; false means a null handler.
     */
    public synchronized boolean writeFrame(ModBusMsg msg, ResponseHandler hdlHandler) {
        if (hdlHandler == null) {
            return false;
        }

        if (mCurrentFrame != null) {
            hdlHandler.onHandle(null, ERROR_CODE_COLLECTOR_BUSY);
            L.e("write frame busy now, current frame :" + mCurrentFrame);
            return true;
        }

        this.mCurrentFrame = msg;
        // The new transaction id lets receiveFrame match the reply by tid.
        mCurrentFrame.header.tid = getTid();
        this.handler = hdlHandler;
        L.e("ready to write frame :" + msg);
        return true;
    }

    /**
     * Ids run from 0x0001 to 0xfffe: once the counter reaches 0xffff it is reset to 1 before use.
     * The cast to short makes ids from 0x8000 upward negative, for example 0xfffe becomes -2.
     */
    public short getTid() {
        if (tidGenerator.get() >= 0xffff) {
            tidGenerator.set(0x0001);
        }

        return (short) tidGenerator.getAndAdd(1);
    }

    public boolean isConnected() {
        return isConnected;
    }

    public boolean isConnected(String ssid) {
        // True only when the given SSID and this collector's SSID are equal after both pass
        // through Utils.trimSSIDQuato and the link is up; null gives false.
        return ssid != null && Utils.trimSSIDQuato(ssid).equals(Utils.trimSSIDQuato(ssidString)) && isConnected;
    }

    private void setConnectState(boolean state) {
        isConnected = state;
    }

    private void sendFrame(ModBusMsg msg) throws IOException {
        L.e(TAG, "send data ---> " + Net.byte2HexStrSpace(msg.bytes()));
        sendStream.write(msg.bytes());
    }

    private void receiveFrame() throws IOException {
        // available() chooses between the timeout check and a read, so the read below has at least
        // one byte ready.
        int len = receiveStream.available();
        if (len == 0) {
            // With no reply 5 s after the start time, the failure is counted, the handler gets
            // ERROR_CODE_RECEIVE_TIMEOUT and the slot is freed; the state becomes RECEIVED unless
            // countFailedTime drops it to INIT.
            if ((SystemClock.elapsedRealtime() - receiveStartTime) > FRAME_RECEIVE_TIMEOUT_MAX) {
                Log.e(TAG, "receive data wait timeout... ");
                currentState = STATE_FRAME_RECEIVED;
                countFailedTime();
                this.handler.onHandle(receiveMsg, ERROR_CODE_RECEIVE_TIMEOUT);
                this.handler = null;
                mCurrentFrame = null;
            }
        } else {
            // Any incoming data refreshes the heartbeat clock, even a reply with the wrong tid.
            lts = SystemClock.elapsedRealtime();
            len = receiveStream.read(buff);
            L.e(TAG, "recv data <--- " + Net.byte2HexStrSpace(buff, 0, len));
            receiveMsg = ModBus.decodeC2S(buff, 0, len);
            try {
                // A reply with a different tid is ignored and the state stays RECEIVE, so the wait
                // goes on until a matching reply or the timeout. A null decode skips the check and
                // is delivered as the reply; a null mCurrentFrame makes the comparison throw, and
                // the data is likewise ignored.
                if (null != receiveMsg && receiveMsg.header.tid != mCurrentFrame.header.tid) {
                    L.e(TAG, "receive msg tid not match. wait for next rsp!");
                    return;
                }
            } catch (Exception e) {
                Log.e(TAG, "tid compare error:" + receiveMsg + "/" + mCurrentFrame, e);
                return;
            }
            currentState = STATE_FRAME_RECEIVED;
            receiveFailedTime = 0;
            if (handler != null) {
                handler.onHandle(receiveMsg, ERROR_CODE_SUCCESS);
                handler = null;
            }

            mCurrentFrame = null;
        }
    }

    /**
     * Trace from 0: the first and second timeouts raise the count to 1 and 2, and the third sees
     * 2, restarts the link from INIT and resets the count to 0.
     */
    private void countFailedTime() {
        if (this.receiveFailedTime >= MAX_RECEIVE_FAILED_TIME) {

            currentState = STATE_INIT;

            this.receiveFailedTime = 0;
        } else {
            receiveFailedTime++;
        }
    }


    private UDPSender initUdpSend(String ip, String serverIp) {
        // The command carries ipString and port 8899 and is sent to serverIp on UDP port 58899.
        String sendText = "set>server=" + ip + ":8899;";
        return new UDPSender(serverIp, 58899, sendText.getBytes());
    }

    private void sendUDP(String ip, String serverIp) throws Exception {
        initUdpSend(ip, serverIp).send();
    }


    /**
     * Marks the link disconnected, then closes the output stream, the input stream and the socket
     * in that order, nulling each so a repeat call skips it; currentState is left unchanged.
     */
    public void release() throws IOException {
        synchronized (mInnerLock) {
            setConnectState(false);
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

    /**
     * On success, doWork's next poll marks the link connected; if either stream cannot be
     * obtained, the state returns to INIT and the UDP command is sent again.
     */
    public void setSocket(Socket s) {
        synchronized (mInnerLock) {
            Log.e(TAG, "synchronized tcp socket accepted..." + "ssidString=" + this.ssidString + "..." + this.toString() + "..." + "socket" + s.toString());
            socket = s;
            try {
                receiveStream = socket.getInputStream();

                sendStream = socket.getOutputStream();
                currentState = STATE_SOCKET_ACCEPT;
            } catch (IOException e) {
                Log.e(TAG, "socket accept failed,then send socket again", e);
                currentState = STATE_INIT;
            }
        }
    }

    public int getCurrentState() {
        return currentState;
    }

    /**
     * A valid pn has exactly 14 or 18 characters: an uppercase letter, then only uppercase letters
     * or digits. For example, "A1234567890123" (14 characters) passes, while a lowercase first
     * letter fails.
     */
    public static boolean checkPn(String pn) {
        if (pn == null) {
            return false;
        }
        int length = pn.length();
        if (length != 14 && length != 18) {
            return false;
        }

        String regEx = "^[A-Z][A-Z0-9]+";
        Pattern pat = Pattern.compile(regEx);
        java.util.regex.Matcher mat = pat.matcher(pn);
        return mat.matches();
    }

    /**
     * Receives the current receiveMsg, which can be null, and one ERROR_CODE value for each frame
     * accepted by writeFrame; a busy rejection passes null.
     */
    public interface ResponseHandler {
        /**
         * @param msg       收到设备回传的消息
         * @param errorCode 错误码
         */
        void onHandle(ModBusMsg msg, int errorCode);
    }
}

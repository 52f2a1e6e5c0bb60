/*
 * Android service that keeps a TCP server and a polling worker thread running for one Collector at
 * a time. Clients bind through LocalBinder, call initCollector to create the collector, and then
 * call writeFrame to send frames. Connections accepted by the TCP server are attached to the
 * current collector. The worker thread calls collector.doWork about every 10 ms until the service
 * is destroyed.
 */
package calmeto.com.smartmeret.link.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import calmeto.com.smartmeret.R;
import calmeto.com.smartmeret.link.collector.Collector;
import calmeto.com.smartmeret.link.modbus.ModBusMsg;
import calmeto.com.smartmeret.link.net.TCPServer;

import java.io.IOException;
import java.net.Socket;

public class ModbusTCPService extends Service {
    private static final String TAG = "ModbusTCPService";
    private boolean isRunning;
    private TCPServer tcpServer;
    private Thread mWorkThread;
    private Handler mWorkHandler;
    private IBinder mBinder = new LocalBinder();
    private Collector collector;
    /**
     * Held both while the collector is replaced in initCollector and while an accepted socket is
     * attached in onSocketAccepted, so a socket is not attached to a collector while it is being
     * released.
     */
    private Object mLock = new Object();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Any previous collector is released first. A failed release is logged and the field is still
     * cleared, so a new Collector is created and returned in every case.
     */
    public Collector initCollector(String collectorURL, String collectorSN, String devSN){
        synchronized (mLock) {
            if (collector != null) {
                try {
                    collector.release();
                } catch (IOException e) {
                    Log.e(TAG, String.format("release collector failed"), e);
                }
                finally {
                    collector = null;
                }
            }
            collector = new Collector(collectorURL, collectorSN, devSN);
            return collector;
        }
    }

    /**
     * Returns false without writing when there is no collector or it is not connected; otherwise
     * returns the collector's own result.
     */
    public boolean writeFrame(ModBusMsg frame, Collector.ResponseHandler handler) {
        if (collector != null && collector.isConnected()) {
            return collector.writeFrame(frame, handler);
        }
        return false;
    }

    /**
     * True only when a collector exists and reports a connection for the given URL.
     */
    public boolean isCollectorStandby(String collectorURL){
        if (collector!= null && collector.isConnected(collectorURL))
            return true;
        return false;
    }
    /**
     * Gives clients that bind in the same process direct access to the service instance.
     */
    public class LocalBinder extends Binder {
        public ModbusTCPService getService() {
            return ModbusTCPService.this;
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;
        createChannel();

        // Each accepted socket is attached to the current collector; when there is no collector,
        // the socket is not passed anywhere.
        tcpServer = new TCPServer(8899) {
            @Override
            public void onSocketAccepted(final Socket socket) {
                synchronized (mLock) {
                    if (collector != null) {
                        collector.setSocket(socket);
                    }
                }
            }

            @Override
            public void onConnectFailed() {

            }

            @Override
            public void onServerStop() {

            }
        };

        tcpServer.start();
        mWorkThread = new Thread(new Runnable() {

            @Override
            public void run() {
                Looper.prepare();

                while (isRunning) {
                    if (collector != null)
                        try {
                            // Exceptions from doWork are logged and the loop continues, so one
                            // failing pass does not stop polling.
                            collector.doWork();
                        } catch (Exception e) {
                            Log.e(TAG, "collector doWork running exception", e);
                        }

                    try {
                        // When onDestroy interrupts this thread, sleep throws, the TCP server is
                        // stopped and the loop breaks; otherwise the loop ends once isRunning is
                        // false.
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        Log.e(TAG, "serivce destroyed and interrupt the thread", e);
                        if (tcpServer != null) {
                            try {
                                tcpServer.stop();
                            } catch (IOException e1) {
                                Log.e(TAG, "tcpServer close failed", e);
                            }
                        }
                        break;
                    }
                }
            }
        });

        mWorkThread.start();
    }

    private static String CHANNEL_ID="EB_METER_WIFI_SERVICE";

    /**
     * On Android O and later, creates a silent, high-importance notification channel and moves the
     * service to the foreground with a notification on that channel. On older versions the service
     * is not made a foreground service.
     */
    private void createChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.link_notification_title);

            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH);

            mChannel.setSound(null, null);

            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(mChannel);
            }

            Notification notification = new Notification.Builder(this)
                    .setChannelId(CHANNEL_ID)
                    .setOnlyAlertOnce(true)
                    .build();

            startForeground(1210, notification);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared before the interrupt, so the worker loop also ends if the interrupt does not
        // land in sleep.
        isRunning = false;

        mWorkThread.interrupt();

        // The worker thread may also call stop(); on a second call the close is skipped because
        // the socket is already closed.
        if (tcpServer != null) {
            try {
                tcpServer.stop();
            } catch (IOException e) {
                Log.e(TAG, "tcpServer close failed", e);
            }
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 1 is the value of Service.START_STICKY, which asks the system to recreate the service
        // after it has been killed.
        return 1;
    }

}

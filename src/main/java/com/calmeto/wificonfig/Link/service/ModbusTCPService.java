/*
 * An Android service that owns one Collector, a TCP server on port 8899 and a polling worker
 * thread. Accepted sockets go to the current collector, and the worker calls collector.doWork
 * about every 10 ms. In-process clients bind through LocalBinder to create the collector, write
 * frames and query its state. onCreate makes the service foreground on Android O and later, then
 * starts the server and the worker; onDestroy stops both.
 */
package com.calmeto.wificonfig.Link.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.calmeto.wificonfig.Link.collector.Collector;
import com.calmeto.wificonfig.Link.modbus.ModBusMsg;
import com.calmeto.wificonfig.Link.net.TCPServer;
import com.calmeto.wificonfig.Link.util.L;
import com.calmeto.wificonfig.R;

import java.io.IOException;
import java.net.Socket;

public class ModbusTCPService extends Service {

	private static final String TAG = "ModbusTCPService";
	/**
	 * Binding returns this service instance directly, so callers must run in the same process.
	 */
	private IBinder mBinder = new LocalBinder();
	/**
	 * Only initCollector synchronizes on this lock; the other methods read the collector field
	 * without it.
	 */
	private Object mLock = new Object();
	private Collector collector;
	private TCPServer tcpServer;
	private Handler mWorkHandler;
	private Thread mWorkThread;
	private boolean isRunning;
	private static String CHANNEL_ID = "EB_WIFI_SERVICE";
	private String ipStr;
	private String serverIpStr;
	private String ssidStr;

	public class LocalBinder extends Binder {
		public ModbusTCPService getService () {
			return ModbusTCPService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}




	/**
	 * Any previous collector is released first. A release failure is only logged, and the field is
	 * still cleared, so a new Collector is always created and returned.
	 */
	public Collector initCollector(String ipStr,String serverIpStr,String ssidStr) {
		synchronized (mLock) {
			if (null != collector) {
				try {
					collector.release();
				} catch (IOException e) {
					Log.e(TAG, String.format("release collector failed"), e);
				} finally {
					collector = null;
				}
			}
			return collector = new Collector(ipStr,serverIpStr,ssidStr);
		}
	}

	/**
	 * Returns false when no collector exists or it is not connected; otherwise it returns the
	 * collector's own result.
	 */
	public boolean writeFrame(ModBusMsg msg, Collector.ResponseHandler handler) {
		if (null != collector && collector.isConnected()) {
			return collector.writeFrame(msg, handler);
		}
		return false;
	}

	public boolean isCollectorStandby(String dn) {
		return (null != collector) && (collector.isConnected(dn));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		createChannel();
		isRunning = true;
		tcpServer = new TCPServer(8899){

			@Override
			public void onSocketAccepted(Socket s) {
				// Sockets accepted before initCollector has run are only logged.
				if (null != collector) {
					collector.setSocket(s);
				}
				L.e("tcpServer socket accepted");
			}

			@Override
			public void onConnectFailed() {
			}

			@Override
			public void onServerStop() {
			}

		};

		tcpServer.start();
		mWorkThread = new Thread(new Runnable () {

			@Override
			public void run() {
				// This attaches a Looper to the worker thread. Looper.loop is never called, so the
				// thread stays in the polling loop below.
				Looper.prepare();
				while (isRunning) {
					if (null != collector) {
						try {
							// An exception from doWork is logged and the loop continues with the
							// next iteration.
							collector.doWork();
						} catch (Exception e) {
							Log.e(TAG, "collector doWork running exception", e);
						}
					}

					try {
						// An interrupt from onDestroy usually lands during this sleep. The thread
						// then stops the TCP server and leaves the loop.
						Thread.sleep(10);
					} catch (InterruptedException e) {
						Log.e(TAG, "serivce destroyed and interrupt the thread", e);
						if (null != tcpServer) {
							try {
								tcpServer.stop();
							} catch (IOException e1) {
								Log.e(TAG, "tcpServer close failed", e1);
							}
						}
						break;
					}
				}

			}

		});
		mWorkThread.start();
	}
	private void createChannel() {
		// The channel and foreground notification are created only on API 26 and later; on older
		// versions the service is not made foreground.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			CharSequence channelName = getString(R.string.link_notification_title);
			NotificationManager notificationManager =
				(NotificationManager) getSystemService(NOTIFICATION_SERVICE);

			NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, channelName,
				NotificationManager.IMPORTANCE_HIGH);

			// Passing null sound makes the channel silent despite its high importance.
			notificationChannel.setSound(null, null);


			if (notificationManager != null) {
				notificationManager.createNotificationChannel(notificationChannel);
			}

			Notification notification = new Notification.Builder(this)
				.setChannelId(CHANNEL_ID)
				.setOnlyAlertOnce(true)
				.build();

			// The service is made foreground with notification id 1210 on the channel created
			// above.
			startForeground(1210, notification);
		}
	}

	/**
	 * 获取Collector连接情况
	 * @return 0：已经连接collector，-1：collector未实例化或处于状态1，-2：连接collector失败，1：其它状态
	 */
	public int isCollectorConnection() {
		// The collector state is mapped as follows: 3 gives 0, 0 gives -2, and 1 falls through to
		// -1. Any other state gives 1, so for example state 2 returns 1.
		if (null == collector) {
			return -1;
		}else{
			int conn = collector.getCurrentState();
			if(conn == 3){
				return 0;
			}else if(conn == 0){
				return -2;
			}else if(conn != 1){
				return 1;
			}
		}
		return -1;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The flag is cleared before the interrupt, so the worker exits whether it is sleeping or
		// between iterations.
		isRunning = false;
		mWorkThread.interrupt();
		if (null != tcpServer) {
			try {
				// The worker's interrupt handler may also stop the server, but stop only closes
				// the socket if it is still open.
				tcpServer.stop();
			} catch (IOException e) {
				Log.e(TAG, "tcpServer close failed", e);
			}
		}
	}



	@SuppressLint("WrongConstant")
    @Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it has been killed.
		return Service.START_STICKY;
	}
}

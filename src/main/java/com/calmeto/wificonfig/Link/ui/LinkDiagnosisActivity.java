/*
 * Runs a connection diagnosis screen for a data collector through a bound ModbusTCPService,
 * showing three link states with progress bars, error icons and advice panels. initData binds the
 * service, and onServiceConnected starts the first diagnosis right away. Each request is written
 * with a DefaultResponseHandler that posts its result as a Message to mHandler, which routes it by
 * its what code to handleDiagnose, handleReboot or handleFailed. mRebootRequest records which of
 * the two requests was sent last, so handleFailed resends the same kind; reReqCount counts those
 * resends and each button press clears it. A Wi-Fi change away from the SSID passed in the launch
 * extras brings up a reconnect dialog.
 */
package com.calmeto.wificonfig.Link.ui;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calmeto.wificonfig.Link.collector.DefaultResponseHandler;
import com.calmeto.wificonfig.Link.modbus.ModBusHeader;
import com.calmeto.wificonfig.Link.modbus.QueryCollectorReq;
import com.calmeto.wificonfig.Link.modbus.QueryCollectorRsp;
import com.calmeto.wificonfig.Link.modbus.SetCollectorRsp;
import com.calmeto.wificonfig.Link.modbus.wrapper.LinkSetCollectorReq;
import com.calmeto.wificonfig.Link.service.ModbusTCPService;
import calmeto.com.smartmeret.ui.CustomProgressDialog;
import com.calmeto.wificonfig.Link.util.CustomToast;
import com.calmeto.wificonfig.Link.util.L;
import com.calmeto.wificonfig.Link.util.Utils;
import com.calmeto.wificonfig.R;

public class LinkDiagnosisActivity extends AnimateBaseActivity{
	private static final String TAG = "LinkDiagnosisActivity";
	private ImageView mHeaderBackIv;
	private TextView mMainTitleTv;
	private TextView mVersionVTitleTv;
	private TextView mVersionTitleTv;
	private TextView mHeaderActionTv;
	/**
	 * What codes handed to DefaultResponseHandler and switched on by mHandler; the three values
	 * must stay distinct or replies would reach the wrong handler.
	 */
	private static final int RESULT_REBOOT = 0;
	private static final int RESULT_DIAGNOSE = 1;
	private static final int RESULT_FAILED = 2;
	private ProgressBar mInverterCollectorPb;
	private ImageView mInverterCollectorErrorIv;
	private ProgressBar mCollectorRouterPb;
	private ImageView mCollectorRouterErrorIv;
	private ProgressBar mRouterServerPb;
	private ImageView mRouterServerErrorIv;
	private CustomProgressDialog dialog;
	private Button mRediagnoseBtn;
	private Button mRestartDeviceBtn;
	private Button mNetworkSettingBtn;
	private View mInverterCollectAdviseView;
	private View mCollectorRouterAdviseView;
	private View mRouterServerAdviseView;
	/**
	 * Resends already made for the current request: handleFailed raises it up to 3 and then resets
	 * it to 0, and both buttons reset it too.
	 */
	private int reReqCount = 0;
	/**
	 * Set to true by reStartCollector and to false by reDiagnose, so it always names the last
	 * request sent.
	 */
	private boolean mRebootRequest = false;
	private Context context;
	/**
	 * Null until onServiceConnected runs; while it is null, reDiagnose and reStartCollector do
	 * nothing at all.
	 */
	private ModbusTCPService mModbusTCPService;
	/**
	 * Read from the "param_ssid" extra; if it stays null, onWifiChange only logs.
	 */
	private String currentSsid = null;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
				case RESULT_REBOOT:
					handleReboot(msg);
					break;
				case RESULT_DIAGNOSE:
					handleDiagnose(msg);
					break;
				case RESULT_FAILED:
					handleFailed(msg);
					break;
				default:
					// An unknown what code is only logged.
					L.d("diagnosis msg:" +msg.toString());
			}
		}

	};

	@Override
	protected void setContentView() {
		setContentView(R.layout.link_fragment_link_diagnosis);
		// Kept for the progress dialog and for toasts built later.
		context = this;



	}


	@Override
	protected void initViews(Bundle savedInstanceState) {
		mInverterCollectorPb = (ProgressBar) findViewById(R.id.pb_inverter_collector_status);
		mInverterCollectorErrorIv = (ImageView) findViewById(R.id.iv_inverter_collector_status_disconnected);
		mCollectorRouterPb = (ProgressBar) findViewById(R.id.pb_collector_router_status);
		mCollectorRouterErrorIv = (ImageView) findViewById(R.id.iv_collector_router_status_disconnected);
		mRouterServerPb = (ProgressBar) findViewById(R.id.pb_router_server_status);
		mRouterServerErrorIv = (ImageView) findViewById(R.id.iv_router_server_status_disconnected);
		mInverterCollectAdviseView = findViewById(R.id.ll_inverter_collector_connect_advise);
		mCollectorRouterAdviseView = findViewById(R.id.ll_collector_router_connect_advise);
		mRouterServerAdviseView = findViewById(R.id.ll_router_server_connect_advise);
		mRestartDeviceBtn = (Button) findViewById(R.id.btn_restart);
		mRediagnoseBtn = (Button) findViewById(R.id.btn_rediagnose);
		mNetworkSettingBtn = (Button) findViewById(R.id.btn_network_setting);
		//标题
		mHeaderActionTv = (TextView) findViewById(R.id.tv_action);
		mHeaderBackIv = (ImageView) findViewById(R.id.iv_back);
		mMainTitleTv = (TextView) findViewById(R.id.tv_main_title);
		mVersionVTitleTv = (TextView) findViewById(R.id.tv_sub_title_v);
		mVersionTitleTv = (TextView) findViewById(R.id.tv_sub_title);

		Intent intent = getIntent();
		if(intent!=null){
			Bundle bundle = intent.getExtras();
			if(bundle!= null){
				currentSsid = bundle.getString("param_ssid");
			}
		}
	}

	@Override
	protected void initData() {

		// The dialog must exist before binding, because reDiagnose shows it as soon as the service
		// connects.
		dialog = new CustomProgressDialog(context, getResources().getString(R.string.link_loading),R.drawable.frame);
		mRediagnoseBtn.setText(getString(R.string.link_diagnose));
		initUI();
		mMainTitleTv.setVisibility(View.VISIBLE);
		mVersionVTitleTv.setVisibility(View.GONE);
		mVersionTitleTv.setVisibility(View.GONE);
		mHeaderActionTv.setVisibility(View.GONE);
		mHeaderBackIv.setVisibility(View.VISIBLE);
		mMainTitleTv.setText(getString(R.string.app_name_link));


		//绑定服务
		Intent service = new Intent(this, ModbusTCPService.class);
		// BIND_AUTO_CREATE starts the service if needed; the binder arrives in mServiceConnection,
		// and onDestroy undoes the binding.
		bindService(service, mServiceConnection, BIND_AUTO_CREATE);
	}

	@Override
	protected void initListeners() {
		mRediagnoseBtn.setOnClickListener(v -> {
            // Clearing the counter gives a manual press its full three automatic resends, whatever
            // earlier failures used up.
            reReqCount = 0;
            reDiagnose();
        });
		mRestartDeviceBtn.setOnClickListener(v -> { reReqCount = 0; reStartCollector(); });
		mHeaderBackIv.setOnClickListener(v -> {
            back();
        });
		mNetworkSettingBtn.setOnClickListener(v -> {
            // The network-setting button just closes this screen.
            finish();
        });


	}


	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mModbusTCPService = ((ModbusTCPService.LocalBinder)service).getService();
			// The first diagnosis runs on its own once the service is reachable, without a button
			// press.
			reDiagnose();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}
	};


	/**
	 * Every link starts out looking disconnected: error icon shown and progress at 5 (refreshUI
	 * uses 10 for a working link), with the advice panels hidden until a real result is known.
	 */
	private void initUI() {
		mInverterCollectorErrorIv.setVisibility(View.VISIBLE);
		mInverterCollectorPb.setProgress(5);
		mInverterCollectAdviseView.setVisibility(View.GONE);
		mCollectorRouterErrorIv.setVisibility(View.VISIBLE);
		mCollectorRouterPb.setProgress(5);
		mCollectorRouterAdviseView.setVisibility(View.GONE);
		mRouterServerErrorIv.setVisibility(View.VISIBLE);
		mRouterServerPb.setProgress(5);
		mRouterServerAdviseView.setVisibility(View.GONE);
	}

	public void reDiagnose(){

		if(mModbusTCPService != null){
			mRebootRequest = false;
			// After the first attempt the button switches to the re-diagnose label.
			mRediagnoseBtn.setText(getString(R.string.link_network_rediagnose));
			Utils.showDialogSilently(dialog);
			
			// Query frame: transaction id 1, device address 0xFF, device code 1, and one parameter
			// byte holding the character '0'.
			QueryCollectorReq req = new QueryCollectorReq();
			req.header = new ModBusHeader();
			req.header.tid = (short)1;
			req.header.devaddr = (byte)0XFF;
			req.header.devcode = (byte)1;
			req.pars = new byte[1];
			req.pars[0] = (byte)'0';
			
			// A false return is reported with a toast only; unlike failures delivered through
			// mHandler, it is not retried.
			boolean writeFrame = mModbusTCPService.writeFrame(req, new DefaultResponseHandler(RESULT_DIAGNOSE, RESULT_FAILED, mHandler));
			if(!writeFrame){
				Utils.dimissDialogSilently(dialog);
				toastTip(getString(R.string.link_collector_result_tip_error_status));
			}
		}
	}
	
	
	
	
	
	
	/**
	 * errCode 3 and 1 are retried and 2 is not; any other code shows an empty toast. After three
	 * retries the counter resets and the last text is shown. Example: on timeouts the request is
	 * sent four times in all, then a single timeout toast appears.
	 */
	private void handleFailed(Message msg) {
		// arg1 holds the error code posted by DefaultResponseHandler.
		int errCode = msg.arg1;
		CharSequence text = "";
		Utils.dimissDialogSilently(dialog);
		boolean needRetry = false;
		switch (errCode) {
		case 3:
			text = getString(R.string.link_collector_result_tip_busy);
			needRetry = true;
			break;
		case 2:
			text = getString(R.string.link_collector_result_tip_error_status);
			needRetry = false;
			break;
		case 1:
			text = getString(R.string.link_collector_result_tip_timeout);
			needRetry = true;
			break;

		default:
			L.e("wifi diagnosis failed errcode： " + errCode);
			break;
		}
		
		if(needRetry){
			if(reReqCount < 3){
				++reReqCount;
				// The resend is the same kind as the request that failed; each call sets
				// mRebootRequest again, so the flag stays consistent across retries.
				if(mRebootRequest){
					reStartCollector();
				}else{
					reDiagnose();
				}
				return;
			}else{
				reReqCount = 0;// clear
			}
			
		}
		
		toastTip(text);
	}

	private void reStartCollector() {
		if(mModbusTCPService != null){
			mRebootRequest = true;
			// Unlike reDiagnose, no progress dialog is shown for this request, and a false return
			// gives a toast without a retry.
			LinkSetCollectorReq linkSetCollectorReq = new LinkSetCollectorReq((byte)0X1D,String.valueOf(1));
			boolean writeFrame = mModbusTCPService.writeFrame(linkSetCollectorReq, new DefaultResponseHandler(RESULT_REBOOT, RESULT_FAILED, mHandler));
			if(!writeFrame){
				toastTip(getString(R.string.link_collector_result_tip_error_status));
			}
		}
	}

	private void toastTip(CharSequence text) {
		// CustomToast takes a String, so the CharSequence is converted here.
		CustomToast.longToast(context, text.toString());
	}

	/**
	 * 处理1这个请求的结果回调
	 * @param msg
	 */
    private void handleDiagnose(Message msg) {
		int status = msg.arg1;
		// Status 0 means a response arrived; any other status is only logged.
		if(status == 0){
			Utils.dimissDialogSilently(dialog);
			// For RESULT_DIAGNOSE messages, obj is expected to be a QueryCollectorRsp.
			QueryCollectorRsp resp = (QueryCollectorRsp) msg.obj;
			int ret = resp.code;
    		// Only code 0 leads to parsing dat; any other code shows the failure toast and leaves
    		// the indicators as they were.
    		if(ret==0){
				String dat = resp.dat;
				toastTip(getString(R.string.link_collector_result_tip_success_diagnose));
				refreshUI(dat);
    		}else{
				toastTip(getString(R.string.link_network_set_resp_tip_failed));
    		}
		}else{
			L.e("wifi diagnosis handleDiagnose： " + status);
		}
	}

	/**
	 * 处理重启请求
	 * @param msg
	 */
	private void handleReboot(Message msg) {
		// A non-zero arg1 is ignored without a toast.
		if(msg.arg1 == 0){
			Utils.dimissDialogSilently(dialog);
			SetCollectorRsp resp = (SetCollectorRsp) msg.obj;
			int ret = resp.status;
			if(ret==0){
				toastTip(getString(R.string.link_collector_result_tip_success_reboot));
			}else{
				toastTip(getString(R.string.link_network_set_resp_tip_failed));
			}
    		
		}
	}
	
	/**
	 * dat is read as three comma-separated integers, for example "1,0,2": the first link is shown
	 * working (any value above 0), the second working (exactly 0) and the third failing.
	 */
	private void refreshUI(String result){
	//第一个值：逆变器连接采集器状态，第二个值：采集器连接路由器状态，第三个值：路由器连接服务器状态，-1：无法取得状态值
		Log.d(TAG, "" +result);
		// A null or empty result leaves every indicator untouched.
		if(!TextUtils.isEmpty(result)){
			int inverterStatus = -1;
			int collectorStatus = -1;
			int routerStatus = -1;
			// A missing or bad field stops parsing, so it and all later fields keep -1. For
			// example, "1,x" leaves the second and third values at -1, and both links show as
			// failing.
			try {
				String[] values = result.split(",");
				inverterStatus = Integer.parseInt(values[0]);
				collectorStatus = Integer.parseInt(values[1]);
				routerStatus = Integer.parseInt(values[2]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// This field counts as working when it is above 0, while the other two count as
			// working only when they equal 0.
			if(inverterStatus > 0){
				mInverterCollectorErrorIv.setVisibility(View.INVISIBLE);
				mInverterCollectorPb.setProgress(10);
				mInverterCollectAdviseView.setVisibility(View.GONE);
			}else{
				mInverterCollectorErrorIv.setVisibility(View.VISIBLE);
				mInverterCollectorPb.setProgress(5);
				mInverterCollectAdviseView.setVisibility(View.VISIBLE);
			}
			if(collectorStatus == 0){
				mCollectorRouterErrorIv.setVisibility(View.INVISIBLE);
				mCollectorRouterPb.setProgress(10);
				mCollectorRouterAdviseView.setVisibility(View.GONE);
			}else{
				mCollectorRouterErrorIv.setVisibility(View.VISIBLE);
				mCollectorRouterPb.setProgress(5);
				mCollectorRouterAdviseView.setVisibility(View.VISIBLE);
			}
			
			if(routerStatus == 0){
				mRouterServerErrorIv.setVisibility(View.INVISIBLE);
				mRouterServerPb.setProgress(10);
				mRouterServerAdviseView.setVisibility(View.GONE);
			}else{
				mRouterServerErrorIv.setVisibility(View.VISIBLE);
				mRouterServerPb.setProgress(5);
				mRouterServerAdviseView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the bindService call in initData.
		unbindService(mServiceConnection);
	}

	@Override
	public void onWifiChange(String ssid) {
		if(currentSsid == null){
			L.e("get current ssid failed");
			return;
		}
		// Back on the expected SSID, the reconnect dialog closes if it is open; any other SSID
		// opens it through initConnectDialog.
		if(currentSsid.equals(ssid)){
			if(mConnectDialog != null && mConnectDialog.isShowing()){
				mConnectDialog.dismiss();
			}
		}else{
			L.e("onWifiChange: the old ssid is:"+ currentSsid +",current ssid :" + ssid);
			initConnectDialog(context);
		}
	}
}

/*
 * Shows the same collector connection diagnosis as a tab inside LinkMainActivity, getting
 * ModbusTCPService from that activity on every request instead of binding the service itself. No
 * request goes out on its own: the diagnose and restart buttons write frames with a
 * DefaultResponseHandler, whose Messages reach mHandler. mHandler dismisses the progress dialog
 * and then routes each Message to handleDiagnose, handleReboot or handleFailed. mRebootRequest and
 * reReqCount allow up to three resends of the last request after busy or timeout errors. Toasts
 * and indicator refreshes are skipped while mAttached is false, and showing the tab again resets
 * the indicators.
 */
package com.calmeto.wificonfig.Link.ui;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.calmeto.wificonfig.Link.util.Utils;
import com.calmeto.wificonfig.R;

public class LinkDiagnosisFragment extends BaseFragment {

	private static final String TAG = "LinkDiagnosisFragment";
	private ImageView mHeaderBackIv;
	private TextView mMainTitleTv;
	private TextView mVersionVTitleTv;
	private TextView mVersionTitleTv;
	private TextView mHeaderActionTv;
	/**
	 * What codes handed to DefaultResponseHandler and matched in mHandler; they must stay
	 * distinct.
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
	 * Resends made for the current request; buttons and handleFailed reset it to 0.
	 */
	private int reReqCount = 0;
	/**
	 * True after reStartCollector and false after reDiagnose, so handleFailed knows which request
	 * to resend.
	 */
	private boolean mRebootRequest = false;
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			// Dismissing before dispatch covers every reply, failures included; a retry from
			// handleFailed calls reDiagnose, which shows the dialog again.
			Utils.dimissDialogSilently(dialog);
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
				break;
			}
		}

	};
	
	
	@Override
	protected View initRootView(LayoutInflater inflate) {
		// Inflated without a parent; BaseFragment is left to attach the returned view.
		return inflate.inflate(R.layout.link_fragment_link_diagnosis,null);
	}
	

	@Override
	protected void initViews(View rootView) {
		mInverterCollectorPb = (ProgressBar) findView(rootView,R.id.pb_inverter_collector_status);
		mInverterCollectorErrorIv = (ImageView) findView(rootView,R.id.iv_inverter_collector_status_disconnected);
		mCollectorRouterPb = (ProgressBar)findView(rootView, R.id.pb_collector_router_status);
		mCollectorRouterErrorIv = (ImageView)findView(rootView, R.id.iv_collector_router_status_disconnected);
		mRouterServerPb = (ProgressBar)findView(rootView, R.id.pb_router_server_status);
		mRouterServerErrorIv = (ImageView) findView(rootView, R.id.iv_router_server_status_disconnected);
		
		mInverterCollectAdviseView = findView(rootView, R.id.ll_inverter_collector_connect_advise);
		mCollectorRouterAdviseView = findView(rootView, R.id.ll_collector_router_connect_advise);
		mRouterServerAdviseView = findView(rootView, R.id.ll_router_server_connect_advise);
		
		
		mRestartDeviceBtn = (Button) findView(rootView,R.id.btn_restart);
		mRediagnoseBtn = (Button)findView(rootView, R.id.btn_rediagnose);
		mNetworkSettingBtn = (Button) findView(rootView,R.id.btn_network_setting);
		
		//标题
		mHeaderActionTv = (TextView) findView(rootView,R.id.tv_action);
		mHeaderBackIv = (ImageView) findView(rootView,R.id.iv_back);
		mMainTitleTv = (TextView) findView(rootView,R.id.tv_main_title);
		mVersionVTitleTv = (TextView) findView(rootView, R.id.tv_sub_title_v);
		mVersionTitleTv = (TextView) findView(rootView, R.id.tv_sub_title);
		
		// Needs an attached activity, since getActivity supplies the dialog's context.
		dialog = new CustomProgressDialog(getActivity(), getResources().getString(R.string.link_loading),R.drawable.frame);
		
	}
	
	private View findView(View v,int id){
		return v.findViewById(id);
	}


	
	@Override
	protected void initData() {
		mMainTitleTv.setVisibility(View.VISIBLE);
		mVersionVTitleTv.setVisibility(View.GONE);
		mVersionTitleTv.setVisibility(View.GONE);
		mHeaderActionTv.setVisibility(View.GONE);
		mHeaderBackIv.setVisibility(View.VISIBLE);
		mMainTitleTv.setText(getString(R.string.app_name_link));
		// Here the label switches to re-diagnose on the click itself, and the counter is cleared
		// so the press gets all three resends.
		mRediagnoseBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mRediagnoseBtn.setText(getString(R.string.link_network_rediagnose));
				reReqCount = 0;
				reDiagnose();
			}
		});
		mRestartDeviceBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//数采重启
				reReqCount = 0;
				reStartCollector();
			}
		});
		// The settings button and the back arrow both switch LinkMainActivity to tab 0 rather than
		// closing anything.
		mNetworkSettingBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((LinkMainActivity)mActivity).selectTab(0);
			}
		});
		mHeaderBackIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((LinkMainActivity)mActivity).selectTab(0);
			}
		});
	}
	
	private void refreshUI(String result){
		// Nothing is drawn once the fragment is detached.
		if(!mAttached){
			return ;
		}
		//第一个值：逆变器连接采集器状态，第二个值：采集器连接路由器状态，第三个值：路由器连接服务器状态，-1：无法取得状态值
		Log.d(TAG, "" +result);
		// An empty result keeps the current indicators; a bad or missing field keeps -1 for it and
		// the fields after it, so "2" gives a working first link and the other two failing.
		if(!TextUtils.isEmpty(result)){
			int inverterStatus = -1;
			int collectorStatus = -1;
			int routerStatus = -1;
			try {
				String[] values = result.split(",");
				inverterStatus = Integer.parseInt(values[0]);
				collectorStatus = Integer.parseInt(values[1]);
				routerStatus = Integer.parseInt(values[2]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// The first value is working when above 0; the other two are working only when exactly
			// 0.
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
	public void onHiddenChanged(boolean hidden) {
		// On becoming visible again, old results are cleared: the label and all three links go
		// back to the undiagnosed state.
		if(!hidden){
			mRediagnoseBtn.setText(getString(R.string.link_diagnose));
			initUI();
		}
	}

	/**
	 * Disconnected look: error icon visible and progress 5, versus 10 for a working link; advice
	 * panels stay hidden until a result arrives.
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

	private void handleFailed(Message msg) {
		// The error code travels in arg1; the progress dialog has already been dismissed by
		// mHandler.
		int errCode = msg.arg1;
		CharSequence text = "";
		boolean needRetry = false;
		switch (errCode) {
		case 3:
			text = mActivity.getString(R.string.link_collector_result_tip_busy);
			needRetry = true;
			break;
		case 2:
			text = mActivity.getString(R.string.link_collector_result_tip_error_status);
			needRetry = false;
			break;
		case 1:
			text = mActivity.getString(R.string.link_collector_result_tip_timeout);
			needRetry = true;
			break;

		// An unknown code keeps text empty and needRetry false, so an empty toast is shown.
		default:
			break;
		}
		
		if(needRetry){
			// With codes 1 or 3 the request goes out four times in total: the original plus three
			// resends; after that the counter returns to 0 and the toast appears.
			if(reReqCount < 3){
				++reReqCount;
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
		// If the activity has no service yet, the press does nothing, not even a toast.
		ModbusTCPService modbusTCPService = ((LinkMainActivity)mActivity).getService();
		if(modbusTCPService != null){
			mRebootRequest = true;
			// No progress dialog is shown for the reboot frame; a false return gives an error
			// toast without a retry.
			LinkSetCollectorReq linkSetCollectorReq = new LinkSetCollectorReq((byte)0X1D,String.valueOf(1));
			boolean writeFrame = modbusTCPService.writeFrame(linkSetCollectorReq, new DefaultResponseHandler(RESULT_REBOOT, RESULT_FAILED, mHandler));
			if(!writeFrame){
				toastTip(mActivity.getString(R.string.link_collector_result_tip_error_status));
			}
		}
	}

	private void toastTip(CharSequence text) {
		// Guards every toast, so replies that arrive after detaching produce nothing.
		if(!mAttached){
			return ;
		}
		CustomToast.longToast(mActivity, text.toString());
	}

	/**
	 * 处理1这个请求的结果回调
	 * @param msg
	 */
    private void handleDiagnose(Message msg) {
		int status = msg.arg1;
		// A non-zero status is silently ignored; only code 0 in the response leads to the success
		// toast and refreshUI.
		if(status == 0){
			QueryCollectorRsp resp = (QueryCollectorRsp) msg.obj;
			int ret = resp.code;
    		if(ret==0){
				String dat = resp.dat;
				toastTip(mActivity.getString(R.string.link_collector_result_tip_success_diagnose));
				refreshUI(dat);
    		}else{
				toastTip(mActivity.getString(R.string.link_network_set_resp_tip_failed));
    		}
		}
	}

	/**
	 * 处理重启请求
	 * @param msg
	 */
	private void handleReboot(Message msg) {
		// Only arg1 of 0 is acted on; a non-zero SetCollectorRsp status gives the failure toast.
		if(msg.arg1 == 0){
			SetCollectorRsp resp = (SetCollectorRsp) msg.obj;
			int ret = resp.status;
			if(ret==0){
				toastTip(mActivity.getString(R.string.link_collector_result_tip_success_reboot));
			}else{
				toastTip(mActivity.getString(R.string.link_network_set_resp_tip_failed));
			}
    		
		}
	}
	
	
	
	
	public void reDiagnose(){
		// The service is fetched on each call, so it is available once LinkMainActivity has it,
		// and nothing happens while it is null.
		ModbusTCPService modbusTCPService = ((LinkMainActivity)mActivity).getService();
		if(modbusTCPService != null){
			mRebootRequest = false;
			Utils.showDialogSilently(dialog);
			
			// Same frame as the activity screen: tid 1, device address 0xFF, device code 1, and
			// one parameter byte '0'.
			QueryCollectorReq req = new QueryCollectorReq();
			req.header = new ModBusHeader();
			req.header.tid = (short)1;
			req.header.devaddr = (byte)0XFF;
			req.header.devcode = (byte)1;
			req.pars = new byte[1];
			req.pars[0] = (byte)'0';
			
			
			
			boolean writeFrame = modbusTCPService.writeFrame(req, new DefaultResponseHandler(RESULT_DIAGNOSE, RESULT_FAILED, mHandler));
			
			
			// A write that cannot be made closes the dialog and shows an error toast; no retry
			// follows.
			if(!writeFrame){
				Utils.dimissDialogSilently(dialog);
				toastTip(mActivity.getString(R.string.link_collector_result_tip_error_status));
			}
		}
	}
}

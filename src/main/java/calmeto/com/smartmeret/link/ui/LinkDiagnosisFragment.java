/*
 * Runs a three-link network check between the inverter, the collector, the near router and the
 * server, and lets the user restart the collector. Clicking diagnose or restart makes the fragment
 * ask the hosting LinkMainActivity for its ModbusTCPService and write a request frame. The frame
 * carries a DefaultResponseHandler built with this fragment's mHandler and two of the result
 * codes. mHandler sends each reply to the diagnose, reboot or failure handler, which shows a toast
 * and, for a diagnosis, redraws each link's progress bar, error icon and advice panel. Showing the
 * fragment again puts every link back in its unchecked state.
 */
package calmeto.com.smartmeret.link.ui;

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

import calmeto.com.smartmeret.R;
import calmeto.com.smartmeret.link.collector.DefaultResponseHandler;
import calmeto.com.smartmeret.link.modbus.ModBusHeader;
import calmeto.com.smartmeret.link.modbus.QueryCollectorReq;
import calmeto.com.smartmeret.link.modbus.QueryCollectorRsp;
import calmeto.com.smartmeret.link.modbus.SetCollectorRsp;
import calmeto.com.smartmeret.link.modbus.wrapper.LinkSetCollectorReq;
import calmeto.com.smartmeret.link.service.ModbusTCPService;
import calmeto.com.smartmeret.utils.CustomToast;

public class LinkDiagnosisFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "LinkDiagnosisFragment";

    /**
     * Values of Message.what that mHandler dispatches on; the two codes handed to each
     * DefaultResponseHandler pick which handler below receives the reply.
     */
    private static final int RESULT_REBOOT = 0;
    private static final int RESULT_DIAGNOSE = 1;
    private static final int RESULT_FAILED = 2;

    private ProgressBar mCollecorRouterPb;
    private ImageView mCollectorRouterErrorIv;
    private ProgressBar mInverterCollectorPb;
    private ImageView mInverterCollectorErrorIv;
    private ProgressBar mRouterServerPb;
    private ImageView mRouterServerErrorIv;

    private View mInverterCollectAdviseView;
    private View mCollectorRouterAdviseView;
    private View mRouterServerAdviseView;
    private Button mRediagnoseBtn;
    private Button mRestartDeviceBtn;
    private Button mNetworkSettingBtn;

    /**
     * The no-arg Handler binds to the Looper of the thread that builds the fragment, so the handle
     * methods run there and can update views. A what value other than the three codes is ignored.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (what == RESULT_REBOOT) {
                handleReboot(msg);
            } else if (what == RESULT_DIAGNOSE) {
                handleDiagnose(msg);
            } else if (what == RESULT_FAILED) {
                handleFailed(msg);
            }

        }
    };
    private TextView mHeaderActionTv;
    private ImageView mHeaderBackIv;
    private TextView mMainTitleTv;
    private TextView mVersionVTitleTv;
    private TextView mVersionTitleTv;

    @Override
    protected View initRootView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_link_diagnosis, null);
    }

    @Override
    protected void initViews(View rootView) {
        mInverterCollectorPb = (ProgressBar) findView(rootView, R.id.pb_inverter_collector_status);
        mInverterCollectorErrorIv = (ImageView) findView(rootView, R.id.iv_inverter_collector_status_disconnected);

        mCollecorRouterPb = (ProgressBar) findView(rootView, R.id.pb_collector_router_status);
        mCollectorRouterErrorIv = (ImageView) findView(rootView, R.id.iv_collector_router_status_disconnected);

        mRouterServerPb = (ProgressBar) findView(rootView, R.id.pb_router_server_status);
        mRouterServerErrorIv = (ImageView) findView(rootView, R.id.iv_router_server_status_disconnected);

        mInverterCollectAdviseView = findView(rootView, R.id.ll_inverter_collector_connect_advise);
        mCollectorRouterAdviseView = findView(rootView, R.id.ll_collector_router_connect_advise);
        mRouterServerAdviseView = findView(rootView, R.id.ll_router_server_connect_advise);

        mRestartDeviceBtn = (Button) findView(rootView, R.id.btn_restart);
        mRediagnoseBtn = (Button) findView(rootView, R.id.btn_rediagnose);
        mNetworkSettingBtn = (Button) findView(rootView, R.id.btn_network_setting);
        mHeaderActionTv = (TextView) findView(rootView, R.id.tv_action);
        mHeaderBackIv = (ImageView) findView(rootView, R.id.iv_back);

        mMainTitleTv = (TextView) findView(rootView, R.id.tv_main_title);
        mVersionVTitleTv = (TextView) findView(rootView, R.id.tv_sub_title_v);
        mVersionTitleTv = (TextView) findView(rootView, R.id.tv_sub_title);

    }

    /**
     * Plain shortcut for findViewById; callers cast the result to the widget type the layout id is
     * expected to have.
     */
    private View findView(View rootView, int id) {
        return rootView.findViewById(id);
    }

    /**
     * Shows the app name as the main title, hides the header action text and wires the buttons and
     * back icon to onClick. tv_action gets no listener here, so its onClick case only runs if
     * something else registers it.
     */
    @Override
    protected void initData() {
        mMainTitleTv.setVisibility(View.VISIBLE);
        mVersionVTitleTv.setVisibility(View.VISIBLE);
        mVersionTitleTv.setVisibility(View.VISIBLE);
        mHeaderActionTv.setVisibility(View.GONE);
        mHeaderBackIv.setVisibility(View.VISIBLE);
        mMainTitleTv.setText(getString(R.string.app_name));
        mRediagnoseBtn.setOnClickListener(this);
        mRestartDeviceBtn.setOnClickListener(this);
        mNetworkSettingBtn.setOnClickListener(this);
        mHeaderBackIv.setOnClickListener(this);
    }

    /**
     * Does nothing once the fragment is detached, and nothing for a null or empty string.
     * Otherwise dat must hold at least three comma-separated integers; fewer fields throw
     * ArrayIndexOutOfBoundsException and non-numeric fields throw NumberFormatException. Example:
     * "3,0,1" marks inverter-collector and collector-router as healthy (icon hidden, progress 10,
     * advice gone) and router-server as failed (icon shown, progress 5, advice visible).
     */
    private void refreshUI(String dat) {
        if (!mAttached) {
            return;
        }
        Log.d(TAG, "" + dat);
        if (!TextUtils.isEmpty(dat)) {
            String[] split = dat.split(",");
            int invert_comm_flg = Integer.parseInt(split[0]);// 逆变器通讯标志 大于0：正常
            int collectors_comm_status = Integer.parseInt(split[1]); // 采集器与近路由器通讯状态 0：正常
            // 1：掉线
            int rounter_comm_status = Integer.parseInt(split[2]);//
            // 近路由器与远路由器通讯状态 0：正常
            // 1：掉线
            if (invert_comm_flg > 0) { // inverter collector
                mInverterCollectorErrorIv.setVisibility(View.INVISIBLE);
                mInverterCollectorPb.setProgress(10);
                mInverterCollectAdviseView.setVisibility(View.GONE);
            } else { // error
                mInverterCollectorErrorIv.setVisibility(View.VISIBLE);
                mInverterCollectorPb.setProgress(5);
                mInverterCollectAdviseView.setVisibility(View.VISIBLE);
            }
            if (collectors_comm_status == 0) { // collector router
                mCollectorRouterErrorIv.setVisibility(View.INVISIBLE);
                mCollecorRouterPb.setProgress(10);
                mCollectorRouterAdviseView.setVisibility(View.GONE);
            } else { // error
                mCollectorRouterErrorIv.setVisibility(View.VISIBLE);
                mCollecorRouterPb.setProgress(5);
                mCollectorRouterAdviseView.setVisibility(View.VISIBLE);
            }
            if (rounter_comm_status == 0) { // router server
                mRouterServerErrorIv.setVisibility(View.INVISIBLE);
                mRouterServerPb.setProgress(10);
                mRouterServerAdviseView.setVisibility(View.GONE);
            } else { // error
                mRouterServerErrorIv.setVisibility(View.VISIBLE);
                mRouterServerPb.setProgress(5);
                mRouterServerAdviseView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The back icon, header action and network-setting button all switch LinkMainActivity to tab
     * 0. mActivity is cast without a check, so the fragment must be hosted by LinkMainActivity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_rediagnose:
                // The button label changes to the rediagnose text on the first click and stays
                // that way until onHiddenChanged resets it.
                mRediagnoseBtn.setText(getString(R.string.network_rediagnose));
                reDiagnose();
                break;
            case R.id.btn_restart:
                reStartCollector();
                break;
            case R.id.iv_back:
                ((LinkMainActivity) mActivity).selectTab(0);
                break;
            case R.id.tv_action:
                ((LinkMainActivity) mActivity).selectTab(0);
                break;
            case R.id.btn_network_setting:
                ((LinkMainActivity) mActivity).selectTab(0);
                break;
        }
    }

    /**
     * On becoming visible, resets the label and indicators but does not start a diagnosis; the
     * user has to press the button.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) { // visible
            mRediagnoseBtn.setText(getString(R.string.diagnose));
            initUI();
        }
    }

    /**
     * Unchecked state: every link shows its error icon at progress 5, and every advice panel stays
     * hidden until a real result arrives through refreshUI.
     */
    private void initUI() {
        mInverterCollectorErrorIv.setVisibility(View.VISIBLE);
        mInverterCollectorPb.setProgress(5);
        mInverterCollectAdviseView.setVisibility(View.GONE);
        mCollectorRouterErrorIv.setVisibility(View.VISIBLE);
        mCollecorRouterPb.setProgress(5);
        mCollectorRouterAdviseView.setVisibility(View.GONE);
        mRouterServerErrorIv.setVisibility(View.VISIBLE);
        mRouterServerPb.setProgress(5);
        mRouterServerAdviseView.setVisibility(View.GONE);
    }

    /**
     * arg1 picks the tip: 3 busy, 2 error status, 1 timeout. Any other value leaves tip as the
     * empty string, and an empty toast is still shown.
     */
    private void handleFailed(Message msg) {
        CharSequence tip = "";
        int status = msg.arg1;
        if (status == 3) { // busy
            tip = mActivity.getString(R.string.collector_result_tip_busy);
        } else if (status == 2) { // error
            tip = mActivity.getString(R.string.collector_result_tip_error_status);
        } else if (status == 1) { // timeout
            tip = mActivity.getString(R.string.collector_result_tip_timeout);
        }
        toastTip(tip);
    }

    /**
     * Does nothing when the activity has no bound service. The request carries command byte 0x1d
     * and value "1". A reply comes back through mHandler as RESULT_REBOOT on success or
     * RESULT_FAILED on failure.
     */
    private void reStartCollector() {
        ModbusTCPService mBoundService = ((LinkMainActivity) mActivity).getService();
        if (mBoundService != null) {
            LinkSetCollectorReq req = new LinkSetCollectorReq((byte) 0x1d, String.valueOf(1));
            boolean success = mBoundService.writeFrame(req, new DefaultResponseHandler(RESULT_REBOOT,
                    RESULT_FAILED, mHandler));
            // writeFrame returning false means the frame was not sent, so no reply will arrive;
            // the error is toasted at once.
            if (!success) {
                toastTip(getString(R.string.collector_result_tip_error_status));
            }
        }
    }

    /**
     * Skips the toast when the fragment is detached, so late replies after leaving the screen do
     * not touch a missing activity.
     */
    private void toastTip(CharSequence tip) {
        if (!mAttached) {
            return;
        }
        CustomToast.longToast(mActivity, tip.toString());
    }

    /**
     * Acts only when arg1 is 0, with msg.obj holding a QueryCollectorRsp; other arg1 values are
     * ignored here. A response code of 0 toasts success before refreshUI draws the three link
     * states from rsp.dat, and any other code toasts the generic failure text.
     */
    private void handleDiagnose(Message msg) {
        int status = msg.arg1;
        if (status == 0) {
            QueryCollectorRsp rsp = (QueryCollectorRsp) msg.obj;
            if (rsp.code == 0) {
                String dat = rsp.dat;
                CharSequence tip = mActivity.getString(R.string.collector_result_tip_success_diagnose);
                toastTip(tip);
                refreshUI(dat);
            } else {
                toastTip(mActivity.getString(R.string.network_set_resp_tip_failed));
            }

        }
    }

    /**
     * Same shape as handleDiagnose, but success is judged by SetCollectorRsp.status and no view
     * changes beyond the toast.
     */
    private void handleReboot(Message msg) {
        int status = msg.arg1;
        if (status == 0) {
            SetCollectorRsp rsp = (SetCollectorRsp) msg.obj;
            if (rsp.status == 0) {
                CharSequence tip = mActivity.getString(R.string.collector_result_tip_success_reboot);
                toastTip(tip);
            } else {
                toastTip(mActivity.getString(R.string.network_set_resp_tip_failed));
            }
        }
    }

    /**
     * Public, so the hosting activity can also start a diagnosis. The header and the single
     * parameter byte are filled in before writeFrame; the reply arrives as RESULT_DIAGNOSE or
     * RESULT_FAILED. A null service makes the call a no-op, with no toast.
     */
    public void reDiagnose() {
        ModbusTCPService mBoundService = ((LinkMainActivity) mActivity).getService();
        if (mBoundService != null) {
            QueryCollectorReq req = new QueryCollectorReq();
            req.header = new ModBusHeader();
            req.header.tid = 1;
            req.header.devaddr = -1;
            req.header.devcode = 1;
            req.pars = new byte[] { 0x30 };
            boolean success = mBoundService.writeFrame(req,
                    new DefaultResponseHandler(RESULT_DIAGNOSE, RESULT_FAILED, mHandler));
            if (!success) {
                toastTip(getString(R.string.collector_result_tip_error_status));
            }
        }

    }

}

/*
 * Drives a screen where the user enters a router SSID and a password typed twice, checks them, and
 * pushes them to the collector over the Modbus TCP service as a chain of three writes: SSID
 * (0x29), then password (0x2B), then reboot (0x1D with "1"). Each write's response arrives on
 * mHandler, and its handler sends the next frame, so only one step is in flight at a time. A
 * 10-second timer guards the whole chain. After the reboot is acknowledged, a 40-second reconnect
 * timer shows a countdown dialog, rejoins the phone to the stored Wi-Fi and polls for the
 * collector, then switches tabs. Each time the fragment is shown it clears the fields, reloads the
 * stored network from the host activity and queries the collector firmware level that the format
 * check depends on.
 */
package calmeto.com.smartmeret.link.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import calmeto.com.smartmeret.R;
import calmeto.com.smartmeret.bean.MessageEvent;
import calmeto.com.smartmeret.link.collector.DefaultResponseHandler;
import calmeto.com.smartmeret.link.modbus.SetCollectorRsp;
import calmeto.com.smartmeret.link.modbus.wrapper.LinkGetDeviceDataReq;
import calmeto.com.smartmeret.link.modbus.wrapper.LinkSetCollectorReq;
import calmeto.com.smartmeret.link.service.ModbusTCPService;
import calmeto.com.smartmeret.link.util.L;
import calmeto.com.smartmeret.link.util.Utils;
import calmeto.com.smartmeret.link.util.WiFiAdmin;
import calmeto.com.smartmeret.utils.CommonDialog;
import calmeto.com.smartmeret.utils.ConstantAction;
import calmeto.com.smartmeret.utils.CustomToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * A network chosen in WiFiListDialogFragment comes back through onDialogPositiveClick, which fills
 * the SSID field.
 */
public class LinkRouterSettingFragment extends BaseFragment implements View.OnClickListener, WiFiListDialogFragment.WiFiListDialogListener {
    private static final String TAG = "LinkRouterSetting";

    // Request code for use with startActivityForResult
    private static int requestCodeGpsPermission = 10010;
    /**
     * Shown while a write chain is running and hidden on every path that ends it: success,
     * rejection, failure and timeout.
     */
    private LinearLayout mSavingProgressView;
    private EditText mPwdEt;
    private ImageView mPwdVisibleSwitcherIv;
    private EditText mSSIDEt;
    private EditText mPwdEtAgain;
    private ImageView mPwdVisibleSwitcherIvAgain;
    private TextView mHeaderActionTv;
    private TextView mHeaderBackTv;
    private TextView mHeaderTitleTv;
    private Context context;
    /**
     * ssid, pwd and pwdAgain hold the trimmed field values captured by configRouter;
     * handleSSIDResult later sends pwd, so it must stay unchanged between the SSID and password
     * steps.
     */
    private String ssid;
    private String pwd;
    private String pwdAgain;
    /**
     * storedSSID and storedPwd are reloaded from LinkMainActivity each time the fragment is shown,
     * and the reconnect timer reads them.
     */
    private String storedSSID;
    private String storedPwd;
    private HashMap<String, String> storedWifiResult;
    private WiFiAdmin mWifiAdmin;
    private ImageView mSSIDSelectorIv;
    /**
     * Created in reconnect() before mReconnectTimer starts, so the timer's ticks always find it
     * set.
     */
    RouterTipDialogFragment routerTipDialogFragment;
    private Dialog gpsDialog;
    /**
     * These codes arrive as msg.what on mHandler; each DefaultResponseHandler gets one success
     * code and RESULT_FAILED.
     */
    private static final int RESULT_SSID_SET = 0;
    private static final int RESULT_PWD_SET = 1;
    private static final int RESULT_REBOOT = 2;
    private static final int RESULT_FAILED = 3;
    /**
     * Makes sure connectEnhanced is tried at most once per reconnect window; it is reset when the
     * fragment is shown or hidden and when the reconnect timer ends.
     */
    private boolean mReconnected;
    /**
     * Static, so it is shared by all instances; 0 is the value used whenever no usable version
     * response has arrived, and it is passed to Utils.ssidFormatCheck.
     */
    private static int deviceVersion = 0;
    private static final String[] PERMISSIONS = { "android.permission.ACCESS_FINE_LOCATION" };

    @Override
    protected View initRootView(LayoutInflater inflater) {
        View rootView = inflater.inflate(R.layout.fragment_link_router_setting, null);
        return rootView;
    }

    @Override
    protected void initViews(View rootView) {
        // Cached here because initData uses it to read the header strings.
        context = getActivity();
        //头部标题显示
        mHeaderTitleTv = (TextView) rootView.findViewById(R.id.tv_main_title);
        mHeaderActionTv = (TextView) rootView.findViewById(R.id.tv_action);
        mHeaderBackTv = (TextView) rootView.findViewById(R.id.tv_back);

        mSSIDEt = (EditText) rootView.findViewById(R.id.et_ssid);
        mPwdEt = (EditText) rootView.findViewById(R.id.et_password);
        mPwdEtAgain = (EditText) rootView.findViewById(R.id.et_password_again);
        mSavingProgressView = (LinearLayout) rootView.findViewById(R.id.ll_saving_progress);
        mPwdVisibleSwitcherIv = (ImageView) rootView.findViewById(R.id.iv_pwd_visible_switcher);
        mPwdVisibleSwitcherIvAgain = (ImageView) rootView.findViewById(R.id.iv_pwd_visible_switcher_again);
        mSSIDSelectorIv = (ImageView) rootView.findViewById(R.id.iv_ssid_selector);
        // Restricts all three fields to the characters in DIGITS, which has no space, so typed
        // characters outside that set are dropped.
        mSSIDEt.setKeyListener(DigitsKeyListener.getInstance(DIGITS));
        mPwdEt.setKeyListener(DigitsKeyListener.getInstance(DIGITS));
        mPwdEtAgain.setKeyListener(DigitsKeyListener.getInstance(DIGITS));
    }

    /**
     * An instance initializer runs at construction, so this is already set when initViews uses it
     * even though it is declared further down.
     */
    private String DIGITS = "!\"#$%&amp;'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~";

    @Override
    protected void initData() {
        // Hides the shared header's subtitle views, which this screen does not use.
        mRootView.findViewById(R.id.tv_sub_title).setVisibility(View.GONE);
        mRootView.findViewById(R.id.tv_sub_title_v).setVisibility(View.GONE);
        mHeaderActionTv.setVisibility(View.VISIBLE);//头部view
        mHeaderTitleTv.setVisibility(View.VISIBLE);
        mHeaderBackTv.setVisibility(View.VISIBLE);
        mHeaderActionTv.setText(context.getString(R.string.collector_setting));
        mHeaderTitleTv.setText(context.getString(R.string.network_network_setting));
        mHeaderBackTv.setText(context.getString(R.string.back));
        mSavingProgressView.setVisibility(View.GONE);
        // Keeps the password field on the default typeface so hidden and visible text render in
        // the same font.
        mPwdEt.setTypeface(Typeface.DEFAULT);
        mPwdVisibleSwitcherIv.setOnClickListener(this);
        mPwdVisibleSwitcherIvAgain.setOnClickListener(this);
        mHeaderActionTv.setOnClickListener(this);
        mHeaderBackTv.setOnClickListener(this);
        mSSIDSelectorIv.setOnClickListener(this);
        // Used later by the reconnect timer to scan for and join the stored network.
        mWifiAdmin = new WiFiAdmin(mActivity, "ALL");
        // Starts each session with no rejoin attempted yet.
        mReconnected = false;

    }

    /**
     * Kept apart from the write-chain codes 0 to 3 so that handler can tell a version response
     * from a failure.
     */
    private int RESULT_QUERY_COLLECTOR_MSG = 1011;

    /**
     * Sends a device-data query with one payload byte; the reply goes to handler, which sets
     * deviceVersion. If the service is null, nothing is sent and deviceVersion keeps the 0 set in
     * onHiddenChanged.
     */
    private void getDeviceMsg() {

        ModbusTCPService service = ((LinkMainActivity)mActivity).getService();
        if (service == null) {
            service = ((LinkMainActivity)mActivity).getService();
        }
        if (service != null) {
            boolean result = service.writeFrame(new LinkGetDeviceDataReq(new byte[] {5}), new DefaultResponseHandler(RESULT_QUERY_COLLECTOR_MSG, RESULT_FAILED, handler));
            // The write result is only logged, so a failed write leaves deviceVersion at 0.
            L.e(">>>>>>result》" + result);
        }
    }

    /**
     * Any message other than a version response with a non-null object resets deviceVersion to 0,
     * including RESULT_FAILED.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null && msg.what == RESULT_QUERY_COLLECTOR_MSG) {
                if (msg.obj != null) {
                    // Turns the response text into the firmware level that configRouter later
                    // passes to the format check.
                    deviceVersion = Utils.checkCollectorVerLevel(msg.obj.toString());
                }else{
                    deviceVersion = 0;
                }
            }else{
                deviceVersion = 0;
            }
        }
    };


    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "Collector Fragment resume");
    }

    /**
     * Routes write-chain responses by msg.what; returns early once detached so no view is touched
     * after the fragment leaves its activity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!mAttached)
                return;
            int what = msg.what;
            if (what == RESULT_SSID_SET) {
                handleSSIDResult(msg);
            } else if (what == RESULT_PWD_SET) {
                handlePwdResult(msg);
            } else if (what == RESULT_REBOOT) {
                handleRebootResult(msg);
            } else if (what == RESULT_FAILED) {
                handleFailed(msg);
            }
        }
    };
    /**
     * One 10-second budget for the whole three-step chain: configRouter starts it once and no step
     * restarts it, so SSID, password and reboot replies must all arrive within 10 s.
     */
    private CountDownTimer mResponseCountDownTimer = new CountDownTimer(10000, 1000) {
        @Override
        public void onTick(long l) {

        }

        @Override
        public void onFinish() {
            // The timer can fire after detach, and getString and the views need an attached
            // fragment.
            if (!mAttached)
                return;
            mSavingProgressView.setVisibility(View.GONE);
            // Gives the user back the fields and header buttons so they can try again.
            setUIEnable();
            String timeoutMsg = getString(R.string.network_set_resp_tip_request_timeout);
            // Without a fragment manager there is nowhere to show the dialog, so it is skipped.
            if (getFragmentManager() != null) {
                MessageDialogFragment.newInstance(timeoutMsg).show(getFragmentManager(), getClass().getName());
            }


        }
    };

    /**
     * Maps the failure reason in arg1 to a message: 3, 2 and 1 each pick a string; any other value
     * leaves it empty, yet the dialog still opens.
     */
    private void handleFailed(Message msg) {
        String message = "";
        int reason = msg.arg1;
        if (reason == 3) {
            message = getString(R.string.collector_result_tip_busy);
        } else if (reason == 2) {
            message = getString(R.string.collector_result_tip_error_status);
        } else if (reason == 1) {
            message = getString(R.string.collector_result_tip_timeout);
        }
        // Cancelling stops the 10-second timer from showing a second, timeout dialog on top of
        // this one.
        mResponseCountDownTimer.cancel();
        mSavingProgressView.setVisibility(View.GONE);
        setUIEnable();
        if (getFragmentManager() != null) {
            MessageDialogFragment.newInstance(message).show(getFragmentManager(), getClass().getName());
        }
    }

    /**
     * An arg1 of 0 means a response object is attached. A status of 0 starts the reconnect phase
     * and leaves the UI disabled until the reconnect timer finishes; any other status ends the
     * chain with a failure dialog.
     */
    private void handleRebootResult(Message msg) {
        Log.e(TAG, "reboot handleResult=" + msg.toString());

        if (msg.arg1 == 0) {
            // The cast relies on msg.obj being a SetCollectorRsp whenever arg1 is 0.
            if (((SetCollectorRsp) msg.obj).status == 0) {
                mResponseCountDownTimer.cancel();
                mSavingProgressView.setVisibility(View.GONE);
                reconnect();
            } else {
                mResponseCountDownTimer.cancel();
                mSavingProgressView.setVisibility(View.GONE);
                setUIEnable();
                String timeoutMsg = getString(R.string.network_set_resp_tip_failed);
                if (getFragmentManager() != null) {
                    MessageDialogFragment.newInstance(timeoutMsg).show(getFragmentManager(), getClass().getName());
                }
            }
        }
    }
    /**
     * Runs 40 s with 1 s ticks. While more than 25 s remain, roughly the first 15 s, ticks only
     * update the countdown, which gives the collector time to reboot. After that, each tick checks
     * whether the collector is standby and, if needed, tries one join to the stored network.
     */
    private CountDownTimer mReconnectTimer = new CountDownTimer(40000, 1000) {
        @Override
        public void onTick(long l) {
            if (!mAttached)
                return;
            // Whole seconds left, e.g. 39500 ms shows "39s".
            routerTipDialogFragment.countdownTime(l / 1000 + "s");
            // Below 25000 ms the polling phase starts.
            if (l < 25000) {
                ModbusTCPService service = ((LinkMainActivity)mActivity).getService();
                if (service != null) {
                    Log.e(TAG, "service not null next judge standby storedSSID=" + storedSSID);
                    // Checks whether the collector is standby, using the quoted storedSSID.
                    if (service.isCollectorStandby(storedSSID)) { // judge whether the new router connected this program
                        Log.e(TAG, "current init collecor success storedSSID=" + storedSSID);
                        // cancel() stops later ticks, and onFinish will not run, so the tab switch
                        // below replaces the timeout path.
                        cancel();
                        try {
                            // Allows state loss because a tick can run after the activity has
                            // saved its state.
                            routerTipDialogFragment.dismissAllowingStateLoss();
                            setUIEnable();
                            FragmentManager fragmentManager = ((LinkMainActivity) mActivity).getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                            // The success message is added as a fragment over the content view and
                            // put on the back stack, not shown as a dialog.
                            fragmentTransaction.add(android.R.id.content,
                                    MessageDialogFragment.newInstance(getString(R.string.network_set_resp_tip_success))).addToBackStack(null).commitAllowingStateLoss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ((LinkMainActivity) mActivity).selectTab(2);
                    }
                }
                // One join attempt per window: after connectEnhanced is called, later ticks skip
                // the scan.
                if (!mReconnected) {
                    List<HashMap> WiFiList = new ArrayList<>();
                    // Copies the latest scan result so the loop walks its own list.
                    WiFiList.addAll(mWifiAdmin.getWiFiScanResult());
                    for (HashMap result : WiFiList) {
                        String ssid = (String) result.get("SSID");
                        Log.e(TAG, String.format("stored ssid = %s;each ssid=%s", storedSSID, ssid));
                        // storedSSID may be wrapped in quotes (see onHiddenChanged), so the bare
                        // scan SSID is compared both as is and in quotes.
                        if (storedSSID != null && (storedSSID.equals(ssid) || storedSSID.equals("\"" + ssid + "\""))) {
                            Log.e(TAG, String.format("contains success ...stored ssid = %s;each ssid=%s", storedSSID, ssid));
                            // Rebuilds the helper if it has been cleared, so the join below has an
                            // instance.
                            if (mWifiAdmin == null) {
                                mWifiAdmin = new WiFiAdmin(mActivity, "ALL");
                            }
                            // Joins the matched scan entry with the stored password.
                            mWifiAdmin.connectEnhanced(result, storedPwd);
                            mReconnected = true;
                            break;
                        }
                    }
                }

            }
        }

        @Override
        public void onFinish() {
            if (!mAttached)
                return;
            // Clears the flag so the next reconnect window can try joining again.
            mReconnected = false;
            mSavingProgressView.setVisibility(View.GONE);
            try {
                // dismiss() can throw once state is saved; the exception is caught so UI enable
                // and the tab switch still run.
                if (routerTipDialogFragment != null)
                    routerTipDialogFragment.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            setUIEnable();
            ((LinkMainActivity) mActivity).setReconnectSSID(storedSSID);
            ((LinkMainActivity) mActivity).selectTab(3);
        }
    };

    /**
     * Shows the countdown dialog when a fragment manager exists and starts the 40 s timer either
     * way; the timer then owns the dialog's text and dismissal.
     */
    private void reconnect() {
        routerTipDialogFragment = RouterTipDialogFragment.newInstance(true);
        if (getFragmentManager() != null) {
            routerTipDialogFragment.show(getFragmentManager(), "routerTip");
        }
        mReconnectTimer.start();
    }

    /**
     * Re-enables six controls; the confirmation field and its switcher are not part of this set.
     */
    private void setUIEnable() {
        mSSIDEt.setEnabled(true);
        mPwdEt.setEnabled(true);
        mHeaderActionTv.setEnabled(true);
        mHeaderBackTv.setEnabled(true);
        mPwdVisibleSwitcherIv.setEnabled(true);
        mSSIDSelectorIv.setEnabled(true);
    }

    /**
     * Disables the same six controls while a write chain is running.
     */
    private void setUIDisable() {
        mSSIDEt.setEnabled(false);
        mPwdEt.setEnabled(false);
        mHeaderActionTv.setEnabled(false);
        mHeaderBackTv.setEnabled(false);
        mPwdVisibleSwitcherIv.setEnabled(false);
        mSSIDSelectorIv.setEnabled(false);
    }

    /**
     * Second step. When the password write is acknowledged with status 0, sends the reboot frame
     * (0x1D, "1"), whose reply comes back as RESULT_REBOOT. If writeFrame returns false, the chain
     * ends here with a toast. A non-zero status shows the failure dialog.
     */
    protected void handlePwdResult(Message msg) {
        Log.e(TAG, "pwd handleResult=" + msg.toString());
        if (msg.arg1 == 0) {
            if (((SetCollectorRsp) msg.obj).status == 0) {
                ModbusTCPService service = ((LinkMainActivity)mActivity).getService();
                if (service != null) {
                    boolean res = service.writeFrame(new LinkSetCollectorReq((byte) 0x1D, String.valueOf(1)), new DefaultResponseHandler(RESULT_REBOOT, RESULT_FAILED, mHandler));
                    // Ends the chain right away so the UI is not left waiting on the 10 s timeout.
                    if (!res) {
                        setUIEnable();
                        mResponseCountDownTimer.cancel();
                        mSavingProgressView.setVisibility(View.GONE);
                        toastTip(getString(R.string.collector_result_tip_error_status));
                    }
                }
            } else {
                mResponseCountDownTimer.cancel();
                mSavingProgressView.setVisibility(View.GONE);
                setUIEnable();
                String timeoutMsg = getString(R.string.network_set_resp_tip_failed);
                if (getFragmentManager() != null) {
                    MessageDialogFragment.newInstance(timeoutMsg).show(getFragmentManager(), getClass().getName());
                }
            }
        }
    }

    /**
     * First step's response. Status 0 sends the password frame (0x2B) built from pwd, whose reply
     * comes back as RESULT_PWD_SET; other statuses end the chain with the failure dialog.
     */
    private void handleSSIDResult(Message msg) {
        Log.e(TAG, "ssid handleResult=" + msg.toString());
        if (msg.arg1 == 0) {
            if (((SetCollectorRsp) msg.obj).status == 0) {
                ModbusTCPService service = ((LinkMainActivity)mActivity).getService();
                if (service != null) {
                    boolean res = service.writeFrame(new LinkSetCollectorReq((byte) 0x2B, pwd), new DefaultResponseHandler(RESULT_PWD_SET, RESULT_FAILED, mHandler));
                    // A rejected write unwinds the same state configRouter set up: enabled
                    // controls, stopped timer, hidden progress.
                    if (!res) {
                        setUIEnable();
                        mResponseCountDownTimer.cancel();
                        mSavingProgressView.setVisibility(View.GONE);
                        toastTip(getString(R.string.collector_result_tip_error_status));
                    }
                }
            } else {
                mResponseCountDownTimer.cancel();
                mSavingProgressView.setVisibility(View.GONE);
                setUIEnable();
                String timeoutMsg = getString(R.string.network_set_resp_tip_failed);
                if (getFragmentManager() != null) {
                    MessageDialogFragment.newInstance(timeoutMsg).show(getFragmentManager(), getClass().getName());
                }
            }
        }
    }

    /**
     * Hides the soft keyboard using the decor view's window token; the mAttached check comes
     * first, so requireNonNull sees an attached activity.
     */
    public void hideIputKeyboard() {
        if (!mAttached)
            return;
        View v = Objects.requireNonNull(getActivity()).getWindow().peekDecorView();
        if (null != v) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * On show, resets the fields and the rejoin flag, reloads the stored network, resets the
     * firmware level and queries it again. On hide, stops the response timer, hides the progress
     * view and re-enables the inputs and header buttons.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            mReconnected = false;
            mSSIDEt.setText("");
            mPwdEt.setText("");
            mPwdEtAgain.setText("");
            // Cleared first, so the format check uses level 0 until the new version reply arrives.
            deviceVersion = 0;
            LinkMainActivity activity = (LinkMainActivity) mActivity;
            // This local map shadows the storedWifiResult field, so the field is not updated here.
            HashMap storedWifiResult = activity.getStoredWifiResult();
            storedPwd = activity.getStoredPwd();
            storedSSID = activity.getStoredSSID();
            if (storedWifiResult != null) {
                // Quotes the SSID taken from a scan result so it has the same form as the value
                // that isCollectorStandby and the reconnect match expect.
                storedSSID = "\"" + (String) storedWifiResult.get("SSID") + "\"";
            }
            // Queried on every show, so validation follows the firmware of the collector that is
            // connected now.
            getDeviceMsg();
        } else {
            mReconnected = false;
            // Stops a pending chain timeout from firing a dialog while the fragment is hidden.
            mResponseCountDownTimer.cancel();
            mSavingProgressView.setVisibility(View.GONE);
            mSSIDEt.setEnabled(true);
            mPwdEt.setEnabled(true);
            mHeaderActionTv.setEnabled(true);
            mHeaderBackTv.setEnabled(true);
            hideIputKeyboard();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id: the two visibility switchers, the SSID picker, save
        // (tv_action) and back (tv_back).
        switch (v.getId()) {
            case R.id.iv_pwd_visible_switcher:
                switchPwdVisibleState(0);
                break;
            case R.id.iv_pwd_visible_switcher_again:
                switchPwdVisibleState(1);
                break;
            case R.id.iv_ssid_selector:
                LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                // The Wi-Fi list opens only when the GPS provider is on; otherwise a GPS_CHECK
                // event is posted and the settings prompt is shown.
                if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    // Removes an existing "dialog" fragment first so two list dialogs are never
                    // stacked.
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    Fragment prev = getFragmentManager().findFragmentByTag("dialog");
                    if (prev != null) {
                        ft.remove(prev);
                    }
                    ft.addToBackStack(null);
                    WiFiListDialogFragment wiFiListDialogFragment = WiFiListDialogFragment.newInstance();
                    wiFiListDialogFragment.setWiFiListDialogListener(this);
                    wiFiListDialogFragment.show(ft, "dialog");
                }else {
                    EventBus.getDefault().post(new MessageEvent(ConstantAction.GPS_CHECK));
                    onGpsOpen();
                }
                break;
            case R.id.tv_action:

                // Validates the input and starts the write chain.
                configRouter();
                break;
            case R.id.tv_back:
                ((LinkMainActivity) mActivity).selectTab(0);
                break;

        }

    }

    /**
     * type 0 toggles the main password field and its icon, type 1 the confirmation field and its
     * icon.
     */
    private void switchPwdVisibleState(int type) {
        EditText tempPwdEt = mPwdEt;
        ImageView tempPwdVisibleSwitcherIv = mPwdVisibleSwitcherIv;
        if (type == 1) {
            tempPwdEt = mPwdEtAgain;
            tempPwdVisibleSwitcherIv = mPwdVisibleSwitcherIvAgain;
        }

        // An input type of 144 means the text is shown now, so it switches to 129 and the hidden
        // icon; any other value switches to 144.
        if (tempPwdEt.getInputType() == 144) {
            tempPwdVisibleSwitcherIv.setImageResource(R.drawable.link_pwd_invisible);
            tempPwdEt.setInputType(129);
        } else {
            tempPwdVisibleSwitcherIv.setImageResource(R.drawable.link_pwd_visible);
            tempPwdEt.setInputType(144);
        }
        // Changing the input type can move the cursor, so it is put back at the end of the text.
        tempPwdEt.setSelection(tempPwdEt.getText().length()); // go to last position
        // Changing the input type can change the typeface, so it is set again to match the other
        // fields.
        tempPwdEt.setTypeface(Typeface.DEFAULT);
    }

    /**
     * Checks the input in order: SSID of 1 to 30 characters; both passwords 8 to 30 characters;
     * the two passwords equal; then the firmware-dependent format check. The first failed check
     * shows a toast and returns. For example, a 7-character password such as "abc1234" fails at
     * the second check and no frame is sent.
     */
    private void configRouter() {
        if (!mAttached)
            return;
        ssid = mSSIDEt.getText().toString().trim();
        pwd = mPwdEt.getText().toString().trim();
        pwdAgain = mPwdEtAgain.getText().toString().trim();
        if (TextUtils.isEmpty(ssid) || ssid.length() < 1) { //SSID 不能空，至少一个字符
            CustomToast.longToast(mActivity, R.string.network_ssid_set_tip_length_short_illegal);
            return;
        }else if(ssid.length() > 30){
            CustomToast.longToast(mActivity, R.string.network_ssid_set_tip_length_long_illegal);
            return;
        }
        if (TextUtils.isEmpty(pwd) || pwd.length() < 8 || TextUtils.isEmpty(pwdAgain) || pwdAgain.length() < 8) { // 至少八个字符
            CustomToast.longToast(mActivity, R.string.network_password_set_tip_length_short_illegal);
            return;
        }
        if (pwd.length() > 30 || pwdAgain.length() > 30) {
            CustomToast.longToast(mActivity, R.string.network_password_set_tip_length_long_illegal);
            return;
        }
        if (!pwd.equals(pwdAgain)) {
            CustomToast.longToast(mActivity, R.string.password_tips);
            return;
        }
        //判断格式是否输入正确
        L.e("数采器固件版本：" + deviceVersion + ",区分");
        // The same check is used for the SSID and the password, with the current firmware level.
        int checkSsid = Utils.ssidFormatCheck(deviceVersion, ssid);
        int checkPwd = Utils.ssidFormatCheck(deviceVersion, pwd);
        // Shows a toast for the SSID's format error code, if it has one. Only codes 0 and 6 let
        // the chain go on, so codes 5 and 8 stop it without any toast.
        ssidCheckFormat(checkSsid, 0);
        if (checkSsid == 0 || checkSsid == 6) {
            ssidCheckFormat(checkPwd, 1);
            if (checkPwd == 0 || checkPwd == 6) {
                Log.e(TAG, String.format("ssid=%s", ssid));
                ModbusTCPService service = ((LinkMainActivity)mActivity).getService();
                // When the service is null, no frame is sent, yet the UI is still locked and the
                // timer started, so the 10 s timeout is what unlocks it.
                if (service != null) {
                    // Step one writes the SSID with register 0x29, and the reply comes back as
                    // RESULT_SSID_SET.
                    boolean res = service.writeFrame(new LinkSetCollectorReq((byte) 0x29, ssid), new DefaultResponseHandler(RESULT_SSID_SET, RESULT_FAILED, mHandler));
                    // Returns before the UI is disabled, so a rejected write leaves the screen
                    // usable.
                    if (!res) {
                        toastTip(getString(R.string.collector_result_tip_error_status));
                        return;
                    }
                }
                setUIDisable();
                mSavingProgressView.setVisibility(View.VISIBLE);
                // Starts the one timeout that covers all three steps.
                mResponseCountDownTimer.start();
            }
        }


    }

    /**
     * Picks the error string for a check code and a field (type 0 for the name, 1 for the
     * password); codes 1, 2, 3, 4 and 7 each have a string, while 0, 5, 6, 8 and any other code
     * show nothing.
     */
    private void ssidCheckFormat(int checkSsid, int type) {
        int id = 0;
        switch (checkSsid) {
            case 0:

                break;
            case 1:
                if (type == 0) {
                    id = R.string.ssid_v2_first_format_error_name;
                } else {
                    id = R.string.ssid_v2_first_format_error_pwd;
                }
                break;
            case 2:
                if (type == 0) {
                    id = R.string.ssid_v2_format_error_name;
                } else {
                    id = R.string.ssid_v2_format_error_pwd;
                }
                break;
            case 3:
                if (type == 0) {
                    id = R.string.ssid_v3_format_error_name;
                } else {
                    id = R.string.ssid_v3_format_error_pwd;
                }
                break;
            case 4:
                if (type == 0) {
                    id = R.string.ssid_v1_format_error_name;
                } else {
                    id = R.string.ssid_v1_format_error_pwd;
                }
                break;
            case 5:

                break;
            case 6:

                break;
            case 7:
                if (type == 0) {
                    id = R.string.ssid_v1_format_error_name;
                } else {
                    id = R.string.ssid_v1_format_error_pwd;
                }
                break;
            case 8:

                break;
        }
        // An id of 0 means there is nothing to show.
        if (id != 0) {
            try {
                // A missing string resource is caught, so a bad id shows no toast instead of
                // throwing.
                String tips = getResources().getString(id);
                CustomToast.longToast(getContext(), tips);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Short toast, skipped when detached because mActivity may not be usable then.
     */
    private void toastTip(CharSequence tip) {
        if (!mAttached)
            return;
        Toast.makeText(mActivity, tip,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Also an EventBus subscriber; it checks GPS only on API 23 and above.
     */
    @Subscribe
    public void onGpsOpen(){
        if (Build.VERSION.SDK_INT >= 23) { // VERSION.SDK_INT >= VERSION_CODES.M
            checkGPS();
        }
    }

    /**
     * Prompts only when the GPS provider is off; confirming opens the location settings with
     * request code 10010, and the dialog closes either way.
     */
    public void checkGPS() {
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // True when no prompt is showing, so repeated taps do not open a second dialog.
            if (gpsDialog == null || gpsDialog != null && !gpsDialog.isShowing()) {
                gpsDialog = new CommonDialog(getActivity(), R.style.CommonDialog, getString(R.string.permission_gprs_not_open), new CommonDialog.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean confirm) {
                        if (confirm) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(intent, requestCodeGpsPermission);
                        }
                        calmeto.com.smartmeret.utils.Utils.dimissDialogSilently(dialog);
                    }
                });
                gpsDialog.show();
            }
        }
    }
    /**
     * Copies the chosen SSID into the field; an empty choice leaves the current text as it is.
     */
    @Override
    public void onDialogPositiveClick(WiFiListDialogFragment dialog) {
        String ssid = dialog.getSSID();
        if (!TextUtils.isEmpty(ssid)) {
            mSSIDEt.setText(ssid);
        }
    }

    /**
     * Cancelling the list changes nothing.
     */
    @Override
    public void onDialogNegativeClick(WiFiListDialogFragment dialog) {

    }
}

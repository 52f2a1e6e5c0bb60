/*
 * Lets the user enter a new SSID and password for a collector, checks them, and pushes them over
 * the bound ModbusTCPService in a chain: set SSID, then set password, then reboot, then wait for
 * the collector to come back on the stored network. Separately, it fills an SSID picker by asking
 * the collector for its firmware level and then for its scanned Wi-Fi list. reqHandler receives
 * the version and list answers, and mHandler receives the configuration steps; both share the
 * retry counter reqVerCount. The static flags deviceVersion, requestWifiListFlag and
 * initLoadingFlag are shared state: while initLoadingFlag is set, the automatic query started on
 * service connection runs without toasts, spinner or popup. Requests are only written once the
 * service is bound.
 */
package com.calmeto.wificonfig.Link.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.calmeto.wificonfig.Link.bean.WifiListBean;
import com.calmeto.wificonfig.Link.collector.DefaultResponseHandler;
import com.calmeto.wificonfig.Link.custom.WifiListPopupWindow;
import com.calmeto.wificonfig.Link.modbus.SetCollectorRsp;
import com.calmeto.wificonfig.Link.modbus.wrapper.LinkGetDeviceDataReq;
import com.calmeto.wificonfig.Link.modbus.wrapper.LinkSetCollectorReq;
import com.calmeto.wificonfig.Link.service.ModbusTCPService;
import com.calmeto.wificonfig.Link.util.CommonDialog;
import calmeto.com.smartmeret.ui.CustomProgressDialog;
import com.calmeto.wificonfig.Link.util.CustomToast;
import com.calmeto.wificonfig.Link.util.L;
import com.calmeto.wificonfig.Link.util.Utils;
import com.calmeto.wificonfig.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class LinkRouterSettingActivity extends AnimateBaseActivity {
    private static final String TAG = "RouterSetting";
    /**
     * Retry limit for the version and list queries. reqVerCount starts at 0, and a timeout or
     * empty answer resends while reqVerCount < 2, so each query goes out at most three times: 0→1,
     * 1→2, then the third failure gives up.
     */
    private static final int SEND_REQUEST_COUNT = 2;
    private static final int REQUEST_WIFI_LIST_TIME_OUT = 11000;
    /**
     * Values of msg.what that mHandler dispatches on, one per configuration step plus a failure
     * code handled by handleFailed.
     */
    private static final int RESULT_SSID_SET = 0;
    private static final int RESULT_PWD_SET = 1;
    private static final int RESULT_REBOOT = 2;
    private static final int RESULT_FAILED = 3;
    private TextView mHeaderTitleTv, mHeaderActionTv, mHeaderBackTv;
    private EditText mSSIDEt, mPwdEt, mPwdEtAgain;
    private CustomProgressDialog dialog;
    private ImageView mPwdVisibleSwitcherIv,mPwdVisibleSwitcherIvAgain, mSSIDSelectorIv;
    private String ssid, pwd;
    private LinearLayout mSavingProgressView;
    private String storedSSID,storedPwd;

    private List<WifiListBean> wifiList;

    private WifiListPopupWindow wifiListPopupWindow;

    private ModbusTCPService modbusTCPService;

    /**
     * -1 means unknown; otherwise it holds the level from Utils.checkCollectorVerLevel. It is
     * static, so every instance shares it, and onResume resets it to -1 so the version is read
     * again.
     */
    private static int deviceVersion = -1;

    /**
     * Set only after a version or list frame was written successfully. It is cleared by
     * resetSetting, by a null callback message and by the error paths, and lets the refresh button
     * and selector re-show the spinner instead of sending a second request.
     */
    private static boolean requestWifiListFlag = false;

    /**
     * True while the automatic query begun in onServiceConnected runs. During that time showToast,
     * showLoading and showWifiListDialog return early, and showErrorDialog clears the flag instead
     * of showing anything, so the background load stays silent until the user asks for the list.
     */
    private static boolean initLoadingFlag = false;

    /**
     * Values of msg.what that reqHandler receives for the version query and the Wi-Fi list query.
     */
    private int RESULT_QUERY_COLLECTOR_MSG = 1011;
    private int RESULT_QUERY_WIFI_LIST = 1012;

    /**
     * The three input fields get a DigitsKeyListener built from these characters, so any character
     * not in this string is rejected as it is typed.
     */
    private String DIGITS = "!\"#$%&amp;'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~";

    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            modbusTCPService = ((ModbusTCPService.LocalBinder) service).getService();

            if (modbusTCPService != null) {
                // The flag is set before the query so that the first, automatic version and list
                // round trip produces no UI.
                initLoadingFlag = true;
                queryWifiListFromCollector();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    private WifiListPopupWindow.WiFiListDialogListener listener = new WifiListPopupWindow.WiFiListDialogListener() {
        @Override
        public void onDialogPositiveClick(WifiListPopupWindow dialog) {
            String selectedItem = dialog.getSsid();
            if (!TextUtils.isEmpty(selectedItem)) {
                mSSIDEt.setText(selectedItem);
                // Puts the cursor after the chosen SSID.
                mSSIDEt.setSelection(selectedItem.length());
            }
        }

        @Override
        public void onDialogNegativeClick(WifiListPopupWindow dialog) {

        }

        @Override
        public void onDialogDataRefreshClick() {

            // If a list request is already in flight, only the spinner is re-shown, so the popup's
            // refresh cannot stack a second request.
            if (requestWifiListFlag) {
                showLoading();
            } else {
                // Clears the retry counter and sends the list frame directly, skipping the version
                // branch in queryWifiListFromCollector.
                resetSetting();
                sendRequestOrder();
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case RESULT_SSID_SET:
                    handleSSIDResult(msg);
                    break;

                case RESULT_PWD_SET:
                    handlePwdResult(msg);
                    break;
                case RESULT_REBOOT:
                    handleRebootResult(msg);
                    break;
                case RESULT_FAILED:
                    handleFailed(msg);
                    break;
            }
        }
    };

    private int reqVerCount = 0;

    /**
     * Receives the answers to the version query and the list query. arg1 == 1 is treated as a
     * timeout, and a null obj as an empty answer; both retry up to SEND_REQUEST_COUNT times before
     * reporting. Any other what code is handled as a failed query. The callback always returns
     * false.
     */
    private Handler reqHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            if (msg == null) {
                requestWifiListFlag = false;
                L.d(TAG," tips ,成功，msg为null："+"requestWifiListFlag："+requestWifiListFlag);
                return false;
            }

            // The loading spinner is dismissed on every answer, before the branch is chosen.
            Utils.dimissDialogSilently(dialog);

            L.e(TAG, String.format("router setting request call back , result:msg.what:%s,errCode:%s", msg.what, msg.arg1));

            if (msg.what == RESULT_QUERY_COLLECTOR_MSG) {

                // On a version timeout, the version frame is resent until reqVerCount reaches
                // SEND_REQUEST_COUNT. After that, state is reset and a timeout toast is shown,
                // which is suppressed during the automatic load.
                if (msg.arg1 == 1) {
                    // 超时
                    if (reqVerCount < SEND_REQUEST_COUNT) {
                        L.d(TAG, "   发送查询ver返回超时，发送次数："+reqVerCount+",重新请求ver数据");
                        reqVerCount++;
                        getDeviceVersion();
                    } else {

                        resetSetting();
                        L.d(TAG, "   发送查询ver返回超时，发送次数："+reqVerCount);
                        showToast(R.string.link_collector_result_tip_timeout, true);
                    }

                    L.d(TAG," tips ,成功："+"requestWifiListFlag："+requestWifiListFlag);
                    return false;
                }

                // The level is read from the text after the last ':'. For example, an answer whose
                // text is "x: abc " gives "abc". With no ':' at all, lastIndexOf gives -1, so the
                // whole trimmed text is used.
                if (msg.obj != null) {
                    String ver = msg.obj.toString();
                    String verValue = null;
                    try {
                        verValue = ver.substring(ver.lastIndexOf(":") + 1).trim();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    deviceVersion = Utils.checkCollectorVerLevel(verValue);

                    L.e(TAG,String.format("tips ,成功：" + "requestWifiListFlag=%s, deviceVersion=%s",
                            requestWifiListFlag, deviceVersion));

                    // Only a recognised version continues to the list query. A result of -1 ends
                    // the flow here and clears only the in-flight flag.
                    if (deviceVersion != -1) {
                        // Once the level is known, the list query runs through
                        // queryWifiListFromCollector, which may show a confirmation first for
                        // level 2.
                        queryWifiListFromCollector();
                    } else {
                        requestWifiListFlag = false;
                    }
                } else {

                    // A version answer without a payload is retried the same way as a timeout.
                    if (reqVerCount < SEND_REQUEST_COUNT) {
                        reqVerCount++;
                        getDeviceVersion();
                    } else {

                        // After the last retry, a dialog is shown if a request was still marked in
                        // flight; otherwise a toast is shown.
                        if (requestWifiListFlag) {
                            requestWifiListFlag = false;
                            showErrorDialog(R.string.link_query_wifi_list_ver_low_input_by_user, false);
                        } else {
                            showToast(R.string.link_collector_result_tip_error_status, true);
                        }
                    }
                }
            } else if (msg.what == RESULT_QUERY_WIFI_LIST) {
                // A list timeout resends only the list frame, not the version query, and shares
                // the same reqVerCount budget.
                if (msg.arg1 == 1) {
                    // 超时
                    if (reqVerCount < SEND_REQUEST_COUNT) {
                        reqVerCount++;
                        sendRequestOrder();
                    } else {
                        showErrorDialog(R.string.link_query_wifi_list_callback_empty, false);
                        resetSetting();
                    }

                    return false;
                }
                if (msg.obj != null) {
                    String dataResult = msg.obj.toString();

                    if (wifiList != null) {
                        wifiList.clear();
                    }
                    // getWifiListFromString returns null both for an empty answer and when no item
                    // could be parsed, so both cases show the empty-list dialog.
                    wifiList = getWifiListFromString(dataResult);

                    if (wifiList == null) {
                        L.d(TAG, "刷新列表成功，列表为空");
                        showErrorDialog(R.string.link_query_wifi_list_callback_empty, false);
                        // 返回结果为空 提示
                    } else {
                        L.d(TAG, "刷新列表成功，显示WiFi列表");
                        showToast(R.string.link_wifi_list_refresh_succ, true);

                        // showWifiListDialog is called with refresh=true so that an existing popup
                        // receives the new list.
                        showWifiListDialog(true);
                    }
                    // Both flags are cleared only after the toast and popup calls. During the
                    // automatic load those calls were therefore suppressed: the list is only
                    // stored, and the selector shows it later without another query.
                    resetSetting();
                    initLoadingFlag = false;
                } else {

                    if (reqVerCount < SEND_REQUEST_COUNT) {
                        L.d(TAG, "未查询到列表数据，重新发起请求");
                        reqVerCount++;
                        sendRequestOrder();
                    } else {
                        L.d(TAG, "未查询到列表数据，提示用户  未扫描到周边WiFi信号");
                        showErrorDialog(R.string.link_query_wifi_list_callback_empty, false);
                        resetSetting();
                    }
                }
            } else {
                // 查询WiFi列表失败

                Utils.dimissDialogSilently(dialog);

                // Any other what code counts as a failed list query, and the in-flight flag is
                // dropped.
                requestWifiListFlag = false;
                if (msg.arg1 == 1) {
                    showToast(R.string.link_collector_result_tip_timeout, true);
                    return false;
                }

                // Failures are reported only outside the automatic load. Level 2 gets the
                // low-version dialog; any other level gets the busy toast.
                if (!initLoadingFlag) {
                    if (deviceVersion == 2) {

                        showErrorDialog(R.string.link_query_wifi_list_ver_low_input_by_user, false);
                    } else {
                        showToast(R.string.link_collector_result_tip_busy, true);
                    }
                }

                L.d(TAG," tips ,failed***："+"requestWifiListFlag："+requestWifiListFlag);
            }
            return false;
        }
    });

    FrameLayout rootLayout;

    RouterTipDialogFragment routerTipDialogFragment;

    /**
     * Runs for 40 s with a 1 s tick after the reboot step succeeds. Each tick updates the
     * countdown in the tip fragment. Once less than 25 s remain, it checks whether the collector
     * is back on storedSSID, so the first checks start about 15 s after the reboot.
     */
    private CountDownTimer mReconnectTimer = new CountDownTimer(40 * 1000, 1000) {
        @Override
        public void onTick(long l) {
            // Integer division of the remaining milliseconds: 24999 ms shows "24s".
            routerTipDialogFragment.countdownTime(l / 1000 + "s");

            if (l < 25 * 1000) {
                //剩余时间少于25秒时，判断网络是否已经变化
                if (modbusTCPService != null) {

                    Log.e(TAG, "service not null next judge standby storedSSID=" + storedSSID);
                    // Success path: the timer is stopped, the tip is closed, the controls are
                    // unlocked, a success message fragment is added over the content view, and the
                    // activity finishes.
                    if (modbusTCPService.isCollectorStandby(storedSSID)) {
                        Log.e(TAG, "current init collecor success storedSSID=" + storedSSID);
                        //代表已经连接成功
                        cancel();
                        try {
                            routerTipDialogFragment.dismissAllowingStateLoss();

                            setUIEnable();

                            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.setTransition((FragmentTransaction.TRANSIT_FRAGMENT_OPEN));
                            fragmentTransaction.add(android.R.id.content, MessageDialogFragment.
                                    newInstance(getString(R.string.link_network_set_resp_tip_success)))
                                    .addToBackStack(null).commitAllowingStateLoss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // finish runs even if dismissing the tip or adding the fragment threw.
                        finish();
                    }
                }
            }
        }

        @Override
        public void onFinish() {
            // Reached after 40 s with no standby match: the tip is closed and the activity
            // finishes without a success message.
            mSavingProgressView.setVisibility(View.GONE);

            try {
                if (routerTipDialogFragment != null) {
                    routerTipDialogFragment.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            setUIEnable();
            finish();

        }
    };

    CommonDialog tipsDialog;

    /**
     * A 10 s guard over the whole configuration chain, started in sendConnectRequest. Successful
     * SSID and password steps leave it running, so all three steps share one window. Failure
     * handlers and a successful reboot cancel it, and handleFailed cancels it before a retry
     * restarts it. When it ends, it unlocks the UI and shows the request-timeout message.
     */
    private CountDownTimer mResponseCountDownTimer = new CountDownTimer(10 * 1000, 1000) {
        @Override
        public void onTick(long l) {

        }

        @Override
        public void onFinish() {
            mSavingProgressView.setVisibility(View.GONE);
            setUIEnable();
            String tip = getString(R.string.link_network_set_resp_tip_request_timeout);
            if (getSupportFragmentManager() != null) {
                MessageDialogFragment.newInstance(tip)
                        .show(getSupportFragmentManager(), getClass().getName());
            }
        }
    };

    @Override
    protected void setContentView() {
        setContentView(R.layout.link_fragment_link_router_setting);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // requireNonNull throws when the launching intent has no extras, so the activity can only
        // start with the SSID extra present.
        Bundle bundle = Objects.requireNonNull(getIntent().getExtras());
        if (bundle != null) {
            String str = bundle.getString("com.calmeto.wificonfig.Link.ui.LinkConnectFragment.EXTRA_SSID");
            // storedSSID is the network the collector is expected to rejoin. The reconnect polling
            // and onWifiChange compare against it.
            storedSSID = Utils.trimSSIDQuato(str);
        }

        Intent startIntent = new Intent(this, ModbusTCPService.class);
        // Binding is asynchronous; onServiceConnected starts the automatic list query once the
        // service is available.
        bindService(startIntent, mServiceConnection, BIND_AUTO_CREATE);

        // 顶层显示 ProgressBar 的根布局
        rootLayout = findViewById(R.id.router_setting_root_layout);
        mHeaderTitleTv = findViewById(R.id.tv_main_title);
        mHeaderActionTv = findViewById(R.id.tv_action);
        mHeaderBackTv = findViewById(R.id.tv_back);
        mSSIDEt = findViewById(R.id.et_ssid);
        mPwdEt = findViewById(R.id.et_password);
        mPwdEtAgain = findViewById(R.id.et_password_again);
        mSavingProgressView = findViewById(R.id.ll_saving_progress);
        mPwdVisibleSwitcherIv = findViewById(R.id.iv_pwd_visible_switcher);
        mPwdVisibleSwitcherIvAgain = findViewById(R.id.iv_pwd_visible_switcher_again);
        mSSIDSelectorIv = findViewById(R.id.iv_ssid_selector);

        mSSIDEt.setKeyListener(DigitsKeyListener.getInstance(DIGITS));
        mPwdEt.setKeyListener(DigitsKeyListener.getInstance(DIGITS));
        mPwdEtAgain.setKeyListener(DigitsKeyListener.getInstance(DIGITS));
    }

    @Override
    protected void initData() {
        findViewById(R.id.tv_sub_title).setVisibility(View.GONE);
        findViewById(R.id.tv_sub_title_v).setVisibility(View.GONE);
        mHeaderActionTv.setVisibility(View.VISIBLE);
        mHeaderTitleTv.setVisibility(View.VISIBLE);
        mHeaderBackTv.setVisibility(View.VISIBLE);

        mHeaderActionTv.setText(getString(R.string.link_collector_setting));
        mHeaderTitleTv.setText(getString(R.string.link_network_network_setting));
        mHeaderBackTv.setText(getString(R.string.link_back));

        mSavingProgressView.setVisibility(View.GONE);

        mPwdEt.setTypeface(Typeface.DEFAULT);

        mPwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mPwdEtAgain.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // The spinner that showLoading and reqHandler show and dismiss.
        dialog = new CustomProgressDialog(this, getResources().getString(R.string.link_loading),
                R.drawable.frame);
    }

    @Override
    protected void initListeners() {
        // The argument picks the field: 0 is the password, 1 is the confirmation.
        mPwdVisibleSwitcherIv.setOnClickListener(view -> switchPwdVisibleState(0));

        mPwdVisibleSwitcherIvAgain.setOnClickListener(view -> switchPwdVisibleState(1));

        mHeaderActionTv.setOnClickListener(view -> configRouter());

        mHeaderBackTv.setOnClickListener(view -> {

            //如果手动后台发送数据，未结束
            reqHandler.removeMessages(RESULT_QUERY_WIFI_LIST);
            finish();
        });

        mSSIDSelectorIv.setOnClickListener(view -> {

            //已有列表时直接展示
            if (wifiList != null && wifiList.size() > 0) {
                showWifiListDialog(false);
            } else {

                //从采集器查询列表
                if (initLoadingFlag && requestWifiListFlag) {
                    L.e(String.format("query wifi list, initLoadingFlag:%s", initLoadingFlag));
                    initLoadingFlag = false;
                    showLoading();
                } else {

                    // No list and nothing in flight: state is reset and a new query starts,
                    // reading the version first when deviceVersion is -1.
                    initLoadingFlag = false;
                    resetSetting();
                    queryWifiListFromCollector();
                }

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forces the next query to read the firmware level again.
        deviceVersion = -1;
    }

    private void getDeviceVersion() {
        if (modbusTCPService != null) {

            // Version query frame. Its answer reaches reqHandler as RESULT_QUERY_COLLECTOR_MSG.
            // Nothing is sent while the service is unbound.
            LinkGetDeviceDataReq req = new LinkGetDeviceDataReq(new byte[]{0x05});
            boolean result = modbusTCPService.writeFrame(req, new DefaultResponseHandler(RESULT_QUERY_COLLECTOR_MSG, 3, reqHandler));

            L.e(TAG, String.format("发送查询数采器版本，当前查询次数:%s, send result:%s", reqVerCount, result));

            // The in-flight flag and the spinner are set only when the frame was written; a failed
            // write shows a long toast instead.
            if (!result) {
                showToast(R.string.link_collector_result_tip_error_status, false);
            } else {
                requestWifiListFlag = true;
                showLoading();
            }
        }
    }


    private void showToast(int resId, boolean shortToast) {

        // Every toast through this method is suppressed while the automatic load runs.
        if (initLoadingFlag) {
            return;
        }

        if (shortToast) {
            CustomToast.shortToast(this, resId);
        } else {
            CustomToast.longToast(this, resId);
        }
    }


    private void showLoading() {

        if (initLoadingFlag) {
            return;
        }

        // Shown through runOnUiThread, so callers are not bound to the main thread.
        runOnUiThread(() -> {

            Utils.showDialogSilently(dialog);
        });
    }

    /**
     * 配置
     */
    private void configRouter() {
        // Both values are trimmed, and the trimmed text is what gets sent. ssid and pwd are kept
        // in fields because the later steps read them.
        ssid = mSSIDEt.getText().toString().trim();
        pwd = mPwdEt.getText().toString().trim();

        String pwdAgain = mPwdEtAgain.getText().toString().trim();
        // Rules: SSID of 1 to 30 characters, password and confirmation of 8 to 30 characters each,
        // and both equal. For example, a 7-character password gives the too-short toast, and a
        // 31-character SSID gives the too-long toast.
        if (!TextUtils.isEmpty(ssid) && ssid.length() >= 1) {

            if (ssid.length() > 30) {
                CustomToast.longToast(this, R.string.link_network_ssid_set_tip_length_long_illegal);
                return;
            }

            if (!TextUtils.isEmpty(pwd) && pwd.length() >= 8
                    && !TextUtils.isEmpty(pwdAgain) && pwdAgain.length() >= 8) {

                if (pwd.length() > 30 || pwdAgain.length() > 30) {
                    CustomToast.longToast(this, R.string.link_network_password_set_tip_length_long_illegal);
                    return;
                }

                if (!pwd.equals(pwdAgain)) {
                    CustomToast.longToast(this, R.string.link_password_tips);
                    return;
                }

                L.e("数采器固件版本："+deviceVersion+",区分");
                // Both the SSID and the password are checked with Utils.ssidFormatCheck against
                // the current firmware level. Only codes 0 and 6 pass. ssidCheckFormat shows the
                // toast for a failing code and shows nothing for passing codes.
                int ssidCheck = Utils.ssidFormatCheck(deviceVersion, ssid);
                int pwdCheck = Utils.ssidFormatCheck(deviceVersion, pwd);
                ssidCheckFormat(ssidCheck, 0, false);
                if (ssidCheck == 0 || ssidCheck == 6) {
                    ssidCheckFormat(pwdCheck, 1, false);
                } else {
                    return;
                }

                // reqVerCount is reset here because handleFailed uses it as its retry counter for
                // the configuration chain.
                if (pwdCheck == 0 || pwdCheck == 6) {
                    // 步骤一：配置SSID
                    reqVerCount = 0;
                    sendConnectRequest();
                }
            } else {
                CustomToast.longToast(this, R.string.link_network_password_set_tip_length_short_illegal);
            }
        } else {
            CustomToast.longToast(this, R.string.link_network_ssid_set_tip_length_short_illegal);
        }
    }

    /**
     * 切换密码可见状态
     * @param type 0:设置密码，1：重复密码
     */
    private void switchPwdVisibleState(int type) {
        EditText targetEditText = mPwdEt;
        ImageView targetImageView = mPwdVisibleSwitcherIv;

        if(type == 1){
            targetEditText = mPwdEtAgain;
            targetImageView = mPwdVisibleSwitcherIvAgain;
        }

        // The visible state is set as the bare TYPE_TEXT_VARIATION_VISIBLE_PASSWORD value, so this
        // equality matches only that state. The initial class|password type goes to visible on the
        // first tap.
        if (targetEditText.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) { //密码可见
            targetImageView.setImageResource(R.drawable.link_pwd_invisible);

            //设置EditText文本为隐藏的
            targetEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else { //密码不可见
            targetImageView.setImageResource(R.drawable.link_pwd_visible);

            //设置EditText文本为可见的
            targetEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }

        // Moves the cursor to the end and puts back the default typeface after the input-type
        // change.
        targetEditText.setSelection(targetEditText.getText().length()); //设置光标的位置在文本末端
        targetEditText.setTypeface(Typeface.DEFAULT); //非等宽字体
    }

    /**
     * Parses the list answer. The text between the first "dat:" and the last character is split on
     * "],", square brackets are removed, and each item is split at its last comma into name and
     * level. Example: "dat:[A,-40],[B,-60]]" becomes "[A,-40],[B,-60]", then "A,-40" and "B,-60",
     * giving name "A" with level "-40" and name "B" with level "-60".
     */
    private static List<WifiListBean> getWifiListFromString(String dataResult) {

        if (dataResult == null || dataResult.length() <= 0) {
            return null;
        }
        try {
            String firstStr = "dat:";
            // If "dat:" is absent, indexOf gives -1 and the cut starts at index 3.
            dataResult = dataResult.substring(dataResult.indexOf(firstStr) + firstStr.length(), dataResult.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<WifiListBean> wifiList = new ArrayList<>();
        String[] wifiStrList = null;

        try {
            wifiStrList = dataResult.split("],");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        int size = wifiStrList.length;
        String wifiItem = null;
        for (int i = 0; i < size; i++) {

            wifiItem = wifiStrList[i].replace("[", "");
            wifiItem = wifiItem.replace("]", "");

            try {
                WifiListBean bean = new WifiListBean();
                // Splitting at the last comma keeps commas inside names. An item with no comma
                // throws in substring and is skipped.
                bean.wifiName = wifiItem.substring(0, wifiItem.lastIndexOf(","));
                bean.wifiLevel = wifiItem.substring(wifiItem.lastIndexOf(",") + 1);

                wifiList.add(bean);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        if (wifiList.size() > 0) {
            // Sorted by WifiListBean's natural order. An empty result becomes null so that callers
            // have one "nothing found" case.
            Collections.sort(wifiList);
        } else {
            return null;
        }
        return wifiList;
    }

    /**
     * 重置
     */
    private void resetSetting() {
        L.d(TAG, "resetSetting重置参数");
        reqVerCount = 0;
        requestWifiListFlag = false;
    }

    /**
     * LAN版WiFi列表查询
     */
    private void queryWifiListFromCollector() {
        // Branches on the firmware level. -1 asks for the version, whose answer calls back here. 0
        // shows the low-version dialog. 2 asks for confirmation before sending. Any other level
        // sends the list frame directly.
        if (deviceVersion == -1) {

            //查询数采器的版本
            getDeviceVersion();
        } else if (deviceVersion == 0) {
            //提示设备版本低不支持
            showErrorDialog(R.string.link_query_wifi_list_ver_low_input_by_user, false);
        } else if (deviceVersion == 2) {
            // During the automatic load, level 2 stops here without a dialog and ends the silent
            // phase.
            if (initLoadingFlag) {
                initLoadingFlag = false;
                return;
            }

            // The confirmation dialog is built again unless a tips dialog is still showing.
            // Confirming sends the list request.
            if (tipsDialog == null || !tipsDialog.isShowing()) {
                tipsDialog = new CommonDialog(this, R.style.CommonDialog,
                        getString(R.string.link_query_wifi_list_succ_with_low_ver_tips), (view, actionId) -> {

                    if (actionId) {
                        //发送查询列表
                        sendRequestOrder();
                    }
                    tipsDialog.dismiss();
                });
            }

            Utils.showDialogSilently(tipsDialog);
        } else {
            //发送查询列表
            sendRequestOrder();
        }
    }

    /**
     * 发送查询WiFi列表
     */
    final void sendRequestOrder() {

        L.d(TAG, "   发送查询WiFi列表，当前查询次数："+reqVerCount);

        if (modbusTCPService != null) {
            LinkGetDeviceDataReq req
                    = new LinkGetDeviceDataReq(new byte[]{0x31});

            boolean result = modbusTCPService.writeFrame(req, new DefaultResponseHandler(RESULT_QUERY_WIFI_LIST, 3, reqHandler));

            if (!result) {
                showToast(R.string.link_collector_result_tip_error_status, false);
            } else {
                requestWifiListFlag = true;
                showLoading();
            }
        }
    }

    /**
     * Maps arg1 to a message: 3 is busy, 2 is error status, 1 is timeout, and any other value has
     * an empty message. Busy and timeout retry; error status and unknown values report at once.
     */
    private void handleFailed(Message msg) {
        String tip = "";
        int step = msg.arg1;
        boolean cancel = false;
        if (step == 3) {
            tip = getString(R.string.link_collector_result_tip_busy);
        } else if (step == 2) {
            tip = getString(R.string.link_collector_result_tip_error_status);
            cancel = true;
        } else if (step == 1) {
            tip = getString(R.string.link_collector_result_tip_timeout);
            cancel = false;
        } else {
            cancel = true;
        }

        // The timer is stopped and the controls unlocked before a possible retry;
        // sendConnectRequest locks them again and restarts the timer.
        mResponseCountDownTimer.cancel();

        mSavingProgressView.setVisibility(View.GONE);
        setUIEnable();
        //忙碌或超时时按次数决定重发还是弹窗
        if (!cancel) {

            // Each retry starts the chain again from the SSID step. The limit is 3 here rather
            // than SEND_REQUEST_COUNT. Trace: failures at reqVerCount 0, 1 and 2 resend, and the
            // fourth failure resets the counter and shows the message, so there are four sends in
            // all.
            if (reqVerCount < 3) {
                reqVerCount++;
                sendConnectRequest();
                return;
            } else {
                reqVerCount = 0;
            }
        }

        if (getSupportFragmentManager() != null) {
            MessageDialogFragment.newInstance(tip)
                    .show(getSupportFragmentManager(), getClass().getName());
        }
    }

    private void handleRebootResult(Message msg) {
        String tip = "";
        Log.e(TAG, "reboot handleResult=" + msg.toString());
        // Only arg1 == 0 is handled. Any other value leaves the response timer running, so it ends
        // with the timeout message.
        if (msg.arg1 == 0) {
            SetCollectorRsp rsp = (SetCollectorRsp) msg.obj;
            if (rsp.status == 0) {
                //重启成功 且 重连成功了 才代表成功了
                mResponseCountDownTimer.cancel();
                mSavingProgressView.setVisibility(View.GONE);
                // The controls stay locked through the reconnect wait; mReconnectTimer unlocks
                // them.
                reconnect();
            } else {
                mResponseCountDownTimer.cancel();
                mSavingProgressView.setVisibility(View.GONE);
                setUIEnable();
                tip = getString(R.string.link_network_set_resp_tip_failed);
                if (getSupportFragmentManager() != null) {
                    MessageDialogFragment.newInstance(tip)
                            .show(getSupportFragmentManager(), getClass().getName());
                }
            }
        }
    }


    /**
     * The popup is created once and keeps the listener. Later calls push the current list only
     * when refreshWifiList is true. While the popup is open the window is dimmed to alpha 0.3, and
     * its dismiss listener puts back 1.0.
     */
    private void showWifiListDialog(boolean refreshWifiList) {

        if (initLoadingFlag) {
            return;
        }

        if (wifiListPopupWindow == null) {
            wifiListPopupWindow = new WifiListPopupWindow(this, wifiList, listener);
        } else {
            if (refreshWifiList) {
                wifiListPopupWindow.setWiFiScanResult(wifiList);
                L.d(TAG, "   showWifiListDialog  刷新列表数据");
            }
        }

        wifiListPopupWindow.setTouchable(true);
        wifiListPopupWindow.setFocusable(true);

        // 弹窗显示时让背景变暗
        final WindowManager.LayoutParams attributes = getWindow().getAttributes();
        //设置透明度
        attributes.alpha = 0.3f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(attributes);

        wifiListPopupWindow.setOnDismissListener(() -> {
            //设置弹窗消失监听
            attributes.alpha = 1f;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getWindow().setAttributes(attributes);
        });

        closeKeyboard(this);

        // The popup is only shown while the activity is not finishing.
        if (!isFinishing()) {
            wifiListPopupWindow.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);
            wifiListPopupWindow.showAsDropDown(rootLayout, 100, 100);
        }
    }

    private void reconnect() {
        // The fragment is assigned before the timer starts because onTick uses it.
        routerTipDialogFragment = RouterTipDialogFragment.newInstance(true);
        if (getSupportFragmentManager() != null) {
            routerTipDialogFragment.show(getSupportFragmentManager(), "routerTip");
        }
        mReconnectTimer.start();
    }

    /**
     * Re-enables the controls that setUIDisable locked.
     */
    private void setUIEnable() {
        mSSIDEt.setEnabled(true);
        mPwdEt.setEnabled(true);
        mHeaderActionTv.setEnabled(true);
        mHeaderBackTv.setEnabled(true);
        mPwdVisibleSwitcherIv.setEnabled(true);
        mSSIDSelectorIv.setEnabled(true);
    }

    private void setUIDisable() {
        mSSIDEt.setEnabled(false);
        mPwdEt.setEnabled(false);
        mHeaderActionTv.setEnabled(false);
        mHeaderBackTv.setEnabled(false);
        mPwdVisibleSwitcherIv.setEnabled(false);
        mSSIDSelectorIv.setEnabled(false);
    }

    /**
     * Second step. When the password was accepted (status 0), the reboot frame is sent and its
     * answer goes to mHandler as RESULT_REBOOT. A failed write unlocks the UI and shows a toast. A
     * rejected status shows the failure message.
     */
    protected void handlePwdResult(Message msg) {
        String tip = "";
        Log.e(TAG, "pwd handleResult=" + msg.toString());
        if (msg.arg1 == 0) {
            SetCollectorRsp rsp = (SetCollectorRsp) msg.obj;
            if (rsp.status == 0) {
                if (modbusTCPService != null) {

                    LinkSetCollectorReq req
                            = new LinkSetCollectorReq((byte) 0x1D, String.valueOf(1));
                    boolean result = modbusTCPService.writeFrame(req, new DefaultResponseHandler(RESULT_REBOOT, 3, mHandler));

                    if (!result) {
                        setUIEnable();
                        mResponseCountDownTimer.cancel();
                        mSavingProgressView.setVisibility(View.GONE);
                        toastTip(getString(R.string.link_collector_result_tip_error_status));
                    }
                }
            } else {
                mResponseCountDownTimer.cancel();
                mSavingProgressView.setVisibility(View.GONE);
                setUIEnable();
                tip = getString(R.string.link_network_set_resp_tip_failed);
                if (getSupportFragmentManager() != null) {
                    MessageDialogFragment.newInstance(tip)
                            .show(getSupportFragmentManager(), getClass().getName());
                }
            }
        }
    }

    /**
     * First step. When the SSID was accepted, the password frame is sent and its answer goes to
     * mHandler as RESULT_PWD_SET.
     */
    private void handleSSIDResult(Message msg) {
        String tip = "";
        Log.e(TAG, "ssid handleResult=" + msg.toString());
        if (msg.arg1 == 0) {

            // The cast sits in a try block: a payload that is not a SetCollectorRsp leaves rsp
            // null, which becomes status -1 and is handled as a failed step.
            SetCollectorRsp rsp = null;
            try {
                rsp = (SetCollectorRsp) msg.obj;
            } catch (Exception e) {
                e.printStackTrace();
            }

            byte status = rsp != null ? rsp.status : -1;
            // 设置pwd
            if (status == 0) {
                if (modbusTCPService != null) {

                    LinkSetCollectorReq req
                            = new LinkSetCollectorReq((byte) 0x2b, pwd);

                    boolean result = modbusTCPService.writeFrame(req, new DefaultResponseHandler(RESULT_PWD_SET, 3, mHandler));
                    if (!result) {
                        setUIEnable();
                        mResponseCountDownTimer.cancel();
                        mSavingProgressView.setVisibility(View.GONE);
                        toastTip(getString(R.string.link_collector_result_tip_error_status));
                    }
                }
            } else {
                mResponseCountDownTimer.cancel();

                mSavingProgressView.setVisibility(View.GONE);
                setUIEnable();
                tip = getString(R.string.link_network_set_resp_tip_failed);
                if (getSupportFragmentManager() != null) {
                    MessageDialogFragment.newInstance(tip)
                            .show(getSupportFragmentManager(), getClass().getName());
                }
            }
        }
    }

    /**
     * peekDecorView returns null when the window has no decor yet, in which case nothing is
     * hidden.
     */
    public void hideInputKeyboard() {
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputManager =
                    (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Starts the configuration chain with the SSID frame, answered on mHandler as RESULT_SSID_SET.
     * A failed write returns before locking the UI or starting the timer. With the service
     * unbound, no frame is written, but the UI is still locked and the 10 s timer still ends in
     * the timeout message.
     */
    private void sendConnectRequest() {
        Log.e(TAG, "ssid=" + ssid);
        //SSID设置大项
        if (modbusTCPService != null) {

            LinkSetCollectorReq req
                    = new LinkSetCollectorReq((byte) 0x29, ssid);

            boolean result = modbusTCPService.writeFrame(req, new DefaultResponseHandler(RESULT_SSID_SET, 3, mHandler));

            if (!result) {
                toastTip(getString(R.string.link_collector_result_tip_error_status));
                return;
            }
        }

        setUIDisable();

        mSavingProgressView.setVisibility(View.VISIBLE);
        mResponseCountDownTimer.start();

    }


    /**
     * @param ssidCheck   格式校验结果
     * @param type        0 ssid         1,pwd
     * @param noneToast   true 时只返回提示文字，不弹出提示
     * @return noneToast 为 true 时返回提示文字，否则返回 null
     */
    private String ssidCheckFormat(int ssidCheck, int type, boolean noneToast) {

        int pwdTip = 0;
        switch (ssidCheck) {
            case 1:
                if (type == 0) {
                    //ssid
                    pwdTip = R.string.ssid_v2_first_format_error_name;
                } else {
                    //pwd
                    pwdTip = R.string.ssid_v2_first_format_error_pwd;
                }
                break;
            case 2:
                if (type == 0) {
                    //ssid
                    pwdTip = R.string.ssid_v2_format_error_name;
                } else {
                    //pwd
                    pwdTip = R.string.ssid_v2_format_error_pwd;
                }
                break;
            case 3:
                if (type == 0) {
                    pwdTip = R.string.ssid_v3_format_error_name;
                } else {
                    pwdTip = R.string.ssid_v3_format_error_pwd;
                }
                break;
            case 4:
                if (type == 0) {
                    pwdTip = R.string.ssid_v1_format_error_name;
                } else {
                    pwdTip = R.string.ssid_v1_format_error_pwd;
                }
            case 7:
                if (type == 0) {
                    pwdTip = R.string.ssid_v1_format_error_name;
                } else {
                    pwdTip = R.string.ssid_v1_format_error_pwd;
                }
                break;
            default:
                break;
        }

        String key = "";
        if (noneToast) {
            try {
                if (pwdTip != 0) {
                    key = this.getResources().getString(pwdTip);
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                return null;
            }

            return key;
        } else {
            try {
                if (pwdTip != 0) {
                    CustomToast.longToast(this, this.getResources().getString(pwdTip));
                }

            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
            return null;
        }


    }

    /**
     * display dialog
     *
     * @param showRefreshBtn 确认后是否重新发送查询
     */
    private void showErrorDialog(int resId, final boolean showRefreshBtn) {

        if (initLoadingFlag) {
            initLoadingFlag = false;
            return;
        }

        Utils.dimissDialogSilently(dialog);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (tipsDialog == null || !tipsDialog.isShowing()) {
                    try {
                        tipsDialog = new CommonDialog(LinkRouterSettingActivity.this, R.style.CommonDialog,
                                LinkRouterSettingActivity.this.getString(resId), false, (dialog, actionId) -> {
                            if (actionId) {
                                if (showRefreshBtn) {
                                    sendRequestOrder();
                                }
                            }
                            tipsDialog.dismiss();
                        });

                        tipsDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * Shows a plain short toast that is not gated by initLoadingFlag, unlike showToast.
     */
    private void toastTip(CharSequence text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only queued list answers are dropped. Version answers and mHandler steps still arrive.
        reqHandler.removeMessages(RESULT_QUERY_WIFI_LIST);
    }


    /**
     * Close the keyboard according to the current Activity object
     *
     * @param activity the current activity object
     */
    public static void closeKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }

        final InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodManager == null) {
            return;
        }
        inputMethodManager.hideSoftInputFromWindow(
                activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both timers are cancelled so their callbacks cannot touch views or call finish after
        // destroy. The unbind matches the bindService call in initViews.
        mReconnectTimer.cancel();
        mResponseCountDownTimer.cancel();
        unbindService(mServiceConnection);
    }

    /**
     * Called when the phone's network changes. Coming back to storedSSID closes the connect
     * dialog. Moving to a different network closes the list popup and, when the new SSID is
     * non-empty, opens the connect dialog. An empty SSID only closes the popup.
     */
    @Override
    public void onWifiChange(String currentSSID) {

        // 用户手动切换WiFi
        if (storedSSID == null) {
            // 获取当前WiFi失败
            L.e("get current ssid failed");
            return;
        }

        if (storedSSID.equals(currentSSID)) {
            if(mConnectDialog!=null&& mConnectDialog.isShowing()){
                mConnectDialog.dismiss();
            }
            return;
        }

        if (wifiListPopupWindow != null && wifiListPopupWindow.isShowing()) {
            wifiListPopupWindow.dismiss();
        }

        L.e("onWifiChange: the old ssid is:" + storedSSID + ",current ssid :" + currentSSID);

        if (!TextUtils.isEmpty(currentSSID)) {
            initConnectDialog(this);
        }
    }
}

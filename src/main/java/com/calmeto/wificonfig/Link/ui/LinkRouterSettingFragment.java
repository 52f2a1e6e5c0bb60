/*
 * Lets the user set the SSID and password that a collector joins, talking to it through the
 * activity's ModbusTCPService. Each time the page is shown it resets its state and starts a silent
 * Wi-Fi list fetch. The collector's version level comes from LinkMainActivity.collectorVersion or
 * from a 0x05 query, and then a 0x31 query fills wifiList; both replies arrive on reqHandler, and
 * each query is sent at most three times. Saving is a chain on mHandler: configRouter validates,
 * sendConnectRequest writes the SSID, handleSSIDResult writes the password, handlePwdResult sends
 * the reboot frame, and handleRebootResult starts mReconnectTimer, which waits for the collector
 * and rejoins the stored network. mResponseCountDownTimer limits the chain to ten seconds, and the
 * static flags isRequestFlag, initLoadingFlag, isClickable and deviceVersion are shared by every
 * instance.
 */
package com.calmeto.wificonfig.Link.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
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
import com.calmeto.wificonfig.Link.util.WiFiAdmin;
import com.calmeto.wificonfig.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Timer;

public class LinkRouterSettingFragment extends BaseFragment {
    private static final String TAG = "RouterSetting";
    /**
     * These four codes are the what values that mHandler switches on as the literals 0 to 3, so
     * changing one means changing the matching case as well.
     */
    private static final int RESULT_SSID_SET = 0;
    private static final int RESULT_PWD_SET = 1;
    private static final int RESULT_REBOOT = 2;
    private static final int RESULT_FAILED = 3;
    private static final int REQUEST_WIFI_LIST_TIME_OUT = 11_000;
    /**
     * Static, so the level outlives any single fragment instance; onHiddenChanged sets it back to
     * -1 on every show, and queryWifiListFromCollector branches on -1, 0, 2 and any other level.
     */
    private static int deviceVersion = -1;// 采集器版本等级，-1表示未知，需要查询版本
    private TextView mHeaderTitleTv;
    private TextView mHeaderActionTv;
    private TextView mHeaderBackTv;
    private EditText mSSIDEt;
    private EditText mPwdEt;
    private EditText mPwdEtAgain;
    private LinearLayout mSavingProgressView;
    private ImageView mPwdVisibleSwitcherIv;
    private ImageView mPwdVisibleSwitcherIvAgain;
    private ImageView mSSIDSelectorIv;
    private WifiListPopupWindow wifiListPopupWindow;
    private List<WifiListBean> wifiList;
    /**
     * Cleared when the page is shown or hidden and when the reconnect countdown finishes, so the
     * next save can issue its own join.
     */
    private boolean mReconnected;
    /**
     * Captured by configRouter and read later by sendConnectRequest and handleSSIDResult; the
     * retries in handleFailed resend this same ssid.
     */
    private String pwd;
    private String ssid;
    /**
     * These two codes send replies to reqHandler rather than mHandler; neither may equal
     * RESULT_FAILED (3), because reqHandler's last branch tests for that value.
     */
    private int RESULT_QUERY_COLLECTOR_MSG = 1011;
    private int RESULT_QUERY_WIFI_LIST = 1012;
    /**
     * reqVerCount starts at 0 and the retry tests use reqVerCount < 2, so counts 0 and 1 each
     * allow one resend and a query is sent at most three times before the user is told.
     */
    private static final int SEND_REQUEST_COUNT = 2;
    /**
     * The DigitsKeyListener built from this set limits what the keyboard can enter into the SSID
     * field and both password fields to the listed ASCII symbols, digits and letters.
     */
    private String DIGITS = "!\"#$%&amp;'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~";
    private Timer timeOutTimer = new Timer();
    FrameLayout rootLayout;
    CommonDialog tipsDialog;
    Context context;
    private CustomProgressDialog dialog;
    /**
     * Callbacks from the Wi-Fi list popup. Picking a network copies its name into the SSID field
     * only when the name is non-empty, and refresh re-queries the list.
     */
    private WifiListPopupWindow.WiFiListDialogListener listener = new WifiListPopupWindow.WiFiListDialogListener() {

        @Override
        public void onDialogPositiveClick(WifiListPopupWindow popupWindow) {
            String ssidStr = popupWindow.getSsid();
            if (!TextUtils.isEmpty(ssidStr)) {
                // 填入选中的WiFi名称
                LinkRouterSettingFragment.this.mSSIDEt.setText(ssidStr);
            }
        }

        @Override
        public void onDialogNegativeClick(WifiListPopupWindow dialog) {
        }

        @Override
        public void onDialogDataRefreshClick() {
            /**
             * 点击刷新列表
             */
            CustomToast.calcelToast();
            // While a query is in flight, only the loading dialog is shown. Otherwise the retry
            // counter and flag are cleared and the list query is sent directly, which skips the
            // version branching in queryWifiListFromCollector.
            if (isRequestFlag) {
                LinkRouterSettingFragment.this.showLoading();
            } else {
                resetSetting();
                // 请求列表 头部显示加载框，点击反应
                sendRequestOrder();
            }
        }
    };
    private boolean isHidden;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!mAttached) {
                return;
            }
            int result = msg.what;
            switch (result) {
                case 0:
                    handleSSIDResult(msg);
                    break;
                case 1:
                    handlePwdResult(msg);
                    break;
                case 2:
                    handleRebootResult(msg);
                    break;
                case 3:
                    handleFailed(msg);
                    break;
                default:
                    break;
            }
        }
    };
    private WiFiAdmin mWifiAdmin;
    private String storedPwd;
    private String storedSSID;

    @Override
    protected View initRootView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.link_fragment_link_router_setting, null);
    }

    @Override
    protected void initViews(View view) {
        // The hosting activity, kept for the dialogs, popups and toasts created later.
        context = this.getActivity();
        rootLayout = (FrameLayout) view.findViewById(R.id.router_setting_root_layout);
        mHeaderTitleTv = view.findViewById(R.id.tv_main_title);
        mHeaderActionTv = view.findViewById(R.id.tv_action);
        mHeaderBackTv = view.findViewById(R.id.tv_back);
        mSSIDEt = view.findViewById(R.id.et_ssid);
        mPwdEt = view.findViewById(R.id.et_password);
        mPwdEtAgain = view.findViewById(R.id.et_password_again);
        mSavingProgressView = view.findViewById(R.id.ll_saving_progress);
        mPwdVisibleSwitcherIv = view.findViewById(R.id.iv_pwd_visible_switcher);
        mPwdVisibleSwitcherIvAgain = view.findViewById(R.id.iv_pwd_visible_switcher_again);
        mSSIDSelectorIv = view.findViewById(R.id.iv_ssid_selector);
        mSSIDEt.setKeyListener(DigitsKeyListener.getInstance(DIGITS));
        mPwdEt.setKeyListener(DigitsKeyListener.getInstance(DIGITS));
        mPwdEtAgain.setKeyListener(DigitsKeyListener.getInstance(DIGITS));
    }

    @Override
    protected void initData() {
        mRootView.findViewById(R.id.tv_sub_title).setVisibility(View.GONE);
        mRootView.findViewById(R.id.tv_sub_title_v).setVisibility(View.GONE);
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
        // One loading dialog serves every version and list query; reqHandler and showErrorDialog
        // dismiss it.
        dialog = new CustomProgressDialog(context, getResources().getString(R.string.link_loading), R.drawable.frame);
        mPwdVisibleSwitcherIv.setOnClickListener(view -> switchPwdVisibleState(0));
        mPwdVisibleSwitcherIvAgain.setOnClickListener(view -> switchPwdVisibleState(1));
        // Passing null for both name and password tells configRouter to read the three fields, and
        // true makes it toast errors and send the SSID frame.
        mHeaderActionTv.setOnClickListener(view -> configRouter(null, null, true));
        mHeaderBackTv.setOnClickListener(view -> {
            // 清空悬浮窗队列，避免悬浮窗遗留在其它页面
            reqHandler.removeMessages(RESULT_QUERY_WIFI_LIST);
            ((LinkMainActivity) mActivity).selectTab(0);
        });

        // With no list yet, a tap starts the query. initLoadingFlag is cleared first so that the
        // loading and error dialogs suppressed during the silent first load can appear. When a
        // list has already been fetched, the popup opens on that cached data without a new query.
        mSSIDSelectorIv.setOnClickListener(view -> {
            if (wifiList == null || wifiList.size() <= 0) {
                // 开启扫描，获取WiFi列表
                initLoadingFlag = false;
                if (!isClickable) {
                    L.d(TAG, "获取   WiFi列表，正在查询中");
                    Utils.showDialogSilently(dialog);
                } else {
                    queryWifiListFromCollector();
                }

            } else {
                showWifiListDialog(false);
            }
        });
        // The reconnect timer uses this helper to scan for and join the stored network; the timer
        // rebuilds it if it is null.
        mWifiAdmin = new WiFiAdmin(mActivity, "ALL");
        mReconnected = false;
    }

    /**
     * 查询采集器版本
     */
    private void getDeviceVersion() {
        // isRequestFlag keeps at most one version or list query outstanding, and nothing is sent
        // while the page is hidden.
        if (isHidden || isRequestFlag) {
            return;
        }
        L.d(TAG, "   发送查询数采器版本，当前查询次数：" + reqVerCount);
        // With a null service nothing is sent, no loading dialog appears and isRequestFlag stays
        // false.
        ModbusTCPService service = ((LinkMainActivity) mActivity).getService();
        if (service != null) {
            LinkGetDeviceDataReq req = new LinkGetDeviceDataReq(new byte[]{0x05});
            showLoading();
            // The reply comes back on reqHandler as RESULT_QUERY_COLLECTOR_MSG; reqHandler treats
            // arg1 == 1 as a timeout.
            boolean writeFrame = service.writeFrame(req, new DefaultResponseHandler(RESULT_QUERY_COLLECTOR_MSG, 3, reqHandler));
            L.d("query datalogger version ,set frame:" + req);
            // A failed write leaves the flag false, so a later tap or retry can send again.
            isRequestFlag = writeFrame;
        }
    }

    private void showToast(int longToast, boolean isShortToast) {
        // Suppressed while the page is hidden or during the silent first load, so an automatic
        // query never raises a toast.
        if (isHidden || initLoadingFlag) {
            L.e("  query data >> showToast interrupt initLoadingFlag:" + initLoadingFlag);
            return;
        }
        if (isShortToast) {
            CustomToast.shortToast(context, longToast);
        } else {
            CustomToast.longToast(context, longToast);
        }
    }

    private void showLoading() {
        // Uses the same guard as showToast. The dialog is shown through runOnUiThread, so this
        // method can be called from any thread.
        if (isHidden || initLoadingFlag) {
            L.e("  query data >> showLoading interrupt initLoadingFlag:" + initLoadingFlag);
            return;
        }
        Activity activity = this.getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                Utils.showDialogSilently(dialog);
            });
        }
    }

    /**
     * 从数采器请求Wifi列表和版本信息
     */
    private void queryWifiListFromCollector() {

        // For example, if a cached version maps to level 0 on page entry, showErrorDialog is
        // reached while initLoadingFlag is still true, so nothing appears. The prompt shows only
        // after the user taps the selector, which clears the flag and calls this method again.
        if (deviceVersion == -1) {
            // 请求采集器版本
            getDeviceVersion();
        } else if (deviceVersion == 0) {// 采集器版本过低，由用户手动输入
            showErrorDialog(R.string.link_query_wifi_list_ver_low_input_by_user, false);
        } else if (deviceVersion == 2) {// 采集器版本较低，先提示用户再查询
            if (initLoadingFlag) {// 第一次查询，重置状态,避免弹两次
                // During the first load for level 2, the flag is cleared and only the loading
                // dialog is shown; no query is sent, so the confirmation prompt appears on the
                // next call.
                initLoadingFlag = false;
                showLoading();
                return;
            }
            // The prompt is held in tipsDialog, the same field showErrorDialog checks, so while
            // this prompt is showing no error dialog is built on top of it.
            tipsDialog = new CommonDialog(context, R.style.CommonDialog, context.getString(R.string.link_query_wifi_list_succ_with_low_ver_tips), (dialog, confirm) -> {
                if (confirm) {
                    // 确定：发送请求
                    sendRequestOrder();
                }
                tipsDialog.dismiss();
            });
            tipsDialog.show();
        } else {// 其它版本直接查询
            sendRequestOrder();
        }
    }

    /**
     * 请求刷新Wi-Fi列表
     */
    final void sendRequestOrder() {
        // Uses the same single-request gate as getDeviceVersion. The list reply comes back on
        // reqHandler as RESULT_QUERY_WIFI_LIST and shares reqVerCount with the version query.
        if (isHidden || isRequestFlag) {
            return;
        }
        ModbusTCPService service = ((LinkMainActivity) mActivity).getService();
        if (service != null) {
            LinkGetDeviceDataReq req = new LinkGetDeviceDataReq(new byte[]{0x31});
            showLoading();
            boolean writeFrame = service.writeFrame(req, new DefaultResponseHandler(RESULT_QUERY_WIFI_LIST, 3, reqHandler));
            L.d("query wifi ,set frame:" + req + ",  reqVerCount:" + reqVerCount);
            isRequestFlag = writeFrame;
        }
    }

    /**
     * @param isInitLoading 是否刷新列表数据
     */
    private void showWifiListDialog(boolean isInitLoading) {

        // Skipped during the silent first load, so an automatic fetch only fills wifiList; the
        // user sees the list on the next selector tap, which finds the list non-empty.
        if (isHidden || initLoadingFlag) {
            L.e("  query data >> showWifiListDialog interrupt ,initLoadingFlag:" + initLoadingFlag);
            return;
        }
        // The popup is created once and reused. It receives wifiList when it is built, and later
        // fetches hand it the new list only when isInitLoading is true.
        if (wifiListPopupWindow == null) {
            wifiListPopupWindow = new WifiListPopupWindow(context, wifiList, listener);

        } else if (isInitLoading) {
            //查询到数据后做更新
            wifiListPopupWindow.setWiFiScanResult(wifiList);
            L.d(TAG, "   showWifiListDialog  刷新列表数据");
        }
        wifiListPopupWindow.setTouchable(true);
        wifiListPopupWindow.setFocusable(true);

        final Activity activity = this.getActivity();
        if (activity != null) {
            // Dims the activity window to 0.3 alpha while the popup is open; the dismiss listener
            // below restores alpha 1 and clears the dim flag.
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.alpha = 0.3f;
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            activity.getWindow().setAttributes(lp);
        }
        wifiListPopupWindow.setOnDismissListener(() -> {
            if (activity != null) {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1f;
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                activity.getWindow().setAttributes(lp);
            }
        });
        // Hides the soft keyboard so it does not cover the centred popup.
        closeKeyboard(getActivity());
        wifiListPopupWindow.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);
        wifiListPopupWindow.showAsDropDown(rootLayout, 100, 100);

    }

    /**
     * 解析从采集器查询到的Wi-Fi列表
     */
    private static List<WifiListBean> getWifiListFromString(String result) {
        // Returns null, never an empty list, for empty input, a substring failure or a reply with
        // no usable entries; reqHandler treats null as "no networks found".
        if (result == null || result.length() <= 0) {
            L.e("deal wifi list error:  result:" + result);
            return null;
        }

        String wifiInfo;
        try {
            // Keeps the text after the "dat:" marker and drops the final character. For example,
            // "dat:[A,60],[B,40];" becomes "[A,60],[B,40]".
            wifiInfo = result.substring(result.indexOf("dat:") + 4, result.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
            L.e("deal wifi list error:  result:" + result);
            return null;
        }

        List<WifiListBean> list = new ArrayList<>();
        String[] wifiArray;
        try {
            // 格式："[名称,信号强度],[名称,信号强度],..."
            wifiArray = wifiInfo.split("],");
        } catch (Exception e) {
            e.printStackTrace();
            L.e("deal wifi list error:  result:" + wifiInfo);
            return null;
        }

        WifiListBean bean;
        // Continuing the example, splitting on "]," gives "[A,60" and "[B,40]". Removing every
        // bracket leaves "A,60" and "B,40", which yields names A and B with levels "60" and "40",
        // kept as strings.
        for (String s : wifiArray) {
            String temp = s.replace("[", "").replace("]", "");
            if (temp.lastIndexOf(",") < 0) {
                continue;
            }
            bean = new WifiListBean();
            // lastIndexOf is used so that commas inside an SSID stay part of the name. An entry
            // with no comma is skipped.
            String name = temp.substring(0, temp.lastIndexOf(","));
            bean.wifiName = name;
            bean.wifiLevel = temp.substring(temp.lastIndexOf(",") + 1);
            list.add(bean);
        }
        if (list.size() > 0) {
            // The order comes from WifiListBean's own comparison and is applied before the list
            // reaches the popup.
            Collections.sort(list);
        } else {
            L.e("deal wifi list error:  result:" + wifiInfo);
            return null;
        }

        return list;
    }

    /**
     * Clears the shared retry counter and the in-flight flag, so the next query starts with a
     * fresh budget of three sends.
     */
    private void resetSetting() {
        L.d(TAG, "resetSetting重置参数");
        reqVerCount = 0;
        isRequestFlag = false;
    }

    /**
     * isClickable is static and is read by the SSID selector tap; disabling also shows the loading
     * dialog.
     */
    private void setLoadListEnable(boolean enable) {
        L.d(TAG, " 设置获取列表是否可点击》》》》 setClickable " + enable);
        LinkRouterSettingFragment.isClickable = enable;

        if (!enable) {
            showLoading();
        }
    }

    private void handleFailed(Message msg) {
        String tip = "";
        boolean shouldShowTip = true;
        // arg1 selects the tip: 3 (busy) and 1 (timeout) are retried without a tip, 2 shows the
        // error-status tip at once, and any other value shows a dialog with an empty tip.
        if (msg.arg1 == 3) {
            tip = this.getString(R.string.link_collector_result_tip_busy);
            shouldShowTip = false;
        }
        if (msg.arg1 == 2) {
            tip = this.getString(R.string.link_collector_result_tip_error_status);
        }
        if (msg.arg1 == 1) {
            tip = this.getString(R.string.link_collector_result_tip_timeout);
            shouldShowTip = false;
        }
        // The timer is cancelled first because sendConnectRequest starts it again, which gives
        // each retry a fresh ten seconds.
        mResponseCountDownTimer.cancel();
        mSavingProgressView.setVisibility(View.GONE);
        this.setUIEnable();
        // 忙碌或超时时先重发，超过次数后再提示
        if (!shouldShowTip) {
            // Each retry restarts the whole chain from the SSID frame. configRouter zeroed
            // reqVerCount, so it goes from 0 to 3 over three resends; the fourth failure resets it
            // to 0 and shows the tip, for four attempts in all.
            if (reqVerCount < 3) {
                reqVerCount++;
                sendConnectRequest();
                return;
            }
            reqVerCount = 0;
        }
        if (this.getFragmentManager() != null) {
            MessageDialogFragment.newInstance(tip).show(this.getFragmentManager(), this.getClass().getName());
        }
    }

    private void handleRebootResult(Message msg) {
        Log.e(TAG, "reboot handleResult=" + msg.toString());
        // Only replies with arg1 == 0 are acted on. With status 0 the controls stay disabled, and
        // they are re-enabled later by the reconnect timer rather than here.
        if (msg.arg1 == 0) {
            SetCollectorRsp collectorRsp = (SetCollectorRsp) msg.obj;
            if (collectorRsp.status == 0) {
                mResponseCountDownTimer.cancel();
                mSavingProgressView.setVisibility(View.GONE);
                reconnect();
            } else {
                mResponseCountDownTimer.cancel();
                mSavingProgressView.setVisibility(View.GONE);
                this.setUIEnable();
                String tip = this.getString(R.string.link_network_set_resp_tip_failed);
                if (this.getFragmentManager() != null) {
                    MessageDialogFragment.newInstance(tip).show(this.getFragmentManager(), this.getClass().getName());
                }
            }
        }
    }

    RouterTipDialogFragment routerTipDialogFragment;

    /**
     * The tip dialog displays the seconds left from mReconnectTimer, which is started even when no
     * FragmentManager is available.
     */
    private void reconnect() {
        routerTipDialogFragment = RouterTipDialogFragment.newInstance(true);
        if (this.getFragmentManager() != null) {
            routerTipDialogFragment.show(this.getFragmentManager(), "routerTip");
        }
        mReconnectTimer.start();
    }

    /**
     * Unlocks the controls that setUIDisable locks during a save; the failure branches, the
     * response timeout and the reconnect timer call it.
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
     * Counts down 40 s in 1 s ticks. Standby polling starts once less than 25 s remain, which is
     * about 15 s after the reboot reply.
     */
    private CountDownTimer mReconnectTimer = new CountDownTimer(40_000, 1_000) {
        @Override
        public void onTick(long millisUntilFinished) {
            if (mAttached) {
                routerTipDialogFragment.countdownTime((millisUntilFinished / 1000) + "s");
                if (millisUntilFinished < 25_000) {
                    ModbusTCPService service = ((LinkMainActivity) mActivity).getService();
                    if (service != null) {
                        Log.e(TAG, "service not null next judge standby storedSSID=" + storedSSID);
                        // Once the collector reports standby for the stored SSID, the timer is
                        // cancelled, the success message is added as a fragment and the page
                        // returns to tab 0. The AllowingStateLoss calls let this run even after
                        // the activity has saved its state. The rejoin block below still runs on
                        // that same tick.
                        if (service.isCollectorStandby(storedSSID)) {
                            Log.e(TAG, "current init collecor success storedSSID=" + storedSSID);
                            this.cancel();
                            try {
                                routerTipDialogFragment.dismissAllowingStateLoss();
                                LinkRouterSettingFragment.this.setUIEnable();
                                FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
                                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                                ft.add(android.R.id.content, MessageDialogFragment.newInstance(LinkRouterSettingFragment.this.getString(R.string.link_network_set_resp_tip_success))).addToBackStack(null).commitAllowingStateLoss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            ((LinkMainActivity) mActivity).selectTab(0);
                        }
                    }
                    // Joins only once per countdown, guarded by mReconnected. storedSSID may be
                    // quoted, so the bare scan SSID is matched against it without the quotes.
                    if (!mReconnected) {
                        List<HashMap<String, String>> scanResult = new ArrayList<>(mWifiAdmin.getWiFiScanResult());
                        for (HashMap<String, String> wifiInfo : scanResult) {
                            String ssid = wifiInfo.get("SSID");
                            Log.e(TAG, String.format("stored ssid = %s;each ssid=%s", storedSSID, ssid));
                            if (!TextUtils.isEmpty(ssid) && ssid.equals(Utils.trimSSIDQuato(storedSSID))) {
                                Log.e(TAG, String.format("contains success ...stored ssid = %s;each ssid=%s", storedSSID, ssid));
                                if (mWifiAdmin == null) {
                                    mWifiAdmin = new WiFiAdmin(mActivity, "ALL");
                                }
                                mWifiAdmin.connectEnhanced(wifiInfo, storedPwd);
                                mReconnected = true;
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onFinish() {
            // If standby is never reported within 40 s, the controls are unlocked without any
            // message; resetting mReconnected lets the next save join again.
            if (mAttached) {
                mReconnected = false;
                mSavingProgressView.setVisibility(View.GONE);
                try {
                    if (routerTipDialogFragment != null) {
                        routerTipDialogFragment.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LinkRouterSettingFragment.this.setUIEnable();
            }
        }
    };

    /**
     * Second step of the chain. A status-0 reply to the password frame sends the reboot frame 0x1D
     * with the value "1", whose reply returns on mHandler as RESULT_REBOOT. A failed write unlocks
     * the UI and stops the timeout. With a null service nothing is sent, and the ten-second timer
     * later reports a timeout.
     */
    protected void handlePwdResult(Message msg) {
        Log.e(TAG, "pwd handleResult=" + msg.toString());
        if (msg.arg1 == 0) {
            SetCollectorRsp collectorRsp = (SetCollectorRsp) msg.obj;
            if (collectorRsp.status == 0) {
                // 发送密码设置成功，发送reboot指令
                ModbusTCPService service = ((LinkMainActivity) mActivity).getService();
                if (service != null) {
                    LinkSetCollectorReq req = new LinkSetCollectorReq((byte) 0x1D, String.valueOf(1));
                    boolean writeFrame = service.writeFrame(req, new DefaultResponseHandler(RESULT_REBOOT, 3, mHandler));
                    if (!writeFrame) {
                        setUIEnable();
                        mResponseCountDownTimer.cancel();
                        mSavingProgressView.setVisibility(View.GONE);
                        toastTip(getString(R.string.link_collector_result_tip_error_status));
                    }
                }
            } else {
                mResponseCountDownTimer.cancel();
                mSavingProgressView.setVisibility(View.GONE);
                this.setUIEnable();
                String tip = this.getString(R.string.link_network_set_resp_tip_failed);
                if (this.getFragmentManager() != null) {
                    MessageDialogFragment.newInstance(tip).show(this.getFragmentManager(), this.getClass().getName());
                }
            }
        }
    }

    /**
     * First reply in the chain. The cast is guarded and status starts at -1, so a missing reply
     * object or one of another type takes the failure branch. On status 0 the password saved by
     * configRouter is written with frame 0x2B, and its reply returns as RESULT_PWD_SET.
     */
    private void handleSSIDResult(Message msg) {
        Log.e(TAG, "ssid handleResult=" + msg.toString());
        if (msg.arg1 == 0) {
            SetCollectorRsp collectorRsp = null;
            try {
                collectorRsp = (SetCollectorRsp) msg.obj;
            } catch (Exception e) {
                e.printStackTrace();
            }
            byte status = -1;
            if (collectorRsp != null) {
                status = collectorRsp.status;
            }
            if (status == 0) {
                // SSID更新成功，发送密码
                ModbusTCPService service = ((LinkMainActivity) mActivity).getService();
                if (service != null) {
                    LinkSetCollectorReq req = new LinkSetCollectorReq((byte) 0x2B, this.pwd);
                    boolean writeFrame = service.writeFrame(req, new DefaultResponseHandler(RESULT_PWD_SET, 3, mHandler));
                    if (!writeFrame) {
                        setUIEnable();
                        mResponseCountDownTimer.cancel();
                        mSavingProgressView.setVisibility(View.GONE);
                        toastTip(getString(R.string.link_collector_result_tip_error_status));
                    }
                }
            } else {
                mResponseCountDownTimer.cancel();
                mSavingProgressView.setVisibility(View.GONE);
                this.setUIEnable();
                String tip = this.getString(R.string.link_network_set_resp_tip_failed);
                if (this.getFragmentManager() != null) {
                    MessageDialogFragment.newInstance(tip).show(this.getFragmentManager(), this.getClass().getName());
                }
            }
        }
    }

    public void hideInputKeyboard() {
        if (!mAttached) {
            return;
        }
        View peekDecorView = Objects.requireNonNull(getActivity()).getWindow().peekDecorView();
        // peekDecorView returns null if the window has no decor yet; in that case nothing is
        // hidden.
        if (peekDecorView != null) {
            InputMethodManager systemService = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (systemService != null) {
                systemService.hideSoftInputFromWindow(peekDecorView.getWindowToken(), 0);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        isHidden = hidden;
        // On each show, the fields, version level, retry counter and clickable flag are reset, and
        // a silent list fetch begins with initLoadingFlag set. When a collector version is cached,
        // that fetch runs only if no list is held yet.
        if (!hidden) {
            mReconnected = false;
            mSSIDEt.setText("");
            mPwdEt.setText("");
            mPwdEtAgain.setText("");

            deviceVersion = -1;
            reqVerCount = 0;
            isClickable = true;

            String collectorVersion = LinkMainActivity.collectorVersion;
            if (!TextUtils.isEmpty(collectorVersion)) {//直接回填收集到的采集器版本
                collectorVer = collectorVersion;
                // The level is computed from the activity's cached string, so no version frame is
                // sent on this path.
                deviceVersion = Utils.checkCollectorVerLevel(collectorVer);
                if (wifiList == null || wifiList.size() <= 0) {
                    initLoadingFlag = true;
                    queryWifiListFromCollector();
                }
            } else {
                initLoadingFlag = true;
                // 请求采集器版本
                queryWifiListFromCollector();
            }
            LinkMainActivity mainActivity = (LinkMainActivity) mActivity;
            HashMap<String, String> map = mainActivity.getStoredWifiResult();
            storedPwd = mainActivity.getStoredPwd();
            storedSSID = mainActivity.getStoredSSID();
            // When a stored scan result exists, its SSID replaces the one from the activity and is
            // wrapped in double quotes; the reconnect timer strips those quotes before comparing
            // against scanned names.
            if (map != null) {
                storedSSID = "\"" + map.get("SSID") + "\"";
            }
        } else {
            // Hiding stops the save timeout, removes the progress view and unlocks the text fields
            // and header buttons, so the page is usable when shown again.
            mReconnected = false;
            mResponseCountDownTimer.cancel();
            mSavingProgressView.setVisibility(View.GONE);
            mSSIDEt.setEnabled(true);
            mPwdEt.setEnabled(true);
            mHeaderActionTv.setEnabled(true);
            mHeaderBackTv.setEnabled(true);
            hideInputKeyboard();
        }
    }

    /**
     * index 0 selects the password field and 1 selects the confirmation field.
     */
    private void switchPwdVisibleState(int index) {
        EditText target = mPwdEt;
        ImageView imageView = mPwdVisibleSwitcherIv;
        if (index == 1) {
            target = mPwdEtAgain;
            imageView = mPwdVisibleSwitcherIvAgain;
        }
        // 144 is TYPE_TEXT_VARIATION_VISIBLE_PASSWORD (0x90) with no class bits, exactly the value
        // the else branch sets, so this test detects the visible state. The initial
        // CLASS_TEXT|PASSWORD type is 129, which fails the test, so the first tap reveals the
        // text.
        if (target.getInputType() == 144) {
            imageView.setImageResource(R.drawable.link_pwd_invisible);
            target.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            imageView.setImageResource(R.drawable.link_pwd_visible);
            target.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
        // Moves the cursor back to the end of the text; the default typeface is reapplied because
        // password input types switch the field to a monospace font.
        target.setSelection(target.getText().length());
        target.setTypeface(Typeface.DEFAULT);
    }

    /**
     * When both tname and tpwd are null, the values come from the fields and the password must
     * match its confirmation. Otherwise both values come from the arguments. With sendRequest
     * false, failures are only logged and nothing is sent.
     */
    private void configRouter(String tname, String tpwd, boolean sendRequest) {

        if (!mAttached) {
            return;
        }
        String npwd;
        if (tname == null && tpwd == null) {
            ssid = mSSIDEt.getText().toString().trim();
            pwd = mPwdEt.getText().toString().trim();
            npwd = mPwdEtAgain.getText().toString().trim();
        } else {
            ssid = tname;
            pwd = npwd = tpwd;
        }

        // Values are trimmed and checked in order, and the first failure ends the call with a
        // single message. For example, "home" passes the SSID length limits of 1 to 30, while a
        // password of "1234567" fails the minimum of eight characters.
        if (TextUtils.isEmpty(ssid) || ssid.length() < 1) {
            isShowToast(sendRequest, R.string.link_network_ssid_set_tip_length_short_illegal, tname, tpwd);
            return;
        }
        if (ssid.length() > 30) {
            isShowToast(sendRequest, R.string.link_network_ssid_set_tip_length_long_illegal, tname, tpwd);
            return;
        }
        if (TextUtils.isEmpty(pwd) || pwd.length() < 8 || TextUtils.isEmpty(npwd) || npwd.length() < 8) {
            isShowToast(sendRequest, R.string.link_network_password_set_tip_length_short_illegal, tname, tpwd);
            return;
        }
        if (pwd.length() > 30 || npwd.length() > 30) {
            isShowToast(sendRequest, R.string.link_network_password_set_tip_length_long_illegal, tname, tpwd);
            return;
        }
        if (!pwd.equals(npwd)) {
            isShowToast(sendRequest, R.string.link_password_tips, tname, tpwd);
            return;
        }
        L.e("数采器固件版本：" + deviceVersion + ",区分");
        // Both SSID and password go through the SSID format rule for the current device version. A
        // null tip from ssidCheckFormat means the value is accepted.
        int ssidFormat = Utils.ssidFormatCheck(deviceVersion, ssid);
        int pwdFormat = Utils.ssidFormatCheck(deviceVersion, pwd);
        String checkSSID = ssidCheckFormat(ssidFormat, 0, sendRequest);
        String checkPwd = ssidCheckFormat(pwdFormat, 1, sendRequest);

        if (checkSSID != null || checkPwd != null) {// 路由器名称或密码格式不合法
            L.e(TAG, "set router interrupt !!router name:" + ssid + ",  " +
                    "router pwd:" + "***" +
                    ",  check name tips:" + checkSSID + ",  check pwd tips:" + checkPwd + ",  deviceVersion:" + deviceVersion);
            return;
        }
        // Zeroing the counter gives handleFailed a fresh retry budget for this save.
        reqVerCount = 0;
        if (sendRequest) {
            sendConnectRequest();
        } else {//测试
            L.d(TAG, "set router test success ,router name:" + ssid + ", router pwd:" + "***");
        }

    }

    /**
     * When toast is false, as in test mode, the failure goes to standard output with the password
     * masked.
     */
    private void isShowToast(boolean toast, int resid, String tname, String tpwd) {
        if (toast) {
            CustomToast.longToast(mActivity, resid);
        } else {
            System.out.println("set failed ,router name：" + tname + "   ,router pwd:" + "***");
        }
    }

    /**
     * Starts the save chain with the SSID frame 0x29, whose reply returns as RESULT_SSID_SET on
     * mHandler. A failed write toasts and returns with the UI still enabled. A null service skips
     * the write but still locks the UI and starts the ten-second timer, which then reports a
     * timeout.
     */
    private void sendConnectRequest() {
        Log.e(TAG, String.format("ssid=%s", ssid));
        ModbusTCPService service = ((LinkMainActivity) mActivity).getService();
        if (service != null) {
            LinkSetCollectorReq req = new LinkSetCollectorReq((byte) 0x29, ssid);
            boolean writeFrame = service.writeFrame(req, new DefaultResponseHandler(RESULT_SSID_SET, 3, mHandler));
            if (!writeFrame) {
                toastTip(getString(R.string.link_collector_result_tip_error_status));
                return;
            }
        }
        this.setUIDisable();
        mSavingProgressView.setVisibility(View.VISIBLE);
        mResponseCountDownTimer.start();
    }

    /**
     * The ten-second limit covers the whole SSID, password and reboot chain, because it is
     * cancelled only on failure paths, a successful reboot reply or hiding. The empty onTick is
     * required by CountDownTimer.
     */
    private CountDownTimer mResponseCountDownTimer = new CountDownTimer(10_000, 1_000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            if (!mAttached) {
                return;
            }
            mSavingProgressView.setVisibility(View.GONE);
            LinkRouterSettingFragment.this.setUIEnable();
            String tip = LinkRouterSettingFragment.this.getString(R.string.link_network_set_resp_tip_request_timeout);
            if (LinkRouterSettingFragment.this.getFragmentManager() != null) {
                MessageDialogFragment.newInstance(tip).show(LinkRouterSettingFragment.this.getFragmentManager(), this.getClass().getName());
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // 清空悬浮窗队列，避免悬浮窗遗留在其它页面
        reqHandler.removeMessages(RESULT_QUERY_WIFI_LIST);
    }

    /**
     * Runs configRouter in test mode for every sample name, with the password "12345678", under
     * levels -1, 0, 2, 3 and 4, skipping 1. Results go to the log and standard output, and the
     * static deviceVersion keeps the last level, 4, afterwards.
     */
    private void testRouterSetting() {
        String[] routerName = {"!abcdef", "&abcdef", ",abcdef", "=abcdef", "?abcdef", "测abcdef", "abc#def", "abc$def",
                "_abcdef", "abc_def", "ab^cdef", "abc*@def", "abcd!ef", "abcd=ef", "abcdef", "abcd?ef",
                "abc,def", ",abc,def", "abcde&sdf", ""
        };
        for (int i = -1; i < 5; i++) {
            if (i == 1) {
                continue;
            }
            deviceVersion = i;
            for (String routerPwd : routerName) {
                configRouter(routerPwd, "12345678", false);
            }
        }

    }

    /**
     * Maps the code from Utils.ssidFormatCheck to a message: 1, 2 and 3 pick the v2-first, v2 and
     * v3 tips, and 4 and 7 both pick the v1 tip. Code 0, or any other code, leaves resid at 0 and
     * returns null. type 0 selects the name wording and 1 the password wording.
     */
    private String ssidCheckFormat(int pos, int type, boolean showToast) {
        int resid = 0;
        switch (pos) {
            case 0:
                break;
            case 1:
                if (type == 0) {
                    resid = R.string.ssid_v2_first_format_error_name;
                } else {
                    resid = R.string.ssid_v2_first_format_error_pwd;
                }
                break;
            case 2:
                if (type == 0) {
                    resid = R.string.ssid_v2_format_error_name;
                } else {
                    resid = R.string.ssid_v2_format_error_pwd;
                }
                break;
            case 3:
                if (type == 0) {
                    resid = R.string.ssid_v3_format_error_name;
                } else {
                    resid = R.string.ssid_v3_format_error_pwd;
                }
                break;
            case 4:
                if (type == 0) {
                    resid = R.string.ssid_v1_format_error_name;
                } else {
                    resid = R.string.ssid_v1_format_error_pwd;
                }
                break;
            case 7:
                if (type == 0) {
                    resid = R.string.ssid_v1_format_error_name;
                } else {
                    resid = R.string.ssid_v1_format_error_pwd;
                }
                break;
        }
        String tip = null;
        // A missing string resource is caught and turned into null, so that value passes the
        // check.
        try {
            if (resid != 0) {
                tip = getResources().getString(resid);
            }
            // configRouter runs both the SSID and the password check before combining them, so
            // when both are invalid each call raises its own toast.
            if (showToast) {
                CustomToast.longToast(getContext(), tip);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            tip = null;
        }
        return tip;
    }

    /**
     * 错误弹框
     */
    private void showErrorDialog(int tips, boolean sendRequest) {

        if (isHidden || initLoadingFlag) {
            L.e("  query data >> showErrorDialog interrupt initLoadingFlag:" + initLoadingFlag);
            return;
        }
        Utils.dimissDialogSilently(dialog);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (tipsDialog != null && tipsDialog.isShowing()) {
                        return;
                    }
                    try {
                        tipsDialog = new CommonDialog(context, R.style.CommonDialog, context.getString(tips), false, (dialog, confirm) -> {
                            if (confirm && sendRequest) {
                                sendRequestOrder();
                            }
                            tipsDialog.dismiss();
                        });
                        tipsDialog.show();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    /**
     * Uses a platform Toast and drops the message once the fragment is detached.
     */
    private void toastTip(CharSequence msg) {
        if (!mAttached) {
            return;
        }
        Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * One counter is shared by version retries, list retries and the save retries in handleFailed;
     * resetSetting and configRouter set it back to zero.
     */
    private int reqVerCount = 0;
    /**
     * Holds the last version string seen. It is also written to LinkMainActivity.collectorVersion,
     * so later visits take the cached path in onHiddenChanged and skip the version query.
     */
    private String collectorVer = null;

    /**
     * Handles replies for the version and list queries. Every non-null message first clears
     * isRequestFlag and dismisses the loading dialog, so a retry sent from inside this callback
     * passes the single-request gate.
     */
    private Handler reqHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg == null) {
                isRequestFlag = false;
                setLoadListEnable(true);
                L.d(TAG, " tips ,成功，msg为null：isRequestFlag：" + isRequestFlag);
                return false;
            }
            isRequestFlag = false;
            Utils.dimissDialogSilently(dialog);
            L.e(TAG, "router setting request call back , result:msg:" + msg.toString());
            if (msg.what == RESULT_QUERY_COLLECTOR_MSG) {//请求版本

                if (msg.arg1 == 1) {//查询请求超时
                    // A timeout resends while reqVerCount is 0 or 1; the third timeout resets the
                    // counters and shows a short timeout toast.
                    if (reqVerCount < SEND_REQUEST_COUNT) {
                        L.d(TAG, "   发送查询ver返回超时，发送次数：" + reqVerCount + ",重新请求ver数据");
                        reqVerCount++;
                        getDeviceVersion();
                    } else {//超过3次
                        setLoadListEnable(true);
                        resetSetting();
                        L.d(TAG, "   发送查询ver返回超时，发送次数：" + reqVerCount);
                        showToast(R.string.link_collector_result_tip_timeout, true);
                    }
                    L.d(TAG, " tips ,成功：isRequestFlag：" + isRequestFlag);
                    return false;
                }

                // Only levels above 2 fetch the list straight away. Lower levels just re-enable
                // loading, so the manual-entry tip for level 0 and the confirmation prompt for
                // level 2 wait for the next selector tap.
                if (msg.obj != null) {
                    collectorVer = msg.obj.toString();
                    LinkMainActivity.collectorVersion = collectorVer;
                    deviceVersion = Utils.checkCollectorVerLevel(collectorVer);

                    if (deviceVersion > 2) {//版本满足要求，发送请求表单
                        sendRequestOrder();
                    } else {//若版本低于要求，显示列表即可
                        setLoadListEnable(true);
                    }
                } else {
                    L.d(TAG, "   发送查询ver返回数据为空，发送次数：" + reqVerCount);
                    if (reqVerCount < SEND_REQUEST_COUNT) {
                        reqVerCount++;
                        getDeviceVersion();
                    } else {//超过3次
                        setLoadListEnable(true);
                        if (isRequestFlag) {//自动显示的窗口展示失败，下次取消标志
                            isRequestFlag = false;
                            showErrorDialog(R.string.link_query_wifi_list_ver_low_input_by_user, false);
                        } else {//否则提示失败
                            showToast(R.string.link_collector_result_tip_error_status, true);
                        }
                    }
                }

            } else if (msg.what == RESULT_QUERY_WIFI_LIST) {//请求列表
                if (msg.arg1 == 1) {//查询请求超时
                    // List timeouts use the same budget of three sends as version timeouts, and
                    // the final one leads to the manual-entry tip.
                    if (reqVerCount < SEND_REQUEST_COUNT) {//前面2次静默处理，第三次弹提示给用户
                        reqVerCount++;
                        L.d(TAG, " 查询WiFi列表为空，重新发起请求");
                        sendRequestOrder();
                    } else {//超过3次
                        L.d(TAG, " 查询WiFi列表为空，重新发起请求，提示用户");
                        setLoadListEnable(true);
                        //输入Wi-Fi方式
                        showErrorDialog(R.string.link_query_wifi_list_callback_empty, false);
                        resetSetting();
                    }
                    return false;
                }


                if (msg.obj != null) {
                    String result = msg.obj.toString();
                    if (wifiList != null) {
                        wifiList.clear();
                    }
                    // A null parse result counts as empty and leads to the manual-entry tip. A
                    // non-null list goes to the popup with isInitLoading true, which updates a
                    // popup that already exists.
                    wifiList = getWifiListFromString(result);
                    //查询到列表操作
                    setLoadListEnable(true);
                    if (wifiList == null) {//数据为空，弹窗提示
                        L.d(TAG, "刷新列表成功，列表为空");
                        showErrorDialog(R.string.link_query_wifi_list_callback_empty, false);
                    } else {
                        L.d(TAG, "刷新列表成功，显示WiFi列表");
                        showToast(R.string.link_wifi_list_refresh_succ, true);
                        showWifiListDialog(true);
                    }
                    // Whether the list was found or empty, the counters are reset and
                    // initLoadingFlag is cleared, which ends the silent first load. Because
                    // showToast and showWifiListDialog ran while the flag was still set, an
                    // automatic fetch fills wifiList without showing it.
                    resetSetting();
                    initLoadingFlag = false;

                } else {
                    if (reqVerCount < SEND_REQUEST_COUNT) {//前面2次静默处理，第三次弹提示给用户
                        L.d(TAG, "未查询到列表数据，重新发起请求");
                        reqVerCount++;
                        sendRequestOrder();
                    } else {//超过3次
                        L.d(TAG, "未查询到列表数据，提示用户  未扫描到周边WiFi信号");
                        setLoadListEnable(true);
                        //输入Wi-Fi方式
                        showErrorDialog(R.string.link_query_wifi_list_callback_empty, false);
                        resetSetting();
                    }
                }

            } else if (msg.what != RESULT_FAILED) {
                if (!initLoadingFlag) {
                    if (deviceVersion == 2) {
                        L.d(TAG, " tips ,failed***：isRequestFlag：" + isRequestFlag);
                        showErrorDialog(R.string.link_query_wifi_list_ver_low_input_by_user, false);
                    } else {//重新发送
                        L.d(TAG, " tips ,failed***：  resend");
                        queryWifiListFromCollector();
                    }
                }
                setLoadListEnable(true);
            }

            return false;
        }
    });

    /**
     * These three flags are static, so they outlive any single fragment instance. onHiddenChanged
     * resets isClickable, while isRequestFlag is cleared by resetSetting and by every message
     * reqHandler receives.
     */
    private static boolean isClickable = true;
    private static boolean isRequestFlag = false;// 是否正在执行请求标志，默认false
    private static boolean initLoadingFlag = false;// 首次显示界面时发送，防止进入继续显示列表，重置该标志，不再显示

    /**
     * Static helper; with a null activity or no input manager, the keyboard is left as it is.
     */
    public static void closeKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }
}

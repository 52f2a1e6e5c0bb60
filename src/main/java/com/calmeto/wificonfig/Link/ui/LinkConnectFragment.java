/*
 * Drives the Wi-Fi connection page of the collector setup. It shows the phone's current network
 * and signal and lists scanned networks. Tapping one joins it, first with a default password and
 * then with one the user types. A broadcast receiver watches Wi-Fi state; on a move into CONNECTED
 * it refreshes the header and, when attached and visible, asks the ModbusTCPService from
 * LinkMainActivity to initialise the collector with the phone and server IPs. A runnable on
 * handler reposts itself to poll the service's collector status every 2 s (4 s while the status is
 * 0), update the status text and rescan; while the status is 0 and no protocol is cached, it sends
 * a device query whose reply arrives as message 101 and fills ProtocolUtils and
 * LinkMainActivity.collectorVersion. Polling starts in initViews, stops when the page is hidden or
 * destroyed, and restarts when it is shown again.
 */
package com.calmeto.wificonfig.Link.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.AppOpsManagerCompat;

import com.calmeto.wificonfig.Link.collector.DefaultResponseHandler;
import com.calmeto.wificonfig.Link.misc.Net;
import com.calmeto.wificonfig.Link.modbus.wrapper.LinkGetDeviceDataReq;
import com.calmeto.wificonfig.Link.service.ModbusTCPService;
import com.calmeto.wificonfig.Link.ui.adapter.WiFiListConnectAdapter;
import com.calmeto.wificonfig.Link.util.CommonDialog;
import calmeto.com.smartmeret.ui.CustomProgressDialog;
import com.calmeto.wificonfig.Link.util.CustomToast;
import com.calmeto.wificonfig.Link.util.L;
import com.calmeto.wificonfig.Link.util.ProtocolUtils;
import com.calmeto.wificonfig.Link.util.Utils;
import com.calmeto.wificonfig.Link.util.WiFiAdmin;
import com.calmeto.wificonfig.R;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class LinkConnectFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Intent extra key for the SSID as WifiInfo reports it, possibly still quoted, sent to
     * LinkRouterSettingActivity.
     */
    public static final String EXTRA_SSID = "com.calmeto.wificonfig.Link.ui.LinkConnectFragment" + ".EXTRA_SSID";
    /**
     * Bundle key for the quote-trimmed SSID sent to LinkDiagnosisActivity.
     */
    public static final String PARAM_SSID = "param_ssid";

    /**
     * gps requestCode
     */
    private static final int REQUEST_GPS_SETTING = 101;

    private TextView mSSIDNameTv;
    private TextView mWiFiLinkStatusTv;
    private ImageView mWifiLinkStatusIv;
    private ListView mWiFiListView;
    private WiFiListConnectAdapter mWiFiListAdapter;
    /**
     * Backing list shared with mWiFiListAdapter; it is cleared and refilled in place, so the
     * adapter keeps seeing the same object, and list click positions index into it.
     */
    private List<HashMap<String, String>> mWiFiScanResult = new ArrayList<>();
    private WiFiAdmin mWiFiAdmin;
    /**
     * SSID the phone is on, as WifiInfo returns it; set by the receiver on CONNECTED and by
     * initService, and compared in the receiver to detect a change of network.
     */
    private String mCurrentSSID = null;
    private TextView mHelpTv;
    private ImageView mBackIv;
    private TextView mActionTv;
    private ImageView mHelpIv;
    /**
     * Becomes true when the user declines the GPS dialog; refreshWiFiList then stops requesting
     * permissions and only rescans.
     */
    private boolean isChecked = false;

    /**
     * gps
     */
    private CommonDialog gpsDialog = null;
    /**
     * rx android permission
     */
    private RxPermissions rxPermissions = null;

    /**
     * Delay in ms between runs of initProtoRunnable; setConnectState resets it to 2000 on each run
     * and raises it to 4000 while the collector status is 0.
     */
    private int STATUS_REFRESH_TIME = 2000;
    /**
     * Last state seen by the receiver, so collector setup runs on a transition into CONNECTED
     * rather than on every repeated CONNECTED broadcast.
     */
    private NetworkInfo.State previousState = NetworkInfo.State.UNKNOWN;

    private Button mRouterSettingBtn, mDiagnoseBtn, mDeviceParam;
    private LinearLayout systemSettingLayout;

    protected static final String TAG = "ClientConnectFragment";
    TextView noWifiTv;
    RelativeLayout noWifiLayout;
    /**
     * Mirrors onHiddenChanged; while true the receiver and initService skip initCollector and
     * noWifiListDialog stays closed.
     */
    private boolean isPageHidden;
    /**
     * Both context and mContext hold the host activity: context is set in initData and used by
     * dialogs, toasts and the adapter, mContext is set in initViews.
     */
    private Context context;
    private Context mContext;
    private CustomProgressDialog dialog;
    private CommonDialog noWifiListDialog;
    /**
     * Cached ModbusTCPService from LinkMainActivity, fetched again from the activity wherever it
     * is still null.
     */
    private ModbusTCPService service;

    /**
     * Listens for WifiManager.NETWORK_STATE_CHANGED_ACTION; registered in initData and onResume,
     * unregistered in onDestroy.
     */
    private BroadcastReceiver mWiFiStateChangedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (null != parcelableExtra) {
                    NetworkInfo netInfo = (NetworkInfo) parcelableExtra;
                    NetworkInfo.State state = netInfo.getState();
                    L.e(  "wifi state >> :" + state);
                    // previousState is updated at the end of onReceive for every state, so this
                    // branch only runs on the first CONNECTED after some other state.
                    if (state == NetworkInfo.State.CONNECTED && previousState != NetworkInfo.State.CONNECTED) {
                        //connected
                        WifiInfo wifiInfo = mWiFiAdmin.getCurrentInfo();
                        if (wifiInfo != null) {
                            String lastSsid = mCurrentSSID;
                            mCurrentSSID = wifiInfo.getSSID();
                           // When the phone connects to a different SSID, the cached protocol is
                           // cleared so that getDeviceMsg queries the device again.
                           if(lastSsid != null && !lastSsid.equals(mCurrentSSID)){
                               ProtocolUtils.isLoadProtocolSucc = false;
                               ProtocolUtils.protocolName = null;
                            }

                            // The phone's own address and the server address from mWiFiAdmin are
                            // both turned to strings by Net.ip2StrReverseOrder before being handed
                            // to initCollector.
                            int newIPAddress = wifiInfo.getIpAddress();
                            String newIPString = Net.ip2StrReverseOrder(newIPAddress);
                            int serverIpAddress = mWiFiAdmin.getServerIpAddress();
                            String serverIpString = Net.ip2StrReverseOrder(serverIpAddress);
                            // Clears the collector version so it is taken again from the next 101
                            // reply on this network.
                            LinkMainActivity.collectorVersion = null;
                            L.e(  "本机IP地址:" + newIPAddress + "   str:" + newIPString +"---serviceIp:"+serverIpAddress+">>>str:"+serverIpString);
                            ModbusTCPService service = ((LinkMainActivity) mActivity).getService();
                            // Collector setup needs a service and an attached, visible page;
                            // otherwise it is skipped for this broadcast.
                            if (mAttached && service != null && !isPageHidden) {
                                service.initCollector(mCurrentSSID, newIPString, serverIpString);
                            }
                            // With 4 levels calculateSignalLevel returns 0 to 3, so one of the
                            // first four icons of mWifiLevelRes is used here.
                            int level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 4);
                            mWifiLinkStatusIv.setImageResource(mWifiLevelRes[level]);
                            mSSIDNameTv.setText(mWiFiAdmin.trimSSIDQuato(mCurrentSSID));
                            mWiFiLinkStatusTv.setText(getString(R.string.link_connect_wifi_connected));

                        }
                    } else if (state == NetworkInfo.State.CONNECTING) {
                        mWiFiLinkStatusTv.setText(getString(R.string.link_connect_wifi_connecting));
                    } else if (state == NetworkInfo.State.DISCONNECTING) {
                        mWiFiLinkStatusTv.setText(getString(R.string.link_connect_wifi_disconnecting));
                    } else {
                        mWiFiLinkStatusTv.setText(getString(R.string.link_connect_wifi_disconnected));
                    }
                    previousState = state;
                }
            }
        }
    };

    /**
     * Signal icons for the current connection, indexed by a level from
     * WifiManager.calculateSignalLevel.
     */
    private int[] mWifiLevelRes = new int[]{R.drawable.link_wifi_rssi_middle_green_0, R.drawable.link_wifi_rssi_middle_green_1, R.drawable.link_wifi_rssi_middle_green_2, R.drawable.link_wifi_rssi_middle_green_3, R.drawable.link_wifi_rssi_middle_green_4};

    /**
     * Lock icons by signal level, handed to WiFiListConnectAdapter for the scan list rows.
     */
    private int[] mWifiListLevelRes = new int[]{R.drawable.link_wifi_lock_0, R.drawable.link_wifi_lock_1, R.drawable.link_wifi_lock_2, R.drawable.link_wifi_lock_3, R.drawable.link_wifi_lock_4};
    /**
     * Result of the most recent connectToCollector call made from a list click.
     */
    private boolean isConnectedToCollector = false;

    @Override
    protected View initRootView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.link_fragment_link_connect, null);
    }

    @Override
    protected void initViews(View view) {
        mContext = getActivity();
        // Progress dialog shown while connecting; every run of initProtoRunnable dismisses it.
        dialog = new CustomProgressDialog(mContext, getResources().getString(R.string.link_loading), R.drawable.frame);

        rxPermissions = new RxPermissions(this);

        mSSIDNameTv = (TextView) view.findViewById(R.id.tv_ssid);
        mWiFiLinkStatusTv = (TextView) view.findViewById(R.id.tv_wifi_link_status);
        mWifiLinkStatusIv = (ImageView) view.findViewById(R.id.iv_wifi_link_status);
        mWiFiListView = (ListView) view.findViewById(R.id.lv_wifi_list);

        mHelpTv = (TextView) view.findViewById(R.id.tv_system_link_tip);
        mBackIv = (ImageView) view.findViewById(R.id.iv_back);
        mActionTv = (TextView) view.findViewById(R.id.tv_action);
        mHelpIv = (ImageView) view.findViewById(R.id.iv_help);
        mDiagnoseBtn = (Button) view.findViewById(R.id.btn_link_diagnose);
        mRouterSettingBtn = (Button) view.findViewById(R.id.btn_router_setting);
        mDeviceParam = view.findViewById(R.id.btn_param_msg);
        systemSettingLayout = view.findViewById(R.id.system_setting_layout);
        noWifiTv = view.findViewById(R.id.no_wifi_list_tv);
        noWifiLayout = view.findViewById(R.id.no_wifi_layout);
        setSystemSettingStyle();
        // First poll runs after 2 s; each run then reposts itself.
        handler.postDelayed(initProtoRunnable, STATUS_REFRESH_TIME);

    }

    /**
     * Makes the part of the empty-list message from the link phrase to its end clickable and blue,
     * opening the system Wi-Fi settings.
     */
    private void setSystemSettingStyle() {
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        String systemStyle = mContext.getString(R.string.link_wifi_list_to_system);
        spannableString.append(systemStyle);
        ClickableSpan subjectSpan1 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Intent wifiSettingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(wifiSettingsIntent);
            }
        };
        int index = 0;
        try {
            // index is where the link phrase starts in the full message; both spans run from there
            // to the end of the text.
            index = systemStyle.indexOf(mContext.getString(R.string.link_conn_system_style_txt));
        } catch (Exception e) {
            e.printStackTrace();
        }
        spannableString.setSpan(subjectSpan1, index, systemStyle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        noWifiTv.setText(spannableString);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#448ACA")), index, systemStyle.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // LinkMovementMethod is needed for the ClickableSpan to receive taps.
        noWifiTv.setMovementMethod(LinkMovementMethod.getInstance());
        noWifiTv.setText(spannableString);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Takes the WiFiAdmin from the host activity again each time the fragment resumes.
        mWiFiAdmin = ((LinkMainActivity) Objects.requireNonNull(getActivity())).getWifiAdmin();
        getActivity().registerReceiver(mWiFiStateChangedReceiver, WiFiAdmin.getWifiIntentFilter());

    }

    /**
     * true shows the empty-state layout only while the scan list is empty; false always shows the
     * list. systemSettingLayout goes INVISIBLE rather than GONE, so its space stays reserved.
     */
    private void showNoWifiList(boolean isShow) {
        L.d(" is show wifi list :" + isShow);
        if (isShow) {
            if (mWiFiScanResult != null && mWiFiScanResult.size() > 0) {
                return;
            }
            noWifiLayout.setVisibility(View.VISIBLE);
            systemSettingLayout.setVisibility(View.INVISIBLE);
            mWiFiListView.setVisibility(View.GONE);
        } else {
            noWifiLayout.setVisibility(View.GONE);
            systemSettingLayout.setVisibility(View.VISIBLE);
            mWiFiListView.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("CheckResult")
    private void checkGPSPermission() throws Exception {
        // requestEachCombined emits one Permission for all three: granted only if each is granted,
        // shouldShowRequestPermissionRationale true if a denied one can still be asked again.
        rxPermissions.requestEachCombined(Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).subscribe(permission -> {
            L.i(TAG, "request location permission and Wi-Fi state permission ,result back：" + permission.granted);
            if (permission.granted) {
                // Location services must also be on; with GPS off the dialog offers location
                // settings, whose result comes back through onActivityResult.
                boolean gpsOpen = isGPSOpen();
                if (gpsOpen) {
                    getWifiList();
                } else {
                    // The dialog is built once and reused; declining it sets isChecked so later
                    // refreshes stop prompting.
                    if (gpsDialog == null) {
                        gpsDialog = new CommonDialog(context, R.style.CommonDialog, getString(R.string.link_permission_gprs_not_open), (dialog, confirm) -> {
                            if (confirm) {
                                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_GPS_SETTING);
                            } else {
                                isChecked = true;
                            }
                            gpsDialog.dismiss();
                        });
                    }
                    if (!gpsDialog.isShowing()) gpsDialog.show();
                }
            } else {
                // In both denial cases the user gets a toast and the empty state shows if no
                // earlier results exist.
                if (permission.shouldShowRequestPermissionRationale) {
                    CustomToast.longToast(context, R.string.link_permission_location);
                    showNoWifiList(mWiFiScanResult.size() <= 0);
                } else {
                    CustomToast.longToast(context, R.string.link_permission_location_no_open);
                    showNoWifiList(mWiFiScanResult.size() <= 0);
                }
            }

        });

    }

    /**
     * gps is Open
     *
     * @return true/false
     */
    private boolean isGPSOpen() {
        // Only the GPS provider is checked; a null LocationManager counts as off.
        LocationManager locationManager = (LocationManager) Objects.requireNonNull(getActivity()).getSystemService(Context.LOCATION_SERVICE);
        boolean openGPS = false;
        if (locationManager != null) {
            openGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        L.i(TAG, "check GPS is open：" + openGPS);
        return openGPS;
    }

    /**
     * Replaces the list with a fresh scan even when that scan is empty, unlike checkWifiList,
     * which keeps old entries when the scan returns nothing.
     */
    private void getWifiList() {
        List<HashMap<String, String>> scanResult = null;

        if (this.mWiFiScanResult.size() > 0) {
            this.mWiFiScanResult.clear();
        }
        scanResult = this.mWiFiAdmin.getWiFiScanResult();
        this.mWiFiScanResult.addAll(scanResult);
        this.mWiFiListAdapter.notifyDataSetChanged();
        showNoWifiList(this.mWiFiScanResult.size() <= 0);

    }

    /**
     * 查询设备信息
     */
    private void getDeviceMsg() {
        //如果未与采集器建立连接就不需要初始化设备信息
        if (collectorStatus != 0) {
            return;
        }
        // The service may not exist yet at the first polls, so it is asked for again here until
        // one is returned.
        if (service == null) {
            service = ((LinkMainActivity) mActivity).getService();
        }
        // The query is skipped once a protocol has loaded. A 101 reply with two or more entries
        // sets that flag, and a connect to a different SSID clears it.
        if (service != null && !ProtocolUtils.isLoadProtocolSucc) {
            //查询设备环境信息 ，0e  查询指令
            LinkGetDeviceDataReq reqFrame = new LinkGetDeviceDataReq(new byte[]{0x0e});
            L.e("");
            // writeFrame's return value is only logged.
            L.e("查询设备协议》》》》》》" + service.writeFrame(reqFrame, new DefaultResponseHandler(101, 2, handler)));
        }
    }

    @Override
    protected void initData() {
        context = getActivity();

        mWiFiAdmin = ((LinkMainActivity) Objects.requireNonNull(getActivity())).getWifiAdmin();

        service = ((LinkMainActivity) mActivity).getService();
        getActivity().registerReceiver(mWiFiStateChangedReceiver, WiFiAdmin.getWifiIntentFilter());
        mWiFiScanResult.clear();
        // Adapter and list view share mWiFiScanResult, so the scan methods only need
        // notifyDataSetChanged after editing it.
        mWiFiListAdapter = new WiFiListConnectAdapter(context, mWifiListLevelRes, mWiFiScanResult);
        mWiFiListView.setAdapter(mWiFiListAdapter);

        mActionTv.setVisibility(View.GONE);
        mActionTv.setText(R.string.link_next);
        mBackIv.setVisibility(View.VISIBLE);
        mHelpIv.setVisibility(View.VISIBLE);

        // Starts on the empty-state layout, since the list was just cleared.
        showNoWifiList(true);

        //update current info
        WifiInfo wifiInfo = mWiFiAdmin.getCurrentInfo();
        // With no current connection the header shows a connecting status and the weakest icon.
        if (wifiInfo == null) {
            mSSIDNameTv.setText("");
            mWiFiLinkStatusTv.setText(getString(R.string.link_connect_wifi_connecting));
            mWifiLinkStatusIv.setImageResource(R.drawable.link_wifi_rssi_middle_green_0);
        } else {
            // The progress dialog stays up until initProtoRunnable next runs.
            Utils.showDialogSilently(dialog);
            String ssid = wifiInfo.getSSID();
            if (TextUtils.isEmpty(ssid)) {
                mSSIDNameTv.setText("");
            } else {
                mSSIDNameTv.setText(mWiFiAdmin.trimSSIDQuato(ssid));
            }
            // Five levels give 0 to 4, matching the five icons in mWifiLevelRes.
            int level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);
            mWifiLinkStatusIv.setImageResource(mWifiLevelRes[level]);
            mWiFiLinkStatusTv.setText(getString(R.string.link_connect_wifi_connected));
        }

        //Listener
        mHelpTv.setOnClickListener(v -> {
            Intent wifiSettingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            startActivity(wifiSettingsIntent);
        });

        mWiFiListView.setOnItemClickListener(this);

        mBackIv.setOnClickListener(v -> {
            ((LinkMainActivity) mActivity).back();
        });

        mHelpIv.setOnClickListener(v ->
                startActivity(new Intent(mActivity, LinkHelpActivity.class)));

        mRouterSettingBtn.setOnClickListener(v -> {
            Intent intent = new Intent(mActivity, LinkRouterSettingActivity.class);
            // Passes the SSID as WifiInfo reported it, quotes included if any; the diagnosis
            // button below trims them first.
            intent.putExtra(EXTRA_SSID, mCurrentSSID);

            startActivity(intent);
        });

        mDiagnoseBtn.setOnClickListener(v -> {
            Intent intent = new Intent(context, LinkDiagnosisActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString(PARAM_SSID, Utils.trimSSIDQuato(mCurrentSSID));
            intent.putExtras(bundle);
            startActivity(intent);
        });

        mDeviceParam.setOnClickListener(v -> {
            ((LinkMainActivity) mActivity).selectTab(4);
        });


    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        isPageHidden = hidden;
        // On show, rescan and restart polling at the 2 s interval; on hide, stop polling.
        if (!hidden) {
            refreshWiFiList();
            STATUS_REFRESH_TIME = 2000;
            if(handler != null && initProtoRunnable != null){
                handler.postDelayed(initProtoRunnable, STATUS_REFRESH_TIME);
            }
        } else {
            if(handler != null && initProtoRunnable != null){
                handler.removeCallbacks(initProtoRunnable);
            }
        }
    }

    /**
     * refresh the wifi list
     */
    public void refreshWiFiList() {
        // Runtime permissions apply from API 23 (Build.VERSION_CODES.M); older versions scan
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!isChecked) {
                try {
                    checkGPSPermission();
                } catch (Exception e) {
                    e.printStackTrace();
                    showNoWifiList(true);
                }
            } else {
                // Without mRootView the list is not touched and the empty state is shown instead.
                if (mRootView != null) {
                    checkWifiList();
                } else {
                    showNoWifiList(true);
                }

            }
        } else {
            checkWifiList();
        }

    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        // The first attempt uses the default password; only if it fails does a dialog ask for one,
        // prefilled with the same literal.
        isConnectedToCollector = connectToCollector(i, null);
        if (!isConnectedToCollector) {
            AlertDialog.Builder ad = new AlertDialog.Builder(mActivity);
            ad.setIcon(android.R.drawable.ic_dialog_info);
            ad.setTitle(getString(R.string.link_input_pwd));
            final EditText et = new EditText(mActivity);
            et.setText("12345678");

            ad.setView(et);
            ad.setCancelable(true);
            Utils.showDialogSilently(dialog);
            // The typed, trimmed password is used for the second attempt; cancelling leaves
            // isConnectedToCollector false.
            ad.setPositiveButton(getString(R.string.sure), (dialog, which) -> {
                isConnectedToCollector = connectToCollector(i, et.getText().toString().trim());
            });
            ad.create().show();
        }
    }

    /**
     * i indexes mWiFiScanResult as shown in the list, and a null pwd falls back to the default.
     * Returns the result of mWiFiAdmin.connectEnhanced, or false if it throws.
     */
    private boolean connectToCollector(int i, String pwd) {
        if (pwd == null) {
            pwd = "12345678";
        }
        boolean connectResult = false;
        try {
            // The password and chosen scan entry are stored in the activity before connecting, so
            // they are kept even if the attempt fails.
            if (mAttached) {
                ((LinkMainActivity) this.mActivity).storePwd(pwd);
                ((LinkMainActivity) this.mActivity).storeWifiResult(mWiFiScanResult.get(i));
            }
            connectResult = mWiFiAdmin.connectEnhanced(mWiFiScanResult.get(i), pwd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (connectResult) {
            LinkMainActivity mActivity = (LinkMainActivity) this.mActivity;
            HashMap<String, String> resultMap = mWiFiScanResult.get(i);
            // Looks for the "SSID" key in the scan entry and stores its value in the activity; an
            // entry without it stores nothing.
            Iterator<String> it = resultMap.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                if (key.equals("SSID")) {
                    mActivity.storeSSID(resultMap.get(key));
                    break;
                }
            }
        }

        L.e("WI-FI 连接：" + (connectResult ? "连接成功：router：" + mWiFiScanResult.get(i) : "连接失败"));
        return connectResult;
    }

    /**
     * Receives device-query results: what 101 carries the reply in obj, what 2 asks for the query
     * to be sent again. Returning false lets the Handler's own handleMessage run as well.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            String value;
            switch (msg.what) {
                // reply to the device query
                case 101:
                    value = msg.obj.toString();
                    // Keeps the text starting two characters after the last colon, for example "r:
                    // P1,1.0#P2,2.0" becomes "P1,1.0#P2,2.0".
                    String versionStr = value.substring(value.lastIndexOf(":") + 2);
                    String tempVersion = null;
                    try {
                        // The version runs from one character before the first dot to the end, so
                        // "P1,1.0#P2,2.0" gives "1.0#P2,2.0". With no dot the start index is -2,
                        // substring throws, and tempVersion stays null, leaving collectorVersion
                        // unchanged.
                        tempVersion = versionStr.substring(versionStr.indexOf('.') - 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Each '#'-separated piece contributes its text before the first comma; empty
                    // pieces leave null in proArr. "P1,1.0#P2,2.0" yields ["P1", "P2"].
                    String[] splits = versionStr.split("#");
                    String[] proArr = new String[splits.length];
                    if (tempVersion != null) {
                        LinkMainActivity.collectorVersion = tempVersion;
                    }
                    L.e("本地版："+versionStr+",数采器版本："+tempVersion);
                    for (int i = 0; i < splits.length; i++) {
                        if (!TextUtils.isEmpty(splits[i])) {
                            proArr[i] = splits[i].split(",")[0];
                        }
                    }
                    // With at least two entries the first names the protocol file, here "P1.json";
                    // a single entry leaves ProtocolUtils unchanged.
                    if (proArr.length > 1) {
                        ProtocolUtils.protocolName = proArr[0] + ".json";
                        if (ProtocolUtils.protocolName != null) {
                            ProtocolUtils.isLoadProtocolSucc = true;
                        }
                    }

                    break;
                // query the device info again
                case 2:
                    getDeviceMsg();
                    break;
            }
            L.i("test》》》》："+ProtocolUtils.protocolName);
            return false;
        }
    });

    /**
     * Last status from service.isCollectorConnection; starts at -2, shown as disconnected, and
     * getDeviceMsg only queries while it is 0.
     */
    private int collectorStatus = -2;
    Runnable initProtoRunnable = new Runnable() {

        @Override
        public void run() {
            // Each run closes the progress dialog opened on start or on a list click.
            Utils.dimissDialogSilently(dialog);
            L.d(String.format("the current status（-1，未连接到数采器，0：已就绪，1：已连接）:%s ，刷新时间间隔：%s", collectorStatus, STATUS_REFRESH_TIME));

            if (service == null) {
                service = ((LinkMainActivity) mActivity).getService();
            }
            // setConnectState runs first so getDeviceMsg sees the fresh collectorStatus.
            setConnectState();
            getDeviceMsg();
            checkWifiList();
            // Reposting with STATUS_REFRESH_TIME picks up the interval just set by
            // setConnectState.
            handler.postDelayed(this, STATUS_REFRESH_TIME);
        }
    };

    /**
     * Uses the passed service rather than the field; with no current connection it only logs.
     */
    public void initService(ModbusTCPService service) {
        WifiInfo wifiInfo = mWiFiAdmin.getCurrentInfo();
        if (wifiInfo == null) {
            Log.d(TAG, "current no wifi connected");
        } else {
            String newIPString = Net.ip2StrReverseOrder(wifiInfo.getIpAddress());
            String serverIpString = Net.ip2StrReverseOrder(mWiFiAdmin.getServerIpAddress());
            String ssidStr = wifiInfo.getSSID();
            if(mAttached){
                mCurrentSSID = ssidStr;
                refreshWiFiList();
            }
            if (mAttached && service != null && !isPageHidden) {
                L.e("service WiFi信息：ssidStr:" + ssidStr +",newIPString:"+newIPString+",serverIpString:"+serverIpString);
                service.initCollector(ssidStr, newIPString, serverIpString);
            }
        }
    }

    /**
     * Maps status to text: -2 to disconnected, -1 and 1 to connected, 0 to
     * link_connect_wifi_connect with a 4 s poll and the progress dialog closed; any other value
     * leaves the text as it is.
     */
    private void setConnectState() {
        if (service != null) {
            collectorStatus = service.isCollectorConnection();
        }
        int name = -1;
        STATUS_REFRESH_TIME = 2000;
        switch (collectorStatus) {
            case -2:
                name = R.string.link_connect_wifi_disconnected;
                break;
            case -1:
                name = R.string.link_connect_wifi_connected;
                break;
            case 0:
                name = R.string.link_connect_wifi_connect;
                STATUS_REFRESH_TIME = 4000;
                Utils.dimissDialogSilently(dialog);
                break;
            case 1:
                name = R.string.link_connect_wifi_connected;
                break;
            default:
                break;
        }

        if (name == -1 || mContext == null) {
            return;
        }
        String s = mContext.getResources().getString(name);
        final Activity activity = getActivity();
        if (activity != null) {
            // The text is set through runOnUiThread so the update lands on the UI thread.
            activity.runOnUiThread(() -> mWiFiLinkStatusTv.setText(s));
        }

    }

    /**
     * Returns without touching the list when no permission passes hasOpsPermission or the scan is
     * null or empty, so earlier results stay on screen.
     */
    private void checkWifiList() {
        boolean checkSuccess = hasOpsPermission(context, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (!checkSuccess) return;
        List<HashMap<String, String>> scanResult = null;
        scanResult = mWiFiAdmin.getWiFiScanResult();
        if (mWiFiScanResult == null || scanResult == null || scanResult.size() <= 0) {
            return;
        }
        if (mWiFiScanResult.size() > 0) {
            mWiFiScanResult.clear();
        }
        mWiFiScanResult.addAll(scanResult);
        mWiFiListAdapter.notifyDataSetChanged();
        // scanResult is non-empty here, so this call always shows the list.
        showNoWifiList(scanResult.size() <= 0);
    }

    /**
     * Offers the system Wi-Fi settings when no networks are listed; builds the dialog once and
     * shows it only while the page is visible.
     */
    private void noWifiListDialog() {
        if (mWiFiScanResult != null && mWiFiScanResult.size() > 0) return;
        if (noWifiListDialog == null) {
            noWifiListDialog = new CommonDialog(context, R.style.CommonDialog, getString(R.string.get_wifi_list_failed_go_to_setting), (dialog, confirm) -> {
                if (confirm) {
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
                Utils.dimissDialogSilently(dialog);
            });
        }
        if (!noWifiListDialog.isShowing() && !isPageHidden) noWifiListDialog.show();
    }

    /**
     * Returns true as soon as one permission has no app-op or its op mode is 0 (MODE_ALLOWED);
     * false only when each one fails, and also for an empty argument list.
     */
    public static boolean hasOpsPermission(@NonNull Context context, @NonNull String... permissions) {
        for (String permission : permissions) {
            String op = AppOpsManagerCompat.permissionToOp(permission);
            // noteProxyOp records the op for this package and returns its mode.
            int mode = op != null ? AppOpsManagerCompat.noteProxyOp(context, op, context.getPackageName()) : 0;
            if (mode == 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Rescans only if GPS was switched on in the settings screen; otherwise reminds the user
        // with a toast.
        if (REQUEST_GPS_SETTING == requestCode) {
            if (isGPSOpen()) {
                getWifiList();
            } else {
                CustomToast.longToast(context, R.string.link_permission_location_no_open);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the poll so it does not run on a destroyed fragment, then releases the receiver
        // registered in initData.
        if(handler != null && initProtoRunnable != null){
            handler.removeCallbacks(initProtoRunnable);
        }
        mActivity.unregisterReceiver(mWiFiStateChangedReceiver);

    }
}

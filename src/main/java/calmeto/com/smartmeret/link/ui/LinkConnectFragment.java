/*
 * Runs the Wi-Fi connect screen hosted by LinkMainActivity; every activity call casts mActivity or
 * getActivity() to that type. It lists the scan results held by the activity's WiFiAdmin, connects
 * to a tapped network, and shows connection state through a broadcast receiver. When a connection
 * comes up, it passes the SSID, local IP and server IP to ModbusTCPService.initCollector. In
 * parallel, getDeviceMsg sends a protocol query whose reply arrives in handler, and
 * initProtoRunnable repeats it every 3 seconds until ProtocolUtils.isLoadProtocolSucc is set. On
 * resume it also checks the GPS provider and offers to open the location settings.
 */
package calmeto.com.smartmeret.link.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import calmeto.com.smartmeret.R;
import calmeto.com.smartmeret.link.collector.DefaultResponseHandler;
import calmeto.com.smartmeret.link.misc.Net;
import calmeto.com.smartmeret.link.modbus.wrapper.LinkGetDeviceDataReq;
import calmeto.com.smartmeret.link.service.ModbusTCPService;
import calmeto.com.smartmeret.link.util.L;
import calmeto.com.smartmeret.link.util.ProtocolUtils;
import calmeto.com.smartmeret.link.util.WiFiAdmin;
import calmeto.com.smartmeret.utils.CommonDialog;
import calmeto.com.smartmeret.utils.ConstantData;
import calmeto.com.smartmeret.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class LinkConnectFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    protected static final String TAG = "ClientConnectFragment";

    /**
     * This is taken from the host activity in initData and fetched again on every onResume.
     */
    private WiFiAdmin mWiFiAdmin;
    private WiFiListAdapter mWiFiListAdapter;
    /**
     * The adapter holds this same list instance, so the list is only cleared and refilled, never
     * reassigned; assigning a new list would leave the adapter showing the old one.
     */
    private List<HashMap<String, String>> mWiFiScanResult = new ArrayList<HashMap<String, String>>();
    /**
     * Holds the last state delivered by the receiver; only the receiver reads or writes it.
     */
    private NetworkInfo.State mCurrentWifiState;
    /**
     * Holds the SSID exactly as WifiInfo returns it, without trimSSIDQuato. It stays null until
     * the receiver sees CONNECTED or initService runs while attached, and storeSSID receives it as
     * it is.
     */
    private String mCurrentSSID;

    private ModbusTCPService service;
    private ImageView mBackIv;
    private TextView mActionTv;
    private Context context;
    private Button mRouterSettingBtn, mDiagnoseBtn, mDeviceParam;
    private ListView mWiFiListView;
    private TextView mHelpTv;
    private ImageView mHelpIv;
    private TextView refreshWifiTv;
    private ImageView mWifiLinkStatusIv;
    private TextView mSSIDNameTv;
    private TextView mWiFiLinkStatusTv;
    private Dialog permissionDialog;

    private boolean isChecked = false;
    private CommonDialog gpsDialog = null;
    /**
     * This request code is used when the GPS dialog launches the location settings screen.
     */
    private static int requestCodeGpsPermission = 10010;

    @Override
    protected View initRootView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_link_connect, null);
    }

    @Override
    protected void initViews(View rootView) {
        mSSIDNameTv = rootView.findViewById(R.id.tv_ssid);
        mWiFiLinkStatusTv = rootView.findViewById(R.id.tv_wifi_link_status);
        mWifiLinkStatusIv = (ImageView) rootView.findViewById(R.id.iv_wifi_link_status);
        mWiFiListView = (ListView) rootView.findViewById(R.id.lv_wifi_list);
        mHelpTv = (TextView) rootView.findViewById(R.id.tv_system_link_tip);
        mBackIv = (ImageView) rootView.findViewById(R.id.iv_back);
        mActionTv = (TextView) rootView.findViewById(R.id.tv_action);
        mHelpIv = (ImageView) rootView.findViewById(R.id.iv_help);
        mDiagnoseBtn = (Button) rootView.findViewById(R.id.btn_link_diagnose);
        mRouterSettingBtn = (Button) rootView.findViewById(R.id.btn_router_setting);
        mDeviceParam = (Button) rootView.findViewById(R.id.btn_param_msg);

        // The first protocol query is sent at once; initProtoRunnable starts re-sending it 3
        // seconds later for as long as loading has not succeeded.
        getDeviceMsg();
        handler.postDelayed(initProtoRunnable, 3000);
    }


    @Override
    public void onResume() {
        super.onResume();
        // A missing LocationManager is treated the same as a disabled GPS provider: both paths
        // call onGpsOpen.
        LocationManager locationManager
                = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            boolean isGpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!isGpsProvider) {
                onGpsOpen();
            }
        } else {
            onGpsOpen();
        }
        // The admin reference and the network list are renewed each time the fragment comes back
        // to the foreground.
        mWiFiAdmin = ((LinkMainActivity) getActivity()).getWifiAdmin();
        getActivity().registerReceiver(mWiFiStateChangedReceiver,WiFiAdmin.getWifiIntentFilter());
        refreshWiFiList();
    }

    /**
     * This appends the admin's current scan results without clearing first; refreshWiFiList clears
     * the list before calling it, so entries are not doubled.
     */
    private void refershWifiList() {
        mWiFiScanResult.addAll(mWiFiAdmin.getWiFiScanResult());
        mWiFiListAdapter.notifyDataSetChanged();
    }


    /**
     * The service is fetched lazily from the activity. A query is written only when a service
     * exists and the protocol has not loaded yet, so calls made after success do nothing.
     */
    private void getDeviceMsg() {
        if (service == null) {
            service = ((LinkMainActivity) mActivity).getService();
        }
        if (service != null && !ProtocolUtils.isLoadProtocolSucc) {
            // The request frame carries the single byte 0x0E. The 101 and 2 given to
            // DefaultResponseHandler are the what codes that handler switches on below.
            LinkGetDeviceDataReq reqLinkGetDeviceDataReq = new LinkGetDeviceDataReq(new byte[]{0x0E});
            L.e("");
            L.e("查询设备协议》》》》》》" + service.writeFrame(reqLinkGetDeviceDataReq, new DefaultResponseHandler(101, 2, handler)));
        }
    }

    /**
     * The Handler is built when the field is initialized, so it is bound to the looper of the
     * thread that constructs the fragment; it handles the query replies.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    // Any 101 reply cancels the pending retry, whether or not the parsing below
                    // marks the protocol as loaded.
                    handler.removeCallbacks(initProtoRunnable);

                    String versions = msg.obj.toString();
                    // Everything after the last colon is kept, skipping one more character. For
                    // example, "ver: A,1#B,2" has its colon at index 3, so substring(5) gives
                    // "A,1#B,2". With no colon the index is -1 and substring(1) drops only the
                    // first character.
                    String newversions = versions.substring(versions.lastIndexOf(":") + 2);
                    // The "#" pieces become entries, and the first comma field of each is kept.
                    // "A,1#B,2" gives ["A","B"]; an empty piece leaves null at its slot but still
                    // counts toward the array length.
                    String[] allValues = newversions.split("#");
                    String[] protoName = new String[allValues.length];
                    L.e("本地版：" + newversions);
                    for (int i = 0; i < allValues.length; i++) {
                        if (!TextUtils.isEmpty(allValues[i])) {
                            String[] valueProto = allValues[i].split(",");
                            protoName[i] = valueProto[0];
                        }
                    }
                    // Only the entry count decides. With more than one entry,
                    // ConstantData.PROTOCOL_TEST is assigned whatever names were parsed, and the
                    // load flag is set.
                    if (protoName.length > 1) {
                        ProtocolUtils.protocolName = ConstantData.PROTOCOL_TEST;
                        if (ProtocolUtils.protocolName != null) {
                            ProtocolUtils.isLoadProtocolSucc = true;
                            handler.removeCallbacks(initProtoRunnable);
                        }
                    }
                    break;
                // This what code sends the protocol query again.
                case 2:
                    getDeviceMsg();
                    break;
                default:
                    break;
            }
            L.i("item_gray_bg》》》》：" + ProtocolUtils.protocolName);
            // Returning false lets the Handler's own handleMessage run as well; for a plain
            // Handler that does nothing.
            return false;
        }
    });
    /**
     * Reposts itself every 3 seconds until loading succeeds; the 101 reply or onDestroy removes it.
     */
    Runnable initProtoRunnable = new Runnable() {
        @Override
        public void run() {
            // This check ends the loop once case 101 has set the flag, even if a run was already
            // queued when that case removed the callbacks.
            if (!ProtocolUtils.isLoadProtocolSucc) {
                L.e(" postdelay》》》》》》》初始化获取协议");
                getDeviceMsg();
                handler.postDelayed(this, 3000);
            }
        }
    };

    @Override
    protected void initData() {
        // This runs from onActivityCreated, after initViews, so every view field used below is
        // already bound.
        context = getActivity();
        mWiFiAdmin = ((LinkMainActivity) getActivity()).getWifiAdmin();
        getActivity().registerReceiver(mWiFiStateChangedReceiver,WiFiAdmin.getWifiIntentFilter());
        // 刷新ListView数据
        mWiFiScanResult.clear();
        // The adapter wraps mWiFiScanResult itself, so later clears and refills appear after
        // notifyDataSetChanged.
        mWiFiListAdapter = new WiFiListAdapter(mWiFiScanResult);
        mWiFiListView.setAdapter(mWiFiListAdapter);


        mActionTv.setVisibility(View.VISIBLE);
        mActionTv.setText(R.string.link_next);
        mBackIv.setVisibility(View.VISIBLE);
        mHelpIv.setVisibility(View.VISIBLE);

        // 获取当前WiFi连接信息，并刷新UI
        WifiInfo wifiInfo = mWiFiAdmin.getCurrentInfo();
        // With no connection info, the screen shows an unknown SSID and the connecting text with
        // the level-0 icon.
        if (wifiInfo == null) {
            mSSIDNameTv.setText(getString(R.string.connect_ssid_unknown));
            mWiFiLinkStatusTv.setText(getString(R.string.connect_wifi_connecting));
            mWifiLinkStatusIv.setImageResource(R.drawable.link_wifi_rssi_middle_green_0);
        } else {
            String ssidStr = wifiInfo.getSSID();
            if (TextUtils.isEmpty(ssidStr)) {
                mSSIDNameTv.setText(getString(R.string.connect_ssid_unknown));
            } else {
                // Only the displayed text goes through trimSSIDQuato; mCurrentSSID is not set
                // here.
                mSSIDNameTv.setText(mWiFiAdmin.trimSSIDQuato(ssidStr));
            }
            // Five levels give an index from 0 to 4, matching the five drawables in mWifiLevelRes;
            // the strongest signal maps to index 4.
            int level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);
            mWifiLinkStatusIv.setImageResource(mWifiLevelRes[level]);
            mWiFiLinkStatusTv.setText(getString(R.string.connect_wifi_connected));
        }
        mHelpTv.setOnClickListener(this);
        mWiFiListView.setOnItemClickListener(this);
        mBackIv.setOnClickListener(this);
        mActionTv.setOnClickListener(this);
        mHelpIv.setOnClickListener(this);
        mRouterSettingBtn.setOnClickListener(this);
        mDiagnoseBtn.setOnClickListener(this);
        mDeviceParam.setOnClickListener(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // When the fragment is shown again through show/hide rather than resumed, this rebuilds
        // the list.
        if (!hidden) {
            refreshWiFiList();
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // btn_router_setting and tv_action behave the same: they store mCurrentSSID, which can
            // still be null, and then switch the activity to tab 1.
            case R.id.btn_router_setting:
                //存储SSID
                ((LinkMainActivity) mActivity).storeSSID(mCurrentSSID);
                ((LinkMainActivity) mActivity).selectTab(1);
                break;
            case R.id.btn_link_diagnose:
                ((LinkMainActivity) mActivity).selectTab(2);
                break;
            case R.id.btn_param_msg://查看当前设备信息
                ((LinkMainActivity) mActivity).selectTab(4);
                break;
            // Opens the system Wi-Fi settings so the user can connect by hand.
            case R.id.tv_system_link_tip: //打开系统设置
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
                break;
            case R.id.iv_back:
                ((LinkMainActivity) mActivity).back();
                break;
            case R.id.tv_action:
                //存储SSID
                ((LinkMainActivity) mActivity).storeSSID(mCurrentSSID);
                ((LinkMainActivity) mActivity).selectTab(1);
                break;
            case R.id.iv_help:
                startActivity(new Intent(mActivity, LinkHelpActivity.class));
                break;
        }
    }


    /**
     * mRootView being non-null means onCreateView has run. The list is emptied and then refilled,
     * so its contents are replaced, not extended.
     */
    public void refreshWiFiList() {
        if (mRootView != null) {
            if (mWiFiScanResult.size() > 0) {
                mWiFiScanResult.clear();
            }
            refershWifiList();
            mWiFiListAdapter.notifyDataSetChanged();
        }
    }


    /**
     * 触摸WiFi列表Item事件响应
     *
     * @param parent   The AdapterView where the click happened.
     * @param view     The view within the AdapterView that was clicked (this
     *                 will be a view provided by the adapter)
     * @param position The position of the view in the adapter.
     * @param id       The row id of the item that was clicked.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

        // The first attempt passes null, which connectToCollector turns into the default
        // "12345678". The password dialog appears only when that attempt returns false, and it is
        // prefilled with the same default.
        boolean isLinked = connectToCollector(position, null);
        if (!isLinked) {

            // create a dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            // set title
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setTitle(getString(R.string.input_pwd));
            // create a editText
            final EditText editText = new EditText(mActivity);
            editText.setText("12345678");
            builder.setView(editText);
            // set of the dialog can cancel
            builder.setCancelable(true);


            builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The typed text is trimmed, and an empty result is passed on as is: only null
                    // is swapped for the default. The return value of this second attempt is not
                    // checked.
                    String password = editText.getText().toString().trim();
                    connectToCollector(position, password);
                }
            });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }

    }

    /**
     * Returns false if any exception is thrown, for example when position is past the end of a
     * list that was refreshed after the tap.
     */
    private boolean connectToCollector(int position, String password) {
        if (password == null) {
            password = "12345678";
        }
        boolean isConnect = false;
        try {
            // The activity records the password and the chosen scan entry only while the fragment
            // is attached, and it does so before connecting, so they are stored even if the
            // connection fails.
            if (mAttached) {
                ((LinkMainActivity) mActivity).storePwd(password);
                ((LinkMainActivity) mActivity).storeWifiResult(mWiFiScanResult.get(position));
            }
            isConnect = mWiFiAdmin.connectEnhanced(mWiFiScanResult.get(position), password);
        } catch (Exception e) {
            e.printStackTrace();
        }

        L.e("蓝牙连接》》》" + isConnect);
        return isConnect;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every pending message and callback, initProtoRunnable included, so
        // no query is sent after destruction.
        handler.removeCallbacksAndMessages(null);
        mActivity.unregisterReceiver(mWiFiStateChangedReceiver);
    }


    /**
     * The parameter shadows the service field, so the service passed in is used and the field is
     * left unchanged.
     */
    public void initService(ModbusTCPService service) {
        WifiInfo wifiInfo = mWiFiAdmin.getCurrentInfo();
        if (wifiInfo == null) {
            Log.d(TAG, "current no wifi connected");
            return;
        }
        // Both addresses are turned from the int form returned by WifiInfo and the admin into
        // strings by Net.ip2StrReverseOrder.
        final String newIPString = Net.ip2StrReverseOrder(wifiInfo.getIpAddress());

        final String serviceIPString = Net.ip2StrReverseOrder(mWiFiAdmin.getServerIpAddress());
        final String sSID = wifiInfo.getSSID();

        // When the fragment is detached, neither the SSID, the list nor the service is touched.
        if (mAttached) {

            mCurrentSSID = sSID;
            // 刷新WiFi列表显示
            refreshWiFiList();
        }
        if (mAttached && service != null) {
            L.e("WiFi信息：ssidStr" + sSID + ",newIPString" + newIPString + "," + serviceIPString);
            service.initCollector(sSID, newIPString, serviceIPString);
        }
    }

    /**
     * This is indexed by WifiManager.calculateSignalLevel. Its five entries allow indices 0 to 4,
     * so a level count above 5 would run past the end.
     */
    private int[] mWifiLevelRes = {R.drawable.link_wifi_rssi_middle_green_0, R.drawable.link_wifi_rssi_middle_green_1,
            R.drawable.link_wifi_rssi_middle_green_2, R.drawable.link_wifi_rssi_middle_green_3, R.drawable.link_wifi_rssi_middle_green_4};

    /**
     * This is indexed by the parsed "LEVEL" value of a scan entry, which must lie between 0 and 4.
     */
    private int[] mWifiListLevelRes = {R.drawable.link_wifi_lock_0, R.drawable.link_wifi_lock_1,
            R.drawable.link_wifi_lock_2, R.drawable.link_wifi_lock_3,
            R.drawable.link_wifi_lock_4};


    /**
     * The receiver is registered with WiFiAdmin.getWifiIntentFilter, and only
     * NETWORK_STATE_CHANGED_ACTION is acted on here; info may be absent, in which case nothing
     * changes.
     */
    private BroadcastReceiver mWiFiStateChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();


            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                //WiFi连接状态改变
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (info != null) {
                    NetworkInfo.State state = info.getState();
                    mCurrentWifiState = state;
                    // On CONNECTED, the receiver reads the live connection, hands it to the
                    // service and updates the header views.
                    if (mCurrentWifiState == NetworkInfo.State.CONNECTED) {
                        //已连接
                        WifiInfo wifiInfo = mWiFiAdmin.getCurrentInfo();
                        if (wifiInfo != null) {
                            mCurrentSSID = wifiInfo.getSSID();
                            int ipAddress = wifiInfo.getIpAddress();
                            String str = Net.ip2StrReverseOrder(ipAddress);
                            int serverIpAddress = mWiFiAdmin.getServerIpAddress();
                            String str2 = Net.ip2StrReverseOrder(serverIpAddress);
                            L.e("本机IP地址:" + ipAddress + "   str:" + str + "---serviceIp:" + serverIpAddress + ">>>str:" + str2);
                            // The service is taken from the activity on each event rather than
                            // from the field, so it works even when getDeviceMsg has not cached
                            // one yet.
                            ModbusTCPService service = ((LinkMainActivity) mActivity).getService();
                            if (mAttached && service != null) {
                                service.initCollector(mCurrentSSID, str, str2);
                            }

                            // Four levels give an index from 0 to 3, so only the first four icons
                            // are used here; the strongest signal shows green_3, whereas initData
                            // can show green_4.
                            int level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 4);
                            mWifiLinkStatusIv.setImageResource(mWifiLevelRes[level]);
                            mSSIDNameTv.setText(mWiFiAdmin.trimSSIDQuato(mCurrentSSID));
                            mWiFiLinkStatusTv.setText(getString(R.string.connect_wifi_connected));
                        }
                    } else if (mCurrentWifiState == NetworkInfo.State.CONNECTING) {
                        mWiFiLinkStatusTv.setText(getString(R.string.connect_wifi_connecting));
                    } else if (mCurrentWifiState == NetworkInfo.State.DISCONNECTING) {
                        mWiFiLinkStatusTv.setText(getString(R.string.connect_wifi_disconnecting));
                    } else {
                        mWiFiLinkStatusTv.setText(getString(R.string.connect_wifi_disconnected));
                    }
                }
            }
        }
    };

    /**
     * Holds a row's child views and is stored as the row's tag, so recycled rows skip
     * findViewById.
     */
    class ViewHolder {
        ImageView inverterIv;
        TextView ssidTv;
        ImageView signalIv;
    }

    private class WiFiListAdapter extends BaseAdapter {
        /**
         * This is the fragment's own scan list, not a copy, so it reflects every clear and refill.
         */
        private List<HashMap<String, String>> mDatas;

        public WiFiListAdapter(List<HashMap<String, String>> datas) {
            mDatas = datas;
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return mDatas == null ? 0 : mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;
            // A row is inflated only when there is no recycled view; otherwise the holder is read
            // back from the recycled view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                view = View.inflate(getActivity(), R.layout.item_wifi_list_connect_fragment, null);
                holder.inverterIv = (ImageView) view.findViewById(R.id.iv_inverter);
                holder.ssidTv = (TextView) view.findViewById(R.id.tv_ssid);
                holder.signalIv = (ImageView) view.findViewById(R.id.iv_signal);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            // String.valueOf shows the text "null" when an entry has no "SSID" key.
            holder.ssidTv.setText(String.valueOf(mDatas.get(position).get("SSID")));
            // parseInt throws on a missing or non-numeric "LEVEL", and a value outside 0 to 4
            // throws when indexing mWifiListLevelRes.
            int level = Integer.parseInt(mDatas.get(position).get("LEVEL"));
            holder.signalIv.setImageResource(mWifiListLevelRes[level]);

            return view;
        }


    }

    @SuppressLint("CheckResult")
    private void checkGPSPermission() {
    }

    /**
     * Does nothing below API 23. Besides the direct call from onResume, the method is annotated as
     * an EventBus subscriber.
     */
    @Subscribe
    public void onGpsOpen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkGPS();
        }
    }

    /**
     * Acts only when the GPS provider is disabled; if there is no LocationManager, this method
     * does nothing.
     */
    public void checkGPS() {
        LocationManager locationManager
                = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            boolean isGpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!isGpsProvider) {
                // A dialog that is still showing is kept, so repeated resumes do not stack
                // dialogs; a dismissed one is replaced by a new dialog built the same way as in
                // the else branch.
                if (gpsDialog != null) {
                    if (!gpsDialog.isShowing()) {
                        gpsDialog = new CommonDialog(getActivity(),
                                R.style.CommonDialog,
                                getString(R.string.permission_gprs_not_open),
                                new CommonDialog.OnCloseListener() {
                                    @Override
                                    public void onClick(Dialog dialog, boolean confirm) {
                                        // Confirming opens the location settings with request code
                                        // 10010. The dialog is dismissed on either button.
                                        if (confirm) {
                                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                            startActivityForResult(intent, requestCodeGpsPermission);
                                        }
                                        Utils.dimissDialogSilently(dialog);
                                    }
                                });
                        gpsDialog.show();
                    }
                } else {
                    gpsDialog = new CommonDialog(getActivity(),
                            R.style.CommonDialog,
                            getString(R.string.permission_gprs_not_open),
                            new CommonDialog.OnCloseListener() {
                                @Override
                                public void onClick(Dialog dialog, boolean confirm) {
                                    if (confirm) {
                                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        startActivityForResult(intent, requestCodeGpsPermission);
                                    }
                                    Utils.dimissDialogSilently(dialog);
                                }
                            });
                    gpsDialog.show();
                }
            }
        }
    }
}

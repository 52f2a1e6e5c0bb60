/*
 * Shows collector device information and the device's protocol settings in two switchable tabs. On
 * the device tab, the keys in collectorList are requested in one LinkGetDeviceDataReq through the
 * host's ModbusTCPService. The reply goes through DefaultResponseHandler to handler1, which either
 * parses it into CollectorMsg rows (split into a fixed list and an expandable extra list) or shows
 * an error toast. A reply carrying the protocol key stores a protocol file name in ProtocolUtils.
 * The protocol tab reads that name in dataInit to load a Configuration and list its SystemVC
 * entries. Tapping an entry that has segments opens LinkParamMsgActivity. isDeviceMsgFlag records
 * which tab is showing and gates the device queries.
 */
package com.calmeto.wificonfig.Link.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmeto.wificonfig.Link.bean.CollectorMsg;
import com.calmeto.wificonfig.Link.bean.Configuration;
import com.calmeto.wificonfig.Link.bean.MessageEvent;
import com.calmeto.wificonfig.Link.bean.Segment;
import com.calmeto.wificonfig.Link.bean.SystemVC;
import com.calmeto.wificonfig.Link.collector.DefaultResponseHandler;
import com.calmeto.wificonfig.Link.modbus.wrapper.LinkGetDeviceDataReq;
import com.calmeto.wificonfig.Link.service.ModbusTCPService;
import com.calmeto.wificonfig.Link.ui.adapter.DeviceSettingAdapter;
import com.calmeto.wificonfig.Link.ui.adapter.ProSettingAdapter;
import calmeto.com.smartmeret.ui.CustomProgressDialog;
import com.calmeto.wificonfig.Link.util.CustomToast;
import com.calmeto.wificonfig.Link.util.L;
import com.calmeto.wificonfig.Link.util.ProtocolUtils;
import com.calmeto.wificonfig.Link.util.Utils;
import com.calmeto.wificonfig.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public class LinkDeviceMsgFragment extends BaseFragment {
    /**
     * Bundle key under which the item click handler passes the host's stored SSID to
     * LinkParamMsgActivity.
     */
    public static final String PARAM_SSID = "param_ssid";
    @SuppressLint("HandlerLeak")
    private ProSettingAdapter settingAdapter = null;
    private Configuration configuration = null;
    private CustomProgressDialog dialog;
    private ModbusTCPService service;
    private ImageView back;
    private TextView tips;
    private ListView listView;
    private RelativeLayout layoutLeft, layoutRight;
    private TextView coll1, coll2, btnRefresh;
    private ListView deviceMsgListView;
    private String[] collectorMsg = null;
    /**
     * The rows for the first eight keys, always shown in collector_msg_listview.
     */
    private List<CollectorMsg> collectorMsgList = new ArrayList<CollectorMsg>();
    /**
     * The rows for the remaining keys, shown in addListView only while the extra section is
     * expanded.
     */
    private List<CollectorMsg> collectorMsgAdd = new ArrayList<CollectorMsg>();
    private LayoutInflater inflater;
    private ImageView layoutSwitchIv;
    private DeviceSettingAdapter deviceSettingAdapter = null;
    private DeviceSettingAdapter deviceSettingAdapterAdd = null;
    private View view1, view2;
    /**
     * Backs settingAdapter. dataInit refills it from the loaded Configuration, and the item click
     * handler reads titles from it by position.
     */
    private List<SystemVC> list = new ArrayList<SystemVC>();
    String protocolName = null;
    private long refreshTime = 3000;
    /**
     * Set only in onHiddenChanged and false until then, so switchLoading shows no loading dialog
     * before the fragment has been reported visible.
     */
    private boolean isPageShow;
    private Context context;
    private ListView addListView;
    /**
     * Message code DefaultResponseHandler sends on a reply; RESULT_FAILED is the code it sends on
     * failure.
     */
    private int RESULT_QUERY_COLLECTOR_MSG = 1011;
    private static final int RESULT_FAILED = 2;
    /**
     * Keys requested in one request. Index i pairs with name i of R.array.link_collector_param,
     * and setHandleMsg matches reply keys against these values.
     */
    private byte[] collectorList = new byte[]{0x01, 0x02, 0x05, 0x06, 0x07, 0x0b, 0x0c, 0x30, 0x03, 0x04, 0x0e, 0x22, 0x29};
    /**
     * Dispatches the codes given to DefaultResponseHandler. A reply goes to setHandleMsg.
     * RESULT_FAILED hides the loading dialog and toasts by arg1: 2 gives the error status text, 1
     * gives the timeout text, and any other arg1 toasts an empty string. Code 3 toasts the error
     * status text.
     */
    private Handler handler1 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == RESULT_QUERY_COLLECTOR_MSG) {
                setHandleMsg(msg);
            } else if (msg.what == RESULT_FAILED) {
                switchLoading(false);
                String errorString = "";
                if (msg.arg1 == 2) {
                    errorString = context.getString(R.string.link_collector_result_tip_error_status);
                } else if (msg.arg1 == 1) {
                    errorString = context.getString(R.string.link_collector_result_tip_timeout);
                }
                CustomToast.shortToast(context,errorString);
            } else if (msg.what == 3) {
                switchLoading(false);
                CustomToast.shortToast(context, R.string.link_collector_result_tip_error_status);
            }
            // Returning false lets the Handler's own handleMessage run as well, and this plain
            // Handler does not override it.
            return false;
        }
    });
    private Handler handler;
    // 连接状态文字，按上报的状态码取值
    private int[] devConnStatusList = new int[]{
            R.string.link_connect_wifi_connected,
            R.string.link_collect2router
    };
    private int[] wifiConnStatusList = new int[]{
            R.string.link_connect_wifi_connected,
            R.string.link_device_conn_none,
            R.string.link_device_conn_dhcp_failed
    };
    /**
     * True while the protocol tab is shown (set in changeLayout). The refresh button and automatic
     * queries only run while it is false.
     */
    private boolean isDeviceMsgFlag = false;
    /**
     * Tracks whether the extra list is expanded. addLayout's click handler toggles it after
     * starting the arrow animation.
     */
    private boolean showMoreFlag = false;

    @Override
    protected View initRootView(LayoutInflater inflater) {
        // Kept so initViews can inflate the extra section with the same inflater.
        this.inflater = inflater;
        return inflater.inflate(R.layout.link_fragment_link_device_msg, null);
    }

    @Override
    protected void initViews(View rootView) {
        // Taken from the root view and used for strings, toasts, adapters and the activity intent.
        context = rootView.getContext();
        handler = new Handler();
        view1 = rootView.findViewById(R.id.view1);
        view2 = rootView.findViewById(R.id.view2);
        tips = (TextView) rootView.findViewById(R.id.setting_tips);
        layoutLeft = (RelativeLayout) rootView.findViewById(R.id.layout_device_msg);
        layoutRight = (RelativeLayout) rootView.findViewById(R.id.layout_device_msg2);

        listView = (ListView) rootView.findViewById(R.id.lv_param_list);

        coll1 = (TextView) rootView.findViewById(R.id.layout_collector1);
        coll2 = (TextView) rootView.findViewById(R.id.layout_collector2);

        back = (ImageView) rootView.findViewById(R.id.iv_back);
        btnRefresh = (TextView) rootView.findViewById(R.id.tv_action);
        btnRefresh.setText(getResources().getString(R.string.link_refresh));
        back.setVisibility(View.VISIBLE);

        dialog = new CustomProgressDialog(context, getResources().getString(R.string.link_loading), R.drawable.frame);

        deviceMsgListView = (ListView) rootView.findViewById(R.id.collector_msg_listview);

        collectorMsg = context.getResources().getStringArray(R.array.link_collector_param);

        // Pairs each name with the key at the same index in collectorList. Indices 0–7 go to the
        // fixed list and the rest to the extra list; for example, 13 names give 8 fixed rows and 5
        // extra rows. The name array must not be longer than collectorList.
        for (int i = 0; i < collectorMsg.length; i++) {
            CollectorMsg collmsg = new CollectorMsg();
            collmsg.setName(collectorMsg[i]);
            collmsg.setKey(collectorList[i]);
            if (i < 8)
                collectorMsgList.add(collmsg);
            else
                collectorMsgAdd.add(collmsg);
        }
        // The extra section is inflated separately and placed below collector_msg_listview inside
        // layoutLeft through the BELOW rule.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View nulllView = inflater.inflate(R.layout.link_fragment_link_device_msg_add, null);
        params.addRule(RelativeLayout.BELOW, R.id.collector_msg_listview);
        nulllView.setLayoutParams(params);
        RelativeLayout addLayout = (RelativeLayout) nulllView.findViewById(R.id.add_layout_controlor);
        layoutSwitchIv = (ImageView) nulllView.findViewById(R.id.add_layout_controlor_img);
        addListView = (ListView) nulllView.findViewById(R.id.add_listview);
        // This overload takes a child index. MATCH_PARENT is -1, which appends the view at the end
        // and keeps the layout params set above.
        layoutLeft.addView(nulllView, RelativeLayout.LayoutParams.MATCH_PARENT);
        deviceSettingAdapter = new DeviceSettingAdapter(context, collectorMsgList);
        deviceSettingAdapterAdd = new DeviceSettingAdapter(context, collectorMsgAdd);
        deviceMsgListView.setAdapter(deviceSettingAdapter);
        addListView.setAdapter(deviceSettingAdapterAdd);

        settingAdapter = new ProSettingAdapter(context, list);
        listView.setAdapter(settingAdapter);
        btnRefresh.setText(R.string.link_refresh);
        // Refresh only queries while the device tab is shown.
        btnRefresh.setOnClickListener(v -> {
            if (!isDeviceMsgFlag) {
                getDeviceMsg();
            }
        });
        coll1.setOnClickListener(v -> changeLayout(0));
        coll2.setOnClickListener(v -> changeLayout(1));
        back.setOnClickListener(v -> {
            Objects.requireNonNull(getActivity()).finish();
        });
        addLayout.setOnClickListener(v -> {
            // The arrow animation is chosen before the flag flips, so setAnimationRote sees the
            // state before the tap.
            setAnimationRote();
            if (showMoreFlag) {
                showMoreFlag = false;
                addListView.setVisibility(View.GONE);
            } else {
                showMoreFlag = true;
                addListView.setVisibility(View.VISIBLE);
            }
        });
        listView.setOnItemClickListener(new listViewItem());
    }

    @Override
    protected void initData() {
    }

    /**
     * The service is fetched from the host on first use and then cached. If the host has none yet,
     * nothing happens. A false writeFrame result hides the loading dialog and toasts at once. A
     * true result means the answer arrives later through handler1.
     */
    private void getDeviceMsg() {
        isDeviceMsgFlag = false;
        if (service == null)
            service = ((LinkMainActivity) mActivity).getService();
        if (service != null) {
            switchLoading(true);
            LinkGetDeviceDataReq req = new LinkGetDeviceDataReq(collectorList);
            boolean result = service.writeFrame(req, new DefaultResponseHandler(RESULT_QUERY_COLLECTOR_MSG, RESULT_FAILED, handler1));

            if (!result) {
                switchLoading(false);
                CustomToast.shortToast(context,R.string.link_collector_result_tip_error_status);
            }
        }
    }

    /**
     * Hiding always runs. Showing only happens while the fragment is visible, so a query started
     * while hidden shows no dialog.
     */
    private void switchLoading(boolean isSwitch) {
        if (!isSwitch) {
            Utils.dimissDialogSilently(dialog);
        } else {
            if (isPageShow) {
                Utils.showDialogSilently(dialog);
            }
        }
    }


    /**
     * A reply with no payload hides the dialog and, on the device tab, sends the query again.
     */
    private void setHandleMsg(Message msg) {
        if (msg == null || msg.obj == null) {
            Utils.dimissDialogSilently(dialog);
            if (!isDeviceMsgFlag) {
                getDeviceMsg();
            }
            return;
        }
        try {
            String msgInfo = msg.obj.toString();
            L.d("collector msg :" + msgInfo);
            // Parsing starts after the last "dat:" in the reply text. If the marker is absent,
            // lastIndexOf gives -1 and parsing starts at index 3.
            int start = msgInfo.lastIndexOf("dat:") + 4;
            msgInfo = msgInfo.substring(start);
            JSONObject jsonObject = new JSONObject(msgInfo);
            Map<String, String> datMap = ProtocolUtils.object2Map(jsonObject);
            // Each reply key is compared as an integer against the fixed rows, then against the
            // extra rows. Each list stops at its first matching row.
            for (String s : datMap.keySet()) {
                for (int j = 0; j < collectorMsgList.size(); j++) {
                    CollectorMsg collmsg = collectorMsgList.get(j);
                    if (collmsg.getKey() == Integer.parseInt(s)) {
                        String dataValue = datMap.get(s);
                        if (j == 0) {
                            //设备类型
                            dataValue = Utils.getDeviceType(dataValue);
                        } else if (j == 7) {
                            String[] split = dataValue.split(",");
                            int wifiStatus = Integer.parseInt(split[2]);
                            if (wifiStatus < devConnStatusList.length)
                                dataValue = context.getResources().getString(devConnStatusList[wifiStatus]);
                        }
                        collmsg.setVal(dataValue);
                        break;
                    }
                }
                for (int k = 0; k < collectorMsgAdd.size(); k++) {
                    CollectorMsg collmsg = collectorMsgAdd.get(k);
                    if (collmsg.getKey() == Integer.parseInt(s)) {
                        String dataValue = datMap.get(s);
                        // For the protocol key (collectorList index 10), the first comma field
                        // plus ".json" becomes the protocol file name. For example, "abc,1" gives
                        // "abc.json". It is stored in ProtocolUtils so the protocol tab's dataInit
                        // can load it.
                        if (collmsg.getKey() == collectorList[10]) {
                            //设备协议
                            String[] split = dataValue.split(",");
                            String protocol = split[0];

                            protocolName = protocol + ".json";
                            ProtocolUtils.protocolName = protocolName;
                            ProtocolUtils.isLoadProtocolSucc = true;
                                    L.e( " 设备协议：" + protocol);
                            initData();
                        }
                        // The row shows the whole raw value, not only the protocol name.
                        collmsg.setVal(datMap.get(s));
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // A parse error stops handling the remaining keys. Rows already updated keep their new
            // values.
            e.printStackTrace();
            switchLoading(false);
        } finally {
            // Runs on success and failure alike, so the dialog always closes and both lists redraw
            // with whatever values were set.
            Utils.dimissDialogSilently(dialog);
            deviceSettingAdapter.notifyDataSetChanged();
            deviceSettingAdapterAdd.notifyDataSetChanged();
        }
    }

    @SuppressLint("HandlerLeak")
    private void dataInit() {
        try {
            protocolName = ProtocolUtils.protocolName;
            if (isDeviceMsgFlag) {
                isShowNoProtocolTips(TextUtils.isEmpty(protocolName));
            }
            configuration = ProtocolUtils.getProConfiguration(context, protocolName);
            if (list != null && list.size() > 0) {
                list.clear();
                settingAdapter.notifyDataSetChanged();
            }
            if (configuration != null && list != null) {
                list.addAll(configuration.getSystemInfoVC());
                settingAdapter.notifyDataSetChanged();
                isShowNoProtocolTips(false);
            } else {
                //show no protocol
                isShowNoProtocolTips(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows either the no-protocol tip or the settings list, never both.
     */
    private void isShowNoProtocolTips(boolean isShow) {
        if (isShow) {
            tips.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            tips.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onHiddenChanged(boolean hidden) {
        isPageShow = !hidden;
        if (!hidden) {
            if (!isDeviceMsgFlag) {
                getDeviceMsg();
            }
            if (isDeviceMsgFlag) {
                if (ProtocolUtils.protocolName == null && !ProtocolUtils.isLoadProtocolSucc) {
                    list.clear();
                    settingAdapter.notifyDataSetChanged();
                    isShowNoProtocolTips(true);
                }
            }
        }
    }

    @Override
    public void onResume() {
        // The back button is made visible again on every resume.
        if (back != null) {
            back.setVisibility(View.VISIBLE);
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @SuppressLint("NewApi")
    private void setAnimationRote() {
        if (showMoreFlag) {
            layoutSwitchIv.animate().setDuration(500).rotation(0).start();
        } else {
            layoutSwitchIv.animate().setDuration(500).rotation(180).start();
        }
    }

    /**
     * A flag of 0 selects the device tab with its refresh button. Any other value selects the
     * protocol tab, hides refresh and reloads the protocol list through dataInit.
     */
    private void changeLayout(int flag) {
        if (flag == 0) {
            isDeviceMsgFlag = false;
            coll1.setTextColor(getResources().getColor(R.color.link_bgcolor));
            coll2.setTextColor(getResources().getColor(R.color.tab_text_color_default));
            view2.setBackgroundColor(getResources().getColor(R.color.link_bottom_line_dark));
            view1.setBackgroundColor(getResources().getColor(R.color.link_bottom_line_light));
            layoutLeft.setVisibility(View.VISIBLE);
            layoutRight.setVisibility(View.GONE);
            btnRefresh.setVisibility(View.VISIBLE);
        } else {
            btnRefresh.setVisibility(View.GONE);
            coll1.setTextColor(getResources().getColor(R.color.tab_text_color_default));
            coll2.setTextColor(getResources().getColor(R.color.link_bgcolor));
            view2.setBackgroundColor(getResources().getColor(R.color.link_bottom_line_light));
            view1.setBackgroundColor(getResources().getColor(R.color.link_bottom_line_dark));
            layoutLeft.setVisibility(View.GONE);
            layoutRight.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
            isDeviceMsgFlag = true;
            dataInit();
        }
    }

    /**
     * Clears the current entries and reloads the protocol list from ProtocolUtils.
     */
    public void getEventRefresh(MessageEvent event) {
        if (list != null) {
            list.clear();
        }
        dataInit();
    }

    /**
     * Uses the clicked position in both configuration and list; dataInit fills list from that same
     * configuration, so the two stay aligned.
     */
    public class listViewItem implements AdapterView.OnItemClickListener {
        private SystemVC setting = null;

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            try {
                // A null configuration or an out-of-range position is caught here, and a null
                // setting ends the click.
                setting = (SystemVC) configuration.getSystemInfoVC().get(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (setting == null) {
                return;
            }
            List<Segment> segments = setting.getSegments();
            if (segments != null && segments.size() > 0) {
                Intent intent = new Intent(context, LinkParamMsgActivity.class);
                Bundle bundle = new Bundle();
                String title = null;
                try {
                    SystemVC systemVC = list.get(position);
                    // A result of 0 from Utils.isZh picks the zh_cn title and anything else picks
                    // en_us. An empty title falls back to the base title.
                    if (Utils.isZh(context) == 0) {
                        //中文
                        String zh_cn = systemVC.getTitle().getZh_cn();
                        title = TextUtils.isEmpty(zh_cn) ? systemVC.getTitle().getBase() : zh_cn;
                    } else {
                        String en_us = systemVC.getTitle().getEn_us();
                        title = TextUtils.isEmpty(en_us) ? systemVC.getTitle().getBase() : en_us;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The cast requires the segment list to be an ArrayList of Parcelable elements. It
                // sits outside any try, so a mismatch throws.
                bundle.putParcelableArrayList("param", (ArrayList<? extends Parcelable>) segments);
                bundle.putString("link_title", title);
                //搜索的SSID信息
                String ssid = ((LinkMainActivity) mActivity).getStoredSSID();
                L.i( " SSID:" + ssid);
                bundle.putString(PARAM_SSID, ssid);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

}

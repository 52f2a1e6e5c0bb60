/*
 * Shows collector settings on two tabs and sends one-tap system-setting commands to the collector
 * over the Modbus TCP service. initViews binds the views and loads the setting groups for the
 * protocol name held in ProtocolUtils. The same load runs again when the second tab is chosen,
 * when refresh is tapped on that tab, and on each MessageEvent from EventBus. Tapping one of the
 * three setting rows opens a confirm dialog. Its OK button writes a request whose reply or failure
 * goes to handler1, which shows a toast and closes the dialog. Tapping a list item opens
 * LinkDeviceSettingActivity with that group's segments.
 */
package calmeto.com.smartmeret.link.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import calmeto.com.smartmeret.R;
import calmeto.com.smartmeret.bean.MessageEvent;
import calmeto.com.smartmeret.link.bean.Configuration;
import calmeto.com.smartmeret.link.bean.OtherCodes;
import calmeto.com.smartmeret.link.bean.Protocol;
import calmeto.com.smartmeret.link.bean.Segment;
import calmeto.com.smartmeret.link.bean.SystemVC;
import calmeto.com.smartmeret.link.collector.DefaultResponseHandler;
import calmeto.com.smartmeret.link.modbus.SetCollectorRsp;
import calmeto.com.smartmeret.link.modbus.wrapper.LinkSetCollectorReq;
import calmeto.com.smartmeret.link.service.ModbusTCPService;
import calmeto.com.smartmeret.link.ui.adapter.ProAdapter;
import calmeto.com.smartmeret.link.ui.adapter.ProSettingAdapter;
import calmeto.com.smartmeret.link.util.L;
import calmeto.com.smartmeret.link.util.ProtocolUtils;
import calmeto.com.smartmeret.link.util.Utils;
import calmeto.com.smartmeret.link.util.WiFiAdmin;
import calmeto.com.smartmeret.utils.CustomToast;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 采集器设置
 */
public class LinkSettingFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ImageView back;
    private View view1, view2;
    private TextView btnRefresh, tips, coll1, coll2;
    private RelativeLayout setLayout1, setLayout2, setLayout3, layoutLeft, layoutRight;

    private ListView listView;
    private Context context;
    private Handler handler;
    private long delayMillis = 50;
    Protocol protocol = null;
    private ProAdapter adapter = null;
    OtherCodes OtherCodes = null;
    private ProSettingAdapter settingAdapter = null;
    private Configuration configuration = null;
    String protocolName = null;
    /**
     * Backing list shared with settingAdapter; dataInit clears and refills it in place, so the
     * adapter keeps the same reference.
     */
    private List<SystemVC> list = new ArrayList<SystemVC>();

    /**
     * Message code that handler1 treats as a reply from the collector; it is passed with
     * RESULT_FAILED to DefaultResponseHandler for each request.
     */
    private int RESULT_QUERY_COLLECTOR_MSG = 0x3F3;
    /**
     * Which of the three setting rows was tapped, 0 to 2; it picks the dialog text and, plus one,
     * the value sent.
     */
    private int setFunIndex = 0;
    /**
     * Function code sent with every setting request.
     */
    private byte setFunCode = 0x1D;
    /**
     * The confirm dialog most recently opened by showDialog; handler1 closes this one when a reply
     * or failure arrives.
     */
    private Dialog dialog;
    /**
     * True while the second tab is selected; it decides what dataInit shows when no protocol name
     * is set and whether refresh reloads.
     */
    private boolean isDeviceMsgFlag = false;
    private String[] dialogMsg = null;
    /**
     * Message code for a failed request; arg1 then carries the reason.
     */
    private static final int RESULT_FAILED = 2;
    private ModbusTCPService service;

    private WiFiAdmin mWiFiAdmin;

    // Handles the collector's reply to a setting request, or its failure
    private Handler handler1 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == RESULT_QUERY_COLLECTOR_MSG) {
                setHandleMsg(msg);
            } else if (msg.what == RESULT_FAILED) {
                String tip = "";
                // An arg1 of 2 means an error status and 1 a timeout; any other value leaves the
                // tip empty, and an empty toast is shown.
                if (msg.arg1 == 2) {
                    tip = context.getString(R.string.collector_result_tip_error_status);
                } else if (msg.arg1 == 1) {
                    tip = context.getString(R.string.collector_result_tip_timeout);
                }
                CustomToast.shortToast(context, tip);
            }
            // Runs for every message, so the confirm dialog closes after a reply, a failure or any
            // other code.
            Utils.dimissDialogSilently(dialog);
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    @Override
    protected View initRootView(LayoutInflater inflater) {
        // Registered here and unregistered in onDestroy, so getEventRefresh receives events for
        // the fragment's whole life.
        EventBus.getDefault().register(this);
        return inflater.inflate(R.layout.fragment_link_setting, null);
    }

    @Override
    protected void initViews(View view) {
        // The root view's context is kept for the adapter, toasts, resources and dialogs.
        context = view.getContext();
        handler = new Handler();
        view1 = view.findViewById(R.id.view1);
        view2 = view.findViewById(R.id.view2);
        tips = view.findViewById(R.id.setting_tips);
        layoutLeft = view.findViewById(R.id.layout_device_msg);
        layoutRight = view.findViewById(R.id.layout_device_msg2);
        listView = view.findViewById(R.id.lv_param_list);
        coll1 = view.findViewById(R.id.layout_collector1);
        coll2 = view.findViewById(R.id.layout_collector2);
        back = (ImageView) view.findViewById(R.id.iv_back);
        btnRefresh = (TextView) view.findViewById(R.id.tv_action);
        back.setVisibility(View.VISIBLE);
        setLayout1 = view.findViewById(R.id.setting_layout1);
        setLayout2 = view.findViewById(R.id.setting_layout2);
        setLayout3 = view.findViewById(R.id.setting_layout3);
        settingAdapter = new ProSettingAdapter(context, list);
        listView.setAdapter(settingAdapter);
        btnRefresh.setText(R.string.refresh);
        btnRefresh.setOnClickListener(this);
        coll1.setOnClickListener(this);
        coll2.setOnClickListener(this);
        back.setOnClickListener(this);
        setLayout1.setOnClickListener(this);
        setLayout2.setOnClickListener(this);
        setLayout3.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        protocolName = ProtocolUtils.protocolName;
        L.e("协议名：" + protocolName);
        // Runs last, because dataInit uses tips, listView and settingAdapter, which are all set
        // above.
        dataInit();
    }

    @Override
    protected void initData() {
        // The WiFi helper comes from the hosting LinkMainActivity; it stays null when no activity
        // is attached yet.
        if (((LinkMainActivity) getActivity()) != null) mWiFiAdmin = ((LinkMainActivity) getActivity()).getWifiAdmin();
    }

    /**
     * 初始化数据
     */
    private void dataInit() {
        // With no protocol name nothing is loaded: on the second tab the tip replaces the list,
        // and on the first the list shows whatever it already holds.
        if (TextUtils.isEmpty(ProtocolUtils.protocolName)) {
            L.e("protocol is normal》》》》》》》");
            if (isDeviceMsgFlag) {
                tips.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } else {
                tips.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
            return;
        }

        if (list != null && list.size() > 0) {
            // The list is emptied before loading, so a null configuration leaves it empty instead
            // of showing stale groups.
            list.clear();
        }

        try {
            protocolName = ProtocolUtils.protocolName;
            configuration = ProtocolUtils.getProConfiguration(context, protocolName);
            if (configuration != null) {
                List<SystemVC> systemSettingVC = configuration.getSystemSettingVC();
                list.addAll(systemSettingVC);
            }
            // Notified whether or not a configuration was found, so an empty result clears the
            // list on screen.
            settingAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reply texts, loaded on the first reply and indexed by the reply's status code.
     */
    private String[] systemSettingResp = null;

    Runnable run = new Runnable() {
        @Override
        public void run() {
        }
    };

    /**
     * Turns a SetCollectorRsp reply into a toast by using its status as an index into
     * systemSettingResp; for example, status 1 shows the array's second string. A status outside
     * the array throws, and the catch only logs msg.obj, so no toast appears.
     */
    private void setHandleMsg(Message msg) {
        String result = "";
        if (msg != null && msg.obj != null) {
            if (systemSettingResp == null) {
                systemSettingResp = context.getResources().getStringArray(R.array.system_setting_resp);
            }
            try {
                SetCollectorRsp setCollectorRsp = (SetCollectorRsp) msg.obj;
                if (setCollectorRsp == null) {
                    return;
                }
                int status = setCollectorRsp.status;
                result = systemSettingResp[status];
                CustomToast.shortToast(context,result);
            } catch (Exception e) {
                L.e("result >>>:" + msg.obj);
                e.printStackTrace();
            }
        } else {
            L.e("Message is null");
        }
    }

    @Override
    public void onResume() {
        // Guarded because back is only assigned in initViews; the back arrow is shown again each
        // time the page resumes.
        if (back != null) {
            back.setVisibility(View.VISIBLE);
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                //退出当前页面
                getActivity().finish();
                break;
            case R.id.layout_collector1:
                changeLayout(0);
                break;
            case R.id.layout_collector2:
                changeLayout(1);
                break;
            case R.id.setting_layout1:
                // Each setting row stores its index before showDialog reads it for the dialog text
                // and the request value.
                setFunIndex = 0;
                showDialog();
                break;
            case R.id.setting_layout2:
                setFunIndex = 1;
                showDialog();
                break;
            case R.id.setting_layout3:
                setFunIndex = 2;
                showDialog();
                break;
            case R.id.tv_action:
                // Refresh only reloads on the second tab; on the first tab it does nothing.
                if (isDeviceMsgFlag) {
                    dataInit();
                }
                break;
        }
    }

    /**
     * A type of 0 selects the first tab and any other value the second. Only the second reloads,
     * and it sets isDeviceMsgFlag before dataInit because dataInit reads the flag when no protocol
     * name is set.
     */
    private void changeLayout(int type) {
        if (type == 0) {
            isDeviceMsgFlag = false;
            coll1.setTextColor(getResources().getColor(R.color.color_text_tab_selected));
            coll2.setTextColor(getResources().getColor(R.color.black));
            view1.setVisibility(View.VISIBLE);
            view2.setVisibility(View.INVISIBLE);
            layoutRight.setVisibility(View.GONE);
            layoutLeft.setVisibility(View.VISIBLE);
        } else {
            coll1.setTextColor(getResources().getColor(R.color.black));
            coll2.setTextColor(getResources().getColor(R.color.color_text_tab_selected));
            view2.setVisibility(View.VISIBLE);
            view1.setVisibility(View.INVISIBLE);
            layoutLeft.setVisibility(View.GONE);
            layoutRight.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
            isDeviceMsgFlag = true;
            dataInit();
        }
    }

    private void showDialog() {
        // Dialog texts are loaded once and indexed by setFunIndex, so the array needs at least
        // three entries.
        if (dialogMsg == null) {
            dialogMsg = getResources().getStringArray(R.array.system_setting);
        }
        // A new dialog replaces the field each time; handler1 and the cancel button close the one
        // stored here.
        dialog = new Dialog(context, R.style.MessageDialog);
        View view1 = View.inflate(context, R.layout.bind_phone_dialog, null);
        TextView tv1 = view1.findViewById(R.id.tv1);
        TextView tv2 = view1.findViewById(R.id.tv2);
        tv2.setText(dialogMsg[setFunIndex]);
        tv1.setText(R.string.config_system_setting_title);
        dialog.setContentView(view1);
        Button okbtn = view1.findViewById(R.id.okbtn);
        Button cancebtn = view1.findViewById(R.id.cancebtn);
        okbtn.setText(R.string.sure);
        cancebtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.dimissDialogSilently(dialog);
            }
        });
        okbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The service is fetched lazily from the hosting LinkMainActivity and kept. If it
                // is still null, tapping OK does nothing and the dialog stays open.
                if (service == null) {
                    service = ((LinkMainActivity) mActivity).getService();
                }
                if (service != null) {
                    // The value is the row number counted from 1. For example, tapping
                    // setting_layout3 gives setFunIndex 2, so "3" is sent with function code 0x1D.
                    LinkSetCollectorReq req = new LinkSetCollectorReq(setFunCode, "" + (setFunIndex + 1));
                    // The reply or failure is handed to handler1 under the two message codes. When
                    // writeFrame returns false, only a toast shows and the dialog stays open.
                    if (!service.writeFrame(req, new DefaultResponseHandler(RESULT_QUERY_COLLECTOR_MSG, RESULT_FAILED, handler1))) {
                        CustomToast.shortToast(context,R.string.collector_result_tip_error_status);
                        return;
                    }
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SystemVC item = null;
        try {
            item = (SystemVC) settingAdapter.getItem(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed cast leaves item null, and the tap is ignored.
        if (item == null) {
            return;
        }
        List<Segment> segments = item.getSegments();
        // Only groups with at least one segment open the detail page.
        if (segments != null && segments.size() > 0) {
            // 装载功能列表
            Intent intent = new Intent(context, LinkDeviceSettingActivity.class);
            Bundle bundle = new Bundle();
            String title = "";
            try {
                SystemVC systemVC = list.get(position);
                if (Utils.isZh(context) == 0) {
                    title = TextUtils.isEmpty(systemVC.getTitle().getZh_cn()) ? systemVC.getTitle().getBase() : systemVC.getTitle().getZh_cn();
                } else {
                    title = TextUtils.isEmpty(systemVC.getTitle().getEn_us()) ? systemVC.getTitle().getBase() : systemVC.getTitle().getEn_us();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The segments go to LinkDeviceSettingActivity under the key "param"; the cast needs
            // getSegments to return an ArrayList.
            bundle.putParcelableArrayList("param", (ArrayList<? extends Parcelable>) segments);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }


    /**
     * Any MessageEvent, whatever it holds, reloads the list; with no thread mode given, EventBus
     * runs this on the posting thread.
     */
    @Subscribe
    public void getEventRefresh(MessageEvent event) {
            dataInit();
    }
}

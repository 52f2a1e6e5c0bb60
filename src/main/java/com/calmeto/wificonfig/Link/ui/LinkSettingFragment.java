/*
 * Lets the user send one of three collector setting commands, or browse the system settings
 * defined by the loaded protocol file, on two tabs. On the first tab, each of three layouts sets
 * setFunIndex and opens a confirm dialog. Its OK button writes a LinkSetCollectorReq through
 * ModbusTCPService with a DefaultResponseHandler bound to handler1. handler1 toasts the result and
 * closes the dialog. The second tab fills the list from ProtocolUtils' configuration. Tapping an
 * entry that has segments opens LinkDeviceSettingActivity with those segments, a localized title
 * and the stored SSID. isDeviceMsgFlag records which tab is shown and decides when the no-protocol
 * tip is refreshed.
 */
package com.calmeto.wificonfig.Link.ui;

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

import com.calmeto.wificonfig.Link.bean.Configuration;
import com.calmeto.wificonfig.Link.bean.MessageEvent;
import com.calmeto.wificonfig.Link.bean.Segment;
import com.calmeto.wificonfig.Link.bean.SystemVC;
import com.calmeto.wificonfig.Link.collector.DefaultResponseHandler;
import com.calmeto.wificonfig.Link.modbus.SetCollectorRsp;
import com.calmeto.wificonfig.Link.modbus.wrapper.LinkSetCollectorReq;
import com.calmeto.wificonfig.Link.service.ModbusTCPService;
import com.calmeto.wificonfig.Link.ui.adapter.ProSettingAdapter;
import com.calmeto.wificonfig.Link.util.CustomToast;
import com.calmeto.wificonfig.Link.util.L;
import com.calmeto.wificonfig.Link.util.ProtocolUtils;
import com.calmeto.wificonfig.Link.util.Utils;
import com.calmeto.wificonfig.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class LinkSettingFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Message what code given to DefaultResponseHandler for a failed write. handler1 then reads
     * arg1: 1 means timeout and 2 means error status.
     */
    private static final int RESULT_FAILED = 2;

    public static final String PARAM_SSID = "param_ssid";
    /**********************************************************************************************
     ****                                                                                      ****
     **     ** *****            Configure Fields Of This Fragment              ** *****         **
     ****                                                                                      ****
     **********************************************************************************************/
    private Context                 context;
    private View                    view1, view2;
    private TextView                tips;
    private RelativeLayout          layoutLeft;
    private RelativeLayout          layoutRight;
    private ListView                listView;

    private TextView                coll1, coll2;
    private ImageView               back;
    private RelativeLayout          setLayout1, setLayout2, setLayout3;
    private Dialog                  dialog;

    private ProSettingAdapter       settingAdapter     = null;

    String                          protocolName       = null;
    private List<SystemVC>          list               = new ArrayList<>();
    /**
     * Message what code for a reply to a setting command. handler1 routes it to setHandleMsg.
     */
    private int                     RESULT_QUERY_COLLECTOR_MSG = 1011;
    private ModbusTCPService        service;
    /**
     * Ranges over 0..2, chosen by the three setting layouts. It indexes dialogMsg and is sent
     * one-based. For example, setLayout2 gives index 1, which shows dialogMsg[1] and sends "2".
     */
    private int                     setFunIndex         = 0; //设置功能的序号
    /**
     * Function code passed with every setting request built in showDialog.
     */
    private byte                    setFunCode          = (byte)0x1D; //设置功能对应的功能码
    /**
     * True only while the second tab is visible. onHiddenChanged and the first step of dataInit
     * touch the no-protocol tip only when it is set.
     */
    private boolean                 isDeviceMsgFlag     = false;
    /**
     * Filled from R.array.system_setting on the first showDialog call, then reused.
     */
    private String[]                  dialogMsg         = null;

    /**
     * 设置回调弹窗
     */
    private Handler handler1 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Every message, whatever its what code, falls through to the dismiss below. The
            // confirm dialog therefore stays open until a reply or failure arrives.
            if(msg.what == RESULT_QUERY_COLLECTOR_MSG){
                setHandleMsg(msg);
            }else if(msg.what == RESULT_FAILED){
                String text = "";
                // When arg1 is neither 1 nor 2, text stays empty and the toast shows the empty
                // string.
                if(msg.arg1 == 2){
                     text = context.getString(R.string.link_collector_result_tip_error_status);
                }else if(msg.arg1 ==1){
                     text = context.getString(R.string.link_collector_result_tip_timeout);
                }
                CustomToast.shortToast(context,text);
            }
            Utils.dimissDialogSilently(dialog);
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    @Override
    protected View initRootView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.link_fragment_link_setting, null);
    }

    @Override
    protected void initViews(View view) {
        // Context comes from the inflated root view and is used for strings, the adapter, dialogs
        // and intents.
        context = view.getContext();
        view1   = view.findViewById(R.id.view1);
        view2   = view.findViewById(R.id.view2);
        tips        = view.findViewById(R.id.setting_tips);
        layoutLeft  = view.findViewById(R.id.layout_device_msg);
        layoutRight = view.findViewById(R.id.layout_device_msg2);
        listView    = view.findViewById(R.id.lv_param_list);

        coll1       = view.findViewById(R.id.layout_collector1);
        coll2       = view.findViewById(R.id.layout_collector2);
        back        = view.findViewById(R.id.iv_back);
        back.setVisibility(View.VISIBLE);
        view.findViewById(R.id.tv_action).setVisibility(View.GONE);
        setLayout1  = view.findViewById(R.id.setting_layout1);
        setLayout2  = view.findViewById(R.id.setting_layout2);
        setLayout3  = view.findViewById(R.id.setting_layout3);

        // The adapter wraps the same list instance that dataInit clears and fills. Mutating list
        // and then calling notifyDataSetChanged is what refreshes the ListView.
        settingAdapter = new ProSettingAdapter(context,list);
        listView.setAdapter(settingAdapter);
        // Tab 0 shows the setting layouts. Tab 1 shows the parameter list and reloads it through
        // dataInit.
        coll1.setOnClickListener(v -> changeLayout(0));

        coll2.setOnClickListener(v -> changeLayout(1));

        // requireNonNull throws if the fragment is no longer attached to an activity.
        back.setOnClickListener(v -> Objects.requireNonNull(getActivity()).finish());

        setLayout1.setOnClickListener(v ->{
            setFunIndex = 0;
            showDialog();
        });

        setLayout2.setOnClickListener(v ->{
            setFunIndex = 1;
            showDialog();
        });

        setLayout3.setOnClickListener(v ->{
            setFunIndex = 2;
            showDialog();
        });
        listView.setOnItemClickListener(this);
        protocolName = ProtocolUtils.protocolName;
        L.e("协议名："+protocolName);
        // Runs while isDeviceMsgFlag is still false, so only the configuration branch in dataInit
        // sets the tip visibility here.
        dataInit();

    }

    /**
     * 重新显示时，若协议文件未加载则清空列表并显示提示
     * @param hidden
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden && isDeviceMsgFlag){
            //只有设备信息展示在找不到协议文件的时候才需要刷新
            if(ProtocolUtils.protocolName == null && !ProtocolUtils.isLoadProtocolSucc){
                list.clear();
                settingAdapter.notifyDataSetChanged();
                isShowNoProtocolTips(true);
            }
        }
    }

    private void dataInit(){
        // A null or empty protocol name counts as no protocol file.
        boolean isExistProtocolFile = !TextUtils.isEmpty(ProtocolUtils.protocolName);
        if(isDeviceMsgFlag){
            isShowNoProtocolTips(!isExistProtocolFile);
        }
        // Old entries are cleared first, so repeated reloads from changeLayout or getEventRefresh
        // do not duplicate rows.
        if(list != null && list != null && list.size() > 0){
            list.clear();
            settingAdapter.notifyDataSetChanged();
        }
        try {
            protocolName = ProtocolUtils.protocolName;
            // A null configuration shows the tip instead of the list. If an exception is thrown,
            // the list stays cleared and the tip keeps whatever state was set above.
            Configuration con = ProtocolUtils.getProConfiguration(context,protocolName);
            if(con != null){
                list.addAll(con.getSystemSettingVC());
                settingAdapter.notifyDataSetChanged();
                isShowNoProtocolTips(false);
            }else {
                isShowNoProtocolTips(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The tip and the list are always shown one at a time, never together.
     */
    private void isShowNoProtocolTips(boolean isWarn){
        if(isWarn){
            tips.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }else {
            tips.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Result texts indexed by the reply status code, loaded on first use.
     */
    private String[] systemSettingResp = null;

    /**
     * 根据设置回复的状态码向用户提示对应的结果
     * @param msg
     */
    private void setHandleMsg(Message msg) {
        if(msg == null || msg.obj == null){
            L.e("Message is null");
            return;
        }
        if(systemSettingResp == null){
            systemSettingResp = context.getResources().getStringArray(R.array.system_setting_resp);
        }
        try {
            // A reply of another type throws ClassCastException. A status beyond the array length
            // throws ArrayIndexOutOfBoundsException. Either is caught below and logged with the
            // raw reply instead of a toast.
            SetCollectorRsp response =  (SetCollectorRsp)msg.obj;
            if(response == null)  return;
            int stateCode = response.status;
            CustomToast.shortToast(context,systemSettingResp[stateCode]);
        } catch (Exception e) {
            L.e("result >>>:" + msg.obj);
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // Re-shows the back icon each time the fragment resumes, before the base class runs.
        if (back != null){
            back.setVisibility(View.VISIBLE);
        }
        super.onResume();
    }

    @Override
    protected void initData() {

    }

    /**
     * 重新加载协议配置数据
     * @param msg
     */
    public void getEventRefresh(MessageEvent msg){
        // The event's contents are not read; any event triggers a full reload.
        dataInit();
    }

    /**
     * Only 0 selects the first tab; every other value selects the second.
     */
    private void changeLayout(int flag){
        if(flag == 0){
            isDeviceMsgFlag = false;
            coll1.setTextColor(getResources().getColor(R.color.link_bgcolor));
            coll2.setTextColor(getResources().getColor(R.color.tab_text_color_default));

            view2.setBackgroundColor(getResources().getColor(R.color.link_bottom_line_dark));
            view1.setBackgroundColor(getResources().getColor(R.color.link_bottom_line_light));

            layoutRight.setVisibility(View.GONE);
            layoutLeft.setVisibility(View.VISIBLE);
        } else {
            coll1.setTextColor(getResources().getColor(R.color.tab_text_color_default));
            coll2.setTextColor(getResources().getColor(R.color.link_bgcolor));

            view2.setBackgroundColor(getResources().getColor(R.color.link_bottom_line_light));
            view1.setBackgroundColor(getResources().getColor(R.color.link_bottom_line_dark));
            layoutLeft.setVisibility(View.GONE);
            layoutRight.setVisibility(View.VISIBLE);
            // The list is made visible first. dataInit may hide it again when no configuration
            // loads.
            listView.setVisibility(View.VISIBLE);
            isDeviceMsgFlag = true;
            dataInit();
        }
    }

    /**
     * 弹出设置确认框，确认后向采集器发送设置命令
     */
    private void showDialog(){
        if(dialogMsg == null){
            dialogMsg = getResources().getStringArray(R.array.system_setting);
        }
        // A fresh dialog replaces the field on every call. handler1 always dismisses the one most
        // recently shown.
        dialog = new Dialog(context,R.style.MessageDialog);
        View view = View.inflate(context, R.layout.link_bind_phone_dialog,null);
        TextView t1 = view.findViewById(R.id.tv1);

        TextView t2 = view.findViewById(R.id.tv2);
        t2.setText(dialogMsg[setFunIndex]);

        t1.setText(R.string.link_config_system_setting_title);

        dialog.setContentView(view);
        Button cancel   = view.findViewById(R.id.cancebtn);
        Button ok       = view.findViewById(R.id.okbtn);
        ok.setText(R.string.sure);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.dimissDialogSilently(dialog);
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(service == null) {
                    // The service is fetched lazily from the host, which must be a
                    // LinkMainActivity. If it is still null, OK does nothing and the dialog stays
                    // open.
                    service = ((LinkMainActivity) mActivity).getService();
                }
                if (service != null) {
                    // The value is the one-based index as a decimal string. For example,
                    // setLayout3 sends "3".
                    LinkSetCollectorReq req = new LinkSetCollectorReq(setFunCode, "" + (setFunIndex+1));
                    boolean success = service.writeFrame(req, new DefaultResponseHandler(RESULT_QUERY_COLLECTOR_MSG, RESULT_FAILED, handler1));
                    // A false return from writeFrame shows the error toast at once and leaves the
                    // dialog open. Otherwise the outcome arrives later through handler1.
                    if (!success) {
                        CustomToast.shortToast(context, R.string.link_collector_result_tip_error_status);
                    }
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        SystemVC vc = null;
        try {
            // If the cast fails, vc stays null and the click is ignored.
            vc = (SystemVC) settingAdapter.getItem(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(vc == null) return;
        // This local list shadows the field; the title lookup below uses this.list with the same
        // position.
        List<Segment> list = vc.getSegments();
        // Entries with no segments open nothing.
        if(list == null || list.size() <= 0){
            return;
        }

        Intent intent = new Intent(context, LinkDeviceSettingActivity.class);
        Bundle b = new Bundle();
        String link_title = null;
        try {
            SystemVC athreSet = this.list.get(i);
            // When Utils.isZh returns 0, the zh_cn title is used; any other value uses en_us. An
            // empty localized title falls back to getBase. Any exception leaves link_title null.
            if(Utils.isZh(context) == 0){
                String s = athreSet.getTitle().getZh_cn();
                if(TextUtils.isEmpty(s)){
                    link_title = athreSet.getTitle().getBase();
                }else {
                    link_title = s;
                }
            }else{
                String s = athreSet.getTitle().getEn_us();
                if(TextUtils.isEmpty(s)){
                    link_title = athreSet.getTitle().getBase();
                }else {
                    link_title = s;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The cast succeeds only if getSegments returned an ArrayList; its elements must be
        // Parcelable for the bundle to carry them.
        b.putParcelableArrayList("param",(ArrayList<? extends Parcelable>) list);
        b.putString("link_title",link_title );
        // Passes the host activity's stored SSID under PARAM_SSID for the next screen.
        b.putString(LinkSettingFragment.PARAM_SSID, ((LinkMainActivity) mActivity).getStoredSSID());
        intent.putExtras(b);
        startActivity(intent);

    }

}

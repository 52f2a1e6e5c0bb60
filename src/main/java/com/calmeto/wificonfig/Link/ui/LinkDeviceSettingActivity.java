/*
 * Shows a list of device parameters taken from a protocol template, reads their current values
 * through a bound ModbusTCPService, decodes the raw register bytes for display, and writes new
 * values the user picks in a select or input dialog. initData chooses template entries for each
 * Segment passed in the intent, tapping an item opens a dialog and sends an 8-byte read frame for
 * that one item, and confirming a dialog builds a write frame in settingData and sends it. Every
 * reply comes back on the shared handler as RESULT_QUERY_COLLECTOR_MSG or RESULT_FAILED. The
 * fields actionType, settingType, bean and isUpdate decide whether a reply is a write
 * acknowledgement, a whole-segment read or a single-item read. The service field is filled only
 * after onServiceConnected runs.
 */
package com.calmeto.wificonfig.Link.ui;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmeto.wificonfig.Link.bean.Configuration;
import com.calmeto.wificonfig.Link.bean.EnumerationString;
import com.calmeto.wificonfig.Link.bean.OtherCodes;
import com.calmeto.wificonfig.Link.bean.ProRoot;
import com.calmeto.wificonfig.Link.bean.ProTitle;
import com.calmeto.wificonfig.Link.bean.Protocol;
import com.calmeto.wificonfig.Link.bean.RangeEnumerationStrings;
import com.calmeto.wificonfig.Link.bean.Segment;
import com.calmeto.wificonfig.Link.bean.StepEnumernation;
import com.calmeto.wificonfig.Link.collector.DefaultResponseHandler;
import com.calmeto.wificonfig.Link.custom.InputDialog;
import com.calmeto.wificonfig.Link.custom.SelectDialog;
import com.calmeto.wificonfig.Link.misc.Net;
import com.calmeto.wificonfig.Link.modbus.Forward2DeviceRsp;
import com.calmeto.wificonfig.Link.modbus.wrapper.LinkForward2DeviceReq;
import com.calmeto.wificonfig.Link.service.ModbusTCPService;
import com.calmeto.wificonfig.Link.service.RecyclerViewClickListener;
import com.calmeto.wificonfig.Link.ui.adapter.ProAdapter;
import calmeto.com.smartmeret.ui.CustomProgressDialog;
import com.calmeto.wificonfig.Link.util.CustomToast;
import com.calmeto.wificonfig.Link.util.L;
import com.calmeto.wificonfig.Link.util.ProtocolUtils;
import com.calmeto.wificonfig.Link.util.Utils;
import com.calmeto.wificonfig.Link.util.WiFiAdmin;
import com.calmeto.wificonfig.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 设备设置页面
 */
public class LinkDeviceSettingActivity extends AnimateBaseActivity implements SelectDialog.SelectDialogListener, InputDialog.InputDialogListener {

    /**
     * The what code given to DefaultResponseHandler for failed requests; the handler then reads
     * msg.arg1 to tell the kind of failure.
     */
    private static final int RESULT_FAILED = 2;
    /**
     * Set true by dataRrefresh; while true, the failure branch of handler shows no toast and
     * starts no retry. It is static, so a value set by one instance is seen by later instances
     * too.
     */
    private static boolean isRefresh = false;
    private Context context;
    private ProAdapter adapter = null;
    /**
     * The full template returned by ProtocolUtils.getProtocol; adapterList holds only the entries
     * picked for the given segments.
     */
    private List<ProRoot> list = null;
    private String protocolName = null;
    /**
     * Filled from the "param" extra; each Segment gives a start address, a count of template
     * entries and a function number, and initData stores the summed register length back on it.
     */
    private List<Segment> segmentList = new ArrayList<>();
    /**
     * Handed to Protocol for the adapter in initViews; initData and setData add to this same list
     * in place and then call notifyDataSetChanged.
     */
    private List<ProRoot> adapterList = new ArrayList<>();
    private ImageView backIv;
    /**
     * The what code given to DefaultResponseHandler for successful replies.
     */
    private int RESULT_QUERY_COLLECTOR_MSG = 1011;
    //枚举值
    private Map<String, String> map = null;
    /**
     * Step enumeration entries for the tapped item, used instead of map when the item has a
     * stepEnumeration.
     */
    List<StepEnumernation> dialogList = null;
    /**
     * True means the text picked in SelectDialog must be turned back into its map key before
     * sending; false sends the picked text itself.
     */
    private boolean isDialogDataFromeMap = true;
    /**
     * Loaded in initViews from ProtocolUtils.getProConfiguration; supplies the device address list
     * (only the first entry is used), the address offset and the write function codes.
     */
    private Configuration config;
    /**
     * Nothing in this class changes it, so reads and function numbers always use the first
     * segment.
     */
    private int segmentIndex = 0;
    /**
     * While true, a success reply is taken as a write acknowledgement rather than data to decode;
     * both read methods set it back to false.
     */
    private boolean actionType = false;//是否是发送数据状态
    private int requestCount = 0;
    private long refershTime = 20 * 1000;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Stays -1 until an item is tapped; handler uses -1 to decode the reply as a whole segment
     * with setData, any other value with setSingleData.
     */
    private int settingType = -1;//0,Select,1,Input
    SelectDialog selectDialog = null;
    InputDialog inputDialog = null;
    //方程号
    private String funcNumber = "";
    private Dialog updateDialog = null;
    /**
     * The item currently being read or written; set in getItemData and read by getSingleParamMsg,
     * setSingleData, settingData and both dialog callbacks.
     */
    private ProRoot bean;
    CustomProgressDialog dialog;
    /**
     * From the "param_ssid" extra; onWifiChange compares each new SSID with it.
     */
    private String currentSsid = null;
    /**
     * Counts retries of the single-item read after a failure; reset to 0 on every success and
     * whenever an item is tapped.
     */
    private int reqCount = 0;
    /**
     * Created while the activity is constructed, so it runs on the main thread's looper and the
     * decode methods can touch views and dialogs directly.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // The progress dialog is closed on every message, whether success or failure.
            Utils.dimissDialogSilently(dialog);
            if (msg == null) {
                L.e("Message is null");
                return false;
            }
            int tag = msg.what;
            if (tag == RESULT_QUERY_COLLECTOR_MSG) {
                reqCount = 0;
                // msg.obj may be null; datTemp then stays null and both decode methods treat it as
                // an all-zero buffer.
                Forward2DeviceRsp forward2DeviceRsp = (Forward2DeviceRsp) msg.obj;
                byte[] datTemp = null;
                if (forward2DeviceRsp != null) {
                    datTemp = forward2DeviceRsp.dat;
                }
                // A write was acknowledged; isUpdate, set by the write callbacks, triggers one
                // re-read of the same item so its shown value reflects what the device now holds.
                if (actionType) {
                    CustomToast.shortToast(context, R.string.link_local_send_success);
                    if (isUpdate) {
                        isUpdate = false;
                        getSingleParamMsg();
                    }
                } else {
                    try {
                        // No item has been tapped yet, so the reply belongs to a whole-segment
                        // read from getParamMsg.
                        if (settingType == -1) {
                            setData(datTemp);
                        } else {
                            setSingleData(datTemp);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (tag == RESULT_FAILED) {
                boolean isGetData = false;
                if (!isRefresh) {
                    int result = msg.arg1;
                    String toastStr = "";
                    switch (result) {
                        case 1:
                        case 3: {
                            isGetData = true;
                            break;
                        }
                        case 2: {
                            toastStr = getString(R.string.link_collector_result_tip_error_status);
                            isGetData = false;
                            break;
                        }
                        default: {
                            isGetData = false;
                            break;
                        }
                    }
                    if (!isGetData) {
                        CustomToast.shortToast(context, toastStr);
                    }
                }
                if (isGetData) {
                    // reqCount goes 0, 1, 2, 3, so at most three retries follow the first failure;
                    // the retry is always a single-item read of bean, whatever request failed.
                    if (reqCount < 3) {
                        reqCount++;
                        getSingleParamMsg();
                    }
                }
            }
            return false;
        }
    });
    /**
     * Set when a write is sent; the write acknowledgement clears it and re-reads the item.
     */
    private boolean isUpdate = false;
    private ModbusTCPService mModbusTCPService;
    protected boolean isResumed;
    /**
     * mModbusTCPService stays null until onServiceConnected runs; both read methods skip their
     * work while it is null.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Gets the service instance from its local binder.
            mModbusTCPService = ((ModbusTCPService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    @Override
    protected void setContentView() {
        setContentView(R.layout.link_activity_link_param_msg_wifi);
        context = this;
        isResumed = true;
        //打开wifi
        WiFiAdmin wiFiAdmin = new WiFiAdmin(this, "WIFI");
        // Wi-Fi is turned on because the service talks to the device over the network.
        wiFiAdmin.openNetCard();
        Intent it = new Intent(this, ModbusTCPService.class);
        bindService(it, mServiceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        Intent intent = getIntent();
        String storeTitle = "";
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // getParcelableArrayList returns null when the extra is absent, replacing the
                // empty list set at the field.
                segmentList = bundle.getParcelableArrayList("param");
                storeTitle = bundle.getString("link_title");
                currentSsid = bundle.getString("param_ssid");
            }
        }
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.link_refreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.link_recyclerView);
        backIv = (ImageView) findViewById(R.id.iv_back);

        TextView actionTv = (TextView) findViewById(R.id.tv_action);

        actionTv.setVisibility(View.GONE);
        backIv.setVisibility(View.VISIBLE);
        TextView titleTv = (TextView) findViewById(R.id.tv_main_title);
        // Falls back to the default title string when the extra is missing or empty.
        if (!TextUtils.isEmpty(storeTitle)) {
            titleTv.setText(storeTitle);
        } else {
            titleTv.setText(R.string.link_system_setting_title);
        }
        // Both lists are replaced before adapterList is wrapped in Protocol, so the adapter sees
        // this new adapterList.
        list = new ArrayList<ProRoot>();
        adapterList = new ArrayList<ProRoot>();
        OtherCodes otherCodes = new OtherCodes();
        Protocol protocol = new Protocol(adapterList, otherCodes);
        adapter = new ProAdapter(context, protocol, false);
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(adapter);
            //设置item事件监听
            recyclerView.addOnItemTouchListener(new RecyclerViewClickListener(context, recyclerView, new RecyclerViewClickListener.OnItem2ClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // position indexes adapterList directly.
                    getItemData(position);
                }

                @Override
                public void onItemLongClick(View view, int position) {

                }
            }));
        }
        if (refreshLayout != null) {
            refreshLayout.finishLoadMore();
            refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                    // Reloads only when nothing is shown, so pulling again after items are loaded
                    // does not add them twice; finishRefresh(2000) ends the animation after a 2000
                    // ms delay.
                    if (adapterList.size() <= 0) {
                        initData();
                    }
                    refreshLayout.finishRefresh(2000);
                }
            });
        }
        protocolName = ProtocolUtils.protocolName;
        // config must be set before any frame is built, since every request reads its device
        // address and offset.
        config = ProtocolUtils.getProConfiguration(context, protocolName);
        dialog = new CustomProgressDialog(this, getResources().getString(R.string.link_loading), R.drawable.frame);
    }

    @Override
    protected void initData() {
        list = ProtocolUtils.getProtocol(context, protocolName);
        if (segmentList != null && segmentList.size() > 0) {
            if (list != null) {
                List<ProRoot> targetList = new ArrayList<>();
                for (int i = 0; i < segmentList.size(); i++) {
                    Segment tempS = segmentList.get(i);
                    int staar = tempS.getStartAddress();
                    // Stays 0 when no template address matches, so entries are then taken from the
                    // start of the template.
                    int templateIndex = 0;
                    for (int j = 0; j < list.size(); j++) {
                        int add = list.get(j).getAddress();
                        if (add == staar) {
                            templateIndex = j;
                            break;
                        }
                    }
                    int leng = 0;
                    for (int k = templateIndex; k < tempS.getLength() + templateIndex; k++) {
                        ProRoot proRoot = list.get(k);
                        int lengTemp = proRoot.getLength();
                        leng += lengTemp;
                        targetList.add(proRoot);
                    }
                    // The total is kept on the Segment so getParamMsg can use it as the register
                    // count to read.
                    tempS.setTotalLenth(leng);

                }
                // All picked items are added at once after every segment is processed, followed by
                // a single refresh.
                adapterList.addAll(targetList);
                adapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Builds an 8-byte read frame for the whole current segment: device address, function number,
     * start address high and low, register count high and low, then a CRC. Example: device 1,
     * function 3, address 0x0100 and 4 registers give 01 03 01 00 00 04 followed by two CRC bytes.
     */
    private void getParamMsg() {
        if (mModbusTCPService != null) {
            actionType = false;
            try {
                Segment segment = segmentList.get(segmentIndex);
                // Only the first configured device address is used; a value that is not a number
                // throws and is caught below.
                int devAddr = Integer.parseInt(config.getDevAddrs()[0]);
                byte[] data = new byte[8];
                // The template address is adjusted by the configured offset before it goes into
                // the frame.
                int address = ProtocolUtils.addressOffset(segment.getStartAddress(), config.getAddressOffset());
                int length = segment.getTotalLenth();
                data[0] = (byte) devAddr;
                data[1] = (byte) Integer.parseInt(segment.getFunNumber());
                data[2] = (byte) (address >> 8);
                data[3] = (byte) address;
                data[4] = (byte) (length >> 8);
                data[5] = (byte) length;
                // The CRC covers the first six bytes and is stored high byte first.
                short crc16 = ProtocolUtils.getCrc16(data, 0, data.length - 2);
                data[6] = (byte) (crc16 >> 8);
                data[7] = (byte) crc16;
                // The progress dialog opened here is closed by handler when the reply or failure
                // arrives.
                Utils.showDialogSilently(dialog);
                LinkForward2DeviceReq forward2DeviceReq = new LinkForward2DeviceReq(data, (byte) devAddr, data.length);
                L.i(">>>funcNum:" + segment.getFunNumber() + ",address:" + address + ",length:" + length + "--Msg：" + forward2DeviceReq + "---Staraddr" + segment.getStartAddress() + ">>>length:" + length);
                // A false result means the frame was not sent, so the user gets a toast; otherwise
                // the reply comes back to handler under the two codes given here.
                boolean result = mModbusTCPService.writeFrame(forward2DeviceReq, new DefaultResponseHandler(RESULT_QUERY_COLLECTOR_MSG, RESULT_FAILED, handler));
                L.e("获取设置项值funcNum,返回结果:" + result);
                if (!result) {
                    CustomToast.longToast(context, getString(R.string.link_collector_result_tip_error_status));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same 8-byte read frame as getParamMsg, but for bean alone, using funcNumber and bean's own
     * register length; it needs bean and funcNumber from getItemData, and does not open the
     * progress dialog itself.
     */
    private void getSingleParamMsg() {
        if (mModbusTCPService != null) {
            // Cleared so the reply is decoded as data rather than taken as a write
            // acknowledgement.
            actionType = false;
            try {
                int devAddr = Integer.parseInt(config.getDevAddrs()[0]);
                byte[] data = new byte[8];
                int address = ProtocolUtils.addressOffset(bean.getAddress(), config.getAddressOffset());
                int length = bean.getLength();
                data[0] = (byte) devAddr;
                data[1] = (byte) Integer.parseInt(funcNumber);
                data[2] = (byte) (address >> 8);
                data[3] = (byte) address;
                data[4] = (byte) (length >> 8);
                data[5] = (byte) length;
                short crc16 = ProtocolUtils.getCrc16(data, 0, data.length - 2);
                data[6] = (byte) (crc16 >> 8);
                data[7] = (byte) crc16;
                LinkForward2DeviceReq forward2DeviceReq = new LinkForward2DeviceReq(data, (byte) devAddr, data.length);
                L.i(">>>funcNum:" + funcNumber + ",address:" + address + ",length:" + length + "--Msg：" + forward2DeviceReq + "---Staraddr" + address + ">>>length:" + length);
                boolean result = mModbusTCPService.writeFrame(forward2DeviceReq, new DefaultResponseHandler(RESULT_QUERY_COLLECTOR_MSG, RESULT_FAILED, handler));
                L.e("获取设置项值funcNum,返回结果:" + result);
                if (!result) {
                    CustomToast.longToast(context, getString(R.string.link_collector_result_tip_error_status));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only while reqCount is below 2 and either settingType is 0 with inputDialog
     * showing or settingType is 1 with selectDialog showing; every false result also resets
     * reqCount to 0.
     */
    private boolean checkRequest() {
        boolean isRequest = false;
        if (reqCount < 2) {
            if ((settingType == 0 && inputDialog != null && inputDialog.isShowing()) || (settingType == 1 && selectDialog != null && selectDialog.isShowing())) {
                isRequest = true;
            }
        }
        if (!isRequest) {
            reqCount = 0;
        }
        return isRequest;
    }

    /**
     * Decodes a whole-segment reply: after ProtocolUtils.getByteDataDeal, it walks the segment's
     * items in adapterList and gives each one the next len*2 bytes of the reply. Example: items of
     * lengths 1 and 2 take bytes 0 to 1 and then bytes 2 to 5.
     */
    private void setData(byte[] datTemp) throws Exception {
        datTemp = ProtocolUtils.getByteDataDeal(datTemp);
        Segment segment = null;
        if (segmentIndex >= 0 && segmentIndex < segmentList.size()) {
            try {
                segment = segmentList.get(segmentIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (segment == null) {
            return;
        }
        int index = 0;
        // The loop does not stop at a match, so the last item with the segment's start address
        // wins; with no match, decoding starts at index 0.
        for (int i = 0; i < adapterList.size(); i++) {
            if (adapterList.get(i).getAddress() == segment.getStartAddress()) {
                index = i;
            }
        }
        String value = "N/A";
        List<ProRoot> subModelData = null;
        int subModelPosition = -1;
        int index1 = 0;
        boolean isShowValue = true;
        for (int i = index; i < segment.getLength() + index; i++) {
            ProRoot bean = adapterList.get(i);
            int len = bean.getLength();
            byte[] dstByte = new byte[len * 2];
            // With a null reply each slice stays all zeros; a reply shorter than the items need
            // makes arraycopy throw, and handler catches it.
            if (datTemp != null) {
                System.arraycopy(datTemp, index1, dstByte, 0, dstByte.length);
            }
            index1 = index1 + dstByte.length;
            int byteSort = bean.getByteSort();
            // byteSort 1 swaps the bytes inside each pair, e.g. 12 34 56 78 becomes 34 12 78 56;
            // an odd last byte stays in place.
            if (byteSort == 1) {
                for (int k = 0; k < dstByte.length - 1; k += 2) {
                    try {
                        byte temp = dstByte[k + 1];
                        dstByte[k + 1] = dstByte[k];
                        dstByte[k] = temp;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            RangeEnumerationStrings rangeEnumerationStrings = bean.getRangeEnumerationStrings();
            String subModels = bean.getSubModels();
            EnumerationString enumerationString = bean.getEnumerationStrings();
            String enumerationStr = bean.getEnumerationStr();
            String spaceMark = bean.getSpaceMark();
            // The first matching rule wins: range enumeration, then sub-models, then an
            // enumeration object, then an enumeration string, then valueType.
            if (rangeEnumerationStrings != null) {
                value = ProtocolUtils.getRangValue(rangeEnumerationStrings, dstByte);
            } else if (!TextUtils.isEmpty(subModels)) {
                // The decoded child items are inserted after the parent once the loop ends, so
                // indices used inside the loop stay valid; the parent itself shows an empty
                // subtitle.
                try {
                    subModelData = ProtocolUtils.getSubmodel(context, protocolName, subModels, dstByte, byteSort);
                    value = "";
                    subModelPosition = i;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // It is not reset inside the loop, so every later item in this segment also gets
                // an empty subtitle.
                isShowValue = false;
            } else if (enumerationString != null) {
                value = ProtocolUtils.getEnumerationStrings(context, protocolName, enumerationString, dstByte);
            } else if (!TextUtils.isEmpty(enumerationStr)) {
                value = ProtocolUtils.getEnumerationStrings(context, protocolName, dstByte, enumerationStr);
            } else {
                int valueType = bean.getValueType();
                switch (valueType) {
                    case 0://无字符
                    case 1://有正负符号
                        double scale = bean.getScale();
                        int digits = bean.getDigits();
                        // Both types go through byte2Int here, while setSingleData uses
                        // byte2UnsignedInt for type 0.
                        int result = ProtocolUtils.byte2Int(dstByte);
                        StringBuilder stringBuilder = new StringBuilder();
                        String des = bean.getUnits();
                        // A non-zero scale multiplies the raw number, e.g. 2305 with scale 0.1
                        // gives about 230.5, which decimalDeal then formats to digits places
                        // before the unit is appended.
                        if (scale != 0) {
                            double temp = result * scale;
                            try {
                                stringBuilder.append(temp);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                stringBuilder.append(result);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        String tempData = stringBuilder.toString();
                        value = ProtocolUtils.decimalDeal(tempData, digits) + des;
                        break;
                    case 2://数字+字母
                        value = ProtocolUtils.byteToString(dstByte);
                        break;
                    case 3://编码
                        // With no BCD type and a separator, the first two raw bytes are printed as
                        // signed decimal numbers joined by it, e.g. bytes 12 and 30 with ":" give
                        // "12:30".
                        if (bean.getBcdType() == -1) {
                            if (spaceMark != null && spaceMark.length() > 0) {
                                if (dstByte.length >= 2) {
                                    value = dstByte[0] + spaceMark + dstByte[1];
                                }
                            } else {
                                value = ProtocolUtils.bcd2Str(dstByte);
                            }
                        } else {
                            if (spaceMark != null && spaceMark.length() > 0) {
                                String s = ProtocolUtils.bcd2Str(dstByte);
                                // A three-digit BCD string is padded to four so it splits into two
                                // halves, e.g. "930" becomes "0930" and then "09:30" with ":".
                                if (s.length() == 3) {
                                    s = "0" + s;
                                }
                                value = s.substring(0, 2) + spaceMark + s.substring(2, 4);
                            } else {
                                try {
                                    // parseInt drops leading zeros, e.g. "0042" becomes "42"; if
                                    // the BCD text is not a number the raw BCD string is kept.
                                    value = String.valueOf(Integer.parseInt(ProtocolUtils.bcd2Str(dstByte)));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    value = ProtocolUtils.bcd2Str(dstByte);
                                }
                            }
                        }
                        break;
                    case 4://16进制
                        value = ProtocolUtils.bytes2Hex(dstByte);
                        break;
                    case 5:
                        value = ProtocolUtils.bytes2Hex(dstByte);
                        // A decimal point goes before the last hex digit, e.g. "0123" becomes
                        // "012.3".
                        if (!TextUtils.isEmpty(value) && value.length() >= 2) {
                            value = value.substring(0, value.length() - 1) + "." + value.substring(value.length() - 1);
                        }
                        break;
                    case 7:
                        value = ProtocolUtils.MKByteToTime(dstByte, bean.getSpaceMark());
                        break;
                    // value is declared outside the loop, so an unhandled type shows the value
                    // decoded for the previous item, or "N/A" for the first.
                    default:
                        break;
                }
            }
            L.e("value>>>>:" + value);
            if (isShowValue) {
                bean.setSubTitle(value);
            } else {
                bean.setSubTitle("");
            }
        }
        // subModelData and subModelPosition are overwritten on each sub-model item, so only the
        // last one in the segment is expanded.
        if (subModelPosition != -1 && subModelData != null) {
            if (subModelData.size() > 0) {
                adapterList.addAll(subModelPosition + 1, subModelData);
            }
        }
        // The dialog gets the value of the last item decoded in this segment, or an empty string
        // once a sub-model was met.
        if (settingType == 0) {
            String valueTemp = !isShowValue ? "" : value;
            selectDialog.setmParamValueList(valueTemp);
        } else if (settingType == 1) {
            String valueTemp = !isShowValue ? "" : value;
            inputDialog.setParamValue(valueTemp);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Decodes a reply that holds only bean's registers, so the slice always starts at byte 0;
     * sub-model items are not expanded here, and type 0 is read as unsigned.
     */
    private void setSingleData(byte[] datTemp) throws Exception {
        datTemp = ProtocolUtils.getByteDataDeal(datTemp);
        String value = "N/A";
        boolean isShowValue = true;
        ProRoot bean = this.bean;
        int len = bean.getLength();
        byte[] dstByte = new byte[len * 2];
        if (datTemp != null) {
            // A reply shorter than len*2 bytes makes arraycopy throw, and handler catches it.
            System.arraycopy(datTemp, 0, dstByte, 0, dstByte.length);
        }
        int byteSort = bean.getByteSort();
        if (byteSort == 1) {
            for (int k = 0; k < dstByte.length - 1; k += 2) {
                try {
                    byte temp = dstByte[k + 1];
                    dstByte[k + 1] = dstByte[k];
                    dstByte[k] = temp;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        RangeEnumerationStrings rangeEnumerationStrings = bean.getRangeEnumerationStrings();
        String subModels = bean.getSubModels();
        EnumerationString enumerationString = bean.getEnumerationStrings();
        String enumerationStr = bean.getEnumerationStr();
        String spaceMark = bean.getSpaceMark();
        if (rangeEnumerationStrings != null) {
            value = ProtocolUtils.getRangValue(rangeEnumerationStrings, dstByte);
        } else if (!TextUtils.isEmpty(subModels)) {
            // Sub-model items only get an empty subtitle here.
            isShowValue = false;
        } else if (enumerationString != null) {
            value = ProtocolUtils.getEnumerationStrings(context, protocolName, enumerationString, dstByte);
        } else if (!TextUtils.isEmpty(enumerationStr)) {
            value = ProtocolUtils.getEnumerationStrings(context, protocolName, dstByte, enumerationStr);
        } else {
            int valueType = bean.getValueType();
            switch (valueType) {
                case 0://无字符
                case 1://有正负符号
                    double scale = bean.getScale();
                    int digits = bean.getDigits();
                    int result;
                    // Type 0 reads the bytes as unsigned and type 1 as signed.
                    if (valueType == 0) {
                        result = ProtocolUtils.byte2UnsignedInt(dstByte);
                    } else {
                        result = ProtocolUtils.byte2Int(dstByte);
                    }
                    StringBuilder stringBuilder = new StringBuilder();
                    String des = bean.getUnits();
                    if (scale != 0) {
                        double temp = result * scale;
                        try {
                            stringBuilder.append(temp);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            stringBuilder.append(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    String tempData = stringBuilder.toString();
                    value = ProtocolUtils.decimalDeal(tempData, digits) + des;
                    break;
                case 2://数字+字母
                    value = ProtocolUtils.byteToString(dstByte);
                    break;
                case 3://编码
                    if (bean.getBcdType() == -1) {
                        if (spaceMark != null && spaceMark.length() > 0) {
                            if (dstByte.length >= 2) {
                                value = dstByte[0] + spaceMark + dstByte[1];
                            }
                        } else {
                            value = ProtocolUtils.bcd2Str(dstByte);
                        }
                    } else {
                        if (spaceMark != null && spaceMark.length() > 0) {
                            String s = ProtocolUtils.bcd2Str(dstByte);
                            if (s.length() == 3) {
                                s = "0" + s;
                            }
                            value = s.substring(0, 2) + spaceMark + s.substring(2, 4);
                        } else {
                            try {
                                value = String.valueOf(Integer.parseInt(ProtocolUtils.bcd2Str(dstByte)));
                            } catch (Exception e) {
                                e.printStackTrace();
                                value = ProtocolUtils.bcd2Str(dstByte);
                            }
                        }
                    }
                    break;
                case 4://16进制
                    value = ProtocolUtils.bytes2Hex(dstByte);
                    break;
                case 5:
                    value = ProtocolUtils.bytes2Hex(dstByte);
                    if (!TextUtils.isEmpty(value) && value.length() >= 2) {
                        value = value.substring(0, value.length() - 1) + "." + value.substring(value.length() - 1);
                    }
                    break;
                case 7:
                    value = ProtocolUtils.MKByteToTime(dstByte, bean.getSpaceMark());
                    break;
                default:
                    break;
            }
        }
        L.e("value>>>>:" + value);
        if (isShowValue) {
            bean.setSubTitle(value);
        } else {
            bean.setSubTitle("");
        }
        // The value is pushed into the dialog only while it is showing; only bean and the dialog
        // are updated, and the adapter is not notified.
        if (settingType == 0) {
            if (selectDialog != null && selectDialog.isShowing()) {
                String valueTemp = !isShowValue ? "" : value;
                selectDialog.setmParamValueList(valueTemp);
            }
        } else if (settingType == 1) {
            if (inputDialog != null && inputDialog.isShowing()) {
                L.e(">>>>>>>>>>>>>>>>>>" + value);
                String valueTemp = !isShowValue ? "" : value;
                inputDialog.setParamValue(valueTemp);
            }
        }
    }


    /**
     * Clears the state of the last item, ignores the tap while either dialog is showing, picks the
     * item's title in the current language, opens the progress dialog, sends a single read for the
     * item and opens a select or input dialog for it.
     */
    private void getItemData(int position) {
        bean = null;
        map = null;
        dialogList = null;
        isDialogDataFromeMap = true;
        if (selectDialog != null) {
            if (selectDialog.isShowing()) {
                return;
            }
        }
        if (inputDialog != null) {
            if (inputDialog.isShowing())
                return;
        }
        // A null entry leaves bean null and returns before any request is sent.
        bean = adapterList.get(position);
        if (bean == null) {
            return;
        }
        // The function number always comes from the current segment, not from the item.
        funcNumber = segmentList.get(segmentIndex).getFunNumber();
        EnumerationString enumerationStrings = bean.getEnumerationStrings();
        ProTitle proTitle = bean.getTitle();
        Integer valueType = bean.getValueType();
        String enumerationStr = bean.getEnumerationStr();
        // This holds the item's current subtitle, the value last shown in the list, which is
        // handed to the dialog.
        String subModels = bean.getSubTitle();
        String stepEnumeration = bean.getStepEnumeration();
        // Utils.isZh returning 0 picks the Chinese title, 1 the English one, and anything else the
        // base title; an empty translation falls back to the base.
        int value = Utils.isZh(context);
        String title = null;
        if (value == 0) {
            title = TextUtils.isEmpty(proTitle.getZh_cn()) ? proTitle.getBase() : proTitle.getZh_cn();
        } else if (value == 1) {
            title = TextUtils.isEmpty(proTitle.getEn_us()) ? proTitle.getBase() : proTitle.getEn_us();
        } else {
            title = proTitle.getBase();
        }
        // Reset so each newly tapped item gets the full number of retries.
        reqCount = 0;
        Utils.showDialogSilently(dialog);
        // Any kind of enumeration makes the item a select dialog; everything else uses the input
        // dialog.
        if (enumerationStrings != null || !TextUtils.isEmpty(enumerationStr) || !TextUtils.isEmpty(stepEnumeration)) {
            settingType = 0;// selectDialog
            selectDialog = null;
            getSingleParamMsg();
            try {
                if (enumerationStrings != null) {
                    if (value == 0) {
                        map = enumerationStrings.getZh_cn();
                    } else if (value == 1) {
                        map = enumerationStrings.getEn_us();
                    } else {
                        map = enumerationStrings.getBase();
                    }
                    // This second assignment replaces the first and falls back to the base map
                    // when the language map is null.
                    if (value == 0) {
                        map = enumerationStrings.getZh_cn() == null ? enumerationStrings.getBase() : enumerationStrings.getZh_cn();
                    } else if (value == 1) {
                        map = enumerationStrings.getEn_us() == null ? enumerationStrings.getBase() : enumerationStrings.getEn_us();
                    } else {
                        map = enumerationStrings.getBase();
                    }
                } else {
                    if (!TextUtils.isEmpty(enumerationStr)) {
                        map = ProtocolUtils.getEnumerationList(context, protocolName, enumerationStr);
                    } else if (!TextUtils.isEmpty(stepEnumeration)) {
                        // Step lists send the displayed text itself; the flag is set back to true
                        // each time a new item is tapped.
                        isDialogDataFromeMap = false;
                        dialogList = ProtocolUtils.getStepEmumerationList(context, protocolName, stepEnumeration);
                    }
                }
                // A map is preferred over a step list; its values become the dialog items in the
                // map's own order, and getKey later turns the picked text back into a key.
                if (map != null) {
                    String[] items = new String[map.size()];
                    map.values().toArray(items);
                    selectDialog = new SelectDialog(context, title, subModels, items, this);
                } else if (dialogList != null) {
                    if (!TextUtils.isEmpty(stepEnumeration)) {
                        selectDialog = new SelectDialog(context, title, subModels, dialogList, true, this);
                    }
                }
                // When neither a map nor a step list was found, selectDialog is still null, so
                // show() throws a NullPointerException that is caught below and no dialog appears.
                selectDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // Used when the item has none of the enumeration kinds; valueType is passed on to
            // InputDialog.
            settingType = 1;//inputDialog
            getSingleParamMsg();
            inputDialog = new InputDialog(context, title, subModels, valueType, this);
            inputDialog.show();
        }
    }


    @Override
    public void onDialogPositiveClick(final SelectDialog dialog) {
        updateDialog = new Dialog(context, R.style.MessageDialog);
        View localView = View.inflate(context, R.layout.link_dialog_setting_sure, null);
        TextView title = (TextView) localView.findViewById(R.id.tv1);
        TextView message = (TextView) localView.findViewById(R.id.tv2);
        Button okBtn = (Button) localView.findViewById(R.id.okbtn);
        Button cancelBtn = (Button) localView.findViewById(R.id.cancel_btn);
        message.setText(R.string.link_local_setting_update_tips);
        title.setText(R.string.link_alarm_detail_alarm_level_text);
        updateDialog.setContentView(localView);
        updateDialog.setCancelable(false);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDialog.dismiss();
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inside this method dialog names the SelectDialog parameter, not the progress
                // dialog field.
                Utils.showDialogSilently(dialog);
                updateDialog.dismiss();
                // Marks the next success reply as a write acknowledgement.
                actionType = true;
                try {
                    String value;
                    if (isDialogDataFromeMap) {
                        // getKey returns "N/A" when no map value matches the picked text, and null
                        // when map is null or the text is empty.
                        value = getKey(map, dialog.getParamNewValue());
                    } else {
                        value = dialog.getParamNewValue();
                    }
                    byte[] datTemp = settingData(value);
                    if (datTemp == null || datTemp.length <= 0) {
                        L.e("Is send a empty data array>>>>>>>");
                        return;
                    }
                    // Set only after a non-empty frame exists, so the acknowledgement triggers a
                    // re-read of the item.
                    isUpdate = true;
                    // Here the second constructor argument is the item's template address cast to
                    // a byte, without the offset.
                    LinkForward2DeviceReq forward2DeviceReq = new LinkForward2DeviceReq(datTemp, (byte) bean.getAddress(), datTemp.length);
                    L.i("数据区》》》：" + ProtocolUtils.getStr(datTemp));
                    boolean result = mModbusTCPService.writeFrame(forward2DeviceReq, new DefaultResponseHandler(RESULT_QUERY_COLLECTOR_MSG, RESULT_FAILED, handler));
                    if (!result) {
                        CustomToast.longToast(context, getString(R.string.link_collector_result_tip_error_status));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        try {
            updateDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDialogPositiveClick(InputDialog dialog) {
        String value = dialog.getParamNewValue().trim();
        if (TextUtils.isEmpty(value)) {
            CustomToast.shortToast(context, R.string.link_setting_no_input_data);
            return;
        }
        isUpdate = true;
        // Here dialog names the InputDialog parameter, not the progress dialog field.
        Utils.showDialogSilently(dialog);
        byte[] datTemp = settingData(value);
        if (datTemp == null || datTemp.length <= 0) {
            L.e("Is send a empty data array>>>>>>>");
            return;
        }
        actionType = true;
        L.i("数据区》》》：" + ProtocolUtils.getStr(datTemp));
        int startAddress = ProtocolUtils.addressOffset(bean.getAddress(), config.getAddressOffset());
        // The offset-adjusted address is cast to a byte, so only its low eight bits are passed.
        LinkForward2DeviceReq forward2DeviceReq = new LinkForward2DeviceReq(datTemp, (byte) startAddress, datTemp.length);
        // The result is only logged; no toast follows a failed send on this path.
        boolean result = mModbusTCPService.writeFrame(forward2DeviceReq, new DefaultResponseHandler(RESULT_QUERY_COLLECTOR_MSG, RESULT_FAILED, handler));
        L.i(">>>>>>>>>>>result:" + result);
    }

    /**
     * Builds the write frame for bean: checks and strips the separator, encodes the value into
     * length*2 bytes by value type, then wraps it as a multi-register or single-register write. It
     * sets actionType to true first, even when it returns null.
     */
    private byte[] settingData(String value) {
        actionType = true;
        if (config == null || bean == null) {
            return null;
        }
        byte[] datTemp = null;
        int address = ProtocolUtils.addressOffset(bean.getAddress(), config.getAddressOffset());
        int length = bean.getLength();
        double scale = bean.getScale();
        String string = bean.getSpaceMark();
        // When the item has a separator, the input must contain it; then it is removed, e.g.
        // "12:30" with ":" becomes "1230".
        if (string != null && !value.contains(string)) {
            CustomToast.longToast(context, R.string.link_error_format);
            return null;
        }
        if (string != null) {
            value = value.replace(string, "");
        }
        // The buffer starts as length*2 zero bytes; types other than 0 to 3 leave it that way.
        datTemp = new byte[length * 2];
        switch (bean.getValueType()) {
            case 0:
                datTemp = dealByteArray(length, datTemp, value, scale);
                break;
            case 1:
                datTemp = dealByteArray(length, datTemp, value, scale);
                break;
            case 2:
                datTemp = strDealByteArray(length, datTemp, value);
                break;
            case 3:
                datTemp = bcdDealByteArray(length, bean.getBcdType(), datTemp, value);
                break;
            default:
                break;
        }
        // Only the first configured device address is used, parsed as a number.
        int devaddr = Integer.parseInt(config.getDevAddrs()[0]);
        byte[] data;
        if (datTemp != null) {
            //判断是不是多条命令
            if (length > 1) {
                // Multi-register frame: device, write-multiple code, address, register count, byte
                // count, data and two CRC bytes; e.g. length 2 gives 4 data bytes and a 13-byte
                // frame.
                data = new byte[datTemp.length + 9];
                data[0] = (byte) devaddr;
                data[1] = (byte) config.getWriteMoreFunCode();
                data[2] = (byte) (address >> 8);
                data[3] = (byte) address;
                data[4] = (byte) (length >> 8);
                data[5] = (byte) length;
                // The byte count field is the encoded data length, length*2.
                data[6] = (byte) datTemp.length;
                System.arraycopy(datTemp, 0, data, 7, datTemp.length);
                L.e(">>>>>result  datTemp>>>" + ProtocolUtils.getStr(data));
                // The CRC covers everything before the last two bytes and is stored high byte
                // first.
                short result = ProtocolUtils.getCrc16(data, 0, data.length - 2);
                data[data.length - 2] = (byte) (result >> 8);
                data[data.length - 1] = (byte) result;
                datTemp = data;
            } else {
                // Single-register write, 8 bytes. The value is divided by scale and rounded,
                // e.g. 230.5 with scale 0.1 sends 2305 as 0x09 0x01. For BCD and text items the
                // already-encoded two bytes are used instead. Non-numeric input for a number or BCD
                // item throws here.
                double data1 = 0;
                if (bean.getValueType() != 2) {
                    data1 = Double.parseDouble(value);
                }
                if (scale != 0) {
                    data1 = Math.round(data1 / scale);
                }
                // Only the low 16 bits reach the frame, e.g. 70000 (0x11170) sends 0x11 0x70.
                int senData1 = (int) data1;
                data = new byte[8];
                data[0] = (byte) devaddr;
                data[1] = (byte) config.getWriteOneFunCode();
                data[2] = (byte) (address >> 8);
                data[3] = (byte) address;
                // BCD and text items send the first two bytes encoded by bcdDealByteArray or
                // strDealByteArray instead of the parsed number.
                if (bean.getValueType() == 3 || bean.getValueType() == 2) {
                    data[4] = datTemp[0];
                    data[5] = datTemp[1];
                } else {
                    data[4] = (byte) (senData1 >> 8);
                    data[5] = (byte) senData1;
                }
                short result = ProtocolUtils.getCrc16(data, 0, data.length - 2);
                data[6] = (byte) (result >> 8);
                data[7] = (byte) result;
                datTemp = data;
            }
        } else {
            L.e("数据区数据异常》》》》》》");
        }
        return datTemp;
    }

    /**
     * Turns a numeric string into length*2 big-endian bytes after dividing by scale and rounding.
     */
    private static byte[] dealByteArray(int length, byte[] datTemp, String value, double scale) {
        if (datTemp != null && datTemp.length > 0) {
            try {
                // A value that is not a number throws, which is caught below and leaves the buffer
                // all zeros.
                double data1 = Double.parseDouble(value);
                if (scale != 0) {
                    data1 = Math.round(data1 / scale);
                }
                int senData1 = (int) data1;
                int senData = senData1;
                // How ProtocolUtils.intToByte's byte count compares with length*2 selects one of
                // three copy rules.
                byte[] senDat = ProtocolUtils.intToByte(senData);
                if (senDat.length < length * 2) {
                    // big-endian fill from the last byte, sign-extending the high bytes
                    for (int i = datTemp.length - 1; i >= 0; i--) {
                        if (i == datTemp.length - 1) {
                            datTemp[i] = (byte) senData;
                        }
                        datTemp[i] = (byte) senData;
                        senData >>= 8;
                    }
                } else if (senDat.length == length * 2) {
                    System.arraycopy(senDat, 0, datTemp, 0, senDat.length);
                } else {
                    // When senDat is longer, the reverse, copy and reverse steps keep only its
                    // last length bytes, right-aligned, with the leading length bytes left zero.
                    senDat = Net.reversal(senDat);
                    System.arraycopy(senDat, 0, datTemp, 0, length);
                    datTemp = Net.reversal(datTemp);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            datTemp = null;
        }

        return datTemp;
    }

    /**
     * Fits a text value into length*2 bytes; shorter text is padded with leading spaces and longer
     * text keeps only its last characters, e.g. "ABCDEF" in 4 bytes becomes "CDEF" and "AB"
     * becomes "  AB".
     */
    private static byte[] strDealByteArray(int length, byte[] datTemp, String value) {
        if (datTemp != null && datTemp.length > 0) {
            int dataLength = value.length();
            int addLength = length * 2;
            try {
                if (dataLength < addLength) {
                    String valueTemp = insertSpace(value, addLength - dataLength);
                    byte[] tempData = ProtocolUtils.str2Ascii(valueTemp);
                    System.arraycopy(tempData, 0, datTemp, 0, tempData.length);
                } else if (dataLength == addLength) {
                    byte[] tempData = ProtocolUtils.str2Ascii(value);
                    System.arraycopy(tempData, 0, datTemp, 0, dataLength);
                } else {
                    // Reversing, copying the first addLength bytes and reversing again keeps the
                    // tail of the text, right-aligned.
                    byte[] tempData = ProtocolUtils.str2Ascii(value);
                    tempData = Net.reversal(tempData);
                    System.arraycopy(tempData, 0, datTemp, 0, addLength);
                    datTemp = Net.reversal(datTemp);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A null or empty buffer makes the method return null, and settingData then skips the
            // frame.
            datTemp = null;
        }

        return datTemp;
    }

    /**
     * byteType -1 keeps the ASCII bytes as they are. The bytes are copied only when their count
     * equals length*2 exactly, and on a mismatch the buffer stays all zeros.
     */
    private static byte[] bcdDealByteArray(int length, int byteType, byte[] datTemp, String value) {
        // A null or empty value returns null; otherwise the value is first turned into bytes
        // through ProtocolUtils.str2HexStr and toBytes.
        if (value != null && value.length() > 0) {
            byte b = 0;
            byte[] bytecode = toBytes(ProtocolUtils.str2HexStr(value));
            // 字节码 0：高字节 1：低字节 -1：忽略字节码
            if (byteType == -1) {
                // 忽略字节码: bytecode is copied as it is
            } else if (byteType == 0) {
                // Type 0 re-encodes the value as packed BCD with ProtocolUtils.str2Bcd.
                bytecode = ProtocolUtils.str2Bcd(value);
            } else if (byteType == 1) {
                // Type 1 clears the second byte and any other type clears the first; both need at
                // least two bytes.
                bytecode[1] = b;
            } else {
                bytecode[0] = b;
            }
            int addLength = length * 2;
            if (addLength == bytecode.length) {
                System.arraycopy(bytecode, 0, datTemp, 0, addLength);
            }
        } else {
            datTemp = null;
        }
        return datTemp;
    }

    /**
     * Parses two hex digits per byte, e.g. "0A1F" gives 0x0A 0x1F; an odd last character is
     * ignored, so "ABC" gives only 0xAB, while null or blank input gives an empty array and
     * non-hex digits throw NumberFormatException.
     */
    public static byte[] toBytes(String input) {
        if (input == null || input.trim().equals("")) {
            return new byte[0];
        } else {
            int length = input.length();
            byte[] result = new byte[length / 2];
            for (int index = 0; index < (length / 2); index++) {
                int loc = index * 2;
                String byteStr = input.substring(loc, loc + 2);
                result[index] = (byte) Integer.parseInt(byteStr, 16);
            }
            return result;
        }
    }

    /**
     * Puts space blanks in front of the value; zero or a negative count returns it unchanged.
     */
    private static String insertSpace(String value1, int space) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < space; i++) {
            stringBuilder.append(" ");
        }
        value1 = stringBuilder + value1;
        return value1;
    }

    /**
     * Reverse lookup from display text to key; the loop does not stop at a match, so with
     * duplicate texts the last entry in the map's iteration order wins.
     */
    private static String getKey(Map<String, String> map, String value) {
        String key = null;
        if (map != null && !TextUtils.isEmpty(value)) {
            key = "N/A";
            Set<Map.Entry<String, String>> set = map.entrySet();
            for (Map.Entry<String, String> entry : set) {
                if (value.equals(entry.getValue())) {
                    key = entry.getKey();
                }
            }
        } else {
            return null;
        }
        return key;
    }

    @Override
    protected void initListeners() {
        // The back icon closes the activity.
        backIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * When run, it turns off failure toasts and retries in handler; onStop and onDestroy remove it
     * from handler so a pending run does not happen after the activity stops.
     */
    Runnable dataRrefresh = new Runnable() {

        @Override
        public void run() {
            isRefresh = true;
        }
    };

    @Override
    public void onDialogNegativeClick(SelectDialog dialog) {

    }

    @Override
    protected void onStop() {
        super.onStop();
        if (handler != null && dataRrefresh != null) {
            handler.removeCallbacks(dataRrefresh);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null && dataRrefresh != null) {
            handler.removeCallbacks(dataRrefresh);
        }
        isResumed = false;
        // Pairs with the bindService call in setContentView.
        unbindService(mServiceConnection);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on every pause and set back to true only in setContentView.
        isResumed = false;
    }

    @Override
    public void onBackPressed() {
        // finish is called before the default back handling, which also finishes.
        finish();
        super.onBackPressed();
    }

    @Override
    public void onWifiChange(String newSsid) {
        if (currentSsid == null) {
            //当前连接的ssid为null
            L.e("get current ssid failed");
            return;
        }
        if (currentSsid.equals(newSsid)) {
            if (mConnectDialog != null && mConnectDialog.isShowing()) {
                mConnectDialog.dismiss();
            }
        } else {
            L.e("onWifiChange: the old ssid is:" + currentSsid + ",current ssid :" + newSsid);
            initConnectDialog(context);
        }
    }

    @Override
    public void onDialogNegativeClick(InputDialog dialog) {

    }


}

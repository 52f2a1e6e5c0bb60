/*
 * Lists a device's setting items, reads their current values through a bound ModbusTCPService
 * using Modbus-style frames, and writes new values back. initViews takes the segments passed in
 * the intent and builds the adapter, and initData expands each segment into consecutive protocol
 * rows. Once the service binds, getParamMsg sends one read frame for the current segment, and the
 * shared handler decodes the reply into row subtitles. Tapping a row reads that single item and
 * opens a select or input dialog; confirming it has settingData build a write frame. The
 * actionType, settingType and isUpdate flags are set before each request and tell the handler how
 * to treat the reply.
 */
package calmeto.com.smartmeret.link.ui;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.wifi.WifiInfo;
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

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import calmeto.com.smartmeret.R;
import calmeto.com.smartmeret.link.bean.Configuration;
import calmeto.com.smartmeret.link.bean.EnumerationString;
import calmeto.com.smartmeret.link.bean.OtherCodes;
import calmeto.com.smartmeret.link.bean.ProRoot;
import calmeto.com.smartmeret.link.bean.ProTitle;
import calmeto.com.smartmeret.link.bean.Protocol;
import calmeto.com.smartmeret.link.bean.RangeEnumerationStrings;
import calmeto.com.smartmeret.link.bean.Segment;
import calmeto.com.smartmeret.link.bean.StepEnumernation;
import calmeto.com.smartmeret.link.collector.DefaultResponseHandler;
import calmeto.com.smartmeret.link.custom.InputDialog;
import calmeto.com.smartmeret.link.custom.SelectDialog;
import calmeto.com.smartmeret.link.misc.Net;
import calmeto.com.smartmeret.link.modbus.Forward2DeviceRsp;
import calmeto.com.smartmeret.link.modbus.wrapper.LinkForward2DeviceReq;
import calmeto.com.smartmeret.link.service.ModbusTCPService;
import calmeto.com.smartmeret.link.service.RecyclerViewClickListener;
import calmeto.com.smartmeret.link.ui.adapter.ProAdapter;
import calmeto.com.smartmeret.link.util.L;
import calmeto.com.smartmeret.link.util.ProtocolUtils;
import calmeto.com.smartmeret.link.util.Utils;
import calmeto.com.smartmeret.link.util.WiFiAdmin;
import calmeto.com.smartmeret.ui.CustomProgressDialog;
import calmeto.com.smartmeret.utils.CustomToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Serves as the listener for both dialog types; their positive-click callbacks are the only places
 * a write frame is sent.
 */
public class LinkDeviceSettingActivity extends AnimateBaseActivity implements SelectDialog.SelectDialogListener, InputDialog.InputDialogListener {

    /**
     * Set to this in setContentView, before the service is started or bound, so every later
     * callback can use it.
     */
    private Context context;

    /**
     * 协议
     */
    private Protocol protocol = null;
    /**
     * Renders the Protocol built from adapterList, so rows added to adapterList appear after
     * notifyDataSetChanged.
     */
    private ProAdapter adapter = null;
    /**
     * 配置组
     */
    private List<ProRoot> list = null;
    /**
     * Passed into the Protocol together with adapterList when the adapter is built.
     */
    private OtherCodes OtherCodes = null;
    /**
     * The row the user last tapped. getSingleParamMsg, setSingleData and settingData all read it,
     * and getItemData clears it at the start of every tap.
     */
    private ProRoot bean;
    /**
     * 协议名称
     */
    private String protocolName = null;
    /**
     * 项组
     */
    private List<Segment> segmentList = new ArrayList<>();
    /**
     * Rows shown on screen, in segment order; setData may insert sub-model rows right after the
     * row that owns them.
     */
    private List<ProRoot> adapterList = new ArrayList<>();
    private int listIndex = 0;
    /**
     * What DefaultResponseHandler sends to the handler for a reply; RESULT_FAILED is sent instead
     * on failure, with arg1 choosing the toast text.
     */
    private int RESULT_QUERY_COLLECTOR_MSG = 1011;
    private static final int RESULT_FAILED = 2;

    /**
     * Option key to label map for the select dialog; getKey turns the chosen label back into its
     * key before writing.
     */
    private Map<String, String> map = null;
    List<StepEnumernation> dialogList = null;
    /**
     * True when the select dialog's options came from map, so the choice must go through getKey;
     * false for step enumerations, whose chosen value is written as it is.
     */
    private boolean isDialogDataFromeMap = true;
    private String valueShow = "";

    private WiFiAdmin mWifiAdmin;
    /**
     * Index into segmentList for getParamMsg, setData and getItemData; nothing in this class
     * reassigns it, so it stays on the first segment.
     */
    private int segmentIndex = 0;
    /**
     * False while a read is in flight and true once a write is sent; the handler uses it to choose
     * between a success toast and decoding the data.
     */
    private boolean actionType = false;

    private ModbusTCPService mModbusTCPService;
    CustomProgressDialog dialog;
    /**
     * True from setContentView until onPause or onDestroy; initService records the SSID only while
     * it is true.
     */
    protected boolean isResumed;
    private String mCurrentSSID;
    /**
     * Static, so it is shared by every instance; once dataRresh has run it stays true and failure
     * toasts are no longer shown.
     */
    private static boolean isRefresh;
    private int requestCount = 0;
    /**
     * 两次刷新间隔
     */
    private long refershTime = 20 * 1000;
    /**
     * 项值获取类型，
     * -1，获取全部
     * 0，通过枚举值查询
     * 1，通过输入值查询
     */
    private int settingType = -1;

    SelectDialog selectDialog = null;
    InputDialog inputDialog = null;
    private String funcNumber = "";
    private Dialog updateDialog = null;
    private String paramTitle = null;
    private Configuration config;

    private SmartRefreshLayout refreshLayout;
    private TextView title;
    private RecyclerView recyclerView;
    private ImageView backIv;
    private TextView nextTv;

    /**
     * Built during construction on the main thread, so it uses the main looper;
     * DefaultResponseHandler delivers both outcomes here. Returning false lets the default
     * handleMessage run after the callback.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int status = msg.what;
            // The progress dialog is dismissed for every message, success or failure.
            Utils.dimissDialogSilently(dialog);
            if (status == RESULT_QUERY_COLLECTOR_MSG) {
                if (msg == null) {
                    L.e("Message is null");
                } else {
                    Forward2DeviceRsp rsp = (Forward2DeviceRsp) msg.obj;
                    byte[] data = rsp.dat;
                    // After a write any reply counts as success. If isUpdate is set it is cleared
                    // and the item is read again, so the open dialog shows the value now stored in
                    // the device.
                    if (rsp != null && actionType) {
                        CustomToast.shortToast(context, R.string.local_send_success);
                        if (isUpdate) {
                            isUpdate = false;
                            getSingleParamMsg();
                        }
                    } else {
                        if (!actionType) {
                            try {
                                // -1 means the reply belongs to the whole-segment read from
                                // getParamMsg; 0 or 1 means it is the single-item read started by
                                // a tap.
                                if (settingType == -1) {
                                    setData(data);
                                } else {
                                    setSingleData(data);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } else if (status == RESULT_FAILED) {
                // arg1 3 means busy, 2 an error status, 1 a timeout; any other value leaves the
                // toast text empty.
                if (!isRefresh) {
                    int arg = msg.arg1;
                    String s = "";
                    if (arg == 3) {
                        s = getString(R.string.collector_result_tip_busy);
                    } else if (arg == 2) {
                        s = getString(R.string.collector_result_tip_error_status);
                    } else if (arg == 1) {
                        s = getString(R.string.collector_result_tip_timeout);
                    }
                    CustomToast.shortToast(context, s);
                }

            }
            return false;
        }
    });

    private boolean isUpdate = false;

    @Override
    protected void setContentView() {

        // The service is both started and bound, so it keeps running until onDestroy stops it;
        // binding leads to onServiceConnected, which sends the first read.
        setContentView(R.layout.activity_link_param_msg);
        context = this;
        startService(new Intent(context, ModbusTCPService.class));
        isResumed = true;
        mWifiAdmin = new WiFiAdmin(this, "WIFI");
        mWifiAdmin.openNetCard();
        bindService(new Intent(this, ModbusTCPService.class), mServiceConnection, Context.BIND_AUTO_CREATE);

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Segments come in the "param" extra and the screen title in "link_title"; without a title
        // the default setting title is used.
        segmentList = getIntent().getParcelableArrayListExtra("param");
        paramTitle = getIntent().getStringExtra("link_title");

        recyclerView = findViewById(R.id.recyclerView);
        refreshLayout = findViewById(R.id.refreshLayout);

        backIv = findViewById(R.id.iv_back);
        nextTv = findViewById(R.id.tv_action);
        nextTv.setVisibility(View.GONE);
        backIv.setVisibility(View.VISIBLE);


        title = (TextView) findViewById(R.id.tv_main_title);

        if (!TextUtils.isEmpty(paramTitle)) {
            title.setText(paramTitle);
        } else {
            title.setText(R.string.system_setting_title);
        }

        // adapterList is replaced before the Protocol is built, so the Protocol and adapter hold
        // this same list instance; later addAll calls on it show up on screen.
        list = new ArrayList<>();
        adapterList = new ArrayList<>();
        OtherCodes = new OtherCodes();
        protocol = new Protocol(adapterList, OtherCodes);

        adapter = new ProAdapter(context, protocol, false);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerViewClickListener(context, recyclerView, new RecyclerViewClickListener.OnItem2ClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                getItemData(position);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        if (refreshLayout != null) {
            refreshLayout.finishLoadMore();
        }


        // The protocol name comes from a static field in ProtocolUtils; the configuration loaded
        // for it supplies the device address, the address offset and the write function codes.
        protocolName = ProtocolUtils.protocolName;

        config = ProtocolUtils.getProConfiguration(context, protocolName);

        dialog = new CustomProgressDialog(this, getResources().getString(R.string.loading),

                R.drawable.frame);

        // A pull to refresh rebuilds the rows only when none are shown; either way the indicator
        // is closed after 2000 ms.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                //刷新
                if (adapterList.size() <= 0) {
                    initData();
                    adapter.notifyDataSetChanged();
                }
                refreshLayout.finishRefresh(2000);
            }
        });

    }

    @Override
    protected void initData() {

        // For each segment, finds the row whose address equals the segment start and takes
        // getLength() consecutive rows from there; if no address matches, pos stays 0 and rows are
        // taken from the top of the list.
        list = ProtocolUtils.getProtocol(context, protocolName);
        // With no segments or no protocol list, nothing is added and the screen stays empty.
        if (segmentList != null && segmentList.size() > 0 && list != null) {
            List<ProRoot> list1 = new ArrayList<>();
            for (int i = 0; i < segmentList.size(); i++) {
                int pos = 0;
                Segment segment = segmentList.get(i);
                int staraddr = segment.getStartAddress();
                for (int j = 0; j < list.size(); j++) {
                    int address = list.get(j).getAddress();
                    if (address == staraddr) {
                        pos = j;
                        break;
                    }
                }
                int totalLength = 0;
                // The segment length counts rows, not registers, and list.get throws if the rows
                // run past the end of the list. totalLength sums the register counts: rows of
                // length 1, 2 and 1 give 4, which getParamMsg then requests.
                for (int k = pos; k < segment.getLength() + pos; k++) {
                    ProRoot root = list.get(k);
                    int length = root.getLength();
                    totalLength += length;
                    list1.add(root);
                }
                segment.setTotalLenth(totalLength);
            }
            // Rows are added in one step after every segment has been handled, so the adapter sees
            // the full list at once.
            adapterList.addAll(list1);
            adapter.notifyDataSetChanged();

        }

    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The local binder hands back the service instance itself; from this point the read
            // and write paths can send frames.
            mModbusTCPService = ((ModbusTCPService.LocalBinder) service).getService();
            if (mModbusTCPService != null) {
                initService(mModbusTCPService);
                getParamMsg();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Reads the current Wi-Fi connection and stores its SSID while resumed; the IP and gateway
     * strings it builds are not kept.
     */
    public void initService(ModbusTCPService mService) {
        WifiInfo info = mWifiAdmin.getCurrentInfo();
        if (info == null) {
            L.d("current no wifi connected");
        } else {
            String stringIp = Net.ip2StrReverseOrder(info.getIpAddress());
            String stringGw = Net.ip2StrReverseOrder(mWifiAdmin.getServerIpAddress());
            String ssid = info.getSSID();
            if (isResumed) {
                mCurrentSSID = ssid;
            }
            boolean fromeName = isResumed;
        }
    }

    /**
     * 查询项值
     */
    private void getParamMsg() {
        // Builds an 8-byte read frame: device address, function code, start register high and low,
        // register count high and low, then a CRC16 over the first six bytes, high byte first. For
        // example, address 0x1000 and count 4 make bytes 2 to 5 read 10 00 00 04.
        if (mModbusTCPService != null) {
            actionType = false;
            Segment segment = null;
            try {
                segment = segmentList.get(segmentIndex);
                // The first entry of the configured device addresses is parsed as decimal and cut
                // down to one byte.
                byte collectorALlinAddrOff = (byte) Integer.parseInt(config.getDevAddrs()[0]);
                byte[] bytes = new byte[8];
                // The configured offset is applied to the segment start before it goes into the
                // frame.
                int addr = ProtocolUtils.addressOffset(segment.getStartAddress(), config.getAddressOffset());
                int length = segment.getTotalLenth();
                bytes[0] = collectorALlinAddrOff;
                bytes[1] = (byte) Integer.parseInt(segment.getFunNumber());
                bytes[2] = (byte) (addr >> 8);
                bytes[3] = (byte) addr;
                bytes[4] = (byte) (length >> 8);
                bytes[5] = (byte) length;
                short compareTwoBytes = ProtocolUtils.getCrc16(bytes, 0, bytes.length - 2);
                bytes[6] = (byte) (compareTwoBytes >> 8);
                bytes[7] = (byte) compareTwoBytes;
                // Shown before sending; the handler dismisses it when the reply or failure
                // arrives.
                Utils.showDialogSilently(dialog);
                LinkForward2DeviceReq req = new LinkForward2DeviceReq(bytes, collectorALlinAddrOff, bytes.length);
                L.i(">>>funcNum:" + segment.getFunNumber() + ",address:" + addr + ",length:" + length + "--Msg：" + req + "---Staraddr" + segment.getStartAddress() + ">>>length:" + length);
                // The returned flag is only logged; the data arrives later through the handler.
                boolean success = mModbusTCPService.writeFrame(req, new DefaultResponseHandler(RESULT_QUERY_COLLECTOR_MSG, RESULT_FAILED, handler));
                L.e("获取设置项值funcNum,返回结果:" + success);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same frame layout as getParamMsg, but it uses the tapped row's address and its own register
     * count, with the function number that getItemData stored from the current segment.
     */
    private void getSingleParamMsg() {
        if (mModbusTCPService != null) {
            actionType = false;
            try {
                byte collectorALlinAddrOff = (byte) Integer.parseInt(config.getDevAddrs()[0]);
                byte[] bytes = new byte[8];
                int addr = ProtocolUtils.addressOffset(bean.getAddress(), config.getAddressOffset());
                int length = bean.getLength();
                bytes[0] = collectorALlinAddrOff;
                bytes[1] = (byte) Integer.parseInt(funcNumber);
                bytes[2] = (byte) (addr >> 8);
                bytes[3] = (byte) addr;
                bytes[4] = (byte) (length >> 8);
                bytes[5] = (byte) length;
                short compareTwoBytes = ProtocolUtils.getCrc16(bytes, 0, bytes.length - 2);
                bytes[6] = (byte) (compareTwoBytes >> 8);
                bytes[7] = (byte) compareTwoBytes;
                Utils.showDialogSilently(dialog);
                LinkForward2DeviceReq req = new LinkForward2DeviceReq(bytes, collectorALlinAddrOff, bytes.length);
                L.i(">>>funcNum:" + funcNumber + ",address:" + addr + ",length:" + length + "--Msg：" + req + "---Staraddr" + addr + ">>>length:" + length);
                boolean success = mModbusTCPService.writeFrame(req, new DefaultResponseHandler(RESULT_QUERY_COLLECTOR_MSG, RESULT_FAILED, handler));
                L.e("获取设置项值funcNum,返回结果:" + success);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Decodes a whole-segment reply. After getByteDataDeal, it walks the segment's rows starting
     * at the one whose address matches the segment start and gives each row length*2 bytes, with m
     * as the running offset; rows of length 1 and 2 take bytes 0 to 1 and 2 to 5.
     */
    private void setData(byte[] data) throws Exception {
        byte[] bytes = ProtocolUtils.getByteDataDeal(data);
        Segment segment = null;
        int m = 0;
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
        int listIndex = 0;
        // The loop does not stop at the first match, so the last row with the start address is the
        // one used.
        for (int k = 0; k < adapterList.size(); k++) {
            if (adapterList.get(k).getAddress() == segment.getStartAddress()) {
                listIndex = k;
            }
        }
        ProRoot bean;
        Boolean showValue = true;
        String value = "N/A";
        List<ProRoot> subList = null;
        int position = -1;
        for (int j = listIndex; j < segment.getLength() + listIndex; j++) {
            bean = adapterList.get(j);
            int lenth = bean.getLength() * 2;
            byte[] tempDat = new byte[lenth];
            // A reply shorter than the rows need throws here; the exception reaches the handler,
            // which prints it, and the adapter is not notified for this reply.
            System.arraycopy(bytes, m, tempDat, 0, lenth);
            m += lenth;
            int byteOut = bean.getByteSort();
            //若返回字符序列与显示字符序列不同，需字节重新交换顺序
            if (byteOut == 1) {
                for (int x = 0; x < tempDat.length - 1; x += 2) {
                    try {
                        byte temp = tempDat[x + 1];
                        tempDat[x + 1] = tempDat[x];
                        tempDat[x] = temp;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            RangeEnumerationStrings rangName = bean.getRangeEnumerationStrings();
            String subModels = bean.getSubModels();
            EnumerationString enumerationStrings = bean.getEnumerationStrings();
            String enumerationStr = bean.getEnumerationStr();
            String strispaceMark = bean.getSpaceMark();

            // Decoding follows a fixed order: range enumeration, sub models, an enumeration
            // object, an enumeration name, and only then the value type.
            if (rangName != null) {
                value = ProtocolUtils.getRangValue(rangName, tempDat);
            } else if (!TextUtils.isEmpty(subModels)) {
                // A row with sub models shows no value of its own; the sub rows it decodes are
                // inserted after the loop. subList and position are overwritten, so only the last
                // such row in the segment gets its rows inserted.
                showValue = false;
                try {
                    subList = ProtocolUtils.getSubmodel(context, protocolName, subModels, tempDat, byteOut);
                    value = "";
                    position = j;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (enumerationStrings != null) {
                value = ProtocolUtils.getEnumerationStrings(context, protocolName, enumerationStrings, tempDat);
            } else if (!TextUtils.isEmpty(enumerationStr)) {
                value = ProtocolUtils.getEnumerationStrings(context, protocolName, tempDat, enumerationStr);
            } else {
                switch (bean.getValueType()) {
                    case 0:
                    case 1:
                        //以int值返回
                        double scale = bean.getScale();
                        int digit = bean.getDigits();
                        int intValue = ProtocolUtils.byte2Int(tempDat);
                        String units = bean.getUnits();
                        String strFloatValue = "";
                        try {
                            if (scale != 0) {
                                strFloatValue = String.valueOf(intValue * scale);
                            } else {
                                strFloatValue = intValue + "";
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        strFloatValue = ProtocolUtils.decimalDeal(strFloatValue, digit) + units;
                        value = strFloatValue;
                        break;
                    case 2:
                        value = ProtocolUtils.bytetoString(tempDat);
                        break;
                    case 3:
                        int bcdType = bean.getBcdType();
                        // Type -1 with a space mark prints the first two bytes as signed decimals
                        // joined by the mark, so bytes 12 and 30 with ":" give "12:30"; without a
                        // mark the bytes go through bcd2Str.
                        if (bcdType == -1) {
                            if (strispaceMark != null && strispaceMark.length() > 0) {
                                if (tempDat.length >= 2) {
                                    value = tempDat[0] + strispaceMark + tempDat[1];
                                }
                            } else {
                                value = ProtocolUtils.bcd2Str(tempDat);
                            }

                        } else {
                            if (strispaceMark != null && strispaceMark.length() > 0) {
                                String dat = ProtocolUtils.bcd2Str(tempDat);
                                // A three-digit BCD string gets a leading zero first, so "930"
                                // becomes "0930", which is shown as "09:30" with a ":" mark.
                                if (dat.length() == 3) {
                                    dat = "0" + dat;
                                }
                                value = dat.substring(0, 2) + strispaceMark + dat.substring(2, 4);
                            } else {
                                try {
                                    // Without a mark the digits are parsed as an int, which drops
                                    // leading zeros ("0042" shows as "42"); if parsing fails, the
                                    // raw BCD string is shown instead.
                                    value = String.valueOf(Integer.parseInt(ProtocolUtils.bcd2Str(tempDat)));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    value = ProtocolUtils.bcd2Str(tempDat);
                                }
                            }

                        }
                        break;


                }
            }
            L.e("value>>>>:" + value);
            bean.setSubTitle(showValue ? value : "");

        }
        // Inserting only after the loop keeps the indices used inside the loop valid.
        if (position != -1 && subList != null && subList.size() > 0) {
            adapterList.addAll(position + 1, subList);
        }
        if (settingType == 0) {
            selectDialog.setmParamValueList(showValue ? value : "");
        } else if (settingType == 1) {
            inputDialog.setParamValue(showValue ? value : "");
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Decodes the reply to the single-item read for the tapped row. It uses the same order of
     * cases as setData, starting at offset 0. A sub-model row gets an empty value here and no sub
     * rows. The result goes to whichever dialog is open.
     */
    private void setSingleData(byte[] data) throws Exception {
        byte[] bytes = ProtocolUtils.getByteDataDeal(data);
        StringBuilder dat = new StringBuilder();
        // Builds a space-separated list of the received bytes for the log only.
        for (int i = 0; i < bytes.length; i++) {
            dat.append(bytes[i] + " ");
        }
        L.e("data:" + dat);
        ProRoot bean = this.bean;
        int lenth = bean.getLength() * 2;
        byte[] tempDat = new byte[lenth];
        System.arraycopy(bytes, 0, tempDat, 0, lenth);
        int byteOut = bean.getByteSort();
        //若返回字符序列与显示字符序列不同，需字节重新交换顺序
        if (byteOut == 1) {
            for (int x = 0; x < tempDat.length - 1; x += 2) {
                try {
                    byte temp = tempDat[x + 1];
                    tempDat[x + 1] = tempDat[x];
                    tempDat[x] = temp;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        String value = "N/A";
        Boolean showValue = true;
        RangeEnumerationStrings rangName = bean.getRangeEnumerationStrings();
        String subModels = bean.getSubModels();
        EnumerationString enumerationStrings = bean.getEnumerationStrings();
        String enumerationStr = bean.getEnumerationStr();
        String strispaceMark = bean.getSpaceMark();

        if (rangName != null) {
            value = ProtocolUtils.getRangValue(rangName, tempDat);
        } else if (!TextUtils.isEmpty(subModels)) {
            showValue = false;
        } else if (enumerationStrings != null) {
            value = ProtocolUtils.getEnumerationStrings(context, protocolName, enumerationStrings, tempDat);
        } else if (!TextUtils.isEmpty(enumerationStr)) {
            value = ProtocolUtils.getEnumerationStrings(context, protocolName, tempDat, enumerationStr);
        } else {
            switch (bean.getValueType()) {
                case 0:
                case 1:
                    //以int值返回
                    double scale = bean.getScale();
                    int digit = bean.getDigits();
                    int intValue = ProtocolUtils.byte2Int(tempDat);
                    String units = bean.getUnits();
                    String strFloatValue = "";
                    try {
                        if (scale != 0) {
                            strFloatValue = String.valueOf(intValue * scale);
                        } else {
                            strFloatValue = intValue + "";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    strFloatValue = ProtocolUtils.decimalDeal(strFloatValue, digit) + units;
                    value = strFloatValue;
                    break;
                case 2:
                    value = ProtocolUtils.bytetoString(tempDat);
                    break;
                case 3:
                    int bcdType = bean.getBcdType();
                    if (bcdType == -1) {
                        if (strispaceMark != null && strispaceMark.length() > 0) {
                            if (tempDat.length >= 2) {
                                value = tempDat[0] + strispaceMark + tempDat[1];
                            }
                        } else {
                            value = ProtocolUtils.bcd2Str(tempDat);
                        }

                    } else {
                        if (strispaceMark != null && strispaceMark.length() > 0) {
                            String dat1 = ProtocolUtils.bcd2Str(tempDat);
                            if (dat1.length() == 3) {
                                dat1 = "0" + dat1;
                            }
                            value = dat1.substring(0, 2) + strispaceMark + dat1.substring(2, 4);
                        } else {
                            try {
                                value = String.valueOf(Integer.parseInt(ProtocolUtils.bcd2Str(tempDat)));
                            } catch (Exception e) {
                                e.printStackTrace();
                                value = ProtocolUtils.bcd2Str(tempDat);
                            }
                        }
                    }
                    break;


            }
        }
        L.e("value>>>>:" + value);
        bean.setSubTitle(showValue ? value : "");
        // The value reaches the dialog only if that dialog is still showing, so a reply that comes
        // after the dialog closes only updates the row.
        if (settingType == 0) {
            if (selectDialog != null && selectDialog.isShowing()) {
                selectDialog.setmParamValueList(showValue ? value : "");
            }
        } else if (settingType == 1) {
            if (inputDialog != null && inputDialog.isShowing()) {
                L.e(">>>>>>>>>>>>>>>>>>" + value);
                inputDialog.setParamValue(showValue ? value : "");
            }
        }

    }

    /**
     * Opens a select or input dialog for the tapped row. Taps are ignored while either dialog is
     * showing. The row is looked up in "adapterList", the rows shown on screen, by the adapter position.
     */
    private void getItemData(int position) {
        // Cleared on every tap so a map or step list from an earlier row cannot be reused.
        bean = null;
        map = null;
        dialogList = null;
        if (selectDialog != null && selectDialog.isShowing()) {
        } else if (inputDialog != null && inputDialog.isShowing()) {
        } else {
            bean = adapterList.get(position);
            if (bean == null) {
                return;
            }
            // Stored for getSingleParamMsg, which the dialog paths below call.
            funcNumber = segmentList.get(segmentIndex).getFunNumber();
            EnumerationString enumerationStrings = bean.getEnumerationStrings();
            ProTitle proTitle = bean.getTitle();
            Integer valueType = bean.getValueType();
            String enumerationStr = bean.getEnumerationStr();
            valueShow = bean.getSubTitle();
            String stepEnumeration = bean.getStepEnumeration();

            // Utils.isZh returns 0 or 1 to pick the localized title, falling back to the base
            // title when that one is empty; any other value uses the base title.
            int index = Utils.isZh(context);
            String title = "";
            if (index == 0) {
                title = TextUtils.isEmpty(proTitle.getZh_cn()) ? proTitle.getBase() : proTitle.getZh_cn();
            } else if (index == 1) {
                title = TextUtils.isEmpty(proTitle.getEn_us()) ? proTitle.getBase() : proTitle.getEn_us();
            } else {
                title = proTitle.getBase();
            }
            // Rows with any kind of enumeration get a select dialog (settingType 0); all others
            // get an input dialog (settingType 1). In both cases a single-item read is sent first,
            // so the handler can fill in the dialog's current value.
            if (enumerationStrings != null || !TextUtils.isEmpty(enumerationStr) || !TextUtils.isEmpty(stepEnumeration)) {
                settingType = 0;
                selectDialog = null;
                isDialogDataFromeMap = true;
                getSingleParamMsg();
                try {
                    if (enumerationStrings != null) {
                        if (index == 0) {
                            map = enumerationStrings.getZh_cn();
                        } else if (index == 1) {
                            map = enumerationStrings.getEn_us();
                        } else {
                            map = enumerationStrings.getBase();
                        }
                        // This block replaces the map chosen just above, falling back to the base
                        // map when the localized one is null.
                        if (index == 0) {
                            map = enumerationStrings.getZh_cn() == null ? enumerationStrings.getBase() : enumerationStrings.getZh_cn();
                        } else if (index == 1) {
                            map = enumerationStrings.getEn_us() == null ? enumerationStrings.getBase() : enumerationStrings.getEn_us();
                        } else {
                            map = enumerationStrings.getBase();
                        }
                    } else if (!TextUtils.isEmpty(enumerationStr)) {
                        map = ProtocolUtils.getEnumerationList(context, protocolName, enumerationStr);
                    } else if (!TextUtils.isEmpty(stepEnumeration)) {
                        isDialogDataFromeMap = false;
                        dialogList = ProtocolUtils.getStepEmumerationList(context, protocolName, stepEnumeration);
                    }
                    if (map != null) {
                        // Options are the map's values in its iteration order; the keys are kept
                        // in map for getKey.
                        String[] selectTitles = new String[map.size()];
                        selectTitles = map.values().toArray(selectTitles);
                        selectDialog = new SelectDialog(context, title, valueShow, selectTitles, this);
                    } else if (dialogList != null && !TextUtils.isEmpty(stepEnumeration)) {
                        selectDialog = new SelectDialog(context, title, valueShow, dialogList, true, this);
                    }
                    // If neither source produced options, selectDialog is still null here; the
                    // exception is caught below and no dialog opens.
                    selectDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                settingType = 1;
                getSingleParamMsg();
                inputDialog = new InputDialog(context, title, valueShow, valueType, this);
                inputDialog.show();
            }

        }
    }

    @Override
    public void onDialogPositiveClick(SelectDialog selectDialog) {
        // A confirmation dialog that cannot be cancelled stands between choosing an option and
        // writing it.
        updateDialog = new Dialog(context, R.style.MessageDialog);
        final View dialogView = View.inflate(context, R.layout.dialog_setting_sure, null);
        TextView mTitle = (TextView) dialogView.findViewById(R.id.tv1);
        TextView mDetailTitle = (TextView) dialogView.findViewById(R.id.tv2);
        Button okBtn = (Button) dialogView.findViewById(R.id.okbtn);
        Button cancelBtn = (Button) dialogView.findViewById(R.id.cancel_btn);
        mDetailTitle.setText(R.string.local_setting_update_tips);
        mTitle.setText(R.string.alarm_detail_alarm_level_text);
        updateDialog.setContentView(dialogView);
        updateDialog.setCancelable(false);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                updateDialog.dismiss();

            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.showDialogSilently(selectDialog);
                updateDialog.dismiss();
                actionType = true;
                try {
                    // For map-backed options the chosen label is turned back into its key; for
                    // step enumerations the chosen value is written directly.
                    String setString = isDialogDataFromeMap ? getKey(map, selectDialog.getParamNewValue()) : selectDialog.getParamNewValue();
                    byte[] data = settingData(setString);
                    if (data == null || data.length <= 0) {
                        L.e("Is send a empty data array>>>>>>>");
                        return;
                    }
                    // Set only once a frame exists, so the handler re-reads the item once after
                    // the write succeeds.
                    isUpdate = true;
                    LinkForward2DeviceReq req = new LinkForward2DeviceReq(data, (byte) bean.getAddress(), data.length);
                    L.i("数据区》》》：" + ProtocolUtils.getStr(data));
                    mModbusTCPService.writeFrame(req, new DefaultResponseHandler(RESULT_QUERY_COLLECTOR_MSG, RESULT_FAILED, handler));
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
    public void onDialogNegativeClick(SelectDialog selectDialog) {

    }

    /**
     * 项设置
     */
    @Override
    public void onDialogPositiveClick(InputDialog inputDialog) {
        // Input that is empty after trimming shows a toast and writes nothing.
        String paramset = inputDialog.getParamNewValue().trim();
        if (TextUtils.isEmpty(paramset)) {
            CustomToast.shortToast(context, R.string.link_setting_no_input_data);
            return;
        }
        isUpdate = true;
        Utils.showDialogSilently(inputDialog);
        //项值组装格式，长度对应byte位数组，偏移地址
        byte[] datTemp = settingData(paramset);
        if (datTemp == null || datTemp.length <= 0) {
            L.e("Is send a empty data array>>>>>>>");
            return;
        }
        actionType = true;
        L.i("数据区》》》：" + ProtocolUtils.getStr(datTemp));
        // The row address with the configured offset, cut down to one byte, is passed to the
        // request along with the frame.
        int collector485Address = ProtocolUtils.addressOffset(bean.getAddress(), config.getAddressOffset());
        //获取真实地址
        LinkForward2DeviceReq req = new LinkForward2DeviceReq(datTemp, (byte) collector485Address, datTemp.length);
        boolean result = mModbusTCPService.writeFrame(req, new DefaultResponseHandler(RESULT_QUERY_COLLECTOR_MSG, RESULT_FAILED, handler));
        L.i(">>>>>>>>>>>result:" + result);
    }

    @Override
    public void onDialogNegativeClick(InputDialog inputDialog) {

    }

    /**
     * Builds the write frame for the tapped row from the user's text. A row of more than one
     * register uses the write-multiple code: address, register count, byte count, data, then CRC,
     * for length*2+9 bytes in all (13 bytes for length 2). A single register gets an 8-byte frame
     * with the write-one code.
     */
    private byte[] settingData(String paramset) {
        actionType = true;
        byte[] datTemp = null;
        if (config != null && bean != null) {
            int address = ProtocolUtils.addressOffset(bean.getAddress(), config.getAddressOffset());
            int length = bean.getLength();
            double scale = bean.getScale();
            String strispaceMark = bean.getSpaceMark();
            String setStr = paramset;
            // When the row has a space mark, the input must contain it or a toast is shown and
            // null returned; the mark is then removed, so "09:30" becomes "0930".
            if (strispaceMark != null && !paramset.contains(strispaceMark)) {
                CustomToast.longToast(context, R.string.link_error_format);
                return datTemp;
            }
            if (strispaceMark != null) {
                setStr = paramset.replace(strispaceMark, "");
            }
            byte[] dat = new byte[length * 2];
            switch (bean.getValueType()) {
                case 0:
                    dat = dealByteArray(length, dat, setStr, scale);
                    break;
                case 1:
                    dat = dealByteArray(length, dat, setStr, scale);
                    break;
                case 2:
                    dat = strDealByteArray(length, dat, setStr);
                    break;
                case 3:
                    dat = bcdDealByteAray(length, bean.getBcdType(), dat, setStr);
                    break;
            }
            // An address that does not parse as an integer throws out of this method.
            int devAddrs = Integer.parseInt(config.getDevAddrs()[0]);
            if (dat == null) {
                L.e("数据区数据异常》》》》》》");
                return datTemp;
            }

            if (length > 1) {
                datTemp = new byte[length * 2 + 9];
                datTemp[0] = (byte) devAddrs;
                datTemp[1] = (byte) config.getWriteMoreFunCode();
                datTemp[2] = (byte) (address >> 8);
                datTemp[3] = (byte) address;
                datTemp[4] = (byte) (length >> 8);
                datTemp[5] = (byte) length;
                datTemp[6] = (byte) (length * 2);
                System.arraycopy(dat, 0, datTemp, 7, dat.length);
                L.e(">>>>>result  datTemp>>>" + ProtocolUtils.getStr(datTemp));
                short compareTwoBytes = ProtocolUtils.getCrc16(datTemp, 0, datTemp.length - 2);
                datTemp[datTemp.length - 2] = (byte) (compareTwoBytes >> 8);
                datTemp[datTemp.length - 1] = (byte) compareTwoBytes;
            } else {
                // Single-register numbers are divided by the scale and truncated: "3" with scale
                // 0.25 gives 12, written as 00 0C. Text rows skip the parse, but BCD input must
                // still parse as a number even though the encoded bytes are what get written.
                double value = bean.getValueType() == 2 ? 0 : Double.parseDouble(setStr);
                int valueResult = (int) (scale != 0 ? value / scale : value);
                datTemp = new byte[8];
                datTemp[0] = (byte) devAddrs;
                datTemp[1] = (byte) config.getWriteOneFunCode();
                datTemp[2] = (byte) (address >> 8);
                datTemp[3] = (byte) address;
                // BCD and text items write their already encoded two bytes instead of the scaled integer.
                if (bean.getValueType() == 3 || bean.getValueType() == 2) {
                    datTemp[4] = dat[0];
                    datTemp[5] = dat[1];
                } else {
                    datTemp[4] = (byte) (valueResult >> 8);
                    datTemp[5] = (byte) valueResult;
                }
                short compareTwoBytes = ProtocolUtils.getCrc16(datTemp, 0, datTemp.length - 2);
                datTemp[6] = (byte) (compareTwoBytes >> 8);
                datTemp[7] = (byte) compareTwoBytes;
            }
        }
        return datTemp;
    }

    /**
     * Turns the input into a scaled integer and places it, high byte first, in an array of
     * length*2 bytes. If parsing fails, the exception is printed and the array is returned as it
     * stands.
     */
    private static byte[] dealByteArray(int length, byte[] dat, String setStr, double scale) {
        if (dat == null || dat.length <= 0) {
            return null;
        }
        try {
            double value = Double.parseDouble(setStr);
            int valueResult = (int) (scale != 0 ? value / scale : value);

            byte[] bytes = ProtocolUtils.intToByte(valueResult);

            /**
             * 若实际转换长度小于指定长度(高位补0)
             */
            if (bytes.length < length * 2) {
                // Fills from the last index backwards with successive bytes of the value. The
                // shift stops at 31, so the upper bytes carry only sign bits. Length 4 and value
                // 300 give 00 00 00 00 00 00 01 2C.
                for (int i = dat.length - 1, num = 0; i >= 0; i--, num++) {
                    if (i == dat.length - 1) {
                        dat[i] = (byte) valueResult;
                    }
                    dat[i] = (byte) (valueResult >> Math.min(num * 8, 31));
                }
            } else if (bytes.length == length * 2) {
                System.arraycopy(bytes, 0, dat, 0, bytes.length);
            } else {
                int lengthTemp = length;
                System.arraycopy(Net.reversal(bytes), 0, dat, 0, lengthTemp);
                return Net.reversal(dat);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dat;
    }

    /**
     * Left-pads the text with spaces to length*2 characters before converting it, so length 2 with
     * "AB" becomes "  AB". Text of exactly that length is copied as it is.
     */
    private static byte[] strDealByteArray(int length, byte[] dat, String setString) {
        if (dat == null || dat.length <= 0) {
            return null;
        }
        String temsp = setString;
        byte[] temp = dat;
        int alllength = length;
        int strLength = temsp.length();
        String replyTemp;
        try {
            if (strLength < length * 2) {
                replyTemp = insertSpace(temsp, length * 2 - strLength);
                byte[] temb = ProtocolUtils.str2Ascii(replyTemp);
                System.arraycopy(temb, 0, temp, 0, temb.length);
            } else if (temsp.length() == length * 2) {
                byte[] temb = ProtocolUtils.str2Ascii(temsp);
                System.arraycopy(temb, 0, temp, 0, strLength);
            } else {
                int lengthTemp = alllength * 2;
                System.arraycopy(Net.reversal(ProtocolUtils.str2Ascii(temsp)), 0, temp, 0, lengthTemp);
                return Net.reversal(temp);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp;
    }

    /**
     * Encodes BCD input. Type -1 keeps the raw string bytes as they are. All types copy into the
     * array only when the encoded size equals length*2; otherwise the array stays all zeros.
     */
    private static byte[] bcdDealByteAray(int lengthP, int bcdType, byte[] tempP, String strP) {
        // Empty input returns null, which settingData treats as a failed encoding and then sends
        // nothing.
        if (strP == null || strP.length() <= 0) {
            return null;
        }
        int length = lengthP;
        int bcdType1 = bcdType;
        byte[] temp = tempP;
        String str = strP;
        byte[] temP;
        // Type 0 uses str2Bcd; type 1 takes this hex-derived array and zeroes its second byte, and
        // any other type zeroes its first byte.
        byte[] dat = toBytes(ProtocolUtils.str2HexStr(str));
        if (bcdType1 == -1) {
            dat = str.getBytes();
            if (length * 2 == dat.length) {
                System.arraycopy(dat, 0, temp, 0, length * 2);
            }
        } else {
            if (bcdType1 == 0) {
                dat = ProtocolUtils.str2Bcd(str);
            } else {
                if (bcdType1 == 1) {
                    temP = dat;
                    temP[1] = 0x00;
                    dat = temP;
                } else {
                    temP = dat;
                    temP[0] = 0x00;
                    dat = temP;
                }
            }

            if (length * 2 == dat.length) {
                System.arraycopy(dat, 0, temp, 0, length * 2);
            }
        }
        return temp;
    }

    /**
     * 将十六进制字符串转换为字节数组
     *
     * @return 返回一个byte的数组
     */
    public static byte[] toBytes(String str) {
        // Reads pairs of hex digits: "0A1F" gives 0x0A and 0x1F. A trailing odd character is
        // ignored, and a blank string gives an empty array.
        if (str == null || str.trim().equals("")) {
            return new byte[0];
        }

        byte[] bytes = new byte[str.length() / 2];
        for (int i = 0; i < str.length() / 2; i++) {
            String subStr = str.substring(i * 2, i * 2 + 2);
            bytes[i] = (byte) Integer.parseInt(subStr, 16);
        }

        return bytes;
    }

    /**
     * Prepends num spaces; a num of zero or less returns the string unchanged.
     */
    private static String insertSpace(String str, int num) {
        StringBuilder strTemp = new StringBuilder();
        for (int i = 0; i < num; i++) {
            strTemp.append(" ");
        }
        strTemp.append(str);
        return strTemp.toString();

    }

    /**
     * Reverse lookup from label to key. When several keys share the label, the last one in
     * iteration order wins; no match gives "N/A", and a null map or empty label gives null.
     */
    private static String getKey(Map<String, String> map, String selectString) {
        if (map == null || TextUtils.isEmpty(selectString)) {
            return null;
        }
        String result = "N/A";
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (selectString.equals(entry.getValue())) {
                result = entry.getKey();
            }
        }
        return result;
    }

    @Override
    protected void initListeners() {
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removes any pending dataRresh so it cannot set the shared isRefresh flag after the
        // screen stops.
        if (handler != null && dataRresh != null) {
            handler.removeCallbacks(dataRresh);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (handler != null && dataRresh != null) {
            handler.removeCallbacks(dataRresh);
        }

        isResumed = false;
        // Unbinds and also stops the service started in setContentView, since a started service
        // would otherwise keep running.
        unbindService(mServiceConnection);
        stopService(new Intent(this, ModbusTCPService.class));
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Keeps initService from recording the SSID while the screen is not in front.
        isResumed = false;
    }

    /**
     * 标记为刷新状态，之后不再提示失败结果
     */
    Runnable dataRresh = new Runnable() {
        @Override
        public void run() {
            isRefresh = true;
        }
    };

    @Override
    public void onBackPressed() {

        // finish() is called before the default back handling, which also finishes the activity.
        finish();
        super.onBackPressed();
    }
}

/*
 * Shows one device's parameter rows and polls their values through the bound ModbusTCPService, one
 * segment at a time. initData picks the protocol rows covered by each Segment from the intent and
 * stores each segment's register count. getParamMsg builds an 8-byte read frame for
 * segmentList[segmentIndex]. Each reply reaches getParamMsgHandler, which decodes it into row
 * subtitles with setData, then requests the next segment, so only one request is in flight. After
 * the last segment the pass is marked finished, and dataRunnable starts a new pass every
 * refreshTime milliseconds.
 */
package com.calmeto.wificonfig.Link.ui;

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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmeto.wificonfig.Link.bean.Configuration;
import com.calmeto.wificonfig.Link.bean.EnumerationString;
import com.calmeto.wificonfig.Link.bean.OtherCodes;
import com.calmeto.wificonfig.Link.bean.ProRoot;
import com.calmeto.wificonfig.Link.bean.Protocol;
import com.calmeto.wificonfig.Link.bean.RangeEnumerationStrings;
import com.calmeto.wificonfig.Link.bean.Segment;
import com.calmeto.wificonfig.Link.collector.DefaultResponseHandler;
import com.calmeto.wificonfig.Link.misc.Net;
import com.calmeto.wificonfig.Link.modbus.Forward2DeviceRsp;
import com.calmeto.wificonfig.Link.modbus.wrapper.LinkForward2DeviceReq;
import com.calmeto.wificonfig.Link.service.ModbusTCPService;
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

/**
 * @description 连接数采   系统参数
 */
public class LinkParamMsgActivity extends AnimateBaseActivity {

    /**
     * Displays adapterList, which is the list the Protocol wrapper was built with; every change to
     * adapterList is followed by notifyDataSetChanged.
     */
    private ProAdapter adapter = null;
    private Context context;
    private ImageView backIv;
    /**
     * Full row table of the protocol, loaded in initData; segments select runs of consecutive rows
     * from it.
     */
    private List<ProRoot> list = null;
    private String protocolName = null;


    private List<ProRoot> adapterList = null;
    private Configuration config;
    CustomProgressDialog dialog;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Period in milliseconds between full polling passes, used by dataRunnable.
     */
    private long refreshTime = 25000;
    /**
     * Message what-code for a successful reply, passed to DefaultResponseHandler and checked in
     * getParamMsgHandler.
     */
    private int RESULT_QUERY_COLLECTOR_MSG = 10011;
    TextView title;
    private List<Segment> segmentList;
    /**
     * Index of the segment being requested or decoded; it advances only in getParamMsgHandler and
     * is reset to 0 by a refresh or by the end of a pass.
     */
    private int segmentIndex = 0;
    /**
     * Retries used on the current segment; only a successful reply clears it.
     */
    private int requestDataFailedCount = 0;
    private static final int RESULT_FAILED = 2;
    private static final int RESEND_COUNT = 3;

    /**
     * True once the last segment of a pass has been handled; dataRunnable starts a new pass only
     * while this is set.
     */
    private boolean isLoadFinished = false;

    protected boolean isResumed;
    /**
     * SSID passed in by the caller; onWifiChange compares each new network against it.
     */
    private String currentSsid = null;
    private static final int POST_DELAY_TIME = 4000;

    @Override
    protected void setContentView() {
        setContentView(R.layout.link_activity_link_param_msg_wifi);
        isResumed = true;

        context = this;
        // WiFiAdmin is asked to open the network card before any polling starts.
        WiFiAdmin wiFiAdmin = new WiFiAdmin(this, "WIFI");

        wiFiAdmin.openNetCard();
        //请到ProtocolUtils类中更改协议包家名称
        protocolName = ProtocolUtils.protocolName;
    }


    @Override
    protected void initViews(Bundle savedInstanceState) {
        // BIND_AUTO_CREATE starts the service if needed; polling begins in onServiceConnected, not
        // here.
        bindService(new Intent(this, ModbusTCPService.class), mServiceConnection, BIND_AUTO_CREATE);


        Intent intent = getIntent();
        String titleName = "";
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // segmentList comes only from the intent; the polling methods index it without a
                // null check.
                segmentList = bundle.getParcelableArrayList("param");
                titleName = bundle.getString("link_title");
                this.currentSsid = bundle.getString("param_ssid");
            }
        }
        backIv = (ImageView) findViewById(R.id.iv_back);
        TextView actionTv = (TextView) findViewById(R.id.tv_action);
        recyclerView = (RecyclerView) findViewById(R.id.link_recyclerView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.link_refreshLayout);
        actionTv.setVisibility(View.GONE);
        backIv.setVisibility(View.VISIBLE);
        title = (TextView) findViewById(R.id.tv_main_title);
        if (!TextUtils.isEmpty(titleName)) {
            title.setText(titleName);
        } else {
            title.setText(R.string.link_system_msg_title);
        }

        list = new ArrayList<>();
        adapterList = new ArrayList<>();
        OtherCodes otherCodes = new OtherCodes();

        // The adapter starts empty; initData fills adapterList and notifies it.
        Protocol protocol = new Protocol(adapterList, otherCodes);
        adapter = new ProAdapter(context, protocol);
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(adapter);
        }
        int rb = R.drawable.frame;
        dialog = new CustomProgressDialog(this, getResources().getString(R.string.link_loading), rb);

        config = ProtocolUtils.getProConfiguration(context, protocolName);
        if (refreshLayout != null) {
            refreshLayout.setEnableLoadMore(false);
            // A pull to refresh restarts the pass at segment 0 and sends the first request. Later
            // segments are requested from getParamMsgHandler.
            refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                    L.d("refresh   >>>>>>");
                    segmentIndex = 0;
                    isLoadFinished = false;
                    getParamMsg();
                    // The indicator closes after POST_DELAY_TIME milliseconds whether or not a
                    // reply has come.
                    refreshlayout.finishRefresh(POST_DELAY_TIME);
                }
            });
        }
        //定时刷新--循环
        dataHandler.postDelayed(dataRunnable, refreshTime);
    }

    @Override
    protected void initData() {

        // Loaded here rather than in initViews so that segmentList, set there, is already
        // available.
        list = ProtocolUtils.getProtocol(context, protocolName);

        if (segmentList != null && segmentList.size() > 0) {
            if (list == null) {
                return;
            }
            List<ProRoot> tmplist = new ArrayList<>();
            // For each segment, the first row whose address equals the segment's start is found.
            // From there, getLength() consecutive rows are taken and their register lengths are
            // summed. For example, rows of length 1, 2 and 1 give totalLenth 4, and that is the
            // register count the request asks for.
            for (int i = 0; i < segmentList.size(); i++) {
                Segment segment = segmentList.get(i);
                int startAddress = segment.getStartAddress();
                int totalLenth = 0;
                // If no row matches the start address, the run begins at row 0.
                int start = 0;
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j).getAddress() == (startAddress)) {
                        start = j;
                        break;
                    }
                }
                for (int k = start; k < (start + segment.getLength()); k++) {
                    ProRoot proRoot = list.get(k);
                    int length = proRoot.getLength();
                    totalLenth += length;
                    tmplist.add(proRoot);
                }
                segment.setTotalLenth(totalLenth);
            }
            adapterList.clear();
            adapterList.addAll(tmplist);
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * 获取系统信息
     */
    private void getParamMsg() {
        // The configuration is looked up again when initViews could not load it. Without it no
        // request is sent.
        if (config == null) {
            config = ProtocolUtils.getProConfiguration(context, protocolName);
        }
        if (config == null) {
            return;
        }
        String devAddr0 = config.getDevAddrs()[0];

        // Integer.parseInt throws NumberFormatException if the first device address is not a
        // decimal integer.
        int devAddr = Integer.parseInt(devAddr0);

        byte[] msg = null;
        if (segmentIndex >= 0 && segmentIndex < segmentList.size()) {
            Segment segment = segmentList.get(segmentIndex);
            L.i("segmentIndex start:" + segmentIndex);
            int stratAddr = segment.getStartAddress();
            stratAddr = ProtocolUtils.addressOffset(stratAddr, config.getAddressOffset());
            int totalLen = segment.getTotalLenth();
            // The frame is device address, function code, start address, register count, then CRC,
            // in bytes 0 to 7.
            int msgLength = 2 + 2 + 2 + 2;
            msg = new byte[msgLength];

            msg[0] = (byte) (devAddr & 255);
            msg[1] = (byte) (Integer.valueOf(segment.getFunNumber()) & 255);
            // Start address goes high byte first. For example, 0x0102 puts 0x01 in byte 2 and 0x02
            // in byte 3. The same layout is used for the count in bytes 4 and 5.
            msg[2] = (byte) (stratAddr >> 8);
            msg[3] = (byte) (stratAddr % 256);
            msg[4] = (byte) (totalLen >> 8);
            msg[5] = (byte) (totalLen % 256);
            // The CRC covers the first six bytes. It is stored high byte first in byte 6 and low
            // byte in byte 7.
            short crc = ProtocolUtils.getCrc16(msg, 0, 8 - 2);
            msg[6] = (byte) (crc >> 8);
            msg[7] = (byte) crc;

            L.i("数据区》》》：" + Net.byte2HexStrSpace(msg, 0, msg.length));

            LinkForward2DeviceReq linkForward2DeviceReq = new LinkForward2DeviceReq(msg, (byte) devAddr, msg.length);

            L.i("udp >>>funcNum:" + segment.getFunNumber() + "--Msg" + linkForward2DeviceReq + "---Staraddr" + segment.getStartAddress() + ">>>length:" + totalLen);
            // Before the service connects nothing is sent and no reply arrives, so the pass does
            // not advance until a refresh.
            if (mModbusTCPService != null) {
                // Replies for this request reach getParamMsgHandler.
                boolean sendDown = mModbusTCPService.writeFrame(linkForward2DeviceReq, new DefaultResponseHandler(RESULT_QUERY_COLLECTOR_MSG, 2, getParamMsgHandler));
                L.e("send request msg,result:" + sendDown);
            }
        }

    }

    /**
     * Decodes one reply for segmentList[segmentIndex] into the subtitles of that segment's rows.
     * Rows take their bytes in order from a running offset.
     */
    private void setData(byte[] data) throws Exception {
        byte[] byteDataDeal = ProtocolUtils.getByteDataDeal(data);

        Segment currentSegment = null;
        if (segmentIndex >= 0 && segmentIndex < segmentList.size()) {
            try {
                currentSegment = segmentList.get(segmentIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (currentSegment == null) {
            return;
        }
        int currentStart = 0;
        // No break, so the last row with the segment's start address is used. Rows are found by
        // address, not by position, because submodel expansion inserts and removes rows in
        // adapterList.
        for (int j = 0; j < adapterList.size(); j++) {
            if (adapterList.get(j).getAddress() == currentSegment.getStartAddress()) {
                currentStart = j;
            }
        }
        List<ProRoot> submodelList = new ArrayList<>();
        int submodelInsert = -1;
        int start = 0;
        for (int k = currentStart; k < currentStart + currentSegment.getLength(); k++) {
            String valuz = "N/A";
            boolean isDeal = true;
            ProRoot proRoot = adapterList.get(k);
            int beanLength = proRoot.getLength();
            // Row length is in registers of two bytes each. A length-2 row takes 4 bytes starting
            // at offset start.
            int length = beanLength * 2;
            byte[] tmp = new byte[length];
            // With no processed data, tmp stays all zero bytes and is decoded as zero.
            if (byteDataDeal != null) {
                try {
                    System.arraycopy(byteDataDeal, start, tmp, 0, length);
                } catch (Exception e) {
                    e.printStackTrace();
                    proRoot.setSubTitle("N/A");
                    // A row whose bytes run past the end of the data shows N/A. The offset is not
                    // advanced for it.
                    continue;
                }
            }
            start += length;

            final int byteSort = proRoot.getByteSort();
            // byteSort 1 swaps each byte pair. For example, 12 34 56 78 becomes 34 12 78 56 before
            // decoding. The swapped order is also what getSubmodel receives.
            if (byteSort == 1) {
                for (int i = 0; i < tmp.length - 1; i += 2) {
                    try {
                        byte tmp_2 = tmp[i + 1];
                        tmp[i + 1] = tmp[i];
                        tmp[i] = tmp_2;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            RangeEnumerationStrings rangeEnumerationStrings = proRoot.getRangeEnumerationStrings();
            String submodels = proRoot.getSubModels();
            EnumerationString enumerationStrings = proRoot.getEnumerationStrings();
            String enumerationStr = proRoot.getEnumerationStr();

            String spaceMark = proRoot.getSpaceMark();

            // Decoders are tried in a fixed order: range enumeration, submodels, enumeration
            // object, enumeration string, then valueType. The first that applies wins.
            if (rangeEnumerationStrings != null) {
                valuz = ProtocolUtils.getRangValue(rangeEnumerationStrings, tmp);
            } else if (!TextUtils.isEmpty(submodels)) {
                List<ProRoot> submodelList1;
                try {
                    submodelList1 = ProtocolUtils.getSubmodel(context, protocolName,submodels, tmp, byteSort);
                    submodelList.addAll(submodelList1);
                    valuz = "";
                    // Only the last submodel row of the segment is recorded as the insertion
                    // point, but children of every submodel row in the segment are collected into
                    // submodelList.
                    submodelInsert = k;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A submodel parent gets an empty subtitle; its children carry the values.
                isDeal = false;
            } else if (enumerationStrings != null) {
                valuz = ProtocolUtils.getEnumerationStrings(context, protocolName,enumerationStrings, tmp);
            } else if (!TextUtils.isEmpty(enumerationStr)) {
                valuz = ProtocolUtils.getEnumerationStrings(context, protocolName,tmp, enumerationStr);
            } else {
                int valueType = proRoot.getValueType();
                // Types 0 and 1 read the bytes as an unsigned or signed integer. A nonzero scale
                // multiplies the value, so raw 1234 with scale 0.1 gives 123.4. The result is
                // rounded by decimalDeal to digits places and then has units appended.
                if (valueType == 0 || valueType == 1) {
                    double scale = proRoot.getScale();
                    int digits = proRoot.getDigits();
                    int tmp_data = 0;
                    if (valueType == 0) {
                        tmp_data = ProtocolUtils.byte2UnsignedInt(tmp);
                    } else {
                        tmp_data = ProtocolUtils.byte2Int(tmp);
                    }
                    String tmp_value = "";
                    if (scale != 0) {
                        double tmp_dd = (double) tmp_data * scale;
                        try {
                            tmp_value = String.valueOf(tmp_dd);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            tmp_value = "" + tmp_data;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    String units = proRoot.getUnits();
                    valuz = ProtocolUtils.decimalDeal(tmp_value, digits);
                    valuz = valuz + units;
                } else if (valueType == 2) {
                    valuz = ProtocolUtils.byteToString(tmp);
                } else if (valueType == 3) {
                    // For bcdType -1 with a spaceMark, the first two bytes are printed as signed
                    // integers, so bytes 12 and 5 with mark "." give "12.5". Without a mark, the
                    // bytes are read as BCD.
                    if (proRoot.getBcdType() == -1) {
                        if (spaceMark != null && spaceMark.length() > 0) {
                            if (tmp.length >= 2) {
                                valuz = (int) tmp[0] + spaceMark + (int) tmp[1];
                            }
                        } else {
                            valuz = ProtocolUtils.bcd2Str(tmp);
                        }
                    } else {
                        if (spaceMark != null && spaceMark.length() > 0) {
                            String s1 = ProtocolUtils.bcd2Str(tmp);
                            // A three-digit BCD string is padded to four and split in two with the
                            // mark. With mark ":", "930" becomes "0930", giving "09:30".
                            if (s1.length() == 3) {
                                s1 = "0" + s1;
                            }
                            valuz = s1.substring(0, 2) + spaceMark + s1.substring(2, 4);
                        } else {
                            valuz = ProtocolUtils.bcd2Str(tmp);
                        }
                    }
                } else if (valueType == 4) {
                    valuz = ProtocolUtils.bytes2Hex(tmp);
                } else if (valueType == 5) {
                    // hex string with a decimal point before the last digit
                    valuz = ProtocolUtils.bytes2Hex(tmp);
                    if (!TextUtils.isEmpty(valuz) && valuz.length() >= 2) {
                        // For example, hex "1234" becomes "123.4". Letters before the point are
                        // uppercased; the last digit is kept as returned.
                        valuz = valuz.substring(0, valuz.length() - 1).toUpperCase() + "." + valuz.substring(valuz.length() - 1);
                    }
                } else if (valueType == 6) {
                    valuz = ProtocolUtils.MKIntDeal(tmp);
                }
            }
            L.i("value>>>>:" + valuz + ",name:" + proRoot.getTitle().getZh_cn());
            // Subtitles are trimmed, so padding from any decoder does not show.
            if (isDeal) {
                proRoot.setSubTitle(valuz.trim());
            } else {
                proRoot.setSubTitle("");
            }
        }

        // The children are inserted only after the row loop, so the indices k used above stay
        // valid while rows are decoded.
        if (submodelInsert != -1) {
            if (submodelList.size() > 0) {


                // Children go right after their parent row. Afterwards, the expanded parent row
                // is removed, which shifts every later row up by one.
                adapterList.get(submodelInsert).setSubTitle("");
                try {
                    adapterList.addAll(submodelInsert + 1, submodelList);
                } catch (ArrayIndexOutOfBoundsException e) {
                    adapterList.addAll(submodelList);
                    e.printStackTrace();
                } finally {
                    adapter.notifyDataSetChanged();
                }

                for (int i = 0; i < adapterList.size(); i++) {
                    ProRoot proRoot = adapterList.get(i);
                    String submodels = proRoot.getSubModels();
                    // Only the row at the insertion index is removed, and only if it still names
                    // submodels, which is the parent; its children stay in place.
                    if (i == submodelInsert && !TextUtils.isEmpty(submodels)) {
                        L.e("submodel》》" + submodels);
                        adapterList.remove(i);
                        break;
                    }
                }
            }

        }

        adapter.notifyDataSetChanged();


    }

    @Override
    protected void initListeners() {
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * Runs on the main thread, so setData and the adapter changes happen on the UI thread. It is
     * the only place that moves segmentIndex forward.
     */
    Handler getParamMsgHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            L.e("receive data:" + msg);
            // The loading dialog is dismissed on every message, whether it is a success or a
            // failure.
            Utils.dimissDialogSilently(dialog);
            if (msg == null) {
                L.e(" linkParamMsgActivity handler back, msg is null");
                return false;
            }
            int msgWhat = msg.what;
            boolean isRunning = false;
            String tip = "";
            if (msgWhat == RESULT_QUERY_COLLECTOR_MSG) {
                // A success clears the retry count before decoding. A decode exception is caught
                // here, and the pass still moves on to the next segment.
                requestDataFailedCount = 0;
                try {
                    final Forward2DeviceRsp tmp_rsp = (Forward2DeviceRsp) msg.obj;
                    byte[] data = tmp_rsp.dat;

                    setData(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msgWhat == RESULT_FAILED) {
                int firGot = msg.arg1;
                // arg1 values 3 and 1 are treated as transient and resent; 2 shows the
                // error-status toast.
                if (firGot == 3) {
                    isRunning = true;
                } else if (firGot == 2) {
                    tip = getString(R.string.link_collector_result_tip_error_status);

                } else if (firGot == 1) {
                    isRunning = true;
                }
                if (!isRunning) {
                    CustomToast.shortToast(context, tip);
                }
                // retry the same segment a limited number of times
                if (isRunning && requestDataFailedCount < RESEND_COUNT) {
                    getParamMsg();
                    refreshLayout.finishRefresh(POST_DELAY_TIME);
                    requestDataFailedCount++;
                    return false;
                }
            }
            // Requests are chained: the next segment is asked for only after this reply or final
            // failure. After the last one the index is reset to 0 and the pass is marked finished.
            if (segmentIndex < segmentList.size() - 1) {
                segmentIndex = segmentIndex + 1;
                isLoadFinished = false;
                getParamMsg();
            } else if (segmentIndex == segmentList.size() - 1) {
                segmentIndex = 0;
                isLoadFinished = true;
            }
            return false;
        }

    });

    private ModbusTCPService mModbusTCPService;

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mModbusTCPService = ((ModbusTCPService.LocalBinder) service).getService();
            if (mModbusTCPService != null) {
                // autoRefresh runs the OnRefreshListener, which starts the first pass once the
                // service can send frames.
                refreshLayout.autoRefresh();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
    Handler dataHandler = new Handler();
    /**
     * First posted from initViews. It reposts itself only when the previous pass has finished, and
     * it restarts the pass through autoRefresh.
     */
    Runnable dataRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isLoadFinished) {
                return;
            }
            segmentIndex = 0;
            refreshLayout.autoRefresh();
            L.i("data refresh>>>>>>>>");
            dataHandler.postDelayed(this, refreshTime);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isResumed = false;
        if (dataHandler != null) {
            if (dataRunnable != null) {
                // The pending refresh is removed before unbinding so it cannot run after the
                // activity is destroyed.
                dataHandler.removeCallbacks(dataRunnable);
            }
        }
        unbindService(mServiceConnection);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    protected void onStop() {
        // Stopping removes the pending periodic refresh.
        if (dataHandler != null) {
            if (dataRunnable != null) {
                dataHandler.removeCallbacks(dataRunnable);
            }
        }
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public void onWifiChange(String ssid) {
        if (this.currentSsid == null) {
            L.e("get current ssid failed");
            return;
        }
        // Returning to the caller's SSID dismisses the connection dialog. Any other network shows
        // it again through initConnectDialog.
        if (this.currentSsid.equals(ssid)) {
            if (mConnectDialog != null) {
                if (mConnectDialog.isShowing()) {
                    mConnectDialog.dismiss();
                }
            }
        } else {
            L.e("onWifiChange: the old ssid is:" + this.currentSsid + ",current ssid :" + ssid);
            //wifi 断开连接
            initConnectDialog(context);
        }
    }
}

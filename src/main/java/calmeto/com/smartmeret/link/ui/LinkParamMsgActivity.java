/*
 * Shows a device's parameter values, which it reads over a bound Modbus TCP service one address
 * segment at a time. initData turns the segments passed in the intent into display rows taken from
 * the protocol definition, and stores each segment's total register count. getParamMsg builds an
 * eight-byte read frame for the segment at segmentIndex. Each reply or failure comes back through
 * handler, which decodes it with setData and requests the next segment; after the last segment it
 * wraps to 0 and sets loadFlag. dataRunnable on dataHandler then repeats requests while loadFlag
 * is set.
 */
package calmeto.com.smartmeret.link.ui;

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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import calmeto.com.smartmeret.R;
import calmeto.com.smartmeret.link.bean.AddressOffset;
import calmeto.com.smartmeret.link.bean.Configuration;
import calmeto.com.smartmeret.link.bean.EnumerationString;
import calmeto.com.smartmeret.link.bean.OtherCodes;
import calmeto.com.smartmeret.link.bean.ProRoot;
import calmeto.com.smartmeret.link.bean.Protocol;
import calmeto.com.smartmeret.link.bean.RangeEnumerationStrings;
import calmeto.com.smartmeret.link.bean.Segment;
import calmeto.com.smartmeret.link.collector.DefaultResponseHandler;
import calmeto.com.smartmeret.link.misc.Net;
import calmeto.com.smartmeret.link.modbus.Forward2DeviceRsp;
import calmeto.com.smartmeret.link.modbus.wrapper.LinkForward2DeviceReq;
import calmeto.com.smartmeret.link.service.ModbusTCPService;
import calmeto.com.smartmeret.link.ui.adapter.ProAdapter;
import calmeto.com.smartmeret.link.util.L;
import calmeto.com.smartmeret.link.util.ProtocolUtils;
import calmeto.com.smartmeret.link.util.Utils;
import calmeto.com.smartmeret.link.util.WiFiAdmin;
import calmeto.com.smartmeret.ui.CustomProgressDialog;
import calmeto.com.smartmeret.utils.CustomToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 参数信息
 */
public class LinkParamMsgActivity extends AnimateBaseActivity {
    /**
     * Message code the response handler uses for a failed forward; handler then reads the reason
     * from msg.arg1.
     */
    private static final int RESULT_FAILED = 2;//Forward2 failed
    // View
    private ImageView backIv;
    private TextView nextTv;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private Protocol protocol = null;
    private ProAdapter adapter = null;
    /**
     * Every item of the protocol definition, from ProtocolUtils; adapterList holds only the rows
     * picked for the segments.
     */
    private List<ProRoot> list = null;
    private Context context;
    private OtherCodes otherCodes = null;
    private String protocolName = null;
    private List<ProRoot> adapterList = null;
    /**
     * Used as the postDelayed delay by onResume and dataRunnable, so periodic refreshes come 10800
     * ms apart; the handler's own rescheduling uses 5000 ms instead.
     */
    private long refershTime = 3 * 60 * 60;// 刷新时间
    /**
     * Message code for a successful reply; msg.obj then holds the Forward2DeviceRsp.
     */
    private int RESULT_QUERY_COLLECTOR_MSG = 1011;
    /**
     * Comes from the intent extra "param"; initData fills in each segment's total length before
     * any request uses it.
     */
    private List<Segment> segmentList;
    /**
     * Index of the segment being requested; getParamMsg and setData both read it, so it must not
     * change between a request and its reply.
     */
    private int segmentIndex = 0;
    private String paramTitle = null;
    /**
     * Stays false until one pass over all segments finishes; dataRunnable sends nothing before
     * that.
     */
    private boolean loadFlag = false;
    private ModbusTCPService mModbusTCPService;
    private WiFiAdmin mWifiAdmin;
    TextView title;
    private String mCurrentSSID; // 当前 wifi 名
    CustomProgressDialog dialog;
    /**
     * Set true in setContentView and false in onPause and onDestroy; initService records the SSID
     * and sends the first request only while it is true.
     */
    protected boolean isResumed;
    /**
     * Runs once per segment request, on success or failure. After each response it requests the
     * next segment. After the last one it resets to segment 0 and sets loadFlag, so periodic
     * refreshes only start after one full pass. In every case, until the screen is destroyed, the
     * one refresh runnable is scheduled again 5 s later.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // what is one of the two codes that getParamMsg passes to DefaultResponseHandler.
            int responseCode = msg.what;
            // Closes the loading dialog that getParamMsg opened, for any reply.
            Utils.dimissDialogSilently(dialog);
            if (responseCode == RESULT_QUERY_COLLECTOR_MSG) {
                if (null != msg) {
                    try {
                        // Any exception from the cast or from setData is caught here, for example
                        // a reply shorter than the rows need, so segment stepping still goes on
                        // below.
                        Forward2DeviceRsp response2 = (Forward2DeviceRsp) msg.obj;
                        byte[] buffer = response2.dat;
                        setData(buffer);
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            } else if (responseCode == RESULT_FAILED) {
                String msg1 = "";
                // arg1 3 means busy, 2 a device error and 1 a timeout; any other value shows a
                // toast with empty text.
                if (msg.arg1 == 3) {
                    msg1 = getString(R.string.collector_result_tip_busy);
                } else if (msg.arg1 == 2) {// 设备异常
                    msg1 = getString(R.string.collector_result_tip_error_status);
                } else if (msg.arg1 == 1) {
                    msg1 = getString(R.string.collector_result_tip_timeout);
                }
                CustomToast.shortToast(context, msg1);
            }
            // The next request goes out right after this reply, so segments are read in order with
            // one in flight. With three segments, the replies for 0 and 1 request 1 and 2, and the
            // reply for 2 resets the index to 0.
            if (segmentList != null && segmentIndex < segmentList.size() - 1) {
                ++segmentIndex;
                L.e("segmentIndex:" + segmentIndex);
                getParamMsg();
            } else if(segmentIndex == segmentList.size()-1) {
                segmentIndex = 0;
                loadFlag = true;
            }
            // The pending refresh is replaced, not added to, and none is left once the screen is
            // gone.
            dataHandler.removeCallbacks(dataRunnable);
            if (!isDestroyed()) {
                dataHandler.postDelayed(dataRunnable, 5000);
            }
            // Returning false also passes the message to Handler.handleMessage, which this Handler
            // does not override.
            return false;
        }
    });

    private Configuration config;
    private AddressOffset offset;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_link_param_msg);
        context = this;
        // The service is both started and bound; onDestroy undoes both.
        Intent itt = new Intent(context, ModbusTCPService.class);
        startService(itt);
        isResumed = true;
        mWifiAdmin = new WiFiAdmin(this, "WIFI");
        mWifiAdmin.openNetCard();

        // initViews and initData load the configuration and the protocol item list by this name.
        protocolName = ProtocolUtils.protocolName;
        Intent intent = new Intent(this, ModbusTCPService.class);
        bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        segmentList = getIntent().getParcelableArrayListExtra("param");
        paramTitle = getIntent().getStringExtra("link_title");
        backIv = findViewById(R.id.iv_back);
        nextTv = findViewById(R.id.tv_action);

        recyclerView = findViewById(R.id.recyclerView);
        refreshLayout = findViewById(R.id.refreshLayout);
        nextTv.setVisibility(View.GONE);
        backIv.setVisibility(View.VISIBLE);

        title = findViewById(R.id.tv_main_title);
        // Falls back to the generic system title when no title extra is given.
        if (!TextUtils.isEmpty(paramTitle)) {
            title.setText(paramTitle);
        } else {
            title.setText(R.string.system_msg_title);
        }
        list = new ArrayList<>();
        adapterList = new ArrayList<>();
        otherCodes = new OtherCodes();
        // Rows are updated by changing adapterList and then calling notifyDataSetChanged on the
        // adapter built from it.
        protocol = new Protocol(adapterList, otherCodes);
        adapter = new ProAdapter(context, protocol);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

        if (refreshLayout != null) {
            refreshLayout.finishLoadMore();
        }
        dialog = new CustomProgressDialog(this, getResources().getString(R.string.loading), R.drawable.frame);
        // With no configuration, getParamMsg returns at once and nothing is ever requested.
        config = ProtocolUtils.getProConfiguration(context, protocolName);
        if (config != null) {
            offset = config.getAddressOffset();
        }
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Re-requests the segment at the current segmentIndex, and its reply continues the
                // chain from there. finishRefresh ends the animation after 2 s whether or not a
                // reply has come.
                getParamMsg();
                refreshLayout.finishRefresh(2000);
            }
        });
    }

    @Override
    protected void initData() {
        list = ProtocolUtils.getProtocol(context, protocolName);
        if (segmentList != null && segmentList.size() > 0) {
            if (list != null) {
                List<ProRoot> listTemp = new ArrayList<>();
                for (int i = 0; i < segmentList.size(); i++) {
                    Segment segment = segmentList.get(i);
                    int startAddress = segment.getStartAddress();
                    // Stays 0 when no item's address matches the start address, so rows are then
                    // taken from the top of the list.
                    int index = 0;
                    for (int index1 = 0; index1 < list.size(); index1++) {
                        if (list.get(index1).getAddress() == startAddress) {
                            index = index1;
                            break;
                        }
                    }
                    int len = 0;
                    // The segment length counts protocol items, not registers; their register
                    // lengths are summed. For example, items of length 2, 1 and 4 give a total of
                    // 7 registers to request. An index past the end of the list throws.
                    for (int j = index; j < segment.getLength() + index; j++) {
                        ProRoot root = list.get(j);
                        len += root.getLength();
                        listTemp.add(root);
                    }
                    segment.setTotalLenth(len);
                }
                // Clearing first means a second call replaces the rows instead of adding them
                // twice.
                adapterList.clear();
                adapterList.addAll(listTemp);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 获取主机活动数据
     */
    private void getParamMsg() {
        if (config == null) {
            return;
        }
        // The first configured device address, parsed as decimal; it is both the frame's first
        // byte and the forward target.
        int addr = Integer.parseInt(config.getDevAddrs()[0]);//设备地址
        if (segmentIndex < 0 || segmentIndex >= segmentList.size()) {
            return;
        }
        Segment segment = segmentList.get(segmentIndex);
        Utils.showDialogSilently(dialog);
        L.i("segmentIndex start:" + segmentIndex);
        byte[] message = new byte[8];
        // The segment's start address is moved by the protocol's address offset before it goes
        // into the frame.
        int stratAddr = ProtocolUtils.addressOffset(segment.getStartAddress(), config.getAddressOffset());
        int length = segment.getTotalLenth();
        message[0] = (byte) addr;//设备地址
        message[1] = (byte) Integer.parseInt(segment.getFunNumber());//功能号
        // Addresses and lengths are split big-endian. For example, address 0x0102 with length 10
        // gives bytes 0x01, 0x02, 0x00, 0x0A.
        message[2] = (byte) (stratAddr >> 8);//寄存器起始地址高字节
        message[3] = (byte) (stratAddr);//寄存器起始地址低字节
        message[4] = (byte) (length >> 8);//寄存器长度高字节
        message[5] = (byte) (length);//寄存器长度低字节
        // CRC over the first six bytes; its high byte is placed first.
        short crc16 = ProtocolUtils.getCrc16(message, 0, 6);
        message[6] = (byte) (crc16 >> 8);//CRC 校验高字节 Hi
        message[7] = (byte) (crc16);//CRC 校验低字节 Lo
        L.i("数据区》》》：" + ProtocolUtils.getStr(message));
        LinkForward2DeviceReq msg = new LinkForward2DeviceReq(message, (byte) addr, message.length);//Forward2
        L.i(">>>funcNum:" + segment.getFunNumber() + "--Msg" + msg + "---Staraddr" + segment.getStartAddress() + ">>>length:" + length);
        // DefaultResponseHandler posts the reply to handler with the success code or
        // RESULT_FAILED.
        mModbusTCPService.writeFrame(msg, new DefaultResponseHandler(RESULT_QUERY_COLLECTOR_MSG, RESULT_FAILED, handler));
    }


    /**
     * Parses the response of the current segment into the displayed items.
     */
    private void setData(byte[] buffer) throws Exception {
        // The payload that rows are sliced from, starting at byte 0.
        byte[] finallyBytes = ProtocolUtils.getByteDataDeal(buffer);
        //1.根据case设置值
        //2.通知适配器更新数据
        Segment secment = null;
        if (segmentIndex >= 0 && segmentIndex < segmentList.size()) {
            try {
                secment = segmentList.get(segmentIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (secment == null) {
            return;
        }
        int addedindex = 0;
        // There is no break, so the last row whose address matches the start address wins; without
        // a match the walk starts at row 0.
        for (int g = 0; g < adapterList.size(); g++) {//找到开始的位置
            ProRoot proRootTemp = adapterList.get(g);
            if (proRootTemp.getAddress() == secment.getStartAddress()) {
                addedindex = g;
            }
        }
        List<ProRoot> subModelList = new ArrayList<>();
        int index = 0;
        int priviousIndex = -1;
        // Walks getLength rows, each taking root.getLength()*2 bytes, two per register. Lengths 1
        // then 2 take bytes 0–1 and then 2–5. A payload that is too short makes arraycopy throw,
        // which handleMessage catches; rows already set keep their new values.
        for (int j = addedindex; j < addedindex + secment.getLength(); j++) {//遍历所有的显示元素
            ProRoot root = adapterList.get(j);
            int byteLength = root.getLength() * 2;
            byte[] byteValue = new byte[byteLength];
            System.arraycopy(finallyBytes, index, byteValue, 0, byteValue.length);
            index += byteLength;
            int byteSort = root.getByteSort();//字节排序
            // byteSort 1 swaps each byte pair, so A B C D becomes B A D C; an odd trailing byte
            // stays where it is.
            if (byteSort == 1) {
                byte byteTemp;
                for (int i = 0; i < byteValue.length - 1; i += 2) {
                    try {
                        byteTemp = byteValue[i + 1];
                        byteValue[i + 1] = byteValue[i];
                        byteValue[i] = byteTemp;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            RangeEnumerationStrings rangeEnumerationStrings = root.getRangeEnumerationStrings();//区间类型
            String subModels = root.getSubModels();//sub model
            EnumerationString enumerationStrings = root.getEnumerationStrings();//枚举类型
            String enumerationStr = root.getEnumerationStr();//枚举类型
            String spaceMark = root.getSpaceMark();//间隔符
            String dataValue = "N/A";
            int valueType = root.getValueType();//值
            boolean showSubtitleFlag = true;
            // Checked in this order: range, sub model, enumeration object, enumeration string,
            // then valueType. A valueType not handled below leaves "N/A".
            if (rangeEnumerationStrings != null) {//区间类型
                dataValue = ProtocolUtils.getRangValue(rangeEnumerationStrings, byteValue);
            } else if (!TextUtils.isEmpty(subModels)) {//sub model
                showSubtitleFlag = false;
                try {
                    // Sub-model rows are decoded from this field's bytes, and priviousIndex keeps
                    // the last parent row. If getSubmodel throws, the parent's subtitle is still
                    // blank because showSubtitleFlag is already false.
                    subModelList.addAll(ProtocolUtils.getSubmodel(context, protocolName, subModels, byteValue, byteSort));
                    dataValue = "";
                    priviousIndex = j;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (enumerationStrings != null) {//枚举类型
                dataValue = ProtocolUtils.getEnumerationStrings(context, protocolName, enumerationStrings, byteValue);
            } else if (!TextUtils.isEmpty(enumerationStr)) {//枚举类型
                dataValue = ProtocolUtils.getEnumerationStrings(context, protocolName, byteValue, enumerationStr);
            } else {
                if (valueType == 0 || valueType == 1) {//0无符整型 1有符整型
                    double scale = root.getScale();//缩放倍数
                    int digit = root.getDigits();
                    int numValue = ProtocolUtils.byte2Int(byteValue);
                    String units = root.getUnits();//单位
                    String value1 = "";
                    try {
                        // A scale of 0 means no scaling. For example, 1234 with scale 0.5 gives
                        // "617.0", which goes to decimalDeal with the digit count before the units
                        // are appended.
                        if (scale != 0) {
                            value1 = String.valueOf(numValue * scale);
                        } else {
                            value1 = "" + numValue;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dataValue = ProtocolUtils.decimalDeal(value1, digit) + units;
                } else if (valueType == 2) {//2 ascii
                    dataValue = ProtocolUtils.bytetoString(byteValue);
                } else if (valueType == 3) {//3 bcd
                    // bcdType -1 with a separator prints the first two bytes as signed ints, so 1
                    // and 2 with "." give "1.2"; with fewer than two bytes the value stays "N/A".
                    if (root.getBcdType()==-1) {
                        if (spaceMark != null && spaceMark.length() > 0) {
                            if(byteValue.length>=2) {
                                StringBuilder versionBuffer = new StringBuilder();
                                versionBuffer.append((int) byteValue[0]);
                                versionBuffer.append(spaceMark);
                                versionBuffer.append((int) byteValue[1]);
                                dataValue = versionBuffer.toString();
                            }
                        } else {
                            dataValue = ProtocolUtils.bcd2Str(byteValue);
                        }
                    } else {
                        if (spaceMark != null && spaceMark.length() > 0) {
                            String bcd2Str = ProtocolUtils.bcd2Str(byteValue);
                            // Padding a three-character result to four lets both two-character
                            // substrings exist, so "312" becomes "03" + mark + "12". A string
                            // shorter than three throws in substring, and handleMessage catches
                            // it.
                            if(bcd2Str.length()==3){
                                bcd2Str = "0"+bcd2Str;
                            }
                            String s = bcd2Str.substring(0, 2);
                            String s1 = bcd2Str.substring(2, 4);
                            dataValue = s + spaceMark + s1;
                        } else {
                            dataValue = ProtocolUtils.bcd2Str(byteValue);
                        }
                    }
                }
            }
            L.i("value>>>>:" + dataValue + ",name:" + root.getTitle().getZh_cn());
            // Sub-model parent rows always get an empty subtitle.
            root.setSubTitle(!showSubtitleFlag ? "" : dataValue.trim());
        }
        // The expanded rows go in just after the last parent. The loop below then removes the
        // first row from there on that has sub models, which is that parent, so its expansion
        // takes its place.
        if (priviousIndex != -1 && subModelList.size() > 0) {
            adapterList.get(priviousIndex).setSubTitle("");
            try {
                adapterList.addAll(priviousIndex + 1, subModelList);
            } catch (ArrayIndexOutOfBoundsException e) {
                // If the insert fails, the expanded rows are appended at the end instead.
                adapterList.addAll(subModelList);
                e.printStackTrace();
            } finally {
                adapter.notifyDataSetChanged();
            }
            // 移除已展开的 sub model 项
            for (int i = priviousIndex; i < adapterList.size(); i++) {
                String submodel = adapterList.get(i).getSubModels();
                L.e("submodel》》" + submodel);
                if (TextUtils.isEmpty(submodel)) {
                    continue;
                }
                adapterList.remove(i);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void initListeners() {
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon closes the screen just as the back key does.
                finish();
            }
        });


    }

    /**
     * Service initializing process after service connected.
     */
    public void initService(ModbusTCPService service) {
        // 初始化网络相关信息
        WifiInfo wifi = mWifiAdmin.getCurrentInfo();
        // Without a current Wi-Fi connection no request is sent from here.
        if (wifi == null) {
            L.d("current no wifi connected");
        } else {
            Net.ip2StrReverseOrder(wifi.getIpAddress());

            Net.ip2StrReverseOrder(mWifiAdmin.getServerIpAddress());

            String currentSsid = wifi.getSSID();

            if (isResumed) {
                mCurrentSSID = currentSsid;
            }

            if (isResumed && service != null) {
                getParamMsg();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Replaces any pending refresh with one that runs after refershTime.
        if (dataHandler != null && dataRunnable != null) {
            dataHandler.removeCallbacks(dataRunnable);
            dataHandler.postDelayed(dataRunnable, refershTime);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isResumed = false;
        // Stops the refresh loop before unbinding and stopping the service; handler will not
        // repost it once the screen is destroyed.
        dataHandler.removeCallbacks(dataRunnable);
        unbindService(mServiceConnection);
        Intent itt = new Intent(this, ModbusTCPService.class);
        stopService(itt);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    protected void onStop() {
        // Drops the pending refresh. A reply arriving after this posts it again through handler,
        // which checks only isDestroyed.
        if (dataHandler != null && dataRunnable != null) {
            dataHandler.removeCallbacks(dataRunnable);
        }
        super.onStop();
    }

    Handler dataHandler = new Handler();
    Runnable dataRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable posts itself again every refershTime whether or not it sent anything,
            // so polling idles until the first full pass sets loadFlag.
            if (loadFlag) {
                getParamMsg();
                L.i("data refresh>>>>>>>>");
            }
            dataHandler.postDelayed(this, refershTime);
        }
    };

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast to LocalBinder works only for a binder from the same process.
            mModbusTCPService = ((ModbusTCPService.LocalBinder) service).getService();
            if (mModbusTCPService != null) {
                initService(mModbusTCPService);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    public void onBackPressed() {
        // finish is called before the default back handling.
        finish();
        super.onBackPressed();
    }
}

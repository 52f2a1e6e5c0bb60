/*
 * Shows one plant's devices in a single pull-to-refresh list with three tabs for meters, inverters
 * and data collectors, each with its own data list, adapter and server query. The plant id read
 * from shared preferences goes into every request, and deviceType decides both which adapter the
 * XListView shows and which query getdevicedata runs. Only the inverter query is paged, using the
 * shared page, pagesize and total fields. Tapping a row saves that device's name and status to
 * preferences and opens a detail screen with its identifiers. The add button checks the camera
 * permission, scans a code, and passes the result with the plant id to the add-collector screen.
 */
package calmeto.com.smartmeret.fragment.plant;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import calmeto.com.smartmeret.AddcollectAct;
import calmeto.com.smartmeret.BaseFragment;
import calmeto.com.smartmeret.DataloggerAct;
import calmeto.com.smartmeret.InverterAct;
import calmeto.com.smartmeret.MeterinfoAct;
import calmeto.com.smartmeret.R;
import calmeto.com.smartmeret.Zxing.CaptureActivity;
import calmeto.com.smartmeret.adapter.DataloggerAdapter;
import calmeto.com.smartmeret.adapter.Inverteradapter;
import calmeto.com.smartmeret.adapter.MeterAdapter;
import calmeto.com.smartmeret.bean.DataloggeBean;
import calmeto.com.smartmeret.bean.InverterlistBean;
import calmeto.com.smartmeret.bean.MeterlistBean;
import calmeto.com.smartmeret.misc.Misc;
import calmeto.com.smartmeret.okhttputils.CallBackUtil;
import calmeto.com.smartmeret.okhttputils.OkhttpUtil;
import calmeto.com.smartmeret.ui.CustomProgressDialog;
import com.calmeto.wificonfig.Link.util.CustomToast;
import calmeto.com.smartmeret.utils.SharedPreferencesUtils;
import calmeto.com.smartmeret.utils.Utils;
import calmeto.com.smartmeret.xlistview.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Plantdevicefragment extends BaseFragment implements XListView.IXListViewListener {

    //相机权限
    private static final String[] PERMISSIONS = new String[]{
            android.Manifest.permission.CAMERA,
    };

    /**
     * Request code 1001, matched in onRequestPermissionsResult to recognise this fragment's camera
     * request.
     */
    private static final int PERMISSION_CODES = 0x1 + 1000;


    /**
     * 权限是否被允许
     */
    private boolean permissionGranted = true;

    /**
     * Preference key under which the current plant id is stored; initViews reads it into pid.
     */
    public static final String PLANT_ID = "PLANT_ID";
    private TextView title_tv;
    private ImageButton back_iv;
    private ImageButton doinfo_btn;
    private XListView xlistview;
    private TextView meter_tv;
    private TextView inverter_tv;
    private TextView datalogger_tv;
    private CustomProgressDialog dialog;
    private Context context;
    private List<InverterlistBean> inverterdata;
    private List<DataloggeBean> dataloggedata;
    private List<MeterlistBean> meterdata;
    private Inverteradapter inverteradapter;
    private DataloggerAdapter dataloggerAdapter;
    private MeterAdapter meterAdapter;
    private String pid;
    /**
     * Indexed by deviceType, so 0 is meter, 1 is inverter and 2 is collector; getdevicedata sends
     * index 1's value as devtype, and -1 sends the call to the collector query.
     */
    private int[] DEVICETYPEARR = {3072,512,-1};
    /**
     * Preference key that holds the tapped device's display name before a detail screen opens.
     */
    public  static final  String devicename="DEVICENAME";
    /**
     * Preference key that holds the tapped device's numeric status before a detail screen opens.
     */
    public   static  final  String DEVICESTATUS="devicestatus";
    private  ImageView satusiv;


    @Override
    protected void initViews(View v) {
        // Uses the context stored in onAttach, which Android runs before the fragment's view is
        // built, so the adapters and dialog get a non-null context.
        xlistview=(XListView)v.findViewById(R.id.xlistview);
        xlistview.setXListViewListener(this);
        // The adapters wrap these list instances directly, so later code must clear and refill
        // these same lists and never replace them.
        inverterdata=new ArrayList<>();
        dataloggedata=new ArrayList<>();
        meterdata=new ArrayList<>();
        inverteradapter=new Inverteradapter(inverterdata,context);
        meterAdapter=new MeterAdapter(meterdata,context);
        dataloggerAdapter=new DataloggerAdapter(dataloggedata,context);
        meter_tv=(TextView)v.findViewById(R.id.meter_tv);
        inverter_tv=(TextView)v.findViewById(R.id.inverter_tv);
        datalogger_tv=(TextView)v.findViewById(R.id.datalogger_tv);
        title_tv=(TextView)v.findViewById(R.id.title_tv);
        if(!Utils.isnull(SharedPreferencesUtils.get(context, "PLANTNAME"))){
            title_tv.setText(SharedPreferencesUtils.get(context, "PLANTNAME"));
        }
        back_iv=(ImageButton)v.findViewById(R.id.back_iv);
        doinfo_btn=(ImageButton)v.findViewById(R.id.doinfo_btn);
        satusiv=v.findViewById(R.id.status_iv);
        doinfo_btn.setBackground(getResources().getDrawable(R.drawable.add));
        dialog=new CustomProgressDialog(context,getResources().getString(R.string.loading), R.drawable.frame);
        // Both pull gestures start off; appendDeviceData turns load-more on only when the server
        // reports more inverter rows.
        xlistview.setPullLoadEnable(false);
        xlistview.setPullRefreshEnable(false);
        pid= SharedPreferencesUtils.getData(context,PLANT_ID);
        // The meter tab is selected first, which matches deviceType's initial 0 and the meter
        // query that follows.
        xlistview.setAdapter(meterAdapter);
        // The status icon is drawn from the saved "status" number.
        int getsum = SharedPreferencesUtils.getsum(context, "status");
        Utils.setstatus(context,satusiv,getsum);
        QueryAmmeterDeviceEm();
        onclik();
    }

    /**
     * Refresh plant title and working status from storage.
     */
    public void refreshPlantInfo() {
        String name = SharedPreferencesUtils.get(context, "PLANTNAME");
        if (title_tv != null && !TextUtils.isEmpty(name)) {
            title_tv.setText(name);
        }

        Utils.setstatus(context, satusiv, SharedPreferencesUtils.getsum(context, "PLANT_STATUS"));
    }

    @Override
    protected View initRootView(LayoutInflater inflater) {

        return inflater.inflate(R.layout.plantdevicefragment_main,null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Saved for all later adapter, dialog, preference and request calls in this fragment.
        this.context=activity;
    }

    /**
     * Zero-based page index for the inverter query; every tab switch and onResume resets it to 0
     * so the next response replaces the list.
     */
    private int page=0;
    private int pagesize=10;
    private int total;
    private String tag="device_feifei";

    /**
     * Wires the three tab labels, row taps, back and add buttons; each tab turns its own label red
     * and the others black, sets deviceType, then loads its data.
     */
    private void onclik(){
        meter_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                meter_tv.setTextColor(getResources().getColor(R.color.red));
                inverter_tv.setTextColor(getResources().getColor(R.color.black));
                datalogger_tv.setTextColor(getResources().getColor(R.color.black));
                deviceType=0;
                xlistview.setAdapter(meterAdapter);
                // Resetting page matters because the meter response clears its list only when page
                // is 0.
                page=0;
                QueryAmmeterDeviceEm();
            }
        });
        inverter_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                meter_tv.setTextColor(getResources().getColor(R.color.black));
                inverter_tv.setTextColor(getResources().getColor(R.color.red));
                datalogger_tv.setTextColor(getResources().getColor(R.color.black));
                deviceType=1;
                page=0;
                xlistview.setAdapter(inverteradapter);
                getdevicedata(deviceType);
            }
        });
        datalogger_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                meter_tv.setTextColor(getResources().getColor(R.color.black));
                inverter_tv.setTextColor(getResources().getColor(R.color.black));
                datalogger_tv.setTextColor(getResources().getColor(R.color.red));
                deviceType=2;
                page=0;
                // The request is asynchronous, so setting the adapter right after the call still
                // shows the response when it arrives.
                queryCollectorsById();
                xlistview.setAdapter(dataloggerAdapter);
            }
        });
        xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // deviceType picks both the list the row came from and the detail screen to open;
                // every branch passes status, sn, pn, device code and address as strings.
                switch (deviceType){
                    case 2:
                        SharedPreferencesUtils.setData(context,devicename,dataloggedata.get(position-1).name);
                        SharedPreferencesUtils.setsum(context, DEVICESTATUS, dataloggedata.get(position-1).status);
                        Bundle ed=new Bundle();
                        ed.putString("status",""+dataloggedata.get(position-1).status);
                        ed.putString("sn",dataloggedata.get(position-1).sn);
                        ed.putString("pn",dataloggedata.get(position-1).pn);
                        // The collector bean spells this field devcicecode, unlike the inverter
                        // and meter beans.
                        ed.putString("devicecode",""+dataloggedata.get(position-1).devcicecode);
                        ed.putString("deviceaddr",""+dataloggedata.get(position-1).deviceaddr);
                        Intent idt=new Intent(context, DataloggerAct.class);
                        idt.putExtras(ed);
                        startActivity(idt);
                        break;
                    case 1:
                        SharedPreferencesUtils.setData(context,devicename,inverterdata.get(position-1).name);
                        SharedPreferencesUtils.setsum(context, DEVICESTATUS, inverterdata.get(position-1).status);
                        Bundle b=new Bundle();
                        b.putString("status",""+inverterdata.get(position-1).status);
                        b.putString("sn",inverterdata.get(position-1).sn);
                        b.putString("pn",inverterdata.get(position-1).pn);
                        b.putString("devicecode",""+inverterdata.get(position-1).devicecode);
                        b.putString("deviceaddr",""+inverterdata.get(position-1).deviceaddr);
                        Intent it=new Intent(context, InverterAct.class);
                        it.putExtras(b);
                        startActivity(it);
                        break;
                    case 0:
                        SharedPreferencesUtils.setData(context,devicename,meterdata.get(position-1).name);
                        SharedPreferencesUtils.setsum(context, DEVICESTATUS, meterdata.get(position-1).status);
                        Bundle bm=new Bundle();
                        bm.putString("status",""+meterdata.get(position-1).status);
                        bm.putString("sn",meterdata.get(position-1).sn);
                        bm.putString("pn",meterdata.get(position-1).pn);
                        bm.putString("devicecode",""+meterdata.get(position-1).devidecode);
                        bm.putString("deviceaddr",""+meterdata.get(position-1).deviceaddr);
                        Intent im=new Intent(context, MeterinfoAct.class);
                        im.putExtras(bm);
                        startActivity(im);
                        break;
                }
            }
        });
        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        doinfo_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("feifei",">>>>>>>>>>>>dianji");
                // In demo mode the scanner never opens; only a toast is shown.
                if(Utils.isdemo){
                    Toast.makeText(context,getResources().getString(R.string.demotip),Toast.LENGTH_SHORT).show();
                    return;
                }
                // 扫码前检查相机权限，缺少时先申请
                if(Build.VERSION.SDK_INT>=23){
                    Log.d("feifei",">>>>>>>>>>>>asasadsas");
                    if(!Utils.lacksPermissions(context,PERMISSIONS)) {
                        openCaptureActivity();
                    }else {
                        requestPermission();
                    }
                }else {
                    openCaptureActivity();
                }
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestPermission() {
        List<String> storgePermissions=new ArrayList<>();
        for (String Permission:PERMISSIONS){

            if (ContextCompat.checkSelfPermission(context,Permission)!= PackageManager.PERMISSION_GRANTED){
                storgePermissions.add(Permission);
            }
        }
        try{
            requestPermissions(PERMISSIONS,PERMISSION_CODES);
        }catch (Exception ignored){}
    }

    /**
     * Adds one placeholder entry named "demodevice" to each of the three lists and refreshes all
     * three adapters.
     */
    private void testdata(){
        InverterlistBean  i=new InverterlistBean();
        i.name="demodevice";
        inverterdata.add(i);
        DataloggeBean dd=new DataloggeBean();
        dd.name="demodevice";
        dataloggedata.add(dd);
        MeterlistBean m=new MeterlistBean();
        m.name="demodevice";
        meterdata.add(m);
        inverteradapter.notifyDataSetChanged();
        dataloggerAdapter.notifyDataSetChanged();;
        meterAdapter.notifyDataSetChanged();
    }

    /**
     * Passes the host activity's class name and the plant id to the scanner; request code 1003 is
     * checked again in onActivityResult.
     */
    private void openCaptureActivity() {
        Bundle b=new Bundle();
        b.putString("class",getActivity().getClass().getName());
        b.putString("id",pid);
        Intent it=new Intent(context, CaptureActivity.class);
        it.putExtras(b);
        startActivityForResult(it,1003);
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The capture screen opens only when the camera permission was granted for this request
        // code.
        if (requestCode == PERMISSION_CODES) {
            // An empty grantResults array, as when the dialog is cancelled, counts as denied. Only
            // the first result is checked, since PERMISSIONS holds one entry.
            permissionGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (permissionGranted) {
                openCaptureActivity();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle bd=new Bundle();
        // Handles only a successful scan; any other result code or request code does nothing.
        if(resultCode== Activity.RESULT_OK){
            if(requestCode==1003){
                String sn=data.getStringExtra("code");
                if(!TextUtils.isEmpty(sn)){
                    // Surrounding whitespace is stripped from a non-empty code; an empty or null
                    // code is forwarded as it is.
                    sn=sn.trim();
                }
                bd.putString("code",sn);
                bd.putString("id",pid);
                Intent it=new Intent(context, AddcollectAct.class);
                it.putExtras(bd);
                startActivity(it);
            }
        }
    }

    /**
     * 0 is meter, 1 is inverter, 2 is collector; it indexes DEVICETYPEARR and selects the branch
     * in the row click handler.
     */
    private int deviceType = 0;

    /**
     * Single entry point used by refresh, load-more and resume: type 2 and type 0 go to their own
     * unpaged queries, and only type 1 builds the paged energy request below.
     */
    public  void getdevicedata(int type){
        int id=	DEVICETYPEARR[type];
        if(id==-1){
            queryCollectorsById();
            return;
        }
        if(type == 0){
            QueryAmmeterDeviceEm();
            return;
        }

        // For page 0 with pagesize 10, the request asks for the first ten inverters of plant pid.
        String action="&action=webQueryDeviceEnergy&devtype="+id+"&plantid="+pid+"&page="+page+"&pagesize="+pagesize;
        String url=Utils.venderfomaturl(context,action);
        Log.e(tag,">>>>>>>>"+url);
        Utils.showDialogSilently(dialog);
        OkhttpUtil.okHttpGet(url, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Log.d(tag,">>>>>>>>fial");
                Utils.dimissDialogSilently(dialog);
                xlistview.stopLoadMore();
                // Reverses onLoadMore's page++ after a failed request, so the same page is asked
                // for again next time and page never goes below 0.
                if (page > 0) {
                    page--;
                }
            }

            @Override
            public void onResponse(String response) {
                Utils.dimissDialogSilently(dialog);
                Log.e(tag,">>>>>>>>"+response);
                // Clears the inverter list before parsing, so a first page shows no old rows even
                // if the response turns out to be an error.
                if (page == 0) {
                    inverterdata.clear();
                    inverteradapter.notifyDataSetChanged();
                }
                appendDeviceData(response);
            }
        },tag);
    }

    /**
     * Parses the energy response. On ERR_NONE it updates load-more from total and appends one
     * inverter bean per device when the inverter tab is active. Other desc values show the
     * server's error message as a toast, and parse errors are only printed.
     */
    private void appendDeviceData(String response) {
        try {
            JSONObject object=new JSONObject(response);
            if(object.optString("desc").equals("ERR_NONE")) {
                if (page == 0) {
                    inverterdata.clear();
                    meterdata.clear();
                    xlistview.setRefreshTime(Utils.DateFormat("yyyy-MM-dd HH:mm:ss",new Date()));
                }
                JSONObject dat = object.optJSONObject("dat");
                total = dat.optInt("total");
                // Load-more stays enabled while rows remain past this page, for example total 25
                // and pagesize 10: page 1 gives 25<=20, so it is enabled; page 2 gives 25<=30, so
                // it is disabled.
                if (total<=(page+1)* pagesize) {
                    xlistview.setPullLoadEnable(false);
                }else {
                    xlistview.setPullLoadEnable(true);
                }
                xlistview.setPullRefreshEnable(false);
                JSONArray array = dat.optJSONArray("device");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.optJSONObject(i);
                    int devcode = o.optInt("devcode");
                    int devaddr = o.optInt("devaddr");
                    String sn = o.optString("sn");
                    int status = o.optInt("status");
                    String alias = o.optString("alias");
                    o.optString("outpower");
                    String energyToday = o.optString("energyToday");
                    o.optString("energyYear");
                    String energyTotal = o.optString("energyTotal");
                    String pn=o.optString("pn");

                    if(deviceType == 1){
                        InverterlistBean plantBean = new InverterlistBean();
                        // A missing or empty alias falls back to the serial number as the display
                        // name.
                        if(alias!=null&&!alias.equals("")){
                            plantBean.name=alias;
                        }else {
                            plantBean.name=sn;
                        }
                        plantBean.sn=sn;
                        plantBean.deviceaddr=devaddr;
                        plantBean.devicecode=devcode;
                        plantBean.day_gen=energyToday;
                        plantBean.pn=pn;
                        plantBean.status=status;
                        plantBean.total_gen=energyTotal;
                        inverterdata.add(plantBean);
                    }
                }
                inverteradapter.notifyDataSetChanged();
            }else if(object.optString("desc").equals("ERR_NOT_FOUND_DEVICE")){
                CustomToast.longToast(context,Utils.getErrMsg(context,object));
            }else {
                CustomToast.longToast(context,Utils.getErrMsg(context,object));
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Loads every meter of the plant in one unpaged request and rebuilds meterdata when page is 0.
     * A desc other than ERR_NONE leaves the list as it was, with no toast.
     */
    private void QueryAmmeterDeviceEm(){
        Utils.showDialogSilently(dialog);
        String action = Misc.printf2Str("&action=queryAmmeterDeviceEm&plantid=%s",pid);
        String url=Utils.venderfomaturl(context,action);
        Log.e(tag,">>>>>>>>"+url);
        OkhttpUtil.okHttpGet(url, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Log.d(tag,">>>>>>>>fial");
                Utils.dimissDialogSilently(dialog);
            }

            @Override
            public void onResponse(String response) {
                Utils.dimissDialogSilently(dialog);
                Log.e(tag,">>>>>>>>"+response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if(jsonObject.optString("desc").equals("ERR_NONE")){
                        // Here dat is itself the device array, unlike the inverter and collector
                        // responses, which wrap it in an object.
                        JSONArray arrays = jsonObject.optJSONArray("dat");
                        if (page == 0) {
                            inverterdata.clear();
                            meterdata.clear();
                            xlistview.setRefreshTime(Utils.DateFormat("yyyy-MM-dd HH:mm:ss",new Date()));
                        }
                        for (int i = 0; i < arrays.length(); i++) {
                            JSONObject object = arrays.optJSONObject(i);
                            MeterlistBean plantBean = new MeterlistBean();
                            plantBean.sn=object.optString("sn");
                            // The serial is used only when alias is absent; an alias present but
                            // empty stays empty.
                            plantBean.name=object.optString("alias",plantBean.sn);
                            plantBean.deviceaddr = object.optInt("devaddr");
                            plantBean.devidecode = object.optInt("devcode");
                            plantBean.pn=object.optString("pn");
                            plantBean.status=object.optInt("status");
                            // Purchased and sold values go through Utils.decimalDeal before being
                            // stored for display.
                            plantBean.day_purchs=  Utils.decimalDeal(object.optString("purchased"));
                            plantBean.day_slod=Utils.decimalDeal(object.optString("sold"));
                            meterdata.add(plantBean);
                        }
                    }
                    // Runs on error responses too, so the adapter always redraws from the current
                    // list.
                    meterAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Utils.dimissDialogSilently(dialog);
            }
        },tag);
    }
    /**
     * Loads the plant's collectors with their attached devices in one unpaged request, keeping
     * load-more off.
     */
    private void queryCollectorsById() {
        Utils.showDialogSilently(dialog);
        String action = Misc.printf2Str("&action=queryPlantDeviceStatus&plantid=%s",pid);
        String url=Utils.venderfomaturl(context,action);
        Log.e(tag,">>>>>>>>"+url);
        OkhttpUtil.okHttpGet(url, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Log.d(tag,">>>>>>>>fial");
                Utils.dimissDialogSilently(dialog);
            }

            @Override
            public void onResponse(String response) {
                Utils.dimissDialogSilently(dialog);
                Log.e(tag,">>>>>>>>"+response);
                // Clears the list at page 0 before parsing, so a failed parse or a not-found
                // response leaves an empty collector list.
                if (page == 0) {
                    dataloggedata.clear();
                    dataloggerAdapter.notifyDataSetChanged();
                    xlistview.setPullLoadEnable(false);
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if(jsonObject.optString("desc").equals("ERR_NONE")){
                        handleQueryCollectorResult(jsonObject);
                    }else if(!jsonObject.optString("desc").equals("ERR_NOT_FOUND_COLLECTOR")){
                        CustomToast.longToast(context, Utils.getErrMsg(context, jsonObject));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Utils.dimissDialogSilently(dialog);
            }
        },tag);
    }

    /**
     * The getJSONObject/getJSONArray calls throw when dat, collector or a collector's device array
     * is missing; the caller catches this, so the list stays as far as it got.
     */
    private void handleQueryCollectorResult(JSONObject jsonObject) throws JSONException {
        JSONObject jsonObject1 = jsonObject.getJSONObject("dat");
        JSONArray array = jsonObject1.getJSONArray("collector");
        // Clearing again here keeps the list free of duplicates even when page is not 0.
        dataloggedata.clear();
        xlistview.setPullLoadEnable(false);

        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            DataloggeBean plantBean = new DataloggeBean();
            plantBean.pn=object.optString("pn");
            plantBean.status=object.optInt("status");
            plantBean.sn=object.optString("sn");
            plantBean.name=object.optString("alias",plantBean.sn);
            plantBean.devcicecode=object.optInt("devcode");
            plantBean.deviceaddr=object.optInt("devaddr");
            object.optJSONArray("device").optJSONObject(0);
            JSONArray subDevArr = object.getJSONArray("device");
            // Counts attached devices whose status is 1; a device with no status reads as -1 and
            // is not counted.
            int onlinenum = 0;
            int alldevicenum = subDevArr.length();
            for (int m = 0; m < subDevArr.length(); ++m) {
                if (subDevArr.getJSONObject(m).optInt("status", -1) == 1) {
                    ++onlinenum;
                }
            }
            // The rest are counted as abnormal, for example 5 devices with 3 at status 1 give
            // unlinesum 3, anmoresum 2 and allsum 5.
            int anmormal = alldevicenum - onlinenum;
            if (anmormal < 0)
                anmormal = 0;
            plantBean.unlinesum = onlinenum;
            plantBean.anmoresum = anmormal;
            plantBean.allsum = alldevicenum;
            dataloggedata.add(plantBean);
        }
        dataloggerAdapter.notifyDataSetChanged();
    }


    @Override
        public void onRefresh() {
            getdevicedata(deviceType);
        }

        @Override
        public void onLoadMore() {
            Log.e(tag,">>>>>>>>>>>>>more");
            // Uses the same limit as appendDeviceData, so no request is sent once the last page is
            // loaded; total is set only by the inverter response.
            if(total<=(page+1)*pagesize){
                return;
            }
            page++;
            getdevicedata(deviceType);
        }

    @Override
    public void onResume() {
        // Reloads the selected tab from page 0 whenever the fragment returns to the foreground, so
        // changes made on detail or add screens appear.
        super.onResume();
        page=0;
        getdevicedata(deviceType);
    }

}

/*
 * Screen listing the control fields of one device, fetched from the server; tapping a field opens
 * DeviceCtrlSingleFieldAct for it. EXTRA_CTRL_PARAMS carries pn, devcode, devaddr and sn joined by
 * '%', and the same string is forwarded unchanged to the detail screen. onCreate builds the views
 * first, then parses the params and calls queryDeviceCtrlField. That method sends a GET with the
 * UI language, parses the reply as Rsp<DeviceCtrlFieldsRsp>, and refills the datas list that the
 * adapter shares. A reply other than ERR_NONE hides the list and shows the "no record" text
 * instead.
 */
package calmeto.com.smartmeret;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import calmeto.com.smartmeret.adapter.DeviceCtrlFieldAdapter;
import calmeto.com.smartmeret.bean.DeviceCtrlFieldBean;
import calmeto.com.smartmeret.bean.DeviceCtrlFieldsRsp;
import calmeto.com.smartmeret.misc.Misc;
import calmeto.com.smartmeret.okhttputils.CallBackUtil;
import calmeto.com.smartmeret.okhttputils.OkhttpUtil;
import calmeto.com.smartmeret.ui.CustomProgressDialog;
import com.calmeto.wificonfig.Link.util.L;
import calmeto.com.smartmeret.utils.Rsp;
import calmeto.com.smartmeret.utils.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;

public class DeviceCtrlAct extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Intent key for the '%'-joined string "pn%devcode%devaddr%sn", which is read here and passed
     * on to the detail screen.
     */
    public static final String EXTRA_CTRL_PARAMS = "com.calmeto.smartclient.activitys.DeviceCtrlAct.EXTRA_CTRL_PARAMS";

    private static final String TAG = "DeviceCtrlAct";

    private RelativeLayout backView;

    private TextView noRecordTv;
    private ListView deviceCtrlFieldsLv;

    /**
     * Shared by reference with the adapter and indexed directly by onItemClick, so it is cleared
     * and refilled in place rather than replaced.
     */
    private List<DeviceCtrlFieldBean> datas = new ArrayList<>();
    private DeviceCtrlFieldAdapter adapter;

    private String params;
    private String pn, devcode, devaddr, sn;
    private CustomProgressDialog dialog;
    private Context context;

    private String tag = "feifei";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.datacontrol);

        // Views are built before the params are checked, so the back button and the empty list
        // still work when the method returns early below.
        initView();
        if (getIntent() != null) {
            params = getIntent().getStringExtra(EXTRA_CTRL_PARAMS);
            L.e(TAG, String.format("params=%s;", params));
            // With no params, no query is sent and the list stays empty.
            if (TextUtils.isEmpty(params))
                return;
            try {
                // Example: "P1%C2%3%S9" gives pn P1, devcode C2, devaddr 3 and sn S9. With fewer
                // than four parts the indexing throws, the catch returns, and no query is made.
                // Any fields assigned before the throw keep their values.
                String[] split = params.split("%");
                pn = split[0];
                devcode = split[1];
                devaddr = split[2];
                sn = split[3];
            }catch (Exception ex){
                ex.printStackTrace();
                return;
            }
        }

        L.e(TAG, String.format("pn=%s;devcode=%s;devaddr=%s;sn=%s", pn, devcode, devaddr, sn));

        queryDeviceCtrlField();
    }

    private void initView() {
        context = this;
        dialog = new CustomProgressDialog(this,getResources().getString(R.string.loading),R.drawable.frame);
        backView = findViewById(R.id.back_lay);

        noRecordTv = findViewById(R.id.tv_no_record);
        noRecordTv.setVisibility(View.GONE);

        deviceCtrlFieldsLv = findViewById(R.id.lv_device_ctrl_field);
        deviceCtrlFieldsLv.setVisibility(View.VISIBLE);

        adapter = new DeviceCtrlFieldAdapter(datas, context);
        deviceCtrlFieldsLv.setAdapter(adapter);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        deviceCtrlFieldsLv.setOnItemClickListener(this);
    }

    private void queryDeviceCtrlField() {

        // The language "zh" maps to zh_CN, and every other language maps to en_US.
        String i18n = Locale.getDefault().getLanguage().equals("zh") ? "zh_CN" : "en_US";

        // The loading dialog stays up until one of the two callbacks dismisses it.
        Utils.showDialogSilently(dialog);

        String query = Misc.printf2Str("&action=queryDeviceCtrlField&pn=%s&devcode=%s&devaddr=%s&sn=%s&i18n=%s",pn,devcode,devaddr,sn,i18n);
        String url = Utils.venderfomaturl(this,query);
        OkhttpUtil.okHttpGet( url , new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                // The loading dialog is dismissed on failure too.
                Utils.dimissDialogSilently(dialog);
                Log.d(tag,">>>>>>>>fial");
            }

            @Override
            public void onResponse(String response) {
                Utils.dimissDialogSilently(dialog);
                Log.e(tag,">>>>>>>>"+response);
                try {

                    // The anonymous TypeToken subclass keeps the generic type
                    // Rsp<DeviceCtrlFieldsRsp> for Gson, so rsp.dat comes back typed.
                    Type type = new TypeToken<Rsp<DeviceCtrlFieldsRsp>>() {
                    }.getType();
                    Rsp<DeviceCtrlFieldsRsp> rsp = Misc.json2type(response, type);

                    // Only ERR_NONE shows the list; every other desc swaps in the "no record"
                    // text.
                    if ("ERR_NONE".equals(rsp.desc)) {
                        deviceCtrlFieldsLv.setVisibility(View.VISIBLE);
                        noRecordTv.setVisibility(View.GONE);
                    DeviceCtrlFieldsRsp rspData = rsp.dat;
                    List<DeviceCtrlFieldBean> fields = rspData.field;
                    // If the reply has no field list, addAll throws into the catch after clear,
                    // leaving the list empty.
                    datas.clear();
                    datas.addAll(fields);
                    adapter.notifyDataSetChanged();
                    }else {
                        deviceCtrlFieldsLv.setVisibility(View.GONE);
                        noRecordTv.setVisibility(View.VISIBLE);
                    }

                    Utils.dimissDialogSilently(dialog);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        },tag);
    }



    @Override
    protected void setContentView() {

    }

    @Override
    protected void init() {

    }

    @Override
    protected void setlisteners() {

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes datas directly because the adapter is built on that same list.
        DeviceCtrlFieldBean field = datas.get(position);
        Intent intent = new Intent(this, DeviceCtrlSingleFieldAct.class);
        // The field is passed as a Parcelable, and params is passed unchanged so the detail screen
        // can parse the same four values.
        intent.putExtra(DeviceCtrlSingleFieldAct.EXTRA_FIELD, field);
        intent.putExtra(DeviceCtrlSingleFieldAct.EXTRA_CTRL_PARAMS, params);
        startActivity(intent);
    }

}

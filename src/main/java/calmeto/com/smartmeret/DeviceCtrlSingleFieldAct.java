/*
 * Screen for one device control field: it reads the field's current value from the server and
 * writes a new value that the user picks or types. The intent supplies the field bean as a
 * Parcelable and the '%'-joined pn/devcode/devaddr/sn string. onCreate parses these, loads the
 * error-code map from resources, finds the views and calls initData. A field with an item list
 * becomes a single-choice list (ctrlType 1), and a field without one becomes a text box (ctrlType
 * 0). queryDeviceCtrlValue shows the stored value, and onClick fills val before ctrlDevice sends
 * it. Both requests parse DeviceSettingValRsp and report error codes as toasts.
 */
package calmeto.com.smartmeret;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import calmeto.com.smartmeret.bean.DeviceCtrlFieldBean;
import calmeto.com.smartmeret.bean.DeviceSettingValRsp;
import calmeto.com.smartmeret.misc.Misc;
import calmeto.com.smartmeret.okhttputils.CallBackUtil;
import calmeto.com.smartmeret.okhttputils.OkhttpUtil;
import calmeto.com.smartmeret.ui.CustomProgressDialog;
import com.calmeto.wificonfig.Link.util.CustomToast;
import calmeto.com.smartmeret.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class DeviceCtrlSingleFieldAct extends BaseActivity implements View.OnClickListener {
    /**
     * Code in DeviceSettingValRsp.err that means success, for both the read and the write request.
     */
    public static final int ERR_NONE = 0;
    private static final int QUERY_ERR_CODE_FAILED = 0x00000001; //查询失败
    private static final int QUERY_ERR_CODE_TIMEOUT = 0x00000002; //查询超时
    private static final int QUERY_ERR_CODE_OFFLINE = 0x00000107; //数采器/逆变器离线
    private static final int QUERY_ERR_CODE_NOT_SUPPORT = 0x00000009; //当前型号不支持该功能
    public static final String EXTRA_FIELD = "com.calmeto.DeviceCtrlSingleFieldAct.EXTRA_FIELD";
    public static final String EXTRA_CTRL_PARAMS = "com.calmeto.smartclient.activitys.DeviceCtrlSingleFieldAct.EXTRA_CTRL_PARAMS";
    private View setView;
    private View backView;

    private TextView titleTv;
    private TextView unitTv;
    private TextView tipsTv;
    private TextView tipsTagTv;
    private EditText inputFieldEt;

    private ListView enumFieldValsLv;
    /**
     * keys, vals and valsNoUnit are parallel lists with one entry per item at the same index. keys
     * holds what is sent, vals what is shown, and valsNoUnit what the read value is compared
     * against. Example: key "1", val "50", unit "Hz" gives "1", "50 Hz" and "50".
     */
    private List<String> keys = new ArrayList<>();
    private List<String> vals = new ArrayList<>();
    private List<String> valsNoUnit = new ArrayList<>();

    private DeviceCtrlFieldBean bean;
    private String pn;
    private String sn;
    private String devcode;
    private String devaddr;
    private CustomProgressDialog dialog;

    private Context context;
    private String tag = "feifie";
    /**
     * Maps an err code to its description from resources; only ctrlDevice uses it, for failure
     * toasts.
     */
    private Map<Integer, String> codeMap = new HashMap<>();



    /**
     * 0 means the text-box field and 1 means the enum list, set in initData and checked when a
     * read value arrives.
     */
    private int ctrlType = 0;

    //设置的值
    private String val = "";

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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_ctrl_single_field);
        context = this;
        Intent intent = getIntent();
        if (intent != null) {
            bean = intent.getParcelableExtra(EXTRA_FIELD);
            // A missing bean or params returns before the views are wired, leaving the bare layout
            // with no listeners.
            if (bean == null) {
                return;
            }
            String params = getIntent().getStringExtra(EXTRA_CTRL_PARAMS);
            if (TextUtils.isEmpty(params)) {
                return;
            }
            try {
                // Same '%' layout as in DeviceCtrlAct: fewer than four parts throws, and the catch
                // returns before setup.
                String[] split = params.split("%");
                pn = split[0];
                devcode = split[1];
                devaddr = split[2];
                sn = split[3];
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            }

        }

        // Runs after context is set above, because initErrorCodeData reads resources through it.
        initErrorCodeData();
        initView();

        // initData needs both bean and the views from initView, so it must come last.
        initData();

    }

    private void initView() {

        dialog = new CustomProgressDialog(this, getResources().getString(R.string.loading), R.drawable.frame);
        enumFieldValsLv = findViewById(R.id.lv_enum_field_vals);

        inputFieldEt = findViewById(R.id.et_field_value);

        unitTv = findViewById(R.id.tv_field_unit);
        titleTv = findViewById(R.id.tv_field_name);

        setView = findViewById(R.id.tv_set);
        backView = findViewById(R.id.rl_back);
        tipsTv = findViewById(R.id.tv_tips);
        tipsTagTv = findViewById(R.id.tv_tips_tag);

    }

    private void initData() {
        setView.setOnClickListener(this);
        backView.setOnClickListener(this);

        titleTv.setText(bean.name);

        // Whether item is present decides which control is shown, the enum list or the text box.
        enumFieldValsLv.setVisibility(bean.item == null ? View.GONE : View.VISIBLE);
        inputFieldEt.setVisibility(bean.item == null ? View.VISIBLE : View.GONE);
        if (TextUtils.isEmpty(bean.unit)) {
            unitTv.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(bean.hint)) {
            inputFieldEt.setHint(bean.hint);
        }

        if (bean.item != null) {
            // Tips start hidden but keep their space, and are only shown when a read value matches
            // no item.
            setTipsShow(false);
            ctrlType = 1;
            ArrayList<DeviceCtrlFieldBean.KV> kvs = bean.item;
            String unit = bean.unit;
            for (DeviceCtrlFieldBean.KV kv : kvs) {
                String key = kv.key;
                String val = kv.val;

                keys.add(key);

                if (unit == null) {
                    vals.add(val);
                } else {
                    vals.add(val + " " + unit);
                }

                valsNoUnit.add(val);
            }

            ArrayAdapter adapter = new ArrayAdapter(this, R.layout.item_single_choice_list, vals);
            enumFieldValsLv.setAdapter(adapter);
        }
        //查询设备设置的值
        queryDeviceCtrlValue();
    }

    //错误码对应表
    private void initErrorCodeData() {
        // The two arrays are paired by index, so codes and texts must be in the same order, and
        // descs needs at least as many entries as errors.
        int[] errors = context.getResources().getIntArray(R.array.error_code_err);
        String[] descs = context.getResources().getStringArray(R.array.error_code_desc);

        for (int i = 0, size = errors.length; i < size; i++) {
            codeMap.put(errors[i], descs[i]);
        }
    }




    /**
     * 查询设备设置的值
     */
    private void queryDeviceCtrlValue() {
        // bean.id selects which field of the device is read.
        String query = Misc.printf2Str("&action=queryDeviceCtrlValue&pn=%s&sn=%s&devcode=%s&devaddr=%s&id=%s",
                pn, sn, devcode, devaddr, bean.id);
        String url = Utils.venderfomaturl(this,query);

        Utils.showDialog(dialog);
        OkhttpUtil.okHttpGet(url, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Utils.dimissDialogSilently(dialog);
                CustomToast.longToast(context,R.string.device_query_failed);
            }

            @Override
            public void onResponse(String response) {
                Utils.dimissDialogSilently(dialog);
                DeviceSettingValRsp deviceSettingValRsp = null;
                try {
                    Gson gson = new Gson();
                    deviceSettingValRsp = gson.fromJson(response, DeviceSettingValRsp.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A reply that Gson cannot parse, or one that parses to null, ends with the
                // query-failed toast.
                if (deviceSettingValRsp == null) {
                    CustomToast.longToast(context,R.string.device_query_failed);
                    return;
                }
                // -1 means no toast; ERR_NONE and any unlisted err code leave it at -1.
                int contentId = -1;
                switch (deviceSettingValRsp.err) {
                    case QUERY_ERR_CODE_FAILED:
                        contentId = R.string.device_query_failed;
                        break;
                    case QUERY_ERR_CODE_TIMEOUT:
                        contentId = R.string.device_query_timeout;
                        break;
                    case QUERY_ERR_CODE_OFFLINE:
                        contentId = R.string.device_query_offline;
                        break;
                    case QUERY_ERR_CODE_NOT_SUPPORT:
                        contentId = R.string.device_query_not_support;
                        break;
                    case ERR_NONE:
                        DeviceSettingValRsp.DatBean datBean = deviceSettingValRsp.dat;
                        if (datBean != null) {
                            String cval = datBean.val;
                            // Text mode puts the value into the box. Enum mode compares it with
                            // the unit-less values, for example "50" checks and scrolls to the "50
                            // Hz" row. A value with no match is shown raw in the tips text
                            // instead.
                            if (ctrlType == 0) {
                                inputFieldEt.setText(cval);
                            } else if (ctrlType == 1) {
                                boolean notFound = true;
                                for (int i = 0, size = vals.size(); i < size; i++) {
                                    String listIVal = valsNoUnit.get(i);
                                    if (cval.equals(listIVal)) {
                                        notFound = false;
                                        enumFieldValsLv.setItemChecked(i, true);
                                        enumFieldValsLv.setSelection(i);
                                        break;
                                    }
                                }
                                if (notFound) {
                                    setTipsShow(true);
                                    tipsTv.setText(cval);
                                }
                                // The return skips the toast step, and contentId is still -1 here
                                // anyway.
                                return;
                            }
                        }
                        break;
                }
                if (contentId != -1) {
                    CustomToast.longToast(context,contentId);
                }

            }
        }, tag);
    }

    /**
     * 设置设备控制项的值
     */
    private void ctrlDevice() {

        // Clears the tips text before the request; the tips visibility is left unchanged.
        tipsTv.setText("");
        String query = Misc.printf2Str("&action=ctrlDevice&pn=%s&devcode=%s&devaddr=%s&sn=%s&id=%s&val=%s",
                pn, devcode, devaddr, sn, bean.id, val);
        String url = Utils.venderfomaturl(this,query);

        Utils.showDialog(dialog);
        OkhttpUtil.okHttpGet(url, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Log.d(tag,">>>>>>>>fial");
                Utils.dimissDialogSilently(dialog);
                CustomToast.longToast(context,R.string.cmd_send_failed);
            }

            @Override
            public void onResponse(String response) {
                Utils.dimissDialogSilently(dialog);
                Log.e(tag,">>>>>>>>"+response);
                // An empty reply just closes the dialog, with no toast.
                if (TextUtils.isEmpty(response)) {
                    return;
                }
                DeviceSettingValRsp deviceSettingValRsp = null;
                try {
                    Gson gson = new Gson();
                    deviceSettingValRsp = gson.fromJson(response, DeviceSettingValRsp.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                if (deviceSettingValRsp != null) {
                    if (deviceSettingValRsp.err == 0){
                        CustomToast.longToast(context,R.string.cmd_send_success);
                    }else {
                        // A nonzero err shows its text from codeMap, or device_ctrl_setting_failed
                        // when the code is not in the map.
                        String s = codeMap.get(deviceSettingValRsp.err);
                        if (!TextUtils.isEmpty(s)){
                            CustomToast.longToast(context,s);
                        }else {
                            CustomToast.longToast(context,context.getResources().getString(R.string.device_ctrl_setting_failed));
                        }
                    }

                } else {
                    CustomToast.longToast(context,R.string.cmd_send_failed);
                }
            }
        }, tag);
    }

    @Override
    public void onClick(View v) {
        if (v == setView) {
            if (bean.item != null) {
                // Nothing checked means nothing is sent. For a checked row, the key at that index
                // is sent, not the displayed label.
                int checkedPosition = enumFieldValsLv.getCheckedItemPosition();
                if (checkedPosition == -1) {
                    return;
                }
                val = keys.get(checkedPosition);
            } else {
                // Text input is trimmed, and blank text is not sent.
                val = inputFieldEt.getText().toString().trim();
                if (TextUtils.isEmpty(val)) {
                    return;
                }
            }
            Utils.showDialogSilently(dialog);
            // ctrlDevice reads the val field set just above, so val must be assigned before this
            // call.
            ctrlDevice();

        } else if (v == backView) {
            finish();
        }
    }

    /**
     * 设置tips的显示状态
     *
     * @param showTips 控制tips的显示状态
     */
    private void setTipsShow(boolean showTips) {
        // INVISIBLE rather than GONE keeps the layout space, so the list does not shift when the
        // tips appear.
        tipsTv.setVisibility(showTips ? View.VISIBLE : View.INVISIBLE);
        tipsTagTv.setVisibility(showTips ? View.VISIBLE : View.INVISIBLE);
    }
}

/*
 * Attaches a datalogger to a plant in one request. init reads the plant id and any scanned PN from
 * the intent and prefills the field. The confirm button refuses a blank PN, and addCollector sends
 * the addCollectorToPlant GET and closes the screen when the reply's desc is ERR_NONE. The
 * progress dialog is shown before the request and dismissed first thing in both callbacks, so it
 * is gone once either callback runs.
 */
package calmeto.com.smartmeret;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import calmeto.com.smartmeret.misc.Misc;
import calmeto.com.smartmeret.okhttputils.CallBackUtil;
import calmeto.com.smartmeret.okhttputils.OkhttpUtil;
import calmeto.com.smartmeret.ui.CustomProgressDialog;
import com.calmeto.wificonfig.Link.util.CustomToast;
import calmeto.com.smartmeret.utils.Utils;


import okhttp3.Call;

import org.json.JSONObject;

/**
 * Adds a datalogger to a plant: the scanned PN (extra "code") is shown for checking and sent with
 * the plant id (extra "id").
 */
public class AddcollectAct extends BaseActivity {
    private View backView;
    private EditText pnEt;
    private Button confirmBtn;
    private String pid;
    private CustomProgressDialog dialog;
    private String tag = "feifei";

    @Override
    protected void setContentView() {
        setContentView(R.layout.eddeviceinfo_main);
    }

    @Override
    protected void init() {
        pid = getIntent().getStringExtra("id");
        backView = findViewById(R.id.backlay);
        ((TextView) findViewById(R.id.title)).setText(R.string.dev_add_datalogger);
        pnEt = (EditText) findViewById(R.id.edtext);
        confirmBtn = (Button) findViewById(R.id.surebtn);
        // With no "code" extra the field stays empty for the user to type the PN; otherwise the
        // cursor is put after the prefilled text so it can be edited.
        String code = getIntent().getStringExtra("code");
        if (code != null) {
            pnEt.setText(code);
            pnEt.setSelection(code.length());
        }
        dialog = new CustomProgressDialog(this, getResources().getString(R.string.loading), R.drawable.frame);
    }

    @Override
    protected void setlisteners() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed first, so a PN of only spaces counts as blank and is refused with
                // pn_error.
                String pn = pnEt.getText().toString().trim();
                if (TextUtils.isEmpty(pn)) {
                    CustomToast.longToast(context, R.string.pn_error);
                    return;
                }
                addCollector(pn);
            }
        });
    }

    private void addCollector(String pn) {
        // The PN is URL-encoded so a space or & in it cannot break the query; the plant id goes in
        // as received.
        String url = Utils.venderfomaturl(this, Misc.printf2Str("&action=addCollectorToPlant&plantid=%s&pn=%s",
                pid, Utils.getValueUrlEncode(pn)));
        Utils.showDialogSilently(dialog);
        OkhttpUtil.okHttpGet(url, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Utils.dimissDialogSilently(dialog);
                Log.d(tag, ">>>>>>>>fial");
            }

            @Override
            public void onResponse(String response) {
                Utils.dimissDialogSilently(dialog);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optString yields "" for a missing desc, so a reply without it takes the
                    // error branch instead of throwing.
                    if (jsonObject.optString("desc").equals("ERR_NONE")) {
                        CustomToast.longToast(context, R.string.finish_plant);
                        finish();
                    } else {
                        CustomToast.longToast(context, Utils.getErrMsg(context, jsonObject));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, tag);
    }
}

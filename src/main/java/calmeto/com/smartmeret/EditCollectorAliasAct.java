/*
 * Renames a datalogger in one request. init reads the PN and the current name and prefills the
 * field with the cursor at its end. The confirm button passes the trimmed text to editCollector,
 * which sends the editCollector GET. A desc other than ERR_NONE shows the server's error text and
 * keeps the screen open for another try.
 */
package calmeto.com.smartmeret;

import android.content.Intent;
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
 * Renames a datalogger (by its PN, extra EXTRA_PN; the current name comes in "devicename"). On
 * success the new name goes back to the caller in EXTRA_ALIAS with RESULT_OK.
 */
public class EditCollectorAliasAct extends BaseActivity {
    /**
     * Public keys, so callers start this screen and read its result with the same strings.
     */
    public static final String EXTRA_PN = "com.calmeto.smartclient.activitys.EditCollectorAliasAct.EXTRA_PN";
    public static final String EXTRA_ALIAS = "com.calmeto.smartclient.activitys.EditCollectorAliasAct.EXTRA_ALIAS";

    private View backView;
    private EditText aliasEt;
    private Button confirmBtn;
    private String pn;
    private CustomProgressDialog dialog;
    private String tag = "feifei";

    @Override
    protected void setContentView() {
        setContentView(R.layout.eddeviceinfo_main);
    }

    @Override
    protected void init() {
        pn = getIntent().getStringExtra(EXTRA_PN);
        backView = findViewById(R.id.backlay);
        ((TextView) findViewById(R.id.title)).setText(R.string.dev_rename);
        aliasEt = (EditText) findViewById(R.id.edtext);
        confirmBtn = (Button) findViewById(R.id.surebtn);
        // Without "devicename" the field starts empty.
        String name = getIntent().getStringExtra("devicename");
        if (name != null) {
            aliasEt.setText(name);
            aliasEt.setSelection(name.length());
        }
        dialog = new CustomProgressDialog(this, getResources().getString(R.string.reflesh), R.drawable.frame);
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
                // Unlike adding a datalogger, there is no blank check here: an empty field sends
                // an empty alias.
                editCollector(aliasEt.getText().toString().trim());
            }
        });
    }

    /**
     * final so the callback can return exactly the alias that was sent.
     */
    private void editCollector(final String alias) {
        String url = Utils.venderfomaturl(this, Misc.printf2Str("&action=editCollector&pn=%s&alias=%s",
                pn, Utils.getValueUrlEncode(alias)));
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
                    if (jsonObject.optString("desc").equals("ERR_NONE")) {
                        CustomToast.longToast(context, R.string.alias_set_success);
                        Intent resultIntent = new Intent();
                        // The returned name is the trimmed text that was sent, not a value read
                        // back from the reply.
                        resultIntent.putExtra(EXTRA_ALIAS, alias);
                        // Set before finish so the caller's onActivityResult receives RESULT_OK
                        // with the alias.
                        setResult(RESULT_OK, resultIntent);
                        finish();
                    } else {
                        CustomToast.longToast(context, Utils.getErrMsg(context, jsonObject));
                    }
                } catch (Exception e) {
                    // Unparseable replies are only printed and no result is set, so the caller
                    // sees RESULT_CANCELED if the user then backs out.
                    e.printStackTrace();
                }
            }
        }, tag);
    }
}

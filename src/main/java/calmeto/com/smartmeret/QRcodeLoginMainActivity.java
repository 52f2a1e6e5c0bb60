/*
 * Confirms a QR-code login for another session. init reads the key and shows the account name, and
 * only the login button sends the key to the cloud; back and cancel just leave the screen.
 */
package calmeto.com.smartmeret;

import android.widget.TextView;

import calmeto.com.smartmeret.misc.Misc;
import calmeto.com.smartmeret.okhttputils.CallBackUtil;
import calmeto.com.smartmeret.okhttputils.OkhttpUtil;
import calmeto.com.smartmeret.utils.Utils;
import com.calmeto.wificonfig.Link.util.CustomToast;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * Logs another device (the web portal showing a QR code) in with this account: the scanned
 * code's key (extra "key", 32 characters) is confirmed to the cloud (qrcodeLogin). Extra "dat" is
 * the stored login reply, whose user name is shown.
 */
public class QRcodeLoginMainActivity extends BaseActivity {
    private String tag = "devtag_qrlogin";
    private String key;

    @Override
    protected void setContentView() {
        setContentView(R.layout.qrcode_login_main);
    }

    @Override
    protected void init() {
        key = getIntent().getStringExtra("key");
        // A missing or malformed dat extra throws here and is caught, leaving the user name as the
        // layout set it.
        try {
            ((TextView) findViewById(R.id.usertv)).setText(new JSONObject(getIntent().getStringExtra("dat")).optString("usr"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void setlisteners() {
        findViewById(R.id.back).setOnClickListener(view -> back());
        findViewById(R.id.cancel).setOnClickListener(view -> back());
        findViewById(R.id.login_btn).setOnClickListener(view -> confirmLogin());
    }

    private void confirmLogin() {
        String url = Utils.venderfomaturl(context, Misc.printf2Str("&action=qrcodeLogin&key=%s", key));
        // The reply arrives on the main thread through OkhttpUtil, so the toast and finish can run
        // directly.
        OkhttpUtil.okHttpGet(url, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                CustomToast.longToast(context, R.string.error);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // Only desc ERR_NONE counts as success and closes the screen. Any other desc
                    // keeps the screen open with Utils.getErrMsg's text, so the user can try again
                    // or cancel.
                    if (json.optString("desc").equals("ERR_NONE")) {
                        CustomToast.longToast(context, R.string.qrcode_login_success);
                        finish();
                    } else {
                        CustomToast.longToast(context, Utils.getErrMsg(context, json));
                    }
                } catch (Exception e) {
                    // A reply that is not JSON is only logged, and the user sees no message.
                    e.printStackTrace();
                }
            }
        }, tag);
    }
}

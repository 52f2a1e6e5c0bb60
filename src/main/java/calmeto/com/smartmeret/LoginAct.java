/*
 * Drives the login flow. init restores the saved user name, and the password when "remember" is
 * on, then chooses between the first-run agreement dialog, an automatic login, or waiting for the
 * button. login checks the fields and builds a signed auth URL from a SHA-1 of the password and a
 * time-based salt. On ERR_NONE it stores the credentials, the user record and its token and
 * secret, then opens BaseHomeAct. The WeChat receiver registered in init is unregistered in
 * onDestroy, so the two calls stay paired.
 */
package calmeto.com.smartmeret;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import calmeto.com.smartmeret.misc.Misc;
import calmeto.com.smartmeret.okhttputils.CallBackUtil;
import calmeto.com.smartmeret.okhttputils.OkhttpUtil;
import calmeto.com.smartmeret.ui.CustomProgressDialog;
import calmeto.com.smartmeret.utils.AgreementAndPolicyDialog;
import calmeto.com.smartmeret.utils.AppUtil;
import calmeto.com.smartmeret.utils.SharedPreferencesUtils;
import calmeto.com.smartmeret.utils.Utils;
import com.calmeto.wificonfig.Link.util.CustomToast;
import com.calmeto.wificonfig.Link.util.L;

import java.net.URLEncoder;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * The launcher: asks for the agreement on the first run, then logs in with the user name and
 * password (auth), stores the credentials and opens BaseHomeAct. A stored login is used again
 * unless the screen was opened to log out.
 */
public class LoginAct extends BaseActivity {
    private String tag = "devtag_login";
    private EditText name_ed, pass_ed;
    private CheckBox remember_cb;
    private Button login_btn;
    private TextView register_tv, forget_tv, version_tv;
    private CustomProgressDialog dialog;
    /**
     * The USER_INFO preferences hold the whole user record under USER, apart from the values
     * SharedPreferencesUtils keeps.
     */
    private SharedPreferences userPreferences;
    // The WeChat login reply that WXRechargeActivity forwards (extras code and errcode).
    private final BroadcastReceiver wxAuthReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only logs the forwarded values; nothing else in this screen reacts to them.
            L.e(tag, "WeChat auth reply: errcode=" + intent.getIntExtra("errcode", -1) + ", code=" + intent.getStringExtra("code"));
        }
    };

    @Override
    protected void setContentView() {
        setContentView(R.layout.login_main);
    }

    @Override
    protected void init() {
        name_ed = findViewById(R.id.name_ed);
        pass_ed = findViewById(R.id.pass_ed);
        remember_cb = findViewById(R.id.remember_cb);
        login_btn = findViewById(R.id.login_btn);
        register_tv = findViewById(R.id.register_tv);
        forget_tv = findViewById(R.id.forget_tv);
        version_tv = findViewById(R.id.version_tv);
        version_tv.setText("V" + AppUtil.getVersionName(context));
        dialog = new CustomProgressDialog(this, getResources().getString(R.string.loading), R.drawable.frame);
        userPreferences = getSharedPreferences("USER_INFO", Context.MODE_PRIVATE);
        // Not exported, so only broadcasts from within this app reach it.
        ContextCompat.registerReceiver(this, wxAuthReceiver, new IntentFilter("com.calmeto.smartclient.BroadcastReceiver"), ContextCompat.RECEIVER_NOT_EXPORTED);

        name_ed.setText(SharedPreferencesUtils.getData(context, "username"));
        // "1" is what login stores when the box is checked; anything else, including no stored
        // value, means off.
        boolean remember = "1".equals(SharedPreferencesUtils.getData(context, "remember"));
        remember_cb.setChecked(remember);
        if (remember) {
            pass_ed.setText(SharedPreferencesUtils.getData(context, "pass"));
        }

        // Cleared here, before the branch below reads it, so the order matters: doing it
        // afterwards would log straight back in.
        if (getIntent().getBooleanExtra("logout", false)) {
            SharedPreferencesUtils.setSplash(context, "isLogin", false);
        }
        // The agreement comes first: until it is accepted there is no automatic login, and
        // accepting only sets the flag, so the user then taps login.
        if (!SharedPreferencesUtils.getSplash(context, "POLICY_AGREE_FLAG")) {
            showAgreementDialog();
        } else if (SharedPreferencesUtils.getSplash(context, "isLogin")) {
            // login() reads the fields, so this automatic login only goes through when the
            // remembered password was filled in above; otherwise it stops at the password_empty
            // toast.
            login();
        }
    }

    @Override
    protected void setlisteners() {
        login_btn.setOnClickListener(view -> login());
        register_tv.setOnClickListener(view -> startActivity(RegisterAct.class, null));
        forget_tv.setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            bundle.putString("Name", name_ed.getText().toString().trim());
            startActivity(ForgetpassAct.class, bundle);
        });
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(wxAuthReceiver);
        super.onDestroy();
    }

    private void showAgreementDialog() {
        new AgreementAndPolicyDialog(this, new AgreementAndPolicyDialog.PolicyOnClickListener() {
            @Override
            public void positiveClickListener() {
                SharedPreferencesUtils.setSplash(context, "POLICY_AGREE_FLAG", true);
            }

            @Override
            public void negativeClickListener() {
                // Declining closes the screen without logging in.
                finish();
            }

            @Override
            public void agreementClickListener() {
                // false opens the agreement and true the policy, both through
                // PolicyDetailActivity.
                startActivity(new Intent(context, PolicyDetailActivity.class).putExtra(PolicyDetailActivity.EB_POLICY_EXTRA, false));
            }

            @Override
            public void policyClickListener() {
                startActivity(new Intent(context, PolicyDetailActivity.class).putExtra(PolicyDetailActivity.EB_POLICY_EXTRA, true));
            }
        }).show();
    }

    private void login() {
        final String name = name_ed.getText().toString().trim();
        final String password = pass_ed.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            CustomToast.longToast(context, R.string.user_name_empty);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            CustomToast.longToast(context, R.string.password_empty);
            return;
        }
        Utils.showDialogSilently(dialog);
        try {
            // Only the lowercase hex SHA-1 of the password enters the signature; the password
            // itself is not in the URL.
            String pass = Misc.sha1StrLowerCase(password.getBytes());
            String salt = System.currentTimeMillis() + "";
            String postfix = Misc.printf2Str("&action=auth&usr=%s&company-key=%s&source=2", URLEncoder.encode(name, "UTF-8"), "YOUR_COMPANY_KEY");
            // The sign covers salt, password hash and postfix in that order. Example: salt "123"
            // and user "a b" (URLEncoder makes it "a+b") give a URL ending in "/?sign=<SHA-1 of
            // 123, hash and postfix>&salt=123&action=auth&usr=a+b&company-key=...&source=2"; the
            // postfix's leading & joins it to the salt.
            String sign = Misc.sha1StrLowerCase((salt + pass + postfix).getBytes());
            String url = Misc.printf2Str(Utils.getRequestUrl() + "/?sign=%s&salt=%s%s", sign, salt, postfix);
            OkhttpUtil.okHttpGet(url, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    Utils.dimissDialogSilently(dialog);
                    CustomToast.longToast(context, R.string.get_user_info_failed_check_net);
                }

                @Override
                public void onResponse(String response) {
                    Utils.dimissDialogSilently(dialog);
                    try {
                        JSONObject jsob = new JSONObject(response);
                        String desc = jsob.optString("desc");
                        if (desc.equals("ERR_NONE")) {
                            JSONObject dat = jsob.optJSONObject("dat");
                            // Resets the shared demo flag for this real account before any data is
                            // stored.
                            Utils.isdemo = false;
                            SharedPreferencesUtils.setData(context, "username", name);
                            // The password is stored whether or not remember is checked; the
                            // checkbox only decides whether init prefills it.
                            SharedPreferencesUtils.setData(context, "pass", password);
                            SharedPreferencesUtils.setData(context, "remember", remember_cb.isChecked() ? "1" : "0");
                            SharedPreferencesUtils.setSplash(context, "isLogin", true);
                            SharedPreferencesUtils.setData(context, "dat", dat.toString());
                            // commit writes synchronously, so USER is on disk before BaseHomeAct
                            // starts.
                            userPreferences.edit().putString("USER", dat.toString()).commit();
                            SharedPreferencesUtils.setData(context, "venderToken", dat.optString("token"));
                            SharedPreferencesUtils.setData(context, "vensecret", dat.optString("secret"));
                            // Finishing right after opening home removes the login screen from the
                            // back stack.
                            startActivity(BaseHomeAct.class, null);
                            finish();
                        } else if (desc.equals("ERR_USR_DISABLED")) {
                            Toast.makeText(context, getResources().getString(R.string.account_error), Toast.LENGTH_SHORT).show();
                        } else if (desc.equals("ERR_NOT_FOUND_USR")) {
                            Toast.makeText(context, getResources().getString(R.string.account_noexit), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, getResources().getString(R.string.pass_error), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // A reply that is not JSON, or an ERR_NONE reply without dat, is only
                        // printed; the dialog is already dismissed.
                        e.printStackTrace();
                    }
                }
            }, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

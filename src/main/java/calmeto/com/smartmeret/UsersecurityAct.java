/*
 * Account-security screen that shows the signed-in user's name and id, changes the password, binds
 * or unbinds a mobile number through an SMS code, and opens email binding in another activity.
 * Navigation is done in onClick by toggling the visibility of the menu panel, the password panel,
 * the phone-entry panels and the bind-status panel. The "userBindStatus" preference is written by
 * the status query and by the bind and unbind requests. isPhoneBind and the mobile row read it
 * back to pick the label and the panel. onResume refreshes the account info and bind status every
 * time the screen returns. Sending a code must come before binding, because binding reads the
 * number that the send step copied into showPhoneNum.
 */
package calmeto.com.smartmeret;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zhy.http.okhttp.OkHttpUtils;

import calmeto.com.smartmeret.bean.PhoneBindStatusRsp;
import calmeto.com.smartmeret.bean.Rsp;
import calmeto.com.smartmeret.bean.UserBeanRsp;
import calmeto.com.smartmeret.misc.Misc;
import calmeto.com.smartmeret.okhttputils.CallBackUtil;
import calmeto.com.smartmeret.okhttputils.OkhttpUtil;
import calmeto.com.smartmeret.okhttputils.ServerJsonGenericsCallback1;
import calmeto.com.smartmeret.ui.CustomProgressDialog;
import com.calmeto.wificonfig.Link.util.CustomToast;
import calmeto.com.smartmeret.utils.InfoCheckUtils;
import calmeto.com.smartmeret.utils.SharedPreferencesUtils;
import calmeto.com.smartmeret.utils.Utils;
import calmeto.com.smartmeret.view.EAlertDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONObject;

public class UsersecurityAct extends BaseActivity implements View.OnClickListener {

    /**
     * phone_ed holds the number typed for an SMS code and code_ed the received code; old_password,
     * new_password and usernameagaintv are the password-change inputs, and onClick reads
     * usernameagaintv as the confirmation of the new password.
     */
    private EditText phone_ed, code_ed, old_password, new_password,
            usernameagaintv;
    private Button sentphone_btn, getagainbtn, yanzheng_btn, surebtn;
    private RelativeLayout xiugaimima_lay;
    private RelativeLayout mobile_lay, emailLay;
    private ImageView back, back1, back3, back4;
    /**
     * lay1 is the main menu; setpasslay, phonelay (holding getcodelay for entering a number and
     * yanzhengcodelay for entering the code) and userBindStatusLay are the sub-panels that onClick
     * and the request callbacks show in its place.
     */
    private LinearLayout lay1, setpasslay, phonelay, getcodelay,
            yanzhengcodelay, userBindStatusLay;
    private Context context;
    private Dialog dialog;
    /**
     * Only one countdown runs at a time, because sentphoneyanzm cancels the existing timer before
     * creating a new one.
     */
    private CountDownTimer timer;
    private boolean isCanClick = true;
    protected static final String TAG = "calmeto.com.smartmeret.UsersecurityAct";
    /**
     * Defaults to 2 when the intent lacks "venderUserInfo", and is passed on unchanged to
     * AccountBindingActivity.
     */
    private int accountType = 2;
    /**
     * name comes from the "username" preference and is used by the password-change guard and the
     * SMS request, while userName and userId come from the intent and are only displayed.
     */
    private String name, oldpass, userName = null, userId = null, queryUserInfoUrl = "";
    private TextView usernametv, useridtv, showPhoneNum, bindStatusTips;
    private TextView phoneStatus, emailStatus, tipsTv; // 绑定手机的状态
    private TextView phoneNumber, phoneTips, userBindPhone, appName;

    private ImageView backUnbind;
    private Button btnUnbind, btnRebind;
    private String bindPhone;
    /**
     * isPhoneBind shows the lookup-failed text only when this equals 0 and no bind status is
     * stored.
     */
    private int bindStatusSearch = -1;
    private Dialog unbindDialog;
    String bindPhoneStatusUrl = "";
    private String tag = "feifei";
    private EAlertDialog existDialog = null;
    /**
     * 1 when email is not bound and 3 when it is, set by isEmailBind and sent to
     * AccountBindingActivity as "ebBindTypeParam".
     */
    private int bindEmailType = 1;

    @Override
    protected void setContentView() {
        setContentView(R.layout.usersecurity_main);
    }

    @Override
    protected void init() {
        // Kept so that the anonymous network callbacks and dialog listeners can reach resources,
        // toasts and preferences.
        context = this;
        Intent intent = getIntent();
        if (null != intent) {
            // The extras fill the account type and the displayed name and id, and a missing intent
            // leaves the field defaults in place.
            accountType = intent.getIntExtra("venderUserInfo", 2);
            userName = intent.getStringExtra("username");
            userId = intent.getStringExtra("userId");
        }
        name = SharedPreferencesUtils.getData(context, "username");
        back = (ImageView) findViewById(R.id.back);
        back1 = (ImageView) findViewById(R.id.back1);
        back3 = (ImageView) findViewById(R.id.back3);
        back4 = (ImageView) findViewById(R.id.back4);
        lay1 = (LinearLayout) findViewById(R.id.lay1);
        setpasslay = (LinearLayout) findViewById(R.id.setpasslay);
        phonelay = (LinearLayout) findViewById(R.id.phonelay);
        getcodelay = (LinearLayout) findViewById(R.id.getcodelay);
        yanzhengcodelay = (LinearLayout) findViewById(R.id.yanzhengcodelay);
        userBindStatusLay = (LinearLayout) findViewById(R.id.user_bind_status_lay);

        xiugaimima_lay = (RelativeLayout) findViewById(R.id.xiugaimima_lay);
        mobile_lay = (RelativeLayout) findViewById(R.id.mobile_lay);

        emailLay = (RelativeLayout) findViewById(R.id.email_lay);

        phone_ed = (EditText) findViewById(R.id.phone_ed);
        code_ed = (EditText) findViewById(R.id.code_ed);

        sentphone_btn = (Button) findViewById(R.id.sentphone_btn);
        yanzheng_btn = (Button) findViewById(R.id.yanzheng_btn);
        getagainbtn = (Button) findViewById(R.id.getagainbtn);

        phoneStatus = (TextView) findViewById(R.id.mobile_status);
        phoneTips = (TextView) findViewById(R.id.send_phone_tips);
        showPhoneNum = (TextView) findViewById(R.id.show_phone_number);
        emailStatus = (TextView) findViewById(R.id.email_status);
        tipsTv = (TextView) findViewById(R.id.tips_tv);

        backUnbind = (ImageView) findViewById(R.id.back_unbind);
        appName = (TextView) findViewById(R.id.tv_app_name);
        userBindPhone = (TextView) findViewById(R.id.tv_user_bind_phone);
        btnUnbind = (Button) findViewById(R.id.btn_unbind);
        btnRebind = (Button) findViewById(R.id.btn_rebind);
        bindStatusTips = (TextView) findViewById(R.id.tv_bind_status_tips);

        usernametv = (TextView) findViewById(R.id.usernametv);
        useridtv = (TextView) findViewById(R.id.useridtv);
        old_password = (EditText) findViewById(R.id.old_password);
        new_password = (EditText) findViewById(R.id.new_password);
        usernameagaintv = (EditText) findViewById(R.id.usernameagaintv);
        surebtn = (Button) findViewById(R.id.surebtn);

        // This single progress dialog is shown and dismissed by the send-code, account-query,
        // bind, unbind and password requests.
        dialog = new CustomProgressDialog(this, getResources().getString(
                R.string.loading), R.drawable.frame);

        // Exactly one of the two binding rows is shown: the mobile row when Utils.checkLanguage()
        // is true, otherwise the email row.
        if (!Utils.checkLanguage()) {
            mobile_lay.setVisibility(View.GONE);
            emailLay.setVisibility(View.VISIBLE);
        } else {
            mobile_lay.setVisibility(View.VISIBLE);
            emailLay.setVisibility(View.GONE);
        }

        usernametv.setText(userName);
        useridtv.setText(userId);

    }

    /**
     * Asks the server whether the account has a bound mobile number, stores the answer as
     * "userBindStatus" and refreshes the label; demo plants skip the request entirely.
     */
    public void userBindPhoneStatus() {
        String action, url = "";
        String temp = SharedPreferencesUtils.get(context, "isDemoPlant");
        // An empty preference counts as not demo, and Boolean.parseBoolean accepts only "true" (in
        // any letter case), so any other text is false.
        boolean isDemoPlant = TextUtils.isEmpty(temp) ? false : Boolean.parseBoolean(temp);
        if (isDemoPlant) {
            return;
        }
        action = Misc.printf2Str("&action=queryUsrBindMobileStatus");
        url = Utils.venderfomaturl(context, action);
        // Tagging with this activity groups the request under the activity instance in
        // OkHttpUtils.
        OkHttpUtils.get().url(url).tag(this).build()
                .execute(new ServerJsonGenericsCallback1<PhoneBindStatusRsp>() {
                    // All three outcomes write the preference before calling isPhoneBind, so the
                    // label is refreshed even on failure; a null body, a server error and a
                    // transport error are all stored as "false".
                    @Override public void onServerRspSuccess(PhoneBindStatusRsp rsp, int rspIndex) {
                        if (rsp != null) {
                            boolean bindStatus = rsp.isStatus();
                            SharedPreferencesUtils.setData(context, "userBindStatus", bindStatus + "");
                            isPhoneBind();
                        } else {
                            SharedPreferencesUtils.setData(context, "userBindStatus", "false");
                            isPhoneBind();
                        }
                    }
                    @Override  public void onServerRspException(Rsp rspError, int rspIndex) {
                        SharedPreferencesUtils.setData(context, "userBindStatus", "false");
                        isPhoneBind();
                    }
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        SharedPreferencesUtils.setData(context, "userBindStatus", "false");
                        isPhoneBind();
                    }
                });
    }
    /**
     * Sets the mobile status label from the stored "userBindStatus" string, so it depends on a
     * query, bind or unbind having written that preference first.
     */
    public void isPhoneBind() {
        String strBind = SharedPreferencesUtils.get(context, "userBindStatus");
        if(!TextUtils.isEmpty(strBind)){
           // Example: "true" selects bind_status_success, while "false" or any other non-empty
           // text selects no_bind.
           int resBind =  Boolean.parseBoolean(strBind) ? R.string.bind_status_success : R.string.no_bind;
            phoneStatus.setText(resBind);
        }else{
            if(bindStatusSearch == 0){
                phoneStatus.setText(R.string.search_bind_phone_status_failed_tips);
            }
        }
    }

    @Override
    protected void setlisteners() {

        // Every clickable view sends its clicks to this activity's onClick, which tells them apart
        // by view id.
        btnUnbind.setOnClickListener(this);
        btnRebind.setOnClickListener(this);
        sentphone_btn.setOnClickListener(this);
        backUnbind.setOnClickListener(this);
        back.setOnClickListener(this);
        back1.setOnClickListener(this);
        back3.setOnClickListener(this);
        back4.setOnClickListener(this);
        getagainbtn.setOnClickListener(this);

        xiugaimima_lay.setOnClickListener(this);
        getagainbtn.setOnClickListener(this);
        yanzheng_btn.setOnClickListener(this);

        mobile_lay.setOnClickListener(this);
        surebtn.setOnClickListener(this);
        emailLay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case swaps panels, validates input or starts a request; ids not listed fall through
        // to the empty default.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.back1:
                lay1.setVisibility(View.VISIBLE);
                setpasslay.setVisibility(View.GONE);
                break;
            case R.id.xiugaimima_lay:
                lay1.setVisibility(View.GONE);
                setpasslay.setVisibility(View.VISIBLE);
                break;
            // A bound number opens the bind-status panel with the unbind and rebind buttons, and
            // otherwise the number-entry panel opens with both inputs cleared.
            case R.id.mobile_lay:
                lay1.setVisibility(View.GONE);
                String strBind = SharedPreferencesUtils.get(context, "userBindStatus");
                if (!TextUtils.isEmpty(strBind) && Boolean.valueOf(Boolean.parseBoolean(strBind))) {

                    userBindStatusLay.setVisibility(View.VISIBLE);
                } else {
                    phonelay.setVisibility(View.VISIBLE);
                    getcodelay.setVisibility(View.VISIBLE);
                    phone_ed.setText("");
                    code_ed.setText("");
                }
                break;
            case R.id.sentphone_btn:
                // Demo plants get the no-permission toast and no SMS code is requested.
                String temp = SharedPreferencesUtils.get(context, "isDemoPlant");
                boolean isDemoPlant = TextUtils.isEmpty(temp) ? false : Boolean.parseBoolean(temp);
                if (isDemoPlant) {
                    CustomToast.longToast(context, R.string.update_pwd_no_permision_tips);
                    return;
                }
                sentphoneyanzm();
                break;
            case R.id.back3:
                lay1.setVisibility(View.VISIBLE);
                phonelay.setVisibility(View.GONE);
                break;
            // Clears the number and returns to number entry with the code step hidden, so the next
            // code request starts from a fresh input.
            case R.id.back4:
                phone_ed.setText("");
                lay1.setVisibility(View.GONE);
                userBindStatusLay.setVisibility(View.GONE);
                yanzhengcodelay.setVisibility(View.GONE);
                getcodelay.setVisibility(View.VISIBLE);
                break;
            case R.id.email_lay:
                // The email row opens AccountBindingActivity, passing the current email bind type
                // and the account type.
                Intent intent = new Intent(this, AccountBindingActivity.class);
                intent.putExtra("ebBindTypeParam", bindEmailType);
                intent.putExtra("venderUserInfo", accountType);
                startActivity(intent);
                break;
            case R.id.surebtn:
                String oldpww = old_password.getText().toString().trim();
                String newpass = new_password.getText().toString().trim();
                String queryPw = usernameagaintv.getText().toString().trim();

                // Checks run in order: any empty field first, then length, then equality. For
                // example "abc12" (5 characters) fails the 6 to 32 length rule before the match
                // check is reached.
                if (TextUtils.isEmpty(oldpww) || TextUtils.isEmpty(newpass)
                        || TextUtils.isEmpty(queryPw)) {
                    CustomToast.longToast(context, R.string.password_empty);
                } else {
                    if (newpass.length() < 6
                            || newpass.length() > 32
                            || (queryPw.length() < 6 || queryPw.length() > 32)) {
                        CustomToast.longToast(context, R.string.regpage_pwd_length_tip);
                        return;
                    }
                    // On a mismatch only the confirmation field is cleared, so the user keeps the
                    // old and new entries.
                    if (!newpass.equals(queryPw)) {
                        CustomToast.longToast(context, R.string.confirm_password_error);
                        usernameagaintv.setText("");
                        return;
                    }

                    setnewpaww(oldpww, newpass);
                }

                break;

            case R.id.yanzheng_btn:
                bangdinphone();
                break;

            case R.id.getagainbtn:
                sentphoneyanzm();
                break;
            case R.id.back_unbind:
                getcodelay.setVisibility(View.GONE);
                yanzhengcodelay.setVisibility(View.GONE);
                userBindStatusLay.setVisibility(View.GONE);
                phonelay.setVisibility(View.GONE);
                lay1.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_unbind:
                dialog = null;
                unbindDialog();
                break;
            case R.id.btn_rebind:
                userBindStatusLay.setVisibility(View.GONE);
                phonelay.setVisibility(View.VISIBLE);
                getcodelay.setVisibility(View.VISIBLE);
                yanzhengcodelay.setVisibility(View.GONE);
                code_ed.setText("");
                break;
            default:
                break;
        }

    }

    /**
     * Changes the password: both passwords are hashed, combined through RC4 and sent as one hex
     * parameter. Success leads to the forced re-login in exitApp.
     */
    private void setnewpaww(String o, String n) {
        String url = null;
        // When the stored user name equals "vplant", the change is refused with the same
        // no-permission toast used for demo plants.
        if (name.equals("vplant")) {
            CustomToast.longToast(context, R.string.update_pwd_no_permision_tips);
            return;
        }
        // Each password is SHA-1 hashed to lowercase hex, the two digests' bytes go to
        // Misc.rc4enc, and the resulting bytes become the lowercase hex newpwd value.
        String oldpassString = Misc.sha1StrLowerCase((o.getBytes()));
        String newpassString = Misc.sha1StrLowerCase(n.getBytes());
        byte[] emenc = Misc.rc4enc(oldpassString.getBytes(), newpassString.getBytes());
        String encPwcdStrLCase = Misc.byte2HexStr(emenc).toLowerCase();
        String action = Misc.printf2Str("&action=updatePassword&newpwd=%s", encPwcdStrLCase);

        if (accountType == 0) {
            url = Utils.venderfomaturl(context, action);
        } else {
            url = Utils.venderfomaturl(context, action);
        }
        // A transport failure is only logged, with no toast.
        OkhttpUtil.okHttpGet(url, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Log.d(tag, ">>>>>>>>fial");
            }

            @Override
            public void onResponse(String response) {
                Log.d(tag, ">>>>>>>>" + response);
                Utils.dimissDialogSilently(dialog);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    // The server's "desc" decides the result: ERR_NONE triggers the re-login
                    // dialog, both password errors share one message, and anything else shows the
                    // server's error text.
                    if (jsonObject.optString("desc").equals("ERR_NONE")) {
                        exitApp();
                    } else {
                        if ((jsonObject.optString("desc")
                                .equals("ERR_PASSWORD_FORMAT_ERROR")) || (jsonObject.optString("desc")
                                .equals("ERR_PASSWORD_VERIF_FAIL"))) {
                            CustomToast.longToast(context, R.string.password_resp_error);
                        } else {
                            CustomToast.longToast(context, Utils.getErrMsg(context, jsonObject));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, this.tag);
    }

    /**
     * Shows a non-cancelable dialog telling the user to log in again. Its positive button wipes
     * the preferences except the login and policy values, then goes to LoginAct and closes this
     * screen.
     */
    @SuppressLint("NewApi") private void exitApp() {
        existDialog = new EAlertDialog.Builder(UsersecurityAct.this)
                .setTitle(context.getResources().getString(R.string.tips))
                .setNegativeButton(false)
                .setMessage(context.getResources().getString(R.string.relogin))
                .setPositiveButton(view -> {
                    CustomToast.longToast(context, R.string.update_pwd_success);
                    // The "HomeActaction" broadcast carries message "finish" to whatever receiver
                    // listens for it, before the login screen opens.
                    Intent goback = new Intent("HomeActaction");
                    goback.putExtra("message", "finish");
                    context.sendBroadcast(goback);
                    String username = SharedPreferencesUtils.getData(
                            context, "username");
                    String userpass = SharedPreferencesUtils.getData(
                            context, "pass");
                    String remember = SharedPreferencesUtils.getData(
                            context, "remember");
                    // These values are read before ClearData so they can be written back
                    // afterwards.
                    boolean policyFlag = SharedPreferencesUtils
                            .getSplash(context, "POLICY_AGREE_FLAG");
                    // Clear all preferences but keep the login and policy settings
                    SharedPreferencesUtils.ClearData(context);
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("POLICY_AGREE_FLAG", policyFlag);
                    map.put("username", username);
                    // The saved password survives only when "remember" was "1"; otherwise remember
                    // is reset to "0" and the password is dropped.
                    if ("1".equals(remember)) {
                        map.put("remember", "1");
                        map.put("pass", userpass);
                    } else {
                        map.put("remember", "0");
                    }
                    SharedPreferencesUtils.setData(context, map);
                    CustomToast.longToast(context, R.string.update_pwd_success);
                    startActivity(LoginAct.class, null);
                    finish();
                    existDialog.dismiss();
                })
                .setNegativeButton(view -> existDialog.dismiss())
                .setCancelable(false)
                .create();
        existDialog.show();
    }

    // 发送验证码
    private void sentphoneyanzm() {
        // Validates the number in order (not empty, exactly 11 characters, then
        // InfoCheckUtils.checkPhoneFormat) and stops with a toast at the first failure, before
        // showing the progress dialog.
        String phonenum = phone_ed.getText().toString().trim();
        String url = null;
        if (TextUtils.isEmpty(phonenum)) {
            CustomToast.longToast(context, R.string.search_pwd_phone);
            return;
        }
        if (phonenum.length() != 11) {
            CustomToast.longToast(context, R.string.phone_number_length_check_tips);
            return;
        }
        if (!InfoCheckUtils.checkPhoneFormat(phonenum)) {
            CustomToast.longToast(context, R.string.phone_number_format_error_tips);
            return;
        }
        Utils.showDialogSilently(dialog);

        // Copied before the request is sent, because bangdinphone later reads the number to bind
        // from this view rather than from phone_ed.
        showPhoneNum.setText(phonenum);
        try {
            // The user name is URL-encoded as UTF-8. Java guarantees that charset, so in practice
            // the catch below does not run, and if it did, url would stay null.
            String action = Misc.printf2Str("&action=sendSmsCodeLogin&usr=%s&mobile=%s&msgType=9",
                    URLEncoder.encode(name, "UTF-8"), phonenum);
            if (accountType == 0) {
                url = Utils.venderfomaturl(context, action);
            } else {
                url = Utils.venderfomaturl(context, action);
            }
            Log.e(tag, "绑定手机号码---发送验证码--_-----:" + url);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        OkhttpUtil.okHttpGet(url, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Log.d(tag, ">>>>>>>>fial");
                Utils.dimissDialogSilently(dialog);
            }

            @Override
            public void onResponse(String response) {
                Log.e(tag, ">>>>>>>>" + response);
                Utils.dimissDialogSilently(dialog);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    // On ERR_NONE the code-entry step replaces number entry, and the resend button
                    // stays disabled until the countdown finishes.
                    if (jsonObject.optString("desc").equals("ERR_NONE")) {
                        CustomToast.longToast(context, R.string.search_pwd_code_send_succ);
                        getcodelay.setVisibility(View.GONE);
                        yanzhengcodelay.setVisibility(View.VISIBLE);
                        getagainbtn.setEnabled(false);
                        isCanClick = false;
                        if (timer != null) {
                            timer.cancel();
                        }
                        // Counts down 90 seconds; each tick shows whole seconds by integer
                        // division, for example 45300 ms remaining gives "45 s".
                        timer = new CountDownTimer(90000, 1) {
                            public void onTick(long millisUntilFinished) {
                                getagainbtn
                                        .setText(context
                                                .getResources()
                                                .getString(
                                                        R.string.leave_out)
                                                + millisUntilFinished
                                                / 1000 + " s");

                            }

                            // When the countdown ends the button label and background are restored
                            // and resending is allowed again.
                            public void onFinish() {
                                getagainbtn
                                        .setText(
                                                R.string.search_pwd_get_verification_code);
                                getagainbtn.setEnabled(true);
                                getagainbtn
                                        .setBackgroundResource(R.drawable.button_selector_no_corner);
                                isCanClick = true;
                            }
                        }.start();
                    } else if (jsonObject.optInt("err") == 13) {
                        CustomToast.longToast(context, R.string.codes_time_out);
                    } else if (jsonObject.optInt("err") == 1) {
                        CustomToast.longToast(context, R.string.resend_code);
                    } else {
                        CustomToast.longToast(context, Utils.getErrMsg(context, jsonObject));

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, this.tag);
    }

    // 绑定
    private void bangdinphone() {
        // Only an empty code is rejected. The number is the one shown after the last successful
        // send, and neither value is trimmed.
        String phonenum = showPhoneNum.getText().toString();
        String code = code_ed.getText().toString();
        String action = null, url = null;
        if (TextUtils.isEmpty(code)) {
            CustomToast.longToast(context, R.string.search_pwd_id);
            return;
        }
        action = Misc.printf2Str("&action=bindUsrMobile&mobile=%s&smsCode=%s&msgType=9",
                phonenum, code);

        if (accountType == 0) {
            url = Utils.venderfomaturl(context, action);
        } else {
            url = Utils.venderfomaturl(context, action);
        }

        OkhttpUtil.okHttpGet(url, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Log.d(tag, ">>>>>>>>fial");
            }

            @Override
            public void onResponse(String response) {
                Log.d(tag, ">>>>>>>>" + response);
                Utils.dimissDialogSilently(dialog);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    // The resend button is re-enabled after any parseable response, whether or not
                    // the bind succeeded.
                    getagainbtn.setBackgroundResource(R.drawable.button_selector_no_corner);
                    getagainbtn.setEnabled(true);
                    // On success the preference is set to "true", so later clicks on the mobile
                    // row open the bind-status panel, and the menu shows the bound state and the
                    // number from phone_ed.
                    if (jsonObject.optString("desc").equals("ERR_NONE")) {
                        CustomToast.longToast(context, R.string.finish_plant);
                        SharedPreferencesUtils
                                .setData(context, "userBindStatus", "true");
                        lay1.setVisibility(View.VISIBLE);
                        phonelay.setVisibility(View.GONE);
                        phoneStatus.setText(R.string.bind_status_success);
                        userBindPhone.setText(phone_ed.getText().toString());

                    } else {
                        CustomToast.longToast(context, Utils.getErrMsg(context, jsonObject));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, this.tag);
    }

    @Override
    protected void onResume() {
        super.onResume();
        queryUserInfo();
        userBindPhoneStatus();
    }

    /**
     * Loads the account info to show the bound mobile and the email bind state; onBefore and
     * onAfter show and hide the progress dialog around the request.
     */
    private void queryUserInfo() {
        String url = Utils.venderfomaturl(context, "&action=queryAccountInfo");
        OkHttpUtils.get().url(url).tag(this).build()
                .execute(new ServerJsonGenericsCallback1<UserBeanRsp>() {
                    @Override public void onServerRspSuccess(UserBeanRsp rsp, int rspIndex) {
                        if(rsp!=null){
                            // A missing mobile shows an empty text rather than "null".
                            userBindPhone.setText(rsp.getMobile()==null?"":rsp.getMobile());
                            isEmailBind(rsp.isEmailAccr() );
                        }

                    }
                    @Override  public void onServerRspException(Rsp rspError, int rspIndex) {
                        // Any failed query is shown as email not bound, which also resets
                        // bindEmailType to 1.
                        isEmailBind(false );
                    }
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        isEmailBind(false);
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        Utils.showDialog(dialog);
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        Utils.dimissDialogSilently(dialog);
                    }
                });
    }


    /**
     * Example: true gives bindEmailType 3 and the bound label, and false gives 1 and the not-bound
     * label.
     */
    private void isEmailBind(boolean bool) {
        bindEmailType = bool ? 3 : 1;
        emailStatus.setText(bool ? R.string.bind_status_success : R.string.no_bind);
    }
    /**
     * Builds a confirmation dialog from the delete_plant_confirm layout. Cancel dismisses it and
     * drops the reference. OK starts unbindPhone and dismisses it but keeps the reference, so the
     * unbind response can dismiss it again.
     */
    public void unbindDialog() {
        unbindDialog = new Dialog(context, R.style.MessageDialog);
        View view = View.inflate(context, R.layout.delete_plant_confirm, null);
        TextView tv1 = (TextView) view.findViewById(R.id.tv1);
        TextView tv2 = (TextView) view.findViewById(R.id.tv2);
        tv1.setText(R.string.tips);
        tv2.setText(R.string.bing_phone_tips_unbind);

        unbindDialog.setContentView(view);
        Button cancelbtn = (Button) view.findViewById(R.id.cancebtn);
        Button okbtn = (Button) view.findViewById(R.id.okbtn);
        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if(unbindDialog!=null){
                    unbindDialog.dismiss();
                    unbindDialog = null;
                }
            }
        });
        okbtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                unbindPhone();
                if(unbindDialog!=null){
                    unbindDialog.dismiss();
                }
            }
        });
        unbindDialog.show();
    }
    /**
     * Sends the editUsrBindMobileStatus request; a transport failure is only logged.
     */
    private void unbindPhone() {
        String url = null;
        try {
            String action = Misc.printf2Str("&action=editUsrBindMobileStatus",
                    URLEncoder.encode(name, "UTF-8"), bindPhone);

            if (accountType == 0) {
                url = Utils.venderfomaturl(context, action);
            } else {
                url = Utils.venderfomaturl(context, action);
            }
            Log.e("Data", "解除绑定手机号码---:" + url);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        OkhttpUtil.okHttpGet(url, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Log.d(tag, ">>>>>>>>fial");
            }

            @Override
            public void onResponse(String response) {
                Log.d(tag, ">>>>>>>>" + response);
                Utils.dimissDialogSilently(dialog);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    // On ERR_NONE the screen returns to the menu, number entry is reset for a
                    // later bind, and the preference is set to "false", so the mobile row opens
                    // number entry next time.
                    if (jsonObject.optString("desc").equals("ERR_NONE")) {
                        lay1.setVisibility(View.VISIBLE);
                        userBindStatusLay.setVisibility(View.GONE);
                        getcodelay.setVisibility(View.VISIBLE);
                        yanzhengcodelay.setVisibility(View.GONE);
                        phone_ed.setText("");
                        showPhoneNum.setText("");
                        phoneStatus.setText(R.string.no_bind);
                        CustomToast.longToast(context, R.string.unbind_success);
                        SharedPreferencesUtils
                                .setData(context, "userBindStatus", "false");
                    } else {
                        CustomToast.longToast(context, Utils.getErrMsg(context, jsonObject));
                    }
                    // Dismisses the confirmation dialog after any parseable response, whether or
                    // not the unbind succeeded.
                    if(unbindDialog!=null){
                        unbindDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, this.tag);
    }
}

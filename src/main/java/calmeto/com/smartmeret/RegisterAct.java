/*
 * Registers a new account from the form fields, checks them locally, and sends them to the server
 * as a signed GET request. On success it signs in with the same credentials and opens the home
 * screen. The datalogger serial can be typed in or filled from a scan screen, which is opened for
 * a result once the camera permission is held; on API 23 and above that permission is asked for at
 * runtime. Registration and login each build a query string, add a millisecond salt and a SHA-1
 * signature over the salt, the password hash and the query, and append these to the base request
 * URL. The views, progress dialog and preferences set up in init are shared by the listeners and
 * by both network callbacks.
 */
package calmeto.com.smartmeret;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import calmeto.com.smartmeret.Zxing.CaptureActivity;
import calmeto.com.smartmeret.misc.Misc;
import calmeto.com.smartmeret.okhttputils.CallBackUtil;
import calmeto.com.smartmeret.okhttputils.OkhttpUtil;
import calmeto.com.smartmeret.ui.CustomProgressDialog;
import calmeto.com.smartmeret.utils.AppUtil;
import com.calmeto.wificonfig.Link.util.CustomToast;
import calmeto.com.smartmeret.utils.SharedPreferencesUtils;
import calmeto.com.smartmeret.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import okhttp3.Call;

import org.json.JSONObject;

public class RegisterAct extends BaseActivity {
    private Context context;

    private RelativeLayout back_lay;
    private Button singup_btn;
    private ImageButton scan_btn;
    /**
     * Static handle to the "USER_INFO" preferences file, opened in init; a successful login writes
     * the returned dat object into it under "USER".
     */
    public static SharedPreferences userPreferences;
    private String tag = "devtag_res";
    private EditText name_ed, emil_ed, pass_ed, confimirepass_ed, phone_ed, datalogerPN_ed;
    private TextView version_tv;

    private CustomProgressDialog dialog;
    /**
     * Filled only after registration succeeds. password holds the lowercase hex SHA-1 of the
     * trimmed password, not the typed text, and ToLogin uses it as the signing secret.
     */
    private String username, password;

    /**
     * Error codes compared against the registration response's err field. Codes 6, 7, 259 and 16
     * all show the serial-number error toast. Any other failure, including 519 and 520, gets its
     * message from Utils.getErrMsg.
     */
    private int ERR_FORMAT_ERROR = 6;//格式错误
    private int ERR_MISSING_PARAMETER = 7;//缺少参数

    private int ERR_INVALID_PN = 259;//设备号无效
    private int ERR_USR_EXISTED = 519;//账号已存在
    private int ERR_PN_REGISTER = 520;//设备号已注册
    private int ERR_PASSWORD_VERIF_FAIL = 16;//密码验证失败



    /**
     * 动态申请相机权限
     */
    private static final int PERMISSION_CODES = 0x3E9;

    /**
     * Camera is the only entry, so grantResults[0] in onRequestPermissionsResult is always the
     * camera result.
     */
    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.CAMERA
    };
    private boolean permissionGranted = true;

    @Override
    protected void setContentView() {
        setContentView(R.layout.register_main);
    }

    @Override
    protected void init() {
        context = this;
        name_ed = findViewById(R.id.name_ed);
        version_tv = findViewById(R.id.version_tv);
        version_tv.setText("V" + AppUtil.getVersionName(context));
        pass_ed = findViewById(R.id.pass_ed);
        confimirepass_ed = findViewById(R.id.confimirepass_ed);
        emil_ed = findViewById(R.id.emil_ed);
        phone_ed = findViewById(R.id.phone_ed);
        datalogerPN_ed = findViewById(R.id.datalogerPN_ed);
        singup_btn = findViewById(R.id.singup_btn);
        scan_btn = findViewById(R.id.scan_btn);
        // Shown before the registration request starts and dismissed from its callbacks.
        dialog = new CustomProgressDialog(this, getResources().getString(R.string.loading), R.drawable.frame);
        userPreferences = getSharedPreferences("USER_INFO", Context.MODE_PRIVATE);
        back_lay = findViewById(R.id.back_lay);
    }

    @Override
    protected void setlisteners() {
        // These listeners use views looked up in init, so init has to have run before this method.
        singup_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resingn();
            }
        });
        scan_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("devtag", ">>>>>>>>>>>>dianji");
                // Below API 23 permissions are granted at install time, so the scanner opens
                // directly without asking.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Log.d("devtag", ">>>>>>>>>>>>asasadsas");
                    if (Utils.lacksPermissions(context, PERMISSIONS)) {
                        requestPermission();
                    } else {
                        // Clears any previous serial first, so a cancelled scan leaves the field
                        // empty instead of keeping a stale value.
                        datalogerPN_ed.setText("");
                        Intent intent = new Intent(context, CaptureActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("class", RegisterAct.this.getClass().getName());
                        bundle.putBoolean("login", false);
                        intent.putExtras(bundle);
                        // Request code 100 is the one onActivityResult checks before reading the
                        // scanned code.
                        startActivityForResult(intent, 100);
                    }
                } else {
                    datalogerPN_ed.setText("");
                    Intent intent = new Intent(context, CaptureActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("class", RegisterAct.this.getClass().getName());
                    bundle.putBoolean("login", false);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 100);
                }

            }
        });
        back_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 扫描二维码/条码回传
        if (resultCode == RESULT_OK && requestCode == 100) {
            // The code is trimmed only when it is non-empty. A null or empty code still reaches
            // setText and leaves the field blank.
            String code = data.getStringExtra("code");
            if (!TextUtils.isEmpty(code)) {
                code = code.trim();
            }
            datalogerPN_ed.setText(code);
            datalogerPN_ed.setSelection(datalogerPN_ed.getText().length());//将光标移至文字末尾
        }

    }


    @TargetApi(23)
    private void requestPermission() {
        List<String> noPermission = new ArrayList<>();
        for (String str : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, str) != PackageManager.PERMISSION_GRANTED) {
                noPermission.add(str);
            }
        }

        try {
            // Asks for every entry in PERMISSIONS. Any exception is swallowed, and in that case
            // the tap has no visible effect.
            requestPermissions(PERMISSIONS, PERMISSION_CODES);
        } catch (Exception e) {

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // The scanner opens only when the camera result is a grant. On a denial nothing happens
        // until the user taps scan again.
        if (requestCode == PERMISSION_CODES && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            permissionGranted = true;

            datalogerPN_ed.setText("");
            Intent intent = new Intent(context, CaptureActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("class", getClass().getName());
            bundle.putBoolean("login", false);
            intent.putExtras(bundle);
            startActivityForResult(intent, 100);
        }
    }


    /*注册账号*/
    private void resingn() {
        // Unlike the other fields, the name is not trimmed, so leading and trailing spaces count
        // toward the 2–32 length and are sent to the server.
        String name = name_ed.getText().toString();
        String email = emil_ed.getText().toString().trim();
        String pass = pass_ed.getText().toString().trim();
        String confirm = confimirepass_ed.getText().toString().trim();
        String phone = phone_ed.getText().toString().trim();
        String datalogerPN = datalogerPN_ed.getText().toString().trim();
        // The checks run in order, and only the first one that fails shows its toast. For example,
        // a one-character name "A" stops here even if every later field is also wrong.
        if (TextUtils.isEmpty(name) || name.length() < 2 || name.length() > 32) {
            CustomToast.longToast(context, R.string.regpage_name_tip);

        } else if (TextUtils.isEmpty(pass) || pass.length() < 6 || pass.length() > 32) {
            CustomToast.longToast(context, R.string.regpage_pwd_length_tip);

        } else if (!pass.equals(confirm)) {
            CustomToast.longToast(context, R.string.regpage_pwd_inconstent_tip);

        } else if (TextUtils.isEmpty(email)) {
            CustomToast.longToast(context, R.string.regpage_email_length_tip);

        } else if (!Pattern.compile(Utils.Pattern_Email).matcher(email).matches()) {
            CustomToast.longToast(context, R.string.regpage_email_format_tip);

        } else if (TextUtils.isEmpty(phone) || phone.length() < 6 || phone.length() > 32) {
            CustomToast.longToast(context, R.string.regpage_phone_length_tip);

        } else if (TextUtils.isEmpty(datalogerPN)) {
            CustomToast.longToast(context, R.string.regpage_collector_pn_tip);

        } else if (Utils.isNumeric(datalogerPN)) {
            CustomToast.longToast(context, R.string.regpage_collector_pn_tip);

        } else if (datalogerPN.length() != 14 && datalogerPN.length() != 18) {
            CustomToast.longToast(context, R.string.regpage_collector_pn_tip);

        } else {
            // The current time in milliseconds as a decimal string. It is new for each request,
            // goes into the signature, and is sent as the salt parameter.
            String salt = System.currentTimeMillis() + "";
            String passsha = Misc.sha1StrLowerCase(pass.getBytes());
            // 密码哈希以设备号哈希为密钥做 RC4 加密
            byte rc4KEY[] = Misc.sha1StrLowerCase(datalogerPN.getBytes()).getBytes();
            // The input is the 40-character hex text of the password hash. Because RC4 output
            // matches input length, the pwd parameter comes out as 80 lowercase hex characters.
            byte in[] = Misc.rc4enc(rc4KEY, passsha.getBytes());

            Utils.showDialogSilently(dialog);
            String url = "";
            try {
                String postfix = Misc.printf2Str("&action=regAddPlant&usr=%s&pwd=%s&mobile=%s&email=%s&sn=%s&company-key=%s&source=2",
                        URLEncoder.encode(name, "UTF-8"), Misc.byte2HexStr(in).toLowerCase(), phone, email,datalogerPN,"YOUR_COMPANY_KEY");
                // The signature covers the salt, the password hash and the entire postfix.
                // Changing any query value after this point would make it stop matching.
                String sign = Misc.sha1StrLowerCase((salt + passsha + postfix).getBytes());
                url = Misc.printf2Str(Utils.getRequestUrl() + "/?sign=%s&salt=%s%s", sign, salt, postfix);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            Log.e(tag,">>>>>>regAddPlant");
            OkhttpUtil.okHttpGet(url, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    Utils.dimissDialogSilently(dialog);
                    Toast.makeText(context, String.valueOf(e.getMessage()), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response) {
                    try {
                        final JSONObject jsob = new JSONObject(response);
                        final int errCode = jsob.optInt("err");
                        Log.e(tag,"<>>>>>"+response);
                        // Success is decided by the desc string alone; errCode is consulted only
                        // when desc is not "ERR_NONE".
                        if (jsob.optString("desc").equals("ERR_NONE")) {
                            // The fields are read again when the response arrives, so the login
                            // uses whatever the inputs hold at that moment.
                            username = name_ed.getText().toString();

                            password = Misc.sha1StrLowerCase(pass_ed.getText().toString().trim().getBytes());
                            ToLogin(username, password);

                        } else if (errCode==ERR_FORMAT_ERROR||errCode==ERR_MISSING_PARAMETER||
                                errCode==ERR_INVALID_PN|| errCode==ERR_PASSWORD_VERIF_FAIL){

                            CustomToast.longToast(context, R.string.pn_error);

                        }else {
                            CustomToast.longToast(context, Utils.getErrMsg(context, jsob));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }finally {
                        // Runs for every response, including one that fails to parse as JSON. That
                        // parse exception is only printed, so the user sees no message for it.
                        Utils.dimissDialogSilently(dialog);
                    }
                }


            }, tag);
        }
    }

    /**
     * Signs in with the user name and the hex SHA-1 password hash. The hash is never placed in the
     * query; it only feeds the signature, alongside the salt and the action=auth postfix.
     */
    private void ToLogin(String name, final String pass) {
        try {
            String salt = System.currentTimeMillis() + "";
            String postfix = Misc.printf2Str("&action=auth&usr=%s&company-key=%s&source=2", URLEncoder.encode(name, "UTF-8"),"YOUR_COMPANY_KEY");
            String sign = Misc.sha1StrLowerCase((salt + pass + postfix).getBytes());
            final String url = Misc.printf2Str(Utils.getRequestUrl() + "/?sign=%s&salt=%s%s", sign, salt, postfix);
            OkhttpUtil.okHttpGet(url, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {

                }

                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsob = new JSONObject(response);
                        // On success the session data is stored before the home screen starts.
                        // finish() then removes this screen, so Back does not return to
                        // registration.
                        if (jsob.optString("desc").equals("ERR_NONE")) {
                            Utils.dimissDialogSilently(dialog);
                            Utils.isdemo = false;
                            SharedPreferencesUtils.setData(context, "username", username);
                            SharedPreferencesUtils.setData(context, "pass", pass_ed.getText().toString().trim());
                            SharedPreferencesUtils.setSplash(context, "isLogin", true);
                            // The dat object is saved in two places: as a string through
                            // SharedPreferencesUtils and under "USER" in userPreferences. Its
                            // token and secret fields are also saved separately as venderToken and
                            // vensecret.
                            SharedPreferencesUtils.setData(context, "dat", jsob.optJSONObject("dat").toString());
                            userPreferences.edit().putString("USER", jsob.optJSONObject("dat").toString()).commit();
                            SharedPreferencesUtils.setData(context, "venderToken", jsob.optJSONObject("dat").optString("token"));
                            SharedPreferencesUtils.setData(context, "vensecret", jsob.optJSONObject("dat").optString("secret"));
                            startActivity(BaseHomeAct.class, null);
                            finish();

                        } else if (jsob.optString("desc").equals("ERR_USR_DISABLED")) {
                            Toast.makeText(context, getResources().getString(R.string.account_error), Toast.LENGTH_SHORT).show();
                        } else if (jsob.optString("desc").equals("ERR_NOT_FOUND_USR")) {
                            Toast.makeText(context, getResources().getString(R.string.account_noexit), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, getResources().getString(R.string.pass_error), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // A malformed login response is only printed, and no toast is shown.
                        e.printStackTrace();
                    }
                }


            }, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

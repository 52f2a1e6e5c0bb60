/*
 * Builds the account page: the user's display name, role and round photo, plus plant, device and
 * warning counts, with rows that open account, security, about, feedback, QR-scan and logout
 * screens. initViews runs the four server requests, and getalldata repeats them later. Each
 * callback writes its result straight into its TextView, and the user-info callback also fills the
 * shared fields (userBean, pid, usernames, imageurl) that the click handlers pass on to later
 * screens. All requests and intents use the context saved in onAttach, so that must run before
 * initViews. Scanning first checks the camera permission, then runs the capture screen, whose
 * result can open the QR login screen.
 */
package calmeto.com.smartmeret.fragment.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.calmeto.library.helpandfeedback.activity.HelpAndFeedbackActivity;
import com.calmeto.library.helpandfeedback.bean.UserInfo;
import com.calmeto.upgradelib.DownloadActivity;
import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;

import calmeto.com.smartmeret.AboutthisappAct;
import calmeto.com.smartmeret.AdmininfoAct;
import calmeto.com.smartmeret.BaseFragment;
import calmeto.com.smartmeret.GPRSRechargeActivity;
import calmeto.com.smartmeret.LoginAct;
import calmeto.com.smartmeret.QRcodeLoginMainActivity;
import calmeto.com.smartmeret.R;
import calmeto.com.smartmeret.UsersecurityAct;
import calmeto.com.smartmeret.Zxing.CaptureActivity;
import calmeto.com.smartmeret.bean.Rsp;
import calmeto.com.smartmeret.bean.UserBean;
import calmeto.com.smartmeret.misc.Misc;
import calmeto.com.smartmeret.okhttputils.CallBackUtil;
import calmeto.com.smartmeret.okhttputils.OkhttpUtil;
import calmeto.com.smartmeret.okhttputils.ServerJsonGenericsCallback1;
import calmeto.com.smartmeret.ui.CircleTransform;
import calmeto.com.smartmeret.ui.CustomProgressDialog;
import calmeto.com.smartmeret.utils.AppUtil;
import com.calmeto.wificonfig.Link.util.CustomToast;
import com.calmeto.wificonfig.Link.util.L;
import calmeto.com.smartmeret.utils.SharedPreferencesUtils;
import calmeto.com.smartmeret.utils.SkinResUtils;
import calmeto.com.smartmeret.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONObject;

public class Mefargment extends BaseFragment {
    private TextView teView;
    private ImageView admin_imv;
    private String tag = "feifei";
    private LinearLayout tuichu;
    private TextView usertv;
    /**
     * Set only in onAttach. The dialog, URL building, toasts and intents all read it, and
     * getuserinfo returns early while it is null.
     */
    private Context context;
    public static String USERNAME_key = "username";
    /**
     * Stays null until queryAccountInfo succeeds. startFeedBackActivity treats null as "not loaded
     * yet" and fetches it again before opening feedback.
     */
    private UserBean userBean;
    private int Onwer = 0;
    public static String PID_key = "PID";
    private RelativeLayout zhifu_lay;
    private TextView user_type, plantsum_tv;
    private RelativeLayout acc_linlay, about_lin;
    private TextView devicesum_tv;
    /**
     * Copied from the last user-info response and null before it, so account screens opened
     * earlier receive null pid or image URL extras.
     */
    private String usernames, pid, imageurl;
    private ImageView right;
    private TextView alarm_count_tv;
    private RelativeLayout scan_lin;
    /**
     * Request code that onRequestPermissionsResult matches to tell the camera request apart from
     * others.
     */
    private static final int PERMISSION_CODES = 1001;
    /**
     * Holds one entry, which is why the result handler checks only grantResults[0].
     */
    private static final String[] PERMISSIONS = new String[]{Manifest.permission.CAMERA};
    private View meFeedbackTv;
    private RelativeLayout ersion_lay;
    private TextView Version_tv;
    private AlertDialog.Builder mbuilder = null;
    private boolean isupdateing = false;
    private AlertDialog alertDialog = null;
    private ProgressBar progressBar = null;
    private View update_line;
    public static String imageurl_key = "imageurl";
    /**
     * One dialog shared by the plant-count and device-count requests and by the feedback-triggered
     * user-info request, so any of their callbacks may close it.
     */
    private CustomProgressDialog dialog;

    @Override
    protected void initViews(View view) {
        // Reads resources through context, so this needs onAttach to have stored it first.
        dialog = new CustomProgressDialog(context, context.getResources().getString(R.string.loading), R.drawable.frame);
        admin_imv = view.findViewById(R.id.admin_imv);
        usertv = view.findViewById(R.id.usertv);
        zhifu_lay = view.findViewById(R.id.zhifu_lay);
        user_type = view.findViewById(R.id.user_type);
        plantsum_tv = view.findViewById(R.id.plantsum_tv);
        alarm_count_tv = view.findViewById(R.id.alarm_count_tv);
        devicesum_tv = view.findViewById(R.id.devicesum_tv);
        Version_tv = view.findViewById(R.id.version_tv);
        acc_linlay = view.findViewById(R.id.acc_linlay);
        about_lin = view.findViewById(R.id.about_lin);
        scan_lin = view.findViewById(R.id.scan_lin);
        update_line =  view.findViewById(R.id.update_line);
        ersion_lay = view.findViewById(R.id.ersion_lay);
        meFeedbackTv = view.findViewById(R.id.me_feedback_tv);
        // The version row and its divider start hidden; the click handler below is still attached
        // but can't be tapped while the row is GONE.
        ersion_lay.setVisibility(View.GONE);
        update_line.setVisibility(View.GONE);
        Version_tv.setText(AppUtil.getVersionName(context));
        tuichu = view.findViewById(R.id.tuichu);
        right = view.findViewById(R.id.right);
        //获取用户数据
        getuserinfo(false);
        //获取电站数据
        getplantsum();
        //获取设备与告警数据
        getalldevicesize();
        getallwarringsize();
        tuichu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Logout opens the login screen with "logout" set to true and finishes the host
                // activity; requireNonNull throws if the fragment is already detached.
                Intent intent = new Intent(context, LoginAct.class);
                intent.putExtra("logout", true);
                startActivity(intent);
                Objects.requireNonNull(getActivity()).finish();

            }
        });

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In demo mode the account details screen is blocked with a toast instead of
                // opening.
                if (Utils.isdemo) {
                    Toast.makeText(context, getResources().getString(R.string.demotip), Toast.LENGTH_SHORT).show();

                } else {
                    Intent intent = new Intent(context, AdmininfoAct.class);
                    intent.putExtra(PID_key, pid);
                    // Passes the name as currently shown, which is the qname from the last
                    // user-info response, not the login name held in usernames.
                    intent.putExtra(USERNAME_key, usertv.getText().toString());
                    intent.putExtra(imageurl_key, imageurl);
                    startActivity(intent);
                }
            }
        });

       acc_linlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isdemo) {
                    Toast.makeText(context, context.getResources().getString(R.string.demotip), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(context, UsersecurityAct.class);
                    intent.putExtra("userId",pid);
                    intent.putExtra("username",usernames);
                    context.startActivity(intent);

                }

            }
        });
        about_lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, AboutthisappAct.class);
                context.startActivity(intent);
            }
        });
        scan_lin.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("CheckResult")
            @Override
            public void onClick(View view) {
                {
                    // If the camera permission is missing, requestPermission asks for it and
                    // onRequestPermissionsResult opens the scanner on grant; otherwise the scanner
                    // opens at once.
                    if (Utils.lacksPermissions(context, PERMISSIONS)) {
                        requestPermission();
                    } else {
                        openCaptureActivity();
                    }
                }

            }
        });

        ersion_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the helper below with a null bundle, so DownloadActivity gets no extras.
                startActivity(DownloadActivity.class, null);
            }
        });

        // Recharge row is hidden as well, though its handler is still registered.
        zhifu_lay.setVisibility(View.GONE);
        zhifu_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, GPRSRechargeActivity.class));

            }
        });



        meFeedbackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFeedBackActivity();
            }
        });
    }


    /**
     * Copies the loaded user's id, names, phone, email and photo into a Parcelable UserInfo for
     * the feedback library, with a fixed color resource; the skin color is only logged.
     */
    protected void startFeedBackActivity() {
        if (userBean != null) {
            UserInfo userInfo = new UserInfo();
            userInfo.setId(String.valueOf(userBean.getUid()));
            userInfo.setName(userBean.getUsr());
            userInfo.setqName(userBean.getQname());
            userInfo.setPhone(userBean.getMobile());
            userInfo.setEmill(userBean.getEmail());
            userInfo.setPhoto(userBean.getPhoto());
            L.e("skin :" +  SkinResUtils.getSkinColor(context));
            userInfo.setSkinResId(R.color.main_layout_bar_default);

            Bundle bundle = new Bundle();
            Intent intent = new Intent(context, HelpAndFeedbackActivity.class);
            bundle.putParcelable("USER_FEED_BACK", userInfo);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            // With no user yet, fetches with isStartFeedBack true; its onAfter calls this method
            // again if the fetch filled userBean, or shows a network toast if not.
            getuserinfo(true);
        }
    }

    @Override
    protected View initRootView(LayoutInflater inflater) {
        // Inflated with a null parent, so the layout's root layout params are not applied against
        // a container here.
        return inflater.inflate(R.layout.aboutme_lay, null);
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // Keeps the Activity as the Context that every other method uses.
        this.context = context;
    }

    /**
     * 获取数据
     */
    public void getalldata() {
        //获取用户数据
        getuserinfo(false);
        //获取电站数据
        getplantsum();
        //获取设备与告警数据
        getalldevicesize();
        // Repeats the same four requests that initViews issues on creation.
        getallwarringsize();
    }

    /**
     * Fetches queryAccountInfo through OkHttpUtils with a typed callback. With isStartFeedBack
     * true it shows the shared dialog for the call and reopens feedback afterwards, and with false
     * it only refreshes the header.
     */
    public void getuserinfo(final boolean isStartFeedBack) {
        String methodstr = "&action=queryAccountInfo";
        String s = Misc.printf2Str(methodstr);
        // Guards against calls made before onAttach; the action string is built first but no
        // request is sent.
        if (context == null) {
            Log.d(tag, "context is null");
            return;
        }
        String str = Utils.venderfomaturl(context, s);

        OkHttpUtils.get().url(str).tag(this).build().execute(new ServerJsonGenericsCallback1<UserBean>() {
            @Override
            public void onServerRspSuccess(UserBean response, int id) {
                // Saves the whole response, then the fields that the click handlers and
                // startFeedBackActivity read.
                userBean = response;
                usernames = response.getUsr();
                imageurl = response.getPhoto();
                int uid = response.getUid();
                pid = "" + uid;
                int role = response.getRole();
                // The shown name is the display name that AdmininfoAct edits (editAccount qname).
                usertv.setText(response.getQname());
                // Role 0 shows the owner label, and any other value shows admin; for example role
                // 1 or 2 shows admin.
                if (role == 0) {
                    user_type.setText(context.getResources().getString(R.string.owner));

                } else {
                    user_type.setText(context.getResources().getString(R.string.admin));
                }
                // Loads the photo URL resized to 100x80, circle-cropped, with the admin drawable
                // shown while loading and on error.
                Picasso.with(context).load(imageurl)
                        .resize(100, 80)
                        .transform(new CircleTransform())
                        .centerCrop()
                        .placeholder(R.drawable.admin)
                        .error(R.drawable.admin)
                        .into(admin_imv);
            }

            // Server-side errors and transport errors leave userBean unchanged, so in the feedback
            // path onAfter sees null and shows the failure toast.
            @Override
            public void onServerRspException(Rsp rsp, int id) {
            }

            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // The dialog appears only on the feedback path, so header refreshes from onResume
                // stay silent.
                if (isStartFeedBack) {
                    Utils.showDialogSilently(dialog);
                }
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                // onAfter runs after success or failure, so this is the one place that decides
                // whether feedback can open.
                if (isStartFeedBack) {
                    Utils.dimissDialogSilently(dialog);
                    if (userBean != null) {
                        startFeedBackActivity();
                    } else {
                        CustomToast.longToast(context, R.string.get_user_info_failed_check_net);
                    }
                }
            }
        });
    }

    /**
     * Requests queryPlantCount and writes the count into plantsum_tv. It shows the shared dialog
     * and closes it on either outcome.
     */
    private void getplantsum() {
        String methodstr = "&action=queryPlantCount";
        String str = Misc.printf2Str(methodstr);
        String url = Utils.venderfomaturl(context, str);
        // The dialog is closed in onResponse and in onFailure. Device
        // count shares the same dialog, and whichever response arrives first closes it.
        Utils.showDialogSilently(dialog);
        OkhttpUtil.okHttpGet(url,
                new CallBackUtil.CallBackString() {

                    @Override
                    public void onFailure(Call call, Exception e) {
                        Utils.dimissDialogSilently(dialog);
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.e(tag, response);
                        Utils.dimissDialogSilently(dialog);
                        try {
                            JSONObject json = new JSONObject(response);
                            String desc = json.optString("desc");
                            // Only a desc of "ERR_NONE" updates the view. For example
                            // {"desc":"ERR_NONE","dat":{"count":5}} shows "5", a missing count
                            // shows "0", and malformed JSON is caught and printed with the text
                            // left as it was.
                            if (desc.equals("ERR_NONE")) {
                                JSONObject dat = json.optJSONObject("dat");
                                if (dat != null) {
                                    int count = dat.optInt("count");
                                    plantsum_tv.setText(count + "");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }, tag);

    }

    /**
     * Same request and parse shape as getplantsum for queryDeviceCount, but a transport failure
     * here doesn't close the dialog; only a response or the plant-count callbacks do.
     */
    private void getalldevicesize() {
        String methodstr = "&action=queryDeviceCount";
        String s = Misc.printf2Str(methodstr, "");
        String str = Utils.venderfomaturl(context, s);
        Utils.showDialogSilently(dialog);
        Log.e(tag, "url" + str);
        OkhttpUtil.okHttpGet(str,
                new CallBackUtil.CallBackString() {

                    @Override
                    public void onFailure(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {
                        Log.e(tag, response);
                        Utils.dimissDialogSilently(dialog);
                        try {
                            JSONObject json = new JSONObject(response);
                            String desc = json.optString("desc");
                            if (desc.equals("ERR_NONE")) {
                                JSONObject dat = json.optJSONObject("dat");
                                if (dat != null) {
                                    int count = dat.optInt("count");
                                    devicesum_tv.setText(count + "");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }, tag);

    }


    /**
     * Warning count uses the same parse rules but never touches the dialog, so it loads in the
     * background.
     */
    private void getallwarringsize() {
        String methodstr = "&action=queryPlantsWarningCount&handle=false";
        String s = Misc.printf2Str(methodstr, "");
        String str = Utils.venderfomaturl(context, s);
        OkhttpUtil.okHttpGet(str,
                new CallBackUtil.CallBackString() {

                    @Override
                    public void onFailure(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {
                        Log.e(tag, response);
                        try {
                            JSONObject json = new JSONObject(response);
                            String desc = json.optString("desc");
                            if (desc.equals("ERR_NONE")) {
                                JSONObject dat = json.optJSONObject("dat");
                                if (dat != null) {
                                    int count = dat.optInt("count");
                                    alarm_count_tv.setText(count + "");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }, tag);

    }

    /**
     * Re-fetches user info each time the page resumes, so a name or photo edited on another screen
     * shows on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        getuserinfo(false);

    }

    /**
     * Always asks for the whole PERMISSIONS array; the local list of missing permissions is built
     * but not passed on. Any exception from the request is printed and the scanner doesn't open.
     */
    @TargetApi(23)
    private void requestPermission() {
        List<String> permissions = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(context, permission)) {
                permissions.add(permission);
            }
        }
        try {
            requestPermissions(PERMISSIONS, PERMISSION_CODES);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_CODES) {
            // An empty result array, which Android can return when the request is interrupted,
            // counts as a denial and shows the camera toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCaptureActivity();
            } else {
                CustomToast.longToast(context, R.string.permission_camera_no_open);
            }
            L.e(" FRAGMENT ME :request camera success, start go to Capture activity");
        }
    }

    /**
     * Tells the scanner the calling class name and a login flag, and waits for its result under
     * request code 1003, which onActivityResult matches.
     */
    private void openCaptureActivity() {
        Intent intent = new Intent(context, CaptureActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("class", this.getClass().getName());
        bundle.putBoolean("login", true);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1003);
    }

    /**
     * Helper overload that adds the bundle's extras only when the bundle is non-null.
     */
    public void startActivity(Class<?> c, Bundle bundle) {
        Intent intent = new Intent(context, c);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is the value of Activity.RESULT_OK, so the inner check repeats the same condition.
        if (resultCode == -1 && requestCode == 1003) {
            if (resultCode == Activity.RESULT_OK && requestCode == 1003) {
                String result = data.getStringExtra("code");
                // Takes the text after the last "=". For example "x=ab" gives "ab", which isn't 32
                // characters long, so the error toast shows. With no "=" at all, lastIndexOf
                // returns -1 and the whole scanned text is checked.
                String key = result.substring(result.lastIndexOf("=") + 1, result.length());
                if (!TextUtils.isEmpty(key) && key.length() == 32) {
                    Bundle bundle = new Bundle();
                    bundle.putString("key", key);
                    // Sends the key along with the "dat" value stored in SharedPreferences to the
                    // QR login screen.
                    bundle.putString("dat", SharedPreferencesUtils.getData(context, "dat"));
                    startActivity(QRcodeLoginMainActivity.class, bundle);

                } else {
                    CustomToast.longToast(context, R.string.error);
                }
            }
        }
    }
}

/*
 * Shows a WeChat contact line and QR code fetched from a server, stores the QR bitmap on the
 * device, and lets the user refresh or leave. initData asks for both storage permissions, and a
 * grant leads to queryQRCode. queryQRCode sends a GET request, parses the JSON, fills the WeChat
 * text, stores qrCodeUrl and calls loadQRCode. loadQRCode downloads the image with caching off,
 * saves the bitmap through SavePhoto and shows it. The refresh view runs the query again, a long
 * press on the image goes through savePic, and the back view finishes the activity.
 */
package com.calmeto.library.helpandfeedback.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.calmeto.library.helpandfeedback.NetUtils;
import com.calmeto.library.helpandfeedback.R;
import com.calmeto.library.helpandfeedback.R2;
import com.calmeto.library.helpandfeedback.SavePhoto;
import calmeto.com.smartmeret.bean.UrgentFeedBackBean;
import com.calmeto.library.helpandfeedback.bean.UserInfo;
import com.calmeto.wificonfig.Link.util.CommonDialog;
import com.calmeto.wificonfig.Link.util.CustomToast;
import calmeto.com.smartmeret.misc.Misc;
import com.calmeto.wificonfig.Link.util.L;
import com.calmeto.library.helpandfeedback.utils.PermissionPageUtils;
import com.calmeto.library.helpandfeedback.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 紧急联系人页面
 */
public class UrgentFeedbackActivity extends MyBaseActivity {

    /**
     * The view fields are filled by the binding class when the activity is bound, so they are null
     * before that.
     */
    @BindView(R2.id.title_center_tv)
    TextView titleTv;

    /**
     * This is the right-hand title view, made visible and relabelled in initData so it can act as
     * the refresh button.
     */
    @BindView(R2.id.right_tv)
    TextView refreshTv;
    @BindView(R2.id.wechart_iv)
    ImageView weChartIv;
    @BindView(R2.id.wechart_tv)
    TextView weChartTv;

    private UserInfo userInfo;

    /**
     * Stays null until a query succeeds with data. savePic checks it to decide whether to reload
     * the image directly or query again.
     */
    private String qrCodeUrl = null;
    /**
     * Picasso keeps only a weak reference to its target, so the current one is held here.
     */
    private Target qrCodeTarget;
    /**
     * Static, so its value is shared by all instances and outlives any single activity. When it is
     * true, savePic only shows the success toast.
     */
    public static boolean isSaved;

    RxPermissions rxPermissions;
    CommonDialog tipsDialog ;
    CommonDialog commonDialog;

    /**
     * Both storage permissions are requested together, but requestEach reports the result for each
     * one separately.
     */
    String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};


    @Override
    protected int initLayout() {
        return R.layout.activity_urgent_feed_back_layout;
    }

    @SuppressLint("CheckResult")
    @Override
    protected void initData() {

        rxPermissions = new RxPermissions(this);
        titleTv.setText(R.string.fb_quick_feedback_tips1);
        refreshTv.setVisibility(View.VISIBLE);
        refreshTv.setText(R.string.reflesh);


        // requestEach emits once per permission. If both are granted, queryQRCode runs twice. Each
        // denial opens its own dialog, where confirm retries the query without asking again and
        // cancel opens the permission settings page.
        rxPermissions.requestEach(PERMISSIONS).subscribe(
                permission -> {
                    if (permission.granted) {
                        // 用户已经同意该权限
                        queryQRCode();
                    } else {
                        commonDialog = new CommonDialog(mContext, R.style.CommonDialog, getString(R.string.permission_request_extral_storage), (dialog, confirm) -> {
                            Utils.dismissDialog(dialog);
                            if(confirm){
                                queryQRCode();
                            } else {
                                new PermissionPageUtils(mContext).jumpPermissionPage();
                            }
                        });
                        commonDialog.show();
                    }
                });

        // Returning false leaves the long press unconsumed, so Android can still deliver a normal
        // click afterwards.
        weChartIv.setOnLongClickListener(v -> {
            savePic();
            return false;
        });

    }



    @Override
    protected void initImmersionBar() {
        setInitImmersionBar(userInfo);
    }


    /**
     * Picks the action by view id: the refresh id queries the code again and the image id opens
     * the save prompt.
     */
    @OnClick(R2.id.right_tv)
    public void clickListener(View view) {
        int id = view.getId();
        if (id == R.id.right_tv) {
            queryQRCode();
        } else if (id == R.id.wechart_iv) {
            showDialog();
        }
    }

    @SuppressLint("CheckResult")
    private void savePic() {
        // When nothing is saved yet, permissions are requested again. A grant runs the query
        // again, which saves the bitmap once it loads. A denial's confirm reloads from qrCodeUrl
        // if one is stored, and otherwise queries.
        if(!isSaved){
            rxPermissions.requestEach(PERMISSIONS).subscribe(
                    permission -> {
                        if (permission.granted) {
                            // 用户已经同意该权限
                            queryQRCode();
                        } else {
                            commonDialog = new CommonDialog(mContext, R.style.CommonDialog, getString(R.string.permission_request_extral_storage), (dialog, confirm) -> {
                                Utils.dismissDialog(dialog);
                                if(confirm){
                                    if(qrCodeUrl != null){
                                        loadQRCode();
                                    }else {
                                        queryQRCode();
                                    }

                                } else {
                                    new PermissionPageUtils(mContext).jumpPermissionPage();
                                }
                            });
                            commonDialog.show();
                        }
                    });
        }else {
            CustomToast.shortToast(mContext, R.string.svae_pic_tips_succ);
        }

    }


    /**
     * 保存到本地
     */
    @SuppressLint("CheckResult")
    private void showDialog(){
        // Only a confirm goes on to savePic. A cancel does nothing more.
        tipsDialog = new CommonDialog(mContext, R.style.CommonDialog, getString(R.string.title_save_sale_qrcode),  (dialog, confirm) -> {
            if(confirm){
                // 保存二维码
                savePic();
            }
        });
        tipsDialog.show();
    }


    //此处要请求最新的微信二维码

    /**
     * getQRCode
     */
    private void queryQRCode() {
        //请求加载的链接
        String cfbUrl = Misc.printf2Str("&action=consultParam/getParam");
        // The action query string and the context go through NetUtils.getCFBUrl to build the URL
        // that is requested.
        cfbUrl = NetUtils.getCFBUrl(mContext, cfbUrl);
        L.d(cfbUrl);
        OkHttpUtils.get().url(cfbUrl).build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // Before the request, the loading dialog is shown and the WeChat line is formatted
                // with an empty value. A request that brings no data therefore leaves the line
                // blank rather than showing the old value.
                Utils.showDialog(baseDialog);
                weChartTv.setText(String.format(getStringRes(R.string.cfb_urgent_feedback_wechart),""));
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                // The loading dialog is dismissed here after the request ends.
                Utils.dismissDialog(baseDialog);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                // An empty body, malformed JSON (the bean stays null) and a null dat all end
                // without any message. A nonzero err shows a long toast built from err and desc.
                // Only err 0 with dat present updates the screen.
                if (!TextUtils.isEmpty(response)) {
                    UrgentFeedBackBean urgentFeedBackBean = null;
                    try {
                        urgentFeedBackBean = new Gson().fromJson(response, UrgentFeedBackBean.class);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }

                    if (null != urgentFeedBackBean) {
                        if (urgentFeedBackBean.err == 0) {
                            UrgentFeedBackBean.DatBean dat = urgentFeedBackBean.dat;
                            if(dat != null){
                                weChartTv.setText(String.format(getStringRes(R.string.cfb_urgent_feedback_wechart),dat.wechat));
                                // 二维码
                                qrCodeUrl = dat.qrCodeUrl;
                                // qrCodeUrl is stored before loading, so savePic can reload later
                                // without another query.
                                loadQRCode();
                            }
                        } else {
                            CustomToast.longToast(mContext, Utils.getErrMsg(mContext, urgentFeedBackBean.err, urgentFeedBackBean.desc));
                        }
                    }
                }
            }
        });
    }

    private void loadQRCode() {
        // If there is no context or the URL is null or empty, nothing happens, and the image view
        // keeps whatever it showed before.
        if(mContext == null || TextUtils.isEmpty(qrCodeUrl)){
            return;
        }
        // Memory and network caches are both bypassed, so every load downloads the image fresh and
        // a QR code changed on the server appears on the next refresh.
        Picasso.with(mContext).load(qrCodeUrl)
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .placeholder(R.drawable.pic_load_before)
                .error(R.drawable.pic_load_failed)
                .into(qrCodeTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        // The bitmap is written to storage before it is shown, so every successful
                        // load, including a refresh, saves the file again.
                        SavePhoto.saveBitmap(mContext, bitmap, "calmetoQCode");
                        L.i("保存紧急联系 二维码");
                        BitmapDrawable bmpDraw = new BitmapDrawable(getResources(), bitmap);
                        try {
                            weChartIv.setImageDrawable(bmpDraw);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        // On failure the user gets a short toast and a debug log naming the
                        // package.
                        CustomToast.shortToast(mContext, R.string.we_chart_load_failed);
                        L.d(mContext.getPackageName() + ",error : >> Picasso  >> onBitmapFailed");

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDraw) {
                    }
                });
    }


    /**
     * The back view is bound to this method, which closes the screen.
     */
    @OnClick(R2.id.back)
    public void onClickListener(View view) {
        finish();
    }


}

/*
 * Fetches one pop-up message from a server and shows it as a GuideDialog, using two stored flags
 * to decide whether it may appear. init sends the request, and showDialog builds a dialog that
 * matches the message type: ad, event, app update or text notice. Each button handler calls
 * setPositiveAction. The CALMETO_IS_AD_OPEN flag records that the user acted on a dialog, and it
 * blocks later requests and shows until clearAdStatus resets it. The CALMETO_IS_AD_SHOW flag marks
 * a dialog as on screen, and the dialog's dismiss listener clears it.
 */
package com.calmeto.cpslib;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.calmeto.cpslib.bean.ADTypeEnum;
import com.calmeto.cpslib.bean.ValueDataBean;
import com.calmeto.cpslib.listener.ICpsCallbackListener;
import com.calmeto.cpslib.net.ServerJsonCallback;
import com.calmeto.cpslib.util.ADPreferencesUtils;
import com.calmeto.cpslib.util.CpsUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.utils.L;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 启动页广告管理
 */
public class CpsManage {

    private static final String TAG = "CpsManage";

    /**
     * 广告显示参数初始化
     *
     * @param context
     * @param isDebug
     * @param type
     * @param callbackListener
     */
    public static void init(Context context, boolean isDebug, int type, ICpsCallbackListener callbackListener) {
        // A null context or an ad already opened by the user (CALMETO_IS_AD_OPEN true) skips the
        // network request entirely, so no dialog is built until clearAdStatus resets that flag.
        if (context == null || isAdOpen(context)) return;
        // The response arrives later in the callback, which keeps the context and listener after
        // init returns. An Activity passed here may be finishing by the time it runs, and
        // showDialog checks for that before showing.
        OkHttpUtils.get()
                .url(CpsUtils.getCpsUrl(isDebug, type))
                .build()
                .execute(new ServerJsonCallback<ValueDataBean>() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed request only prints the trace. No dialog appears and neither
                        // flag changes, so a later init call can try again.
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(ValueDataBean response, int id) {
                        if (response != null) {
                            //显示广告弹窗
                            showDialog(context, response, callbackListener);
                        } else {
                            Log.e(TAG, "onResponse: result is null");
                        }
                    }
                });

    }


    /**
     * 广告对话框
     *
     * @param context context
     * @param bean    广告
     */
    private static void showDialog(Context context, ValueDataBean bean, ICpsCallbackListener listener) {
        // CALMETO_IS_AD_SHOW is set once a dialog is shown and cleared when it is dismissed (or by
        // setPositiveAction or clearAdStatus), so a second response arriving while it shows is
        // dropped here.
        boolean IS_AD_SHOW = ADPreferencesUtils.getSplash(context, "CALMETO_IS_AD_SHOW");
        if (IS_AD_SHOW) {
            Log.e(TAG, "showDialog: IS_AD_SHOW -> true");
            return;
        }
        GuideDialog dialog = null;
        // A msgType that maps to no enum value ends the method with nothing shown and both flags
        // left untouched.
        ADTypeEnum type = ADTypeEnum.getEnumType(bean.getMsgType());
        if (type == null) return;
        switch (type) {
            case TYPE_AD:
                dialog = setDialogForAd(context, listener, bean);
                break;
            case TYPE_EVENT:
                boolean isBtn;
                String link;
                String pictureUrl = bean.getPicture();
                int isShowBtn = bean.getShowBtn();
                link = bean.getBtnUrl();
                isBtn = isShowBtn == 1;
                bean.getSecond();
                // An event needs both a picture and a link. If either is empty, dialog stays null
                // and the show step below does nothing.
                if (!TextUtils.isEmpty(pictureUrl) && !TextUtils.isEmpty(link)) {
                    String nullPos = null;
                    // link is reassigned again in the update case of this same switch, so the
                    // lambda captures this separate copy that is never reassigned.
                    String btnLink = link;
                    // The six-argument constructor selects event mode, and the -1 makes its stored
                    // display time 0.
                    dialog = new GuideDialog(context, pictureUrl, link, isBtn, nullPos, -1)
                            .setSureOnClickListener(v -> {
                                //启动Web页面
                                listener.openWebLink(btnLink);
                                setPositiveAction(context);
                            }).setCancelClickListener(v -> setPositiveAction(context));
                }
                break;
            case TYPE_UPDATE:
                String content = bean.getNewsContent();
                link = bean.getVersionUrl();
                String serviceVersion = bean.getNewsVersion();
                // Drops any leading non-digit characters, e.g. "V1.2.3" becomes "1.2.3" and
                // "V10.2.3" becomes "10.2.3".
                String version = serviceVersion.replaceFirst("^\\D+", "");
                String appVersion = CpsUtils.getVersionName(context);
                String btns = bean.getBtnValue();
                String title = bean.getTitle();
                // split takes a regular expression, so the dot is escaped. For example, an app
                // version "1.2.0" becomes ["1","2","0"] and a server version "V1.3" becomes
                // ["1","3"].
                String[] oldVersions = appVersion.trim().split("\\.");
                String[] newVersions = version.split("\\.");
                // When needUpdate returns false, no dialog is built and the show step below is
                // skipped.
                if (CpsUtils.needUpdate(oldVersions, newVersions)) {
                    String finalLink = link;
                    // The confirm path marks the ad as acted on first and only then hands the link
                    // to startUpgrade.
                    dialog = new GuideDialog(context, serviceVersion, content, link, btns)
                            .setTitle(title)
                            .setAppUpdateListener(url -> {
                                setPositiveAction(context);
                                listener.startUpgrade(finalLink);
                            })
                            .setCancelClickListener(v -> setPositiveAction(context));
                }
                break;
            case TYPE_NOTIFICATION:
                title = bean.getTitle();
                String tips = bean.getContent();
                // The one-argument constructor builds a text-only dialog. In that mode the confirm
                // view is hidden, so the close icon and its cancel handler are how the user leaves
                // it.
                dialog = new GuideDialog(context, tips)
                        .setTitle(title)
                        .setSureOnClickListener(v -> setPositiveAction(context))
                        .setCancelClickListener(v -> setPositiveAction(context));
                break;
        }
        //获取广告开启状态
        boolean isOpen = ADPreferencesUtils.getSplash(context, "CALMETO_IS_AD_OPEN");
        L.e("AD SHOW =>  isOpen :" + isOpen);
        if (!isOpen) {
            if (dialog != null) {
                // A dialog cannot add its window to an Activity that is finishing or destroyed, so
                // the method returns without showing and leaves CALMETO_IS_AD_SHOW unchanged.
                if (context instanceof Activity && (((Activity) context).isFinishing()
                        || ((Activity) context).isDestroyed())) return;
                // This resets the on-screen flag for every dismissal, including image failures,
                // where no button handler runs and CALMETO_IS_AD_OPEN stays false.
                dialog.setOnDismissListener(d -> ADPreferencesUtils.setSplash(context, "CALMETO_IS_AD_SHOW", false));
                if (!dialog.isShowing())
                    dialog.show();
                // The flag is set after show(), so a response handled later sees it and returns
                // early.
                ADPreferencesUtils.setSplash(context, "CALMETO_IS_AD_SHOW", true);
            }
        }

    }

    /**
     * 生成弹窗
     *
     * @param context
     * @param listener
     * @param bean
     * @return
     */
    private static GuideDialog setDialogForAd(Context context, ICpsCallbackListener listener, ValueDataBean bean) {
        // Picks between two ad forms using the url field. JSON text there means a mini-program
        // launch that takes its appid and path from the bean. Any other non-empty url is treated
        // as a web link.
        GuideDialog dialog = null;
        String url = bean.getUrl();
        boolean isJson = isJsonStr(url);
        if (isJson) {
            String appid = bean.getAppid();
            String path = bean.getPath();
            String btnName = bean.getBtnValue();
            String pictureUrl = bean.getPicture();
            boolean isShowBtn = bean.getShowBtn() == 1;
            // The mini-program form labels its button with getBtnValue, while the web form uses
            // getKeyValue.
            dialog = new GuideDialog(context, pictureUrl, btnName, isShowBtn)
                    .setSureOnClickListener(v -> {
                        listener.startWeChart(appid, path);
                        setPositiveAction(context);
                    }).setCancelClickListener(v -> setPositiveAction(context));
        } else {
            String pictureUrl = bean.getPicture();
            String link = bean.getUrl();
            if (!TextUtils.isEmpty(pictureUrl) && !TextUtils.isEmpty(link)) {
                int isShowBtn = bean.getShowBtn();
                String btnName = bean.getKeyValue();
                // This five-argument constructor sets notification type, which GuideDialog shows
                // in its picture layout.
                dialog = new GuideDialog(context, pictureUrl, link, isShowBtn == 1, btnName)
                        .setSureOnClickListener(v -> {
                            //启动Web页面
                            listener.openWebLink(link);
                            setPositiveAction(context);
                        }).setCancelClickListener(v -> setPositiveAction(context));
            }
        }
        return dialog;
    }

    /**
     * 广告状态更改
     *
     * @param context
     */
    private static void setPositiveAction(Context context) {
        // Called from every button handler. Setting the open flag stops init and showDialog from
        // showing another dialog until clearAdStatus runs.
        ADPreferencesUtils.setSplash(context, "CALMETO_IS_AD_OPEN", true);
        ADPreferencesUtils.setSplash(context, "CALMETO_IS_AD_SHOW", false);
    }


    /**
     * Returns true only for text that parses as a JSON object; "{}" qualifies. A plain web address
     * throws while parsing, so its trace is printed and the result is false. Null or empty text
     * returns false without parsing.
     */
    private static boolean isJsonStr(String jsonStr) {
        if (jsonStr != null && jsonStr.length() > 0) {
            try {
                new JSONObject(jsonStr);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    /**
     * 获取广告开启状态
     *
     * @param context
     * @return
     */
    public static boolean isAdOpen(Context context) {
        // init reads this flag so it can skip the network request once the user has acted on a
        // dialog.
        return ADPreferencesUtils.getSplash(context, "CALMETO_IS_AD_OPEN");
    }


    /**
     * 清除状态 -> 广告可再出现
     *
     * @param context
     */
    public static void clearAdStatus(Context context) {
        // Resets both flags, so the next init fetches and may show a dialog again even if one was
        // acted on earlier.
        ADPreferencesUtils.setSplash(context, "CALMETO_IS_AD_OPEN", false);
        ADPreferencesUtils.setSplash(context, "CALMETO_IS_AD_SHOW", false);
    }
}

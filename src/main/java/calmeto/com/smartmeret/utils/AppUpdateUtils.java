/*
 * Checks a remote JSON manifest for a newer app build, asks the user to confirm, then downloads
 * the package and hands it to the system installer. getVersionCode fetches and parses the manifest
 * and chooses the beta or release URL from the local and remote version strings. When a URL is
 * chosen it calls showDialog; confirming leads to download, while cancelling finishes the
 * activity. Outcomes reach other screens as MessageEvent codes posted on the EventBus. Download
 * callbacks go through a main-looper Handler, so the progress dialog and install intent are driven
 * on the UI thread.
 */
package calmeto.com.smartmeret.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import calmeto.com.smartmeret.R;
import calmeto.com.smartmeret.bean.MessageEvent;
import calmeto.com.smartmeret.bean.UpdateVersionBean;
import calmeto.com.smartmeret.okhttputils.CallBackUtil;
import calmeto.com.smartmeret.okhttputils.OkhttpUtil;
import com.calmeto.wificonfig.Link.util.CommonDialog;
import com.calmeto.wificonfig.Link.util.CustomToast;
import com.calmeto.wificonfig.Link.util.L;

import java.io.File;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class AppUpdateUtils {

    /**
     * Holds the progress dialog of the latest download; each download call replaces it.
     */
    private static ProgressDialog pbarDialog;
    private static String versionName, serverName;
    private static boolean isPathOpen;
    /**
     * Bound to the main looper so download callbacks can update dialogs whatever thread they
     * arrive on.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    public static void getVersionCode(final Activity context, int versionCode) {
        OkhttpUtil.okHttpGet("http://updates.example/bin/json/SmartMerter.json", new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Log.e("feifie", "follllll");
                int msg = ConstantAction.UPDATE_REQUEST_FAILED;
                EventBus.getDefault().post(new MessageEvent(msg));
            }

            @Override
            public void onResponse(String response) {
                Log.e("feifei", response);
                // An empty response posts no event and shows no dialog.
                if (!TextUtils.isEmpty(response)) {
                    UpdateVersionBean bean = null;
                    // Malformed JSON is only logged, leaving bean null.
                    try {
                        bean = new Gson().fromJson(response, UpdateVersionBean.class);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                    UpdateVersionBean.Dat dat = null;
                    String updateUrl = null, betaUrl = null;
                    if (bean != null) {
                        dat = bean.dat;
                        updateUrl = dat.url;
                        betaUrl = dat.betaUrl;
                    }
                    try {
                        // Both versions are split on dots, e.g. "1.2.3" becomes ["1","2","3"],
                        // before the Utils comparisons.
                        String[] localVersionName = AppUtil.getVersionName(context).trim().split("\\.");
                        String[] currentAppVersions = dat.ver.trim().split("\\.");
                        String updateFileUrl = null;
                        //检查是否在灰度用户
                        if (Utils.needUpdateTest(localVersionName, currentAppVersions)) {
                            // On the beta path, an empty betaUrl leaves updateFileUrl null.
                            if (!TextUtils.isEmpty(betaUrl)) {
                                updateFileUrl = betaUrl;
                            }
                        } else {
                            // Otherwise the release URL is used, and only when needUpdate reports
                            // the remote version as newer.
                            if (Utils.needUpdate(localVersionName, currentAppVersions)) {
                                if (!TextUtils.isEmpty(updateUrl)) {
                                    updateFileUrl = updateUrl;
                                }
                            }
                        }

                        // Null here covers both no newer version and an empty URL; both are
                        // reported as UPDATE_REQUEST_NEW_VERSION.
                        if (updateFileUrl == null) {
                            L.e(">>>>.test无可用更新，发送通知");
                            int msg = ConstantAction.UPDATE_REQUEST_NEW_VERSION;
                            EventBus.getDefault().post(new MessageEvent(msg));
                        } else {
                            String content = dat.desc;
                            try {
                                // Chinese locales keep desc; other locales use enDesc when present
                                // and fall back to desc.
                                if (Utils.checkLanguageZh()) {
                                    content = dat.desc;
                                } else if (!TextUtils.isEmpty(dat.enDesc)) {
                                    content = dat.enDesc;
                                } else {
                                    content = dat.desc;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            showDialog(context, updateFileUrl, content);
                        }


                    } catch (Exception e) {
                        // Any failure in the comparison, such as a null dat left by unparsable
                        // JSON, is reported as UPDATE_REQUEST_FAILED.
                        e.printStackTrace();
                        int msg = ConstantAction.UPDATE_REQUEST_FAILED;
                        EventBus.getDefault().post(new MessageEvent(msg));
                    }
                }
            }

        }, "feifie");
    }


    /**
     * The Context is cast to Activity throughout, so callers must pass an Activity.
     */
    private static void showDialog(final Context context, final String finalUpdateFileUrl, String content) {
        if (finalUpdateFileUrl == null || finalUpdateFileUrl.isEmpty()) {
            return;
        }
        // Skips the dialog if the activity is closing by the time the response arrives.
        if (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()) {
            return;
        }

        CommonDialog dialog = new CommonDialog(context, R.style.CommonDialog, content, new CommonDialog.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog, boolean confirm) {
                if (confirm) {
                    int SDK_INT = Build.VERSION.SDK_INT;
                    // From API 26 the app must be allowed to install packages before the download
                    // starts.
                    if (SDK_INT >= 26) {  //8.0及以上系统
                        boolean canRequestPackageInstalls = context.getPackageManager().canRequestPackageInstalls();
                        if (canRequestPackageInstalls) {
                            download(finalUpdateFileUrl, (Activity) context);
                        } else {
                            // 8.0及以上系统，请求安装未知应用的权限
                            String requestInstallPackages = Manifest.permission.REQUEST_INSTALL_PACKAGES;
                            String[] permission = new String[]{requestInstallPackages};
                            // On this path the permission is only requested with code 456 and no
                            // download starts.
                            int requestCode = 456;
                            ActivityCompat.requestPermissions((Activity) context, permission, requestCode);
                        }
                    } else {
                        download(finalUpdateFileUrl, (Activity) context);
                    }
                } else {
                    // Declining the update closes the calling activity.
                    try {
                        ((Activity) context).finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Runs after either choice, so the dialog is dismissed whether the user confirmed
                // or cancelled.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.setTitle(context.getString(R.string.check_version));
        dialog.show();
    }

    /**
     * The progress dialog is built here but shown only when the first progress callback arrives.
     */
    public static void download(String url, final Activity activity) {
        pbarDialog = new ProgressDialog(activity);
        pbarDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pbarDialog.setMessage(activity.getString(R.string.update_download_progressing));
        pbarDialog.setCancelable(false);
        DownloadUtil.get().download(url, "download", new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(final File file) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The UPDATE_REQUEST_FAILED code is posted here too, before the install
                        // screen is launched.
                        int msg = ConstantAction.UPDATE_REQUEST_FAILED;
                        EventBus.getDefault().post(new MessageEvent(msg));
                        pbarDialog.dismiss();

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // From API 24 the file is passed as a content URI from the FileProvider
                        // with a read grant; older versions pass a plain file URI.
                        if (Build.VERSION.SDK_INT >= 24) {//判读版本是否在7.0以上
                            Uri uri = Utils.dealUriByFileProvider(activity, file);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.setDataAndType(uri, "application/vnd.android.package-archive");
                        } else {
                            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                        }
                        activity.startActivity(intent);
                    }
                });

            }

            @Override
            public void onDownloading(final int progress) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Shown on every progress update; calling show on an already visible
                        // dialog has no further effect.
                        pbarDialog.show();
                        pbarDialog.setProgress(progress);
                    }
                });
            }

            @Override
            public void onDownloadFailed() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the user gets a short toast, the progress dialog closes, and
                        // UPDATE_REQUEST_FAILED is posted.
                        CustomToast.shortToast(activity, R.string.update_download_failed);
                        pbarDialog.dismiss();
                        int msg = ConstantAction.UPDATE_REQUEST_FAILED;
                        EventBus.getDefault().post(new MessageEvent(msg));
                    }
                });

            }
        });
    }

}

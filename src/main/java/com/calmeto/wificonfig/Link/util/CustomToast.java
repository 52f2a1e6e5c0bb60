/*
 * Shows toasts from any thread by posting to the main looper, and reuses one shared Toast
 * instance. The helper overloads drop calls with a null context or empty text and all end in
 * showToast. showToast removes any still-pending post and schedules a new one, so of several quick
 * calls only the last one runs. calcelToast cancels the shown toast and clears the shared
 * instance, so the next call creates a fresh one.
 */
package com.calmeto.wificonfig.Link.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

public class CustomToast {
    /**
     * Shared across calls. Once created, it keeps the context and duration from its creation, and
     * later calls only replace its text.
     */
    private static Toast mToast;

    private static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Starting value, so the first removeCallbacks call has a non-null runnable to remove.
     */
    private static Runnable runnable = new Runnable() {
        @Override
        public void run() {

        }
    };

    public static void showToast(final Context context, final String text, final int duration) {
        if (null == context) return;
        // Drops a toast that was scheduled but has not run yet, so it is replaced rather than
        // shown in turn.
        handler.removeCallbacks(runnable);
        runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (null != mToast) {
                        mToast.setText(text);
                    } else {
                        mToast = Toast.makeText(context, text, duration);
                        mToast.setText(text);
                    }
                    mToast.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // duration also serves as the post delay in milliseconds. Toast.LENGTH_SHORT is 0 and
        // LENGTH_LONG is 1, so the post runs after 0 or 1 ms.
        handler.postDelayed(runnable, duration);

    }

    public static void toast(Context context, int resourceId, int duration) {
        if (null == context) return;
        // getString throws Resources.NotFoundException for an unknown id, and it is not caught
        // here.
        String text = context.getResources().getString(resourceId);
        if (TextUtils.isEmpty(text)) return;
        showToast(context, text, duration);
    }

    public static void toast(Context context, String text, int duration) {
        if (null == context) return;
        if (TextUtils.isEmpty(text)) return;
        showToast(context, text, duration);
    }


    /**
     * 弹出Toast消息
     */
    public static void longToast(Context context, int resourceId) {
        if (null == context) return;
        String text = context.getResources().getString(resourceId);
        if (TextUtils.isEmpty(text)) return;
        showToast(context, text, Toast.LENGTH_LONG);
    }


    /**
     * 弹出Toast消息
     */
    public static void longToast(Context context, String text) {
        if (null == context) return;
        if (TextUtils.isEmpty(text)) return;
        showToast(context, text, Toast.LENGTH_LONG);
    }

    /**
     * 弹出Toast消息
     */
    public static void shortToast(Context context, int resourceId) {
        if (null == context) return;
        String text = context.getResources().getString(resourceId);
        if (TextUtils.isEmpty(text)) return;
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * 弹出Toast消息
     */
    public static void shortToast(Context context, String text) {
        if (null == context) return;
        if (TextUtils.isEmpty(text)) return;
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    /*
     * 消除toast
     */
    public static void calcelToast() {
        // Setting the field to null makes the next showToast build a new Toast with that call's
        // context and duration.
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
    }
}

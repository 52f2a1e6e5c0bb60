/*
 * Stand-in for com.zhy okhttputils (not served by any registry): only the members this app calls.
 * GET requests go through one OkHttpClient; results come back on the main thread.
 */
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.GetBuilder;

import okhttp3.OkHttpClient;

public class OkHttpUtils {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static OkHttpClient client() {
        return CLIENT;
    }

    public static void runOnMain(Runnable r) {
        MAIN.post(r);
    }
}

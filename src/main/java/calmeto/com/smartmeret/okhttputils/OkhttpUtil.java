/*
 * Sends every GET through one shared client and moves both outcomes to the main thread, so
 * callbacks can update views directly.
 */
package calmeto.com.smartmeret.okhttputils;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asynchronous GET requests; the callback's result is delivered on the main thread.
 */
public class OkhttpUtil {
    /**
     * Connect and read each give up after 10 seconds, which reaches onFailure as an IOException.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static <T> void okHttpGet(String url, final CallBackUtil<T> callBack, String tag) {
        Request request = new Request.Builder().url(url).tag(tag).get().build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> callBack.onFailure(call, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Parsing runs on OkHttp's thread and sees any HTTP status. A parse exception
                    // goes to onFailure instead of onResponse.
                    final T result = callBack.onParseResponse(call, response);
                    mainHandler.post(() -> callBack.onResponse(result));
                } catch (Exception e) {
                    mainHandler.post(() -> callBack.onFailure(call, e));
                } finally {
                    // Closing releases the connection whether or not parsing read the body.
                    response.close();
                }
            }
        });
    }
}

/*
 * Fetches a URL on OkHttp's dispatcher thread and streams the body into a file named after the
 * URL's last path segment, inside saveDir under the external storage root. One shared instance and
 * its OkHttpClient serve every download. While bytes arrive, the listener hears onDownloading with
 * percentages, then onDownloadSuccess or onDownloadFailed.
 */
package calmeto.com.smartmeret.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a file into a folder of the external storage, reporting the progress in percent.
 * The listener is called on OkHttp's thread.
 */
public class DownloadUtil {
    private static DownloadUtil downloadUtil;
    private final OkHttpClient okHttpClient = new OkHttpClient();

    /**
     * Lazy creation of the single instance, synchronized so that concurrent first calls do not
     * build two clients.
     */
    public static synchronized DownloadUtil get() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    /**
     * @param url     the file to fetch; it is saved under its own name
     * @param saveDir the folder under the external storage
     */
    public void download(final String url, final String saveDir, final OnDownloadListener listener) {
        Request request = new Request.Builder().url(url).build();
        // enqueue returns at once, and the callbacks run later on OkHttp's thread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) {
                File dir = new File(Environment.getExternalStorageDirectory(), saveDir);
                File file = new File(dir, url.substring(url.lastIndexOf("/") + 1));
                try (ResponseBody body = response.body()) {
                    // A failing HTTP status, a missing body or a folder that cannot be created
                    // ends the download before any file is opened.
                    if (!response.isSuccessful() || body == null || (!dir.isDirectory() && !dir.mkdirs())) {
                        listener.onDownloadFailed();
                        return;
                    }
                    // contentLength is -1 when the server sends no length, and then no progress is
                    // reported.
                    long total = body.contentLength();
                    long sum = 0;
                    byte[] buf = new byte[8192];
                    try (InputStream is = body.byteStream(); OutputStream fos = new FileOutputStream(file)) {
                        for (int len; (len = is.read(buf)) != -1; ) {
                            fos.write(buf, 0, len);
                            sum += len;
                            if (total > 0) {
                                // The long product avoids overflow. For example, 4096 of 8192
                                // bytes gives 4096*100/8192 = 50.
                                listener.onDownloading((int) (sum * 100 / total));
                            }
                        }
                    }
                    listener.onDownloadSuccess(file);
                } catch (IOException e) {
                    // The partial file is removed so that a failed download leaves no truncated
                    // file behind.
                    file.delete();
                    listener.onDownloadFailed();
                }
            }
        });
    }

    public interface OnDownloadListener {
        void onDownloadSuccess(File file);

        /** @param progress percent done */
        void onDownloading(int progress);

        void onDownloadFailed();
    }
}

package com.calmeto.upgradelib;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import calmeto.com.smartmeret.utils.Utils;

import com.calmeto.upgradelib.view.UpgradeDialog;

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
 * Downloads the apk named by the LIB_DOWNLOAD_VERSION extra into the app's download folder,
 * showing the progress, then offers to install it.
 */
public class DownloadActivity extends AppCompatActivity {
    public static final String LIB_DOWNLOAD_VERSION = "LIB_DOWNLOAD_VERSION";
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private ProgressBar progressBar;
    private TextView stateTv;
    private Call call;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upgrade_activity_download);
        progressBar = findViewById(R.id.pb_download);
        stateTv = findViewById(R.id.tv_download_state);
        String url = getIntent().getStringExtra(LIB_DOWNLOAD_VERSION);
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        download(url);
    }

    private void download(String url) {
        File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        final File apk = new File(dir == null ? getFilesDir() : dir, Uri.parse(url).getLastPathSegment());
        call = CLIENT.newCall(new Request.Builder().url(url).build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                runOnUiThread(() -> stateTv.setText(R.string.update_download_failed));
            }

            @Override
            public void onResponse(Call c, Response response) {
                try (ResponseBody body = response.body(); InputStream in = body.byteStream();
                     OutputStream out = new FileOutputStream(apk)) {
                    if (!response.isSuccessful()) {
                        throw new IOException("download failed, response code " + response.code());
                    }
                    long total = body.contentLength();
                    long done = 0;
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                        done += n;
                        final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                        runOnUiThread(() -> progressBar.setProgress(percent));
                    }
                } catch (IOException e) {
                    onFailure(c, e);
                    return;
                }
                runOnUiThread(() -> offerInstall(apk));
            }
        });
    }

    private void offerInstall(File apk) {
        progressBar.setProgress(100);
        new UpgradeDialog(this, R.style.CommonDialog, getString(R.string.upgrade_install_tip), (dialog, confirm) -> {
            if (confirm) {
                dialog.dismiss();
                install(apk);
            }
            finish();
        }).setTitle(getString(R.string.cps_app_update_title))
                .setPositiveButton(getString(R.string.upgrade_install))
                .show();
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Utils.dealUriByFileProvider(this, apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        if (call != null) {
            call.cancel();
        }
        super.onDestroy();
    }
}

/*
 * Takes the download URL from the launching intent and passes it to DownloadUtil with a listener
 * whose callbacks are posted to the main thread, where they drive the progress bar and the state
 * text. On success it shows an UpgradeDialog; confirming starts the system package installer on
 * the file through a FileProvider URI, and either answer from the dialog finishes the screen. A
 * missing or empty URL ends the screen before any download starts.
 */
package com.calmeto.upgradelib;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import calmeto.com.smartmeret.utils.DownloadUtil;
import calmeto.com.smartmeret.utils.Utils;

import com.calmeto.upgradelib.view.UpgradeDialog;

import java.io.File;

/**
 * Downloads the apk named by the LIB_DOWNLOAD_VERSION extra (DownloadUtil, into the download
 * folder), showing the progress, then offers to install it.
 */
public class DownloadActivity extends AppCompatActivity {
    /**
     * Its value is read as the URL to download.
     */
    public static final String LIB_DOWNLOAD_VERSION = "LIB_DOWNLOAD_VERSION";
    private ProgressBar progressBar;
    private TextView stateTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upgrade_activity_download);
        progressBar = findViewById(R.id.pb_download);
        stateTv = findViewById(R.id.tv_download_state);
        String url = getIntent().getStringExtra(LIB_DOWNLOAD_VERSION);
        // Without this early return, download would be handed a null or empty URL.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        download(url);
    }

    private void download(String url) {
        // The listener may be called off the main thread, so each callback goes through
        // runOnUiThread before it touches a view.
        DownloadUtil.get().download(url, "download", new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(File file) {
                runOnUiThread(() -> offerInstall(file));
            }

            @Override
            public void onDownloading(int progress) {
                runOnUiThread(() -> progressBar.setProgress(progress));
            }

            @Override
            public void onDownloadFailed() {
                runOnUiThread(() -> stateTv.setText(R.string.update_download_failed));
            }
        });
    }

    private void offerInstall(File apk) {
        // A download that ends after the screen was left offers nothing.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // The bar is set to full here because the last onDownloading value may be below 100.
        progressBar.setProgress(100);
        // finish runs whichever way the dialog answers, so the screen closes whether or not
        // installing was chosen.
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
        // A FileProvider URI with the read-grant flag lets the installer open a file in this app's
        // storage; NEW_TASK starts the installer in its own task.
        intent.setDataAndType(Utils.dealUriByFileProvider(this, apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no installer app the error is only logged, and the screen still finishes.
            e.printStackTrace();
        }
    }
}

/*
 * Hosts four plant tabs in one activity and runs the photo flow for the information tab. A
 * radio-button change looks up the fragment by button id and shows it in plant_content. A local
 * "ACTION" broadcast starts a gallery pick or a camera capture. Both end in photoFile, which goes
 * to the information fragment's upload while picker stays visible. EventBus messages close that
 * dialog or make every attached tab reload its data.
 */
package calmeto.com.smartmeret;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import calmeto.com.smartmeret.bean.MessageEvent;
import calmeto.com.smartmeret.fragment.plant.PlantChartfragment;
import calmeto.com.smartmeret.fragment.plant.Plantdevicefragment;
import calmeto.com.smartmeret.fragment.plant.Plantinfomationfragment;
import calmeto.com.smartmeret.fragment.plant.Plantstatusfragment;
import calmeto.com.smartmeret.ui.CustomProgressDialog;
import calmeto.com.smartmeret.utils.ConstantData;
import calmeto.com.smartmeret.utils.CustomFileProvider;
import calmeto.com.smartmeret.utils.Utils;

import com.calmeto.wificonfig.Link.util.CustomToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One plant (the one in prefs PLANT_ID, written by the plant list): a tab bar over its status,
 * chart, device and information tabs. Picks the plant's photo when the information tab broadcasts
 * "ACTION" (message xunze: from the gallery, paizhao: with the camera) and hands its file to
 * Plantinfomationfragment.uploadImg; the picker stays up until the upload posts
 * add_pic_close_dialog. Refreshes the tabs when the plant changes.
 */
public class PlantBaseAct extends BaseActivity {
    /**
     * Request codes tell the gallery, camera and permission results apart in onActivityResult and
     * onRequestPermissionsResult, so they must differ from each other.
     */
    private static final int REQUEST_GALLERY = 3001;
    private static final int REQUEST_CAMERA = 3002;
    private static final int REQUEST_CAMERA_PERMISSION = 3003;

    private RadioGroup plant_tabs;
    /**
     * Maps each radio button id to its fragment; it is filled once in init and read by
     * showTab(int).
     */
    private final SparseArray<Fragment> tabs = new SparseArray<>();
    private Plantstatusfragment plantstatusfragment;
    private PlantChartfragment plantChartfragment;
    private Plantinfomationfragment plantinfomationfragment;
    private Plantdevicefragment plantdevicefragment;
    /**
     * Shown when an upload starts, and dismissed by add_pic_close_dialog, by a failed gallery
     * copy, or in onDestroy.
     */
    private CustomProgressDialog picker;
    /**
     * One fixed cache path shared by both sources: the gallery copy and the camera output both
     * overwrite it, and the upload reads it by absolute path.
     */
    private File photoFile;

    /**
     * Receives the information tab's photo requests; any other message value is ignored.
     */
    private final BroadcastReceiver photoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            if ("xunze".equals(message)) {
                Intent pick = new Intent(Intent.ACTION_PICK);
                pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(pick, REQUEST_GALLERY);
            } else if ("paizhao".equals(message)) {
                takePhoto();
            }
        }
    };

    @Override
    protected void setContentView() {
        setContentView(R.layout.plantbase_main);
    }

    @Override
    protected void init() {
        plant_tabs = findViewById(R.id.plant_tabs);
        picker = new CustomProgressDialog(this, getString(R.string.loading), R.drawable.frame);
        photoFile = new File(getCacheDir(), "plant_photo.jpg");
        plantstatusfragment = new Plantstatusfragment();
        plantChartfragment = new PlantChartfragment();
        plantinfomationfragment = new Plantinfomationfragment();
        tabs.put(R.id.plantstatus_rb, plantstatusfragment);
        tabs.put(R.id.plantchart_rb, plantChartfragment);
        plantdevicefragment = new Plantdevicefragment();
        tabs.put(R.id.plantdevice_rb, plantdevicefragment);
        tabs.put(R.id.plantinfo_rb, plantinfomationfragment);
        // Not exported, so only broadcasts sent from this app reach the receiver. This
        // registration and the EventBus one are both undone in onDestroy.
        ContextCompat.registerReceiver(this, photoReceiver, new IntentFilter("ACTION"), ContextCompat.RECEIVER_NOT_EXPORTED);
        EventBus.getDefault().register(this);
        showTab(R.id.plantstatus_rb);
    }

    @Override
    protected void setlisteners() {
        // Every checked change swaps the content area to that button's fragment.
        plant_tabs.setOnCheckedChangeListener((group, checkedId) -> showTab(checkedId));
    }

    private void showTab(int id) {
        showTab(tabs.get(id), R.id.plant_content);
    }

    /** Asks a camera app for a photo into photoFile; asks for the camera permission first where it is needed. */
    private void takePhoto() {
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app runs in another process, so it gets a content URI from the file provider
        // rather than a file path, plus write permission on that URI.
        capture.putExtra(MediaStore.EXTRA_OUTPUT, CustomFileProvider.getUriForFile(this, ConstantData.FILE_PROVIDER_PARAM, photoFile));
        capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            // A start refused with SecurityException falls back to asking for the camera
            // permission; onRequestPermissionsResult calls takePhoto again once it is granted.
            startActivityForResult(capture, REQUEST_CAMERA);
        } catch (SecurityException e) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // grantResults can be empty when the request is interrupted, so the length check comes
            // first; only one permission was asked for, so index 0 is the camera.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            } else {
                CustomToast.longToast(context, R.string.permission_camera_no_open);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or capture returns here before the dialog is shown, so nothing needs
        // closing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // The gallery gives a content URI rather than a path the upload can read, so the image is
        // first copied into photoFile.
        if (requestCode == REQUEST_GALLERY && data != null && data.getData() != null) {
            Utils.showDialogSilently(picker);
            if (copy(data.getData(), photoFile)) {
                plantinfomationfragment.uploadImg(photoFile.getAbsolutePath());
            } else {
                // The copy failed, so no upload will post add_pic_close_dialog; the dialog is
                // closed here instead.
                Utils.dimissDialogSilently(picker);
                CustomToast.longToast(context, R.string.error);
            }
        } else if (requestCode == REQUEST_CAMERA && photoFile.length() > 0) {
            // File.length() is 0 when the file is absent or empty, so a capture that wrote nothing
            // starts no upload.
            Utils.showDialogSilently(picker);
            plantinfomationfragment.uploadImg(photoFile.getAbsolutePath());
        }
    }

    /** Copies the picked image to a file of the app, whose path the upload reads. */
    private boolean copy(Uri from, File to) {
        // Opening the output stream truncates photoFile before the null check, and
        // try-with-resources closes both streams on every return.
        try (InputStream in = getContentResolver().openInputStream(from);
             OutputStream out = new FileOutputStream(to)) {
            if (in == null) {
                return false;
            }
            byte[] buf = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Delivered on the main thread, so it can touch the dialog and the fragments' views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        String message = event.getMessage();
        if ("add_pic_close_dialog".equals(message)) {
            Utils.dimissDialogSilently(picker);
        } else if ("flagPlantMsgUpdate".equals(message) || "ratePower".equals(message)
                || "com.calmeto.smartclient.activitys.AddPlantAct.REFERSH_PLANT_LIST".equals(message)
                || "plant_address_refersh_action".equals(message)) {
            // Each tab is refreshed only while it is attached to this activity; all four
            // plant-change messages lead to the same reload.
            if (plantstatusfragment.isAdded()) {
                plantstatusfragment.getalldata();
            }
            if (plantChartfragment.isAdded()) {
                plantChartfragment.refalshdata();
            }
            if (plantinfomationfragment.isAdded()) {
                plantinfomationfragment.getinplantinfo();
            }
            if (plantdevicefragment.isAdded()) {
                plantdevicefragment.refreshPlantInfo();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes both registrations from init; the dialog is dismissed so its window does not
        // outlive the activity.
        EventBus.getDefault().unregister(this);
        unregisterReceiver(photoReceiver);
        Utils.dimissDialogSilently(picker);
        super.onDestroy();
    }
}

/*
 * Stand-in for TakePhoto (org.devio.takephoto, not served by any registry): the picker. Camera:
 * MediaStore.ACTION_IMAGE_CAPTURE into a cache file; gallery: Intent.ACTION_PICK of image/*; then
 * the system cropper "com.android.camera.action.CROP" writes the cropped picture to the caller's
 * file, which is handed back as the original path. Files are shared through the app's
 * <package>.fileprovider. setWithOwnCrop is ignored (always the system cropper); the compress
 * and correct-image settings are kept but not applied, since the caller reads only the cropped
 * original.
 */
package org.devio.takephoto.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.model.TakePhotoOptions;

import java.io.File;

public class TakePhotoImpl implements TakePhoto {
    private static final int RC_CAPTURE = 0x7a01, RC_GALLERY = 0x7a02, RC_CROP = 0x7a03;
    private final Activity activity;
    private final TakeResultListener listener;
    private Uri outPutUri;
    private Uri captureUri;
    private CropOptions cropOptions;
    private CompressConfig compressConfig;
    private TakePhotoOptions takePhotoOptions;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
        this.outPutUri = outPutUri;
        this.cropOptions = options;
        captureUri = shared(new File(activity.getCacheDir(), "capture_" + System.currentTimeMillis() + ".jpg"));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
        start(withGrants(intent, captureUri), RC_CAPTURE);
    }

    @Override
    public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
        this.outPutUri = outPutUri;
        this.cropOptions = options;
        start(new Intent(Intent.ACTION_PICK).setType("image/*"), RC_GALLERY);
    }

    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        compressConfig = config;
    }

    @Override
    public void setTakePhotoOptions(TakePhotoOptions options) {
        takePhotoOptions = options;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            outPutUri = savedInstanceState.getParcelable("outPutUri");
            captureUri = savedInstanceState.getParcelable("captureUri");
            cropOptions = (CropOptions) savedInstanceState.getSerializable("cropOptions");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("outPutUri", outPutUri);
        outState.putParcelable("captureUri", captureUri);
        outState.putSerializable("cropOptions", cropOptions);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_CAPTURE && requestCode != RC_GALLERY && requestCode != RC_CROP) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.takeCancel();
        } else if (requestCode == RC_CAPTURE) {
            crop(captureUri);
        } else if (requestCode == RC_GALLERY) {
            if (data == null || data.getData() == null) {
                listener.takeFail(TResult.of(null), "No picture was chosen");
            } else {
                crop(data.getData());
            }
        } else {
            listener.takeSuccess(TResult.of(TImage.of(outPutUri.getPath())));
        }
    }

    private void crop(Uri source) {
        Uri out = shared(new File(outPutUri.getPath()));
        Intent intent = new Intent("com.android.camera.action.CROP")
                .setDataAndType(source, "image/*")
                .putExtra("crop", "true")
                .putExtra("aspectX", cropOptions.getAspectX())
                .putExtra("aspectY", cropOptions.getAspectY())
                .putExtra("outputX", cropOptions.getOutputX())
                .putExtra("outputY", cropOptions.getOutputY())
                .putExtra("scale", true)
                .putExtra("return-data", false)
                .putExtra("outputFormat", "JPEG")
                .putExtra(MediaStore.EXTRA_OUTPUT, out);
        start(withGrants(intent, out), RC_CROP);
    }

    private Uri shared(File file) {
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
    }

    private static Intent withGrants(Intent intent, Uri output) {
        intent.setClipData(ClipData.newRawUri("output", output));
        return intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    private void start(Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            listener.takeFail(TResult.of(null), "No app can do this: " + intent.getAction());
        }
    }
}

/*
 * Stand-in for TakePhoto (org.devio.takephoto, not served by any registry): only the members this
 * app calls. Takes a picture or picks one from the gallery, then crops it, through the Android
 * intents (see TakePhotoImpl).
 */
package org.devio.takephoto.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.model.TakePhotoOptions;

public interface TakePhoto {
    /** Camera, then crop into outPutUri (a file: Uri). */
    void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options);

    /** Gallery, then crop into outPutUri (a file: Uri). */
    void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options);

    void onEnableCompress(CompressConfig config, boolean showCompressDialog);

    void setTakePhotoOptions(TakePhotoOptions options);

    void onCreate(Bundle savedInstanceState);

    void onSaveInstanceState(Bundle outState);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    interface TakeResultListener {
        void takeSuccess(TResult result);

        void takeFail(TResult result, String msg);

        void takeCancel();
    }
}

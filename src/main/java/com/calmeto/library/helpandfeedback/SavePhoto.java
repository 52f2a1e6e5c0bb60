/*
 * Writes the bitmap as a full-quality PNG named name + ".png" into the app's pictures folder,
 * marks UrgentFeedbackActivity.isSaved, and broadcasts a media scan of the new file.
 */
package com.calmeto.library.helpandfeedback;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.calmeto.library.helpandfeedback.activity.UrgentFeedbackActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves a picture under the given name among the app's pictures and tells the gallery about it.
 */
public class SavePhoto {

    public static void saveBitmap(Context context, Bitmap bitmap, String name) {
        // getExternalFilesDir gives null when external storage is unavailable, and then a Pictures
        // folder under internal files is used instead.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        // A file with the same name is overwritten.
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // The flag is set only after the write succeeded. A failed folder or write returns before
        // this point.
        UrgentFeedbackActivity.isSaved = true;
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }
}

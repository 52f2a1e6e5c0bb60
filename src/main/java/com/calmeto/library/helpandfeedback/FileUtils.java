package com.calmeto.library.helpandfeedback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * Pictures of the feedback screens: video thumbnails, pictures scaled down for the strip, and
 * downloaded pictures kept as files.
 */
public class FileUtils {

    /** A frame of the video at the address; MICRO_KIND gives a 96 x 96 thumbnail. Null if none. */
    public static Bitmap createVideoThumbnail(String url, int kind) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            // The form with a header map accepts a network address as well as a file path.
            retriever.setDataSource(url, new HashMap<>());
            // A time of -1 lets the retriever pick a representative frame rather than one at a set
            // time.
            bitmap = retriever.getFrameAtTime(-1);
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                // release must run even when reading failed. On newer APIs it declares
                // IOException, hence the catch.
                retriever.release();
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
        }
        if (bitmap != null && kind == MediaStore.Images.Thumbnails.MICRO_KIND) {
            // OPTIONS_RECYCLE_INPUT recycles the full frame once the centre-cropped thumbnail is
            // made.
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, 96, 96, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return bitmap;
    }

    /** The picture in the file, read at the smallest power-of-two reduction still at least width x height. */
    public static Bitmap revisionImageSize(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Only the size is read here; no pixels are loaded.
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // The sample doubles while both sides stay at least the target: a 4000 x 3000 picture
        // wanted at 1000 x 700 is read at 4, giving 1000 x 750.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Saves the picture as a JPEG in the app's cache; its path, or null if it could not be written. */
    public static String saveBitmap(Context context, Bitmap bitmap) {
        File dir = new File(context.getCacheDir(), "cfb");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        // The time plus the bitmap's hashCode keeps names from clashing when two saves fall in the
        // same millisecond.
        File file = new File(dir, System.currentTimeMillis() + "_" + bitmap.hashCode() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality is 90 of 100, a smaller file than lossless output.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}

package com.calmeto.library.helpandfeedback.bean;

import android.graphics.Bitmap;

/**
 * A picture or video of a question: its address, the bitmap shown for it once loaded, and the
 * local file the picture was saved to.
 */
public class FeedBackUploadImageBean {
    public String url;
    /**
     * The constructor leaves this null; it is set once the picture is saved locally.
     */
    public String path;
    public Bitmap bitmap;
    public boolean isFromVideo;

    public FeedBackUploadImageBean(String url, Bitmap bitmap, boolean isFromVideo) {
        this.url = url;
        this.bitmap = bitmap;
        this.isFromVideo = isFromVideo;
    }
}

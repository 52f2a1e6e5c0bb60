package calmeto.com.smartmeret.Zxing;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.calmeto.wificonfig.Link.util.CustomToast;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import calmeto.com.smartmeret.BaseActivity;
import calmeto.com.smartmeret.R;

/**
 * Reads a QR code or bar code with the camera: every preview frame (NV21) is decoded with zxing,
 * and the first text read goes back to the caller as the extra "code" with RESULT_OK. Started for
 * a result by RegisterAct (datalogger PN), Plantdevicefragment (datalogger to add) and Mefargment
 * (log-in key); each handles the result itself.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private Camera camera;
    private int frameWidth;
    private int frameHeight;
    /**
     * One reader is reused for every frame and reset after each decode.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void setContentView() {
        setContentView(R.layout.capture_main);
    }

    @Override
    protected void init() {
        SurfaceView preview = (SurfaceView) findViewById(R.id.preview_view);
        preview.getHolder().addCallback(this);
    }

    @Override
    protected void setlisteners() {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            // The preview size is read once. Every frame is taken to be this size, and its first
            // width * height bytes are the NV21 luminance plane.
            Camera.Size size = camera.getParameters().getPreviewSize();
            frameWidth = size.width;
            frameHeight = size.height;
            // This turns only the display. The frames keep the sensor's orientation.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            // no camera, or no permission to use it
            e.printStackTrace();
            // Releases a camera that was opened before the failure.
            closeCamera();
            CustomToast.longToast(context, R.string.permission_camera_no_open);
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        closeCamera();
    }

    @Override
    protected void onDestroy() {
        closeCamera();
        super.onDestroy();
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is cleared before stopping, so no frame is delivered after release.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // Frames shorter than the luminance plane are skipped. isFinishing stops decoding once a
        // result has been sent.
        if (isFinishing() || data == null || data.length < frameWidth * frameHeight) {
            return;
        }
        String text = decode(data, frameWidth, frameHeight);
        if (text == null) {
            // the screen is upright and the sensor lies on its side: a bar code held across
            // the screen runs down the frame
            text = decode(rotate(data, frameWidth, frameHeight), frameHeight, frameWidth);
        }
        if (text != null) {
            // The camera closes before finish so no further frame can produce a second result.
            closeCamera();
            Intent result = new Intent();
            result.putExtra("code", text);
            setResult(RESULT_OK, result);
            finish();
        }
    }

    /** The text of the code in the frame's luminance (its first width * height bytes), or null. */
    private String decode(byte[] luminance, int width, int height) {
        // No crop and no mirroring. Only the first width * height bytes are read.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false);
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    /** The luminance plane turned a quarter clockwise. */
    private static byte[] rotate(byte[] data, int width, int height) {
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixel (x, y) moves to row x, column height - 1 - y of an image height pixels
                // wide. For example, with width 4 and height 2, pixel (0, 0) lands at index 1.
                rotated[x * height + height - 1 - y] = data[y * width + x];
            }
        }
        return rotated;
    }
}

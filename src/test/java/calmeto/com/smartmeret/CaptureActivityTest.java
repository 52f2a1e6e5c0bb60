/*
 * Drives the QR scan screen with synthetic camera frames and checks that a decoded code is
 * returned to its caller. frame builds NV21 previews. The test fires the preview surface callbacks
 * so the screen opens its camera, then reads that camera by reflection. It feeds one blank frame,
 * which must leave the screen open, and then one holding a QR code, which must finish the screen
 * with the text and release the camera.
 */
package calmeto.com.smartmeret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import calmeto.com.smartmeret.Zxing.CaptureActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.util.Arrays;

public class CaptureActivityTest extends CloudTestBase {

    /** A 640 x 480 NV21 preview frame: white, with the QR code of text in the middle when given. */
    private static byte[] frame(String text) throws Exception {
        int width = 640, height = 480;
        // NV21 is a full luminance plane plus half as many chroma bytes: 640 * 480 * 3 / 2 =
        // 460800.
        byte[] nv21 = new byte[width * height * 3 / 2];
        Arrays.fill(nv21, 0, width * height, (byte) 0xFF);
        // 0x80 in every chroma byte means no colour, so the frame is plain grey-scale.
        Arrays.fill(nv21, width * height, nv21.length, (byte) 0x80);
        if (text != null) {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            int left = (width - 300) / 2, top = (height - 300) / 2;
            for (int y = 0; y < 300; y++) {
                for (int x = 0; x < 300; x++) {
                    // Dark modules become black luminance pixels. The code starts at left 170, top
                    // 90, so module (0, 0) lands at index 90 * 640 + 170 = 57770.
                    if (code.get(x, y)) nv21[(top + y) * width + left + x] = 0;
                }
            }
        }
        return nv21;
    }

    @Test
    public void scannedCodeGoesBackToTheCaller() throws Exception {
        // as Plantdevicefragment starts it to add a datalogger
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class);
        intent.putExtra("class", BaseHomeAct.class.getName());
        intent.putExtra("id", "1");
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        SurfaceView preview = capture.findViewById(R.id.preview_view);
        // Robolectric never creates a real surface, so each registered callback is told of one by
        // hand; after this the camera is expected to be previewing.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // the camera the screen opened (no other way to reach the device)
        Field field = CaptureActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        ShadowCamera camera = shadowOf((Camera) field.get(capture));
        assertTrue(camera.isPreviewing());

        // A frame with no code in it must leave the screen running.
        camera.invokePreviewCallback(frame(null));
        assertFalse(capture.isFinishing());

        camera.invokePreviewCallback(frame("A1234567890123"));
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        assertEquals("A1234567890123", shadowOf(capture).getResultIntent().getStringExtra("code"));
        assertTrue(camera.isReleased());
    }
}

/*
 * The start command (see README.md): starts the stand-in cloud, then the launcher activity under
 * Robolectric, which is this project's host here; prints the texts of the screen it shows and
 * saves a picture of it to target/start-screen.png. With the run setting start.app=wificonfig it
 * starts the datalogger Wi-Fi set-up tool instead, as its tests do: the stand-in datalogger, the
 * phone joined to its hotspot, and LinkMainActivity once the datalogger has connected.
 * Run with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dstart.app=wificonfig]
 */
package standin;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import calmeto.com.smartmeret.LoginAct;

import com.calmeto.wificonfig.Link.ui.LinkSetupTest;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        CloudServer cloud = CloudServer.start();
        System.out.println("stand-in cloud on 127.0.0.1:" + cloud.port());
        Activity activity;
        if ("wificonfig".equals(System.getProperty("start.app"))) {
            LinkSetupTest link = new LinkSetupTest();
            link.startDatalogger();
            activity = link.connected();
        } else {
            activity = Robolectric.buildActivity(LoginAct.class).setup().get();
        }
        System.out.println("== " + activity.getClass().getSimpleName());
        View root = activity.getWindow().getDecorView();
        print(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView());
        }
        Bitmap picture = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture of the screen: target/start-screen.png");
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView t = (TextView) view;
            String text = t.getText().length() > 0 ? t.getText().toString()
                    : t.getHint() == null ? "" : "[" + t.getHint() + "]";
            if (!text.isEmpty()) {
                System.out.println(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}

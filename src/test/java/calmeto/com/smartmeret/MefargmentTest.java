/*
 * Checks the Me tab of BaseHomeAct. After login it shows the account's name, alarm, plant and
 * device counts and user type. A name edited on AdmininfoAct appears once the home activity is
 * paused and resumed. A scanned web-login code is confirmed through QRcodeLoginMainActivity and
 * recorded in the cloud state. Each test finds the tab by tapping me_rb and filtering the fragment
 * manager's fragments for a Mefargment.
 */
package calmeto.com.smartmeret;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import calmeto.com.smartmeret.Zxing.CaptureActivity;
import calmeto.com.smartmeret.fragment.home.Mefargment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class MefargmentTest extends CloudTestBase {

    /**
     * requireView throws if the fragment's view has not been created yet.
     */
    private static String text(Fragment f, int id) {
        return ((TextView) f.requireView().findViewById(id)).getText().toString();
    }

    @Test
    public void theMeTabShowsTheAccountAndAChangedDisplayName() {
        LoginAct login = openLogin("solar", "solar123");
        login.findViewById(R.id.login_btn).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        // Builds home from the intent the login started, keeping the controller so its lifecycle
        // can be driven later.
        ActivityController<BaseHomeAct> controller = Robolectric.buildActivity(BaseHomeAct.class, shadowOf(login).getNextStartedActivity()).setup();
        BaseHomeAct home = controller.get();
        home.findViewById(R.id.me_rb).performClick();
        settle();
        Fragment tab = home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof Mefargment).findFirst().get();
        // Waits until all four values are shown before checking the user type.
        waitFor(() -> text(tab, R.id.usertv).equals("Solar Owner") && text(tab, R.id.alarm_count_tv).equals("7")
                && text(tab, R.id.plantsum_tv).equals("3") && text(tab, R.id.devicesum_tv).equals("6"));
        assertEquals(home.getString(R.string.owner), text(tab, R.id.user_type));

        tab.requireView().findViewById(R.id.right).performClick();
        Intent edit = shadowOf(home).getNextStartedActivity();
        AdmininfoAct admin = Robolectric.buildActivity(AdmininfoAct.class, edit).setup().get();
        assertEquals("Solar Owner", ((EditText) admin.findViewById(R.id.name_det)).getText().toString());
        ((EditText) admin.findViewById(R.id.name_det)).setText("Roof Boss");
        admin.findViewById(R.id.savebtn).performClick();
        waitFor(admin::isFinishing);

        // Pausing and resuming home makes the tab show the saved name.
        controller.pause().resume();
        waitFor(() -> text(tab, R.id.usertv).equals("Roof Boss"));
    }

    @Test
    public void aScannedWebCodeLogsThePageIn() {
        BaseHomeAct home = signIn();
        home.findViewById(R.id.me_rb).performClick();
        settle();
        Fragment tab = home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof Mefargment).findFirst().get();
        // Camera permission is granted beforehand, so the scan tap goes on to start
        // CaptureActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tab.requireView().findViewById(R.id.scan_lin).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());

        String key = "0123456789abcdef0123456789abcdef";
        // Returns a scan result whose code extra is a URL carrying the 32-character key as its key
        // parameter.
        shadowOf(home).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("code", "http://www.solarportal.example/qr?key=" + key));
        QRcodeLoginMainActivity confirm = follow(home, QRcodeLoginMainActivity.class);
        assertEquals("solar", ((TextView) confirm.findViewById(R.id.usertv)).getText().toString());
        confirm.findViewById(R.id.login_btn).performClick();
        waitFor(confirm::isFinishing);
        // The first entry of qrcodeLogins holds the key taken from the URL, showing the confirm
        // sent it to the cloud.
        assertEquals(key, cloud.state.getAsJsonArray("qrcodeLogins").get(0).getAsJsonObject().get("key").getAsString());
    }
}

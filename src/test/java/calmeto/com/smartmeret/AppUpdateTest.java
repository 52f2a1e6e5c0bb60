/*
 * Checks that the home screen offers an update only when the cloud reports a newer version, and
 * that accepting the offer downloads and installs the package. Outcomes collects the EventBus
 * codes while the test signs in twice: first with the cloud's update entry as it starts, then
 * after raising that entry's version to 1.0.1.1. Registration happens inside the test, after
 * CloudTestBase has replaced the default bus, and is undone after each test.
 */
package calmeto.com.smartmeret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import calmeto.com.smartmeret.bean.MessageEvent;
import calmeto.com.smartmeret.utils.ConstantAction;
import calmeto.com.smartmeret.utils.ConstantData;
import com.calmeto.wificonfig.Link.util.CommonDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppUpdateTest extends CloudTestBase {
    public static class Outcomes {
        /**
         * Events can be posted from network threads while waitFor reads this list on the test
         * thread, so a copy-on-write list is used.
         */
        final List<Integer> codes = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onMessageEvent(MessageEvent event) {
            codes.add(event.getCode());
        }
    }

    private final Outcomes outcomes = new Outcomes();

    @After
    public void unregister() {
        EventBus.getDefault().unregister(outcomes);
    }

    @Test
    public void theHomeOffersAndInstallsANewerVersionOnly() throws Exception {
        EventBus.getDefault().register(outcomes);
        signIn();
        waitFor(() -> outcomes.codes.contains(ConstantAction.UPDATE_REQUEST_NEW_VERSION));
        // The version check has finished, yet no update dialog is shown for the unchanged version.
        assertFalse(ShadowDialog.getLatestDialog() instanceof CommonDialog);

        cloud.state.getAsJsonObject("update").addProperty("ver", "1.0.1.1");
        // Lets the app ask to install packages, so accepting the offer can lead to the install
        // intent checked below.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        BaseHomeAct home = signIn();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        // The download runs off the main thread, so the install intent has to be awaited.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);

        Intent install = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(ConstantData.FILE_PROVIDER_PARAM, install.getData().getAuthority());
        File apk = new File(Environment.getExternalStorageDirectory(), "download/SmartMeter.apk");
        // The saved file's text must end with the version just set, which ties the download to
        // this offer.
        assertTrue(new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8).endsWith("1.0.1.1"));
    }
}

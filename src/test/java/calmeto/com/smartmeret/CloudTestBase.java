package calmeto.com.smartmeret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import calmeto.com.smartmeret.okhttputils.OkhttpUtil;
import calmeto.com.smartmeret.utils.SharedPreferencesUtils;
import com.calmeto.wificonfig.Link.util.CustomToast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.CloudServer;

/**
 * Runs each test against a fresh stand-in cloud, and drives the app's own screens to get there.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CloudTestBase {
    protected CloudServer cloud;

    @Before
    public void startCloud() throws ReflectiveOperationException {
        cloud = CloudServer.start();
        // A fresh app has a fresh EventBus: the screens of earlier tests, never destroyed, stay
        // subscribed to the old one and no longer hear this test's events.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // CustomToast keeps its Toast in a static field; one made in an earlier test is not seen
        CustomToast.calcelToast();
    }

    /** Runs the main looper (answers arrive from the network threads) until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The cloud can't be reached: nothing listens on the proxy's port, and the client keeps no open connection. */
    protected static void cutOffTheCloud(OkHttpClient client) throws IOException {
        try (ServerSocket free = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(free.getLocalPort()));
        }
        waitFor(() -> client.dispatcher().runningCallsCount() == 0);
        client.connectionPool().evictAll();
    }

    /** The app's own OkHttp client, the one OkhttpUtil sends through. */
    protected static OkHttpClient okhttpUtilClient() {
        try {
            Field field = OkhttpUtil.class.getDeclaredField("client");
            field.setAccessible(true);
            return (OkHttpClient) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Waits until every request the app made has been answered and its answer handled (a tab's
     * late answer would otherwise land on the tab shown after it).
     */
    protected static void answered() {
        OkHttpClient client = okhttpUtilClient();
        waitFor(() -> client.dispatcher().runningCallsCount() == 0);
        settle();
    }

    /** Lets queued main-thread work run, such as toasts posted with a small delay. */
    protected static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Opens the launcher, accepts the first-run agreement and types the user name and password. */
    protected static LoginAct openLogin(String user, String password) {
        boolean firstRun = !SharedPreferencesUtils.getSplash(RuntimeEnvironment.getApplication(), "POLICY_AGREE_FLAG");
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        if (firstRun) {
            ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        }
        ((EditText) login.findViewById(R.id.name_ed)).setText(user);
        ((EditText) login.findViewById(R.id.pass_ed)).setText(password);
        return login;
    }

    /** Logs in through LoginAct and returns the home screen it opens. */
    protected static BaseHomeAct signIn() {
        return signInController().get();
    }

    /** Logs in through LoginAct and returns the controller of the home screen it opens. */
    protected static ActivityController<BaseHomeAct> signInController() {
        LoginAct login = openLogin("solar", "solar123");
        login.findViewById(R.id.login_btn).performClick();
        waitFor(() -> shadowOf(login).getNextStartedActivity() != null || login.isFinishing());
        Intent home = shadowOf(login).peekNextStartedActivity();
        if (home == null) {
            home = new Intent(login, BaseHomeAct.class);
        }
        assertEquals(BaseHomeAct.class.getName(), home.getComponent().getClassName());
        return Robolectric.buildActivity(BaseHomeAct.class, home).setup();
    }

    /** Makes the device's readings the same in every hour, so "now" gives that value. */
    protected void flatReadings(String sn, String series, double value) {
        JsonArray hours = new JsonArray();
        for (int h = 0; h < 24; h++) {
            hours.add(value);
        }
        for (JsonElement e : cloud.state.getAsJsonArray("readings")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("sn").getAsString().equals(sn)) {
                r.add(series, hours);
            }
        }
    }

    /** Starts the activity that the given one asked for, as the system would. */
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }
}

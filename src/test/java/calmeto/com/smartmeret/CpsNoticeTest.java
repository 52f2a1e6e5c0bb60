/*
 * Drives the home screen's notice pop-ups and the upgrade download through Robolectric against the
 * fake cloud, editing cloud.state's notices array before sign-in to pick which notice is served.
 * Each test signs in and fires the notice alarm with fireNoticeAlarm. It then waits for a dialog
 * of a given type with waitForDialog, or for the notice call to finish with noticeAnswered, and
 * checks what is on screen and what ADPreferencesUtils recorded under CALMETO_IS_AD_SHOW and
 * CALMETO_IS_AD_OPEN. Changes to cloud.state are made while holding cloud's lock, and two tests
 * also hold that lock to keep an answer back until a screen has been torn down.
 */
package calmeto.com.smartmeret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import calmeto.com.smartmeret.utils.DownloadUtil;

import com.calmeto.cpslib.GuideDialog;
import com.calmeto.cpslib.util.ADPreferencesUtils;
import com.calmeto.upgradelib.DownloadActivity;
import com.calmeto.upgradelib.view.UpgradeDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

public class CpsNoticeTest extends CloudTestBase {

    /**
     * FileProvider keeps each authority's folders in a static cache, but every Robolectric test has
     * folders of its own: forgotten before and after these tests, so neither they nor a later test
     * (AppUpdateTest) meet another test's folders.
     */
    @Before
    @After
    public void forgetFileProviderFolders() throws Exception {
        // sCache is a private static field, so it is reached by reflection and read with
        // get(null); if the library had no field of that name, getDeclaredField would throw and
        // fail every test in this class.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Lets the home screen's repeating notice alarm go off once, as the system would. */
    private static void fireNoticeAlarm(BaseHomeAct home) {
        // The Robolectric shadow of the alarm manager holds the alarms the screen scheduled, so
        // the test can fire one at once instead of waiting for its time.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE));
        // fireAlarm needs an alarm that is actually queued, so this waits until
        // peekNextScheduledAlarm returns one.
        waitFor(() -> alarms.peekNextScheduledAlarm() != null);
        // Only the next alarm is fired, so calling this helper again fires the following one, as
        // the later steps of several tests do.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Lets the work started by the alarm, such as sending the notice request, run before the
        // caller goes on.
        settle();
    }

    /** Waits until the notice service has answered and the answer has been handled. */
    private static void noticeAnswered() {
        // Finished means the shared OkHttpUtils client has no call running. This only holds once
        // the notice request has been sent, which is why it follows fireNoticeAlarm, whose settle
        // step runs the alarm's work first.
        waitFor(() -> OkHttpUtils.client().dispatcher().runningCallsCount() == 0);
        settle();
    }

    /**
     * Returns the newest dialog only when it is of the requested type and showing, so a dismissed
     * dialog of the same type is not taken as the answer.
     */
    private static <T extends Dialog> T waitForDialog(Class<T> type) {
        waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    @Test
    public void heldNoticePopsUpWithItsPictureAndButton() {
        BaseHomeAct home = signIn();
        fireNoticeAlarm(home);
        GuideDialog notice = waitForDialog(GuideDialog.class);
        // btn_enter is looked up in the dialog, not in the activity, because it belongs to the
        // notice's own layout.
        TextView button = notice.findViewById(R.id.btn_enter);
        // the button shows once the picture is in
        waitFor(() -> button.getVisibility() == View.VISIBLE);
        // A non-null drawable shows the notice picture was loaded into ad_show_tv before the
        // button became visible.
        assertNotNull(((ImageView) notice.findViewById(R.id.ad_show_tv)).getDrawable());
        assertEquals("Read more", button.getText().toString());

        // The click must open the notice's link in a browser through an ACTION_VIEW intent and
        // close the dialog at the same time.
        button.performClick();
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.solarportal.example/news/summer-care", web.getDataString());
        assertFalse(notice.isShowing());
    }

    @Test
    public void noticeClosedWithoutItsButtonsHoldsBackNoLaterNotice() {
        // The picture URL is changed while holding cloud's lock, so the fake service never reads
        // the notices array in the middle of the edit.
        synchronized (cloud) {
            // a picture not loaded before, so it comes in only after the notice shows
            cloud.state.getAsJsonArray("notices").get(0).getAsJsonObject()
                    .addProperty("picture", "http://cps.vendor.example/cps/img/summer.png?late");
        }
        BaseHomeAct home = signIn();
        fireNoticeAlarm(home);
        GuideDialog notice = waitForDialog(GuideDialog.class);
        // cancel closes the dialog as a back press or outside tap would, without going through
        // btn_enter or the close button.
        notice.cancel();
        // its picture, coming in after that, does not bring it back
        waitFor(() -> ((ImageView) notice.findViewById(R.id.ad_show_tv)).getDrawable() != null);
        assertFalse(notice.isShowing());
        // A second alarm has to put up a new dialog, so the canceled notice did not leave anything
        // behind that blocks later notices.
        fireNoticeAlarm(home);
        waitFor(() -> ShadowDialog.getLatestDialog() != notice && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aPictureNoticeWithoutItsPictureClosesItself() {
        synchronized (cloud) {
            // The first notice becomes a msgType 1 entry with no picture field. Its dialog is
            // expected to be created but never left showing, and no shown flag is recorded.
            cloud.state.getAsJsonArray("notices").set(0, JsonParser.parseString("{\"clientContent\": \"14\", \"msgType\": 1,"
                    + " \"url\": \"{\\\"appid\\\": \\\"wx01\\\"}\", \"appid\": \"wx01\", \"path\": \"pages/news\", \"showBtn\": 1}"));
        }
        BaseHomeAct home = signIn();
        fireNoticeAlarm(home);
        // Waits for the notice answer to be handled, because with no picture there is no visible
        // dialog to wait for.
        noticeAnswered();
        assertTrue(ShadowDialog.getLatestDialog() instanceof GuideDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ADPreferencesUtils.getSplash(home, "CALMETO_IS_AD_SHOW"));
    }

    @Test
    public void aDownloadLeftBeforeItEndsOffersNoInstall() throws Exception {
        // The LIB_DOWNLOAD_VERSION extra carries the apk URL that DownloadActivity downloads.
        Intent download = new Intent(RuntimeEnvironment.getApplication(), DownloadActivity.class)
                .putExtra(DownloadActivity.LIB_DOWNLOAD_VERSION, "http://updates.example/bin/apk/SmartMeter.apk");
        // the apk comes only once the download screen is gone
        synchronized (cloud) {
            // The whole activity lifecycle up to destroy runs while the lock is held, so the
            // download cannot get its answer until the screen is already gone.
            Robolectric.buildActivity(DownloadActivity.class, download).setup().pause().stop().destroy();
        }
        // DownloadUtil uses its own private OkHttpClient, not the OkHttpUtils one, so the test
        // reaches it by reflection to wait on the call that download actually makes.
        Field field = DownloadUtil.class.getDeclaredField("okHttpClient");
        field.setAccessible(true);
        OkHttpClient client = (OkHttpClient) field.get(DownloadUtil.get());
        waitFor(() -> client.dispatcher().runningCallsCount() == 0);
        settle();
        // Once the download call has ended, no UpgradeDialog may be the latest dialog, because its
        // activity was destroyed before the apk arrived.
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpgradeDialog);
    }

    @Test
    public void upgradeNoticeDownloadsItsApkAndOffersTheInstall() {
        String apkUrl = "http://updates.example/bin/apk/SmartMeter.apk";
        synchronized (cloud) {
            // With the first notice removed, the notice served next is expected to be the upgrade
            // notice, whose version text is checked below.
            cloud.state.getAsJsonArray("notices").remove(0);
        }
        BaseHomeAct home = signIn();
        fireNoticeAlarm(home);
        GuideDialog notice = waitForDialog(GuideDialog.class);
        assertEquals("V1.1.0", ((TextView) notice.findViewById(R.id.ad_version)).getText().toString());

        // peekNextStartedActivity leaves the intent in the queue, so follow can still start
        // DownloadActivity from it on the next lines.
        notice.findViewById(R.id.ad_sure_btn).performClick();
        Intent next = shadowOf(home).peekNextStartedActivity();
        assertEquals(apkUrl, next.getStringExtra(DownloadActivity.LIB_DOWNLOAD_VERSION));
        DownloadActivity download = follow(home, DownloadActivity.class);
        UpgradeDialog offer = waitForDialog(UpgradeDialog.class);
        // The apk is expected under external storage at download/SmartMeter.apk, and File.length
        // returns 0 for a missing file, so a positive length means bytes were written.
        File apk = new File(Environment.getExternalStorageDirectory(), "download/SmartMeter.apk");
        assertTrue(apk.length() > 0);

        // submit should start the installer with an ACTION_VIEW intent typed as an Android
        // package, pointing at the downloaded file, and should finish the download screen.
        offer.findViewById(R.id.submit).performClick();
        Intent install = shadowOf(download).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().toString().endsWith("SmartMeter.apk"));
        assertTrue(download.isFinishing());
    }

    @Test
    public void noticeIsNotShownAgainWhileRecordedAsShownOrOpened() {
        // an event notice without a picture shows nothing and holds back no later notice
        JsonArray notices = cloud.state.getAsJsonArray("notices");
        JsonElement held;
        synchronized (cloud) {
            held = notices.set(0, JsonParser.parseString("{\"clientContent\": \"14\", \"msgType\": 2, \"title\": \"Open day\"}"));
        }
        BaseHomeAct home = signIn();
        fireNoticeAlarm(home);
        noticeAnswered();
        // The event notice with no picture shows nothing, so it is not recorded as shown and the
        // next alarm may still show a notice.
        assertFalse(ADPreferencesUtils.getSplash(home, "CALMETO_IS_AD_SHOW"));
        synchronized (cloud) {
            // Putting the original notice back means the next alarm serves a notice that does
            // show.
            notices.set(0, held);
        }
        fireNoticeAlarm(home);
        GuideDialog notice = waitForDialog(GuideDialog.class);
        // The test waits until close_layout is visible before checking the shown flag, which is
        // expected to be set while the dialog is open.
        waitFor(() -> notice.findViewById(R.id.close_layout).getVisibility() == View.VISIBLE);
        assertTrue(ADPreferencesUtils.getSplash(home, "CALMETO_IS_AD_SHOW"));

        // still on screen: the next answer is dropped
        fireNoticeAlarm(home);
        noticeAnswered();
        // The answer to the third alarm must not create a new dialog while the current one is on
        // screen, so the latest dialog is still this one.
        assertSame(notice, ShadowDialog.getLatestDialog());

        // closed by the user, so recorded as opened: no more notices
        notice.findViewById(R.id.btn_close_iv).performClick();
        // The close button records CALMETO_IS_AD_OPEN, and from then on later answers are dropped:
        // the latest dialog is still the old one, and it is no longer showing.
        assertTrue(ADPreferencesUtils.getSplash(home, "CALMETO_IS_AD_OPEN"));
        fireNoticeAlarm(home);
        noticeAnswered();
        assertSame(notice, ShadowDialog.getLatestDialog());
        assertFalse(notice.isShowing());
    }
}

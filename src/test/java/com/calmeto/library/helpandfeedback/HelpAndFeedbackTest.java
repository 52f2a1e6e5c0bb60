/*
 * Runs the help and feedback screens under Robolectric against a seeded feedback server, whose
 * state the tests inspect through cloud.state. Screens start with the same user Parcelable the hub
 * passes on. They are opened through an ActivityController when a test must destroy the screen,
 * and directly otherwise. The hub is checked by reading the intents it starts rather than by
 * following them. Lists are RecyclerViews, read by item count and by laid-out row, and tapped with
 * raw touch events. Server records are read as deep copies taken under the cloud lock, and each
 * form is checked for the fields it saves and for the toasts that refuse bad input.
 */
package com.calmeto.library.helpandfeedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import calmeto.com.smartmeret.CloudTestBase;

import com.calmeto.library.helpandfeedback.activity.AdvisoryActivity;
import com.calmeto.library.helpandfeedback.activity.CFBVideoPlayerActivity;
import com.calmeto.library.helpandfeedback.activity.DocActivity;
import com.calmeto.library.helpandfeedback.activity.DocLinkActivity;
import com.calmeto.library.helpandfeedback.activity.FeedBackHistorySingleActivity;
import com.calmeto.library.helpandfeedback.activity.HelpAndFeedbackActivity;
import com.calmeto.library.helpandfeedback.activity.SuggestionAndTeamWorkActivity;
import com.calmeto.library.helpandfeedback.activity.UrgentFeedbackActivity;
import com.calmeto.library.helpandfeedback.bean.UserInfo;
import com.calmeto.library.helpandfeedback.flowLayout.TagFlowLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The help and feedback screens against the stand-in CFB server, opened as the Me tab (the hub)
 * and the hub (the others) open them.
 */
public class HelpAndFeedbackTest extends CloudTestBase {

    /** The user as the Me tab hands it over, for the seeded account solar. */
    private static Bundle userExtras() {
        // The tests below assert that getName ends up as usr in saved records and qName as
        // username, with phone and email sent as given.
        UserInfo user = new UserInfo();
        user.setId("1001");
        user.setName("solar");
        user.setqName("Solar Owner");
        user.setPhone("13800138000");
        user.setEmill("owner@example.com");
        user.setPhoto("");
        user.setSkinResId(R.color.main_layout_bar_default);
        Bundle bundle = new Bundle();
        // Every screen reads the user from this key.
        bundle.putParcelable("USER_FEED_BACK", user);
        return bundle;
    }

    private static <T extends Activity> ActivityController<T> start(Class<T> screen, Bundle extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtras(extras);
        // setup drives the activity through create, start, resume and becoming visible, so its
        // first load has begun by the time this returns.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    private static <T extends Activity> T open(Class<T> screen, Bundle extras) {
        return start(screen, extras).get();
    }

    /** A question's thread as the hub opens it; destroy it to stop its refresh timer. */
    private static ActivityController<FeedBackHistorySingleActivity> openThread(String questionId) {
        // Storage permission is granted before the screen is created, so it is already held when
        // the thread starts.
        grantStorage();
        Bundle extras = userExtras();
        // paramVal carries the id of the question the thread loads.
        extras.putString("paramVal", questionId);
        return start(FeedBackHistorySingleActivity.class, extras);
    }

    private static HelpAndFeedbackActivity openHub() {
        HelpAndFeedbackActivity hub = open(HelpAndFeedbackActivity.class, userExtras());
        // The hub loads the user's questions asynchronously, and waiting for the first row keeps a
        // test from seeing an empty list.
        waitFor(() -> rows(hub, R.id.question_recyclerview) > 0);
        return hub;
    }

    private static int rows(Activity a, int recyclerId) {
        // This is the adapter's item count, which includes rows that are not laid out on screen.
        return ((RecyclerView) a.findViewById(recyclerId)).getAdapter().getItemCount();
    }

    private static String rowText(Activity a, int recyclerId, int position) {
        RecyclerView rv = a.findViewById(recyclerId);
        // A row has a view only once the layout manager has placed it, so this waits for that
        // before reading its title.
        waitFor(() -> rv.getLayoutManager().findViewByPosition(position) != null);
        return ((TextView) rv.getLayoutManager().findViewByPosition(position).findViewById(R.id.title_tv)).getText().toString();
    }

    private static void touch(View target, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        target.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A finger's tap on a list row. */
    private static void tapRow(Activity a, int recyclerId, int position) {
        RecyclerView rv = a.findViewById(recyclerId);
        waitFor(() -> rv.getLayoutManager().findViewByPosition(position) != null);
        View row = rv.getLayoutManager().findViewByPosition(position);
        // Unlike performClick, a down and up at the row's centre go through the list's own touch
        // handling, so item listeners that watch touches see the tap.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        touch(rv, MotionEvent.ACTION_DOWN, x, y);
        touch(rv, MotionEvent.ACTION_UP, x, y);
    }

    private static void click(Activity a, int id) {
        // settle runs after the click so that work posted by the handler gets its turn before the
        // test reads the screen.
        a.findViewById(id).performClick();
        settle();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private JsonArray saved(String name) {
        // The lock is held while copying so the server cannot change the array mid-copy, and
        // callers then read the copy without the lock. A missing array reads as empty, so counts
        // start at 0.
        synchronized (cloud) {
            JsonArray a = cloud.state.getAsJsonArray(name);
            return a == null ? new JsonArray() : a.deepCopy();
        }
    }

    private JsonObject question(int id) {
        // Scans a fresh snapshot and returns null when no question has that id.
        for (var e : saved("questions")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void hubLeadsToEachScreenWithTheUserAndListsTheUsersQuestions() {
        HelpAndFeedbackActivity hub = openHub();
        // The seeded account has two questions, listed in this order.
        assertEquals(2, rows(hub, R.id.question_recyclerview));
        assertEquals("Income shows zero", rowText(hub, R.id.question_recyclerview, 0));
        assertEquals("Roof logger offline", rowText(hub, R.id.question_recyclerview, 1));

        // entries and screens are parallel arrays. The manual and advisory entries both open
        // DocActivity, told apart by IS_DOC. The suggestion and cooperation entries both open
        // SuggestionAndTeamWorkActivity, told apart by IS_SUGGESTION.
        int[] entries = {R.id.online_doc_tv, R.id.pro_advisory_tv, R.id.urgent_feedback_tv, R.id.suggestion_tv, R.id.team_work_tv};
        Class<?>[] screens = {DocActivity.class, DocActivity.class, UrgentFeedbackActivity.class,
                SuggestionAndTeamWorkActivity.class, SuggestionAndTeamWorkActivity.class};
        for (int i = 0; i < entries.length; i++) {
            hub.findViewById(entries[i]).performClick();
            // getNextStartedActivity takes the oldest started intent not yet read, so each click
            // is matched to its own intent.
            Intent next = shadowOf(hub).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            UserInfo user = next.getExtras().getParcelable("USER_FEED_BACK");
            assertEquals("solar", user.getName());
            // For indexes 0 and 1, IS_DOC must be present and true only for the manual. The urgent
            // screen at index 2 has no flag check. For indexes 3 and 4, IS_SUGGESTION is true only
            // for the suggestion entry.
            if (i < 2) {
                assertTrue(next.hasExtra("IS_DOC"));
                assertEquals(i == 0, next.getBooleanExtra("IS_DOC", false));
            } else if (i > 2) {
                assertTrue(next.hasExtra(SuggestionAndTeamWorkActivity.IS_SUGGESTION));
                assertEquals(i == 3, next.getBooleanExtra(SuggestionAndTeamWorkActivity.IS_SUGGESTION, false));
            }
        }

        tapRow(hub, R.id.question_recyclerview, 1);
        Intent thread = shadowOf(hub).getNextStartedActivity();
        assertEquals(FeedBackHistorySingleActivity.class.getName(), thread.getComponent().getClassName());
        // The second listed question has id 1, which reaches the thread as a string.
        assertEquals("1", thread.getStringExtra("paramVal"));
    }

    @Test
    public void onlineManualPagesAndASearchNarrowsIt() {
        HelpAndFeedbackActivity hub = openHub();
        hub.findViewById(R.id.online_doc_tv).performClick();
        DocActivity docs = follow(hub, DocActivity.class);
        // The manual comes 10 titles per page.
        waitFor(() -> rows(docs, R.id.recyclerView) == 10);
        assertEquals("Mounting the inverter", rowText(docs, R.id.recyclerView, 0));

        // pull up at the end of the list: the next page is added
        pullUp(docs);
        waitFor(() -> rows(docs, R.id.recyclerView) == 12);

        // the next page of a search (11 titles with "ing") holds its last match only
        EditText search = docs.findViewById(R.id.doc_search_et);
        search.setText("ing");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Eleven titles contain ing, so the first page shows 10 and the next page adds the one
        // left, for 11.
        waitFor(() -> rows(docs, R.id.recyclerView) == 10);
        pullUp(docs);
        waitFor(() -> rows(docs, R.id.recyclerView) > 10);
        assertEquals(11, rows(docs, R.id.recyclerView));

        // The query is lower case while the titles read Wi-Fi, so matching ignores case.
        search.setText("wi-fi");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> rows(docs, R.id.recyclerView) == 2);
        assertEquals("Connecting the datalogger to Wi-Fi", rowText(docs, R.id.recyclerView, 0));
        assertEquals("Wi-Fi signal too weak", rowText(docs, R.id.recyclerView, 1));

        // pull down: the search is asked again
        pull(docs, 100, 300);
        waitFor(() -> rows(docs, R.id.recyclerView) > 0);
        assertEquals(2, rows(docs, R.id.recyclerView));
    }

    /** A finger's drag on the manual's list, once the last pull's spinner is gone. */
    private static void pull(Activity docs, float fromY, float toY) {
        // Idling the main looper for 2 seconds lets a previous refresh or load finish, so the new
        // drag is not lost to it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View refresh = docs.findViewById(R.id.refreshLayout);
        float x = refresh.getWidth() / 2f;
        // A down, one move and an up make a single drag. A move up the screen loads more, and a
        // move down refreshes.
        touch(refresh, MotionEvent.ACTION_DOWN, x, fromY);
        touch(refresh, MotionEvent.ACTION_MOVE, x, toY);
        touch(refresh, MotionEvent.ACTION_UP, x, toY);
    }

    /** Pulls up at the end of the manual's list. */
    private static void pullUp(Activity docs) {
        RecyclerView list = docs.findViewById(R.id.recyclerView);
        // Scrolling to the last item and waiting until the list cannot scroll further down puts
        // the list at its end, where an upward drag asks for the next page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor(() -> !list.canScrollVertically(1));
        pull(docs, 300, 100);
    }

    @Test
    public void advisoryModeListsTheConsultationDocumentsAndOpensTheirPages() {
        HelpAndFeedbackActivity hub = openHub();
        hub.findViewById(R.id.pro_advisory_tv).performClick();
        DocActivity docs = follow(hub, DocActivity.class);
        // In advisory mode the list holds the 2 consultation documents and the search field is
        // hidden.
        waitFor(() -> rows(docs, R.id.recyclerView) == 2);
        assertEquals("Choosing an inverter size", rowText(docs, R.id.recyclerView, 0));
        assertEquals(View.GONE, docs.findViewById(R.id.doc_search_et).getVisibility());

        tapRow(docs, R.id.recyclerView, 1);
        Intent page = shadowOf(docs).getNextStartedActivity();
        assertEquals(DocLinkActivity.class.getName(), page.getComponent().getClassName());
        // The link handed on carries the id of the second document, 12.
        assertEquals("http://cfb.vendor.example/cfb/doc?id=12", page.getStringExtra(DocActivity.PARAM_LINK));

        click(docs, R.id.advisory_btn);
        assertEquals(AdvisoryActivity.class.getName(), shadowOf(docs).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anAdvisoryIsSavedWithItsProductTypeAndTheCallButtonDialsTheServersNumber() {
        AdvisoryActivity advisory = open(AdvisoryActivity.class, userExtras());
        // The name field is prefilled with the user's qName.
        assertEquals("Solar Owner", ((TextView) advisory.findViewById(R.id.cfb_name_et)).getText().toString());

        TagFlowLayout types = advisory.findViewById(R.id.flowlayout);
        // The third tag, at child index 2, is saved as product type 3, so tag positions are stored
        // one-based.
        types.getChildAt(2).performClick();
        type(advisory, R.id.question_desc_et, "Which datalogger fits a 30 kW plant?");
        click(advisory, R.id.demand_submit_tv);
        waitFor(() -> saved("consults").size() == 1);
        JsonObject consult = saved("consults").get(0).getAsJsonObject();
        assertEquals("3", consult.get("productType").getAsString());
        assertEquals("Which datalogger fits a 30 kW plant?", consult.get("content").getAsString());
        assertEquals("Solar Owner", consult.get("username").getAsString());
        assertEquals("13800138000", consult.get("phoneNo").getAsString());
        assertEquals("owner@example.com", consult.get("email").getAsString());
        assertEquals("solar", consult.get("usr").getAsString());
        waitFor(() -> advisory.getString(R.string.submit_succ).equals(ShadowToast.getTextOfLatestToast()));
        // A successful save clears the question text.
        assertEquals("", ((TextView) advisory.findViewById(R.id.question_desc_et)).getText().toString());

        click(advisory, R.id.quick_feedback2);
        Intent dial = shadowOf(advisory).getNextStartedActivity();
        // The call button prepares a dial intent with the server's number, so no call is placed.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-800-1234", dial.getDataString());
    }

    @Test
    public void anAdvisoryWithAnEmptyOrBadFieldIsRefused() {
        AdvisoryActivity advisory = open(AdvisoryActivity.class, userExtras());
        type(advisory, R.id.question_desc_et, "A question");

        // Each submit below breaks one field at a time and is refused with its own toast: an empty
        // phone, then a malformed email, then a blank question.
        type(advisory, R.id.phone_et, "");
        click(advisory, R.id.demand_submit_tv);
        assertEquals(advisory.getString(R.string.cfb_your_msg_empty_tips), ShadowToast.getTextOfLatestToast());

        type(advisory, R.id.phone_et, "13800138000");
        type(advisory, R.id.email_et, "owner-at-example");
        click(advisory, R.id.demand_submit_tv);
        assertEquals(advisory.getString(R.string.cfb_regpage_email_format_tip), ShadowToast.getTextOfLatestToast());

        type(advisory, R.id.email_et, "owner@example.com");
        // Two spaces count as empty, so the content is trimmed before the check.
        type(advisory, R.id.question_desc_et, "  ");
        click(advisory, R.id.demand_submit_tv);
        assertEquals(advisory.getString(R.string.cfb_advisory_content_empty), ShadowToast.getTextOfLatestToast());
        // settle gives any request a chance to arrive before the check that nothing was saved.
        settle();
        assertEquals(0, saved("consults").size());
    }

    @Test
    public void urgentContactShowsTheWeChatIdAndSavesItsQrCode() {
        grantStorage();
        // isSaved is static and so survives between tests in the same process. It is reset here so
        // the wait below sees this screen's save.
        UrgentFeedbackActivity.isSaved = false;
        UrgentFeedbackActivity urgent = open(UrgentFeedbackActivity.class, userExtras());
        TextView wechat = urgent.findViewById(R.id.wechart_tv);
        waitFor(() -> wechat.getText().toString().equals("WeChat: calmeto-service"));
        // The QR picture is written to the app's external pictures folder, and the file must not
        // be empty.
        waitFor(() -> UrgentFeedbackActivity.isSaved);
        File qrCode = new File(urgent.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), "calmetoQCode.png");
        assertTrue(qrCode.length() > 0);

        synchronized (cloud) {
            // Changing the server parameter and then pressing right_tv shows that the screen
            // fetches the contact again rather than keeping its first reply.
            cloud.state.getAsJsonObject("cfbParam").addProperty("wechat", "calmeto-help");
        }
        click(urgent, R.id.right_tv);
        waitFor(() -> wechat.getText().toString().equals("WeChat: calmeto-help"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures really decoded, as in the start command
    public void theThreadShowsItsPictureAndVideoAndAReplyAppears() {
        synchronized (cloud) {
            // The first question in the seeded array gets a picture and a video, which gives the
            // thread's strip two items.
            JsonObject asked = cloud.state.getAsJsonArray("questions").get(0).getAsJsonObject();
            asked.addProperty("picUrl1", "http://cfb.vendor.example/cfb/upload/wechat-qrcode.png");
            asked.addProperty("vedioUrl", "http://cfb.vendor.example/cfb/upload/roof.mp4");
        }
        ActivityController<FeedBackHistorySingleActivity> controller = openThread("1");
        FeedBackHistorySingleActivity thread = controller.get();
        // The thread starts with one entry.
        waitFor(() -> rows(thread, R.id.recyclerview) == 1);
        assertEquals(thread.getString(R.string.cfb_pro_box), ((TextView) thread.findViewById(R.id.question_type_tv)).getText().toString());
        // the question's picture (84 px wide) is decoded into the strip, and its video plays on a tap
        RecyclerView strip = thread.findViewById(R.id.pic_recyclerview);
        // Native graphics mode makes the decoded bitmap carry the picture's real width of 84 px,
        // which this check relies on.
        waitFor(() -> strip.getChildCount() == 2
                && ((ImageView) strip.getChildAt(0)).getDrawable() instanceof BitmapDrawable picture && picture.getBitmap().getWidth() == 84);
        // The second strip item is the video, and tapping it starts the player.
        tapRow(thread, R.id.pic_recyclerview, 1);
        assertEquals(CFBVideoPlayerActivity.class.getName(), shadowOf(thread).getNextStartedActivity().getComponent().getClassName());

        click(thread, R.id.submit_tv);
        // submit_tv only reveals the reply area, and send_reply sends the reply.
        assertEquals(View.VISIBLE, thread.findViewById(R.id.reply_layout).getVisibility());
        type(thread, R.id.reply_et, "Restarted, still offline");
        click(thread, R.id.send_reply);
        waitFor(() -> rows(thread, R.id.recyclerview) == 2);
        RecyclerView replies = thread.findViewById(R.id.recyclerview);
        waitFor(() -> replies.getLayoutManager().findViewByPosition(1) != null);
        View last = replies.getLayoutManager().findViewByPosition(1);
        // The new reply appears as the second entry, signed with the user's login name, followed
        // by a success toast.
        assertEquals("Restarted, still offline", ((TextView) last.findViewById(R.id.reply_content_tv)).getText().toString());
        assertEquals("solar", ((TextView) last.findViewById(R.id.reply_usr_tv)).getText().toString());
        assertEquals(thread.getString(R.string.reply_succ), ShadowToast.getTextOfLatestToast());
        controller.destroy();
    }

    @Test
    public void aReplyThatFailsKeepsItsText() throws Exception {
        ActivityController<FeedBackHistorySingleActivity> controller = openThread("1");
        FeedBackHistorySingleActivity thread = controller.get();
        waitFor(() -> rows(thread, R.id.recyclerview) == 1);
        // Cutting off OkHttpUtils' shared client makes the reply send fail.
        cutOffTheCloud(OkHttpUtils.client());
        click(thread, R.id.submit_tv);
        type(thread, R.id.reply_et, "Restarted, still offline");
        click(thread, R.id.send_reply);
        waitFor(() -> thread.getString(R.string.reply_failed).equals(ShadowToast.getTextOfLatestToast()));
        // After the failure toast the reply field still holds the typed text, so it can be sent
        // again.
        assertEquals("Restarted, still offline", ((EditText) thread.findViewById(R.id.reply_et)).getText().toString());
        controller.destroy();
    }

    @Test
    public void aRatingOfTheHandlerIsStored() {
        ActivityController<FeedBackHistorySingleActivity> controller = openThread("1");
        FeedBackHistorySingleActivity thread = controller.get();
        RecyclerView replies = thread.findViewById(R.id.recyclerview);
        waitFor(() -> replies.getLayoutManager().findViewByPosition(0) != null);
        // Tapping the first entry opens the rating dialog for the handler who answered.
        replies.getLayoutManager().findViewByPosition(0).performClick();

        android.app.Dialog rating = ShadowDialog.getLatestDialog();
        // The title is formatted with the handler's name from the seeded answer.
        assertEquals(thread.getString(R.string.evaluate_title, "Li Wei"),
                ((TextView) rating.findViewById(R.id.evaluate_title)).getText().toString());
        ((ViewGroup) rating.findViewById(R.id.ratingBar)).getChildAt(3).performClick();
        rating.findViewById(R.id.sure_tv).performClick();
        // The rating is saved as the star field of question 1.
        waitFor(() -> question(1).get("star").getAsInt() == 4);
        waitFor(() -> thread.getString(R.string.tips_evaluate_succ).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(rating.isShowing());
        controller.destroy();
    }

    @Test
    public void theSuggestionAndCooperationFormsSendTheirFields() {
        Bundle extras = userExtras();
        extras.putBoolean(SuggestionAndTeamWorkActivity.IS_SUGGESTION, true);
        SuggestionAndTeamWorkActivity suggestion = open(SuggestionAndTeamWorkActivity.class, extras);
        // In suggestion mode the cooperation submit button is hidden, and submit_tv sends the
        // suggestion.
        assertEquals(View.GONE, suggestion.findViewById(R.id.demand_submit_tv).getVisibility());
        type(suggestion, R.id.suggestion_et, "Show the weather on the plant page");
        click(suggestion, R.id.submit_tv);
        waitFor(() -> saved("suggestions").size() == 1);
        JsonObject sent = saved("suggestions").get(0).getAsJsonObject();
        assertEquals("Show the weather on the plant page", sent.get("content").getAsString());
        assertEquals("solar", sent.get("usr").getAsString());

        // The same extras are reused with the flag switched off to open the cooperation form.
        extras.putBoolean(SuggestionAndTeamWorkActivity.IS_SUGGESTION, false);
        SuggestionAndTeamWorkActivity cooperation = open(SuggestionAndTeamWorkActivity.class, extras);
        assertEquals(View.GONE, cooperation.findViewById(R.id.suggestion_et).getVisibility());
        type(cooperation, R.id.company_et, "Sun & Co");
        type(cooperation, R.id.wechart_et, "sunco");
        type(cooperation, R.id.demand_et, "Selling your dataloggers in Anhui");
        click(cooperation, R.id.demand_submit_tv);
        waitFor(() -> saved("cooperations").size() == 1);
        JsonObject offer = saved("cooperations").get(0).getAsJsonObject();
        // Name, phone and email come prefilled from the user, while company, wechat and demand
        // come from the typed fields.
        assertEquals("Solar Owner", offer.get("username").getAsString());
        assertEquals("13800138000", offer.get("phoneNo").getAsString());
        assertEquals("Sun & Co", offer.get("company").getAsString());
        assertEquals("owner@example.com", offer.get("email").getAsString());
        assertEquals("sunco", offer.get("wechat").getAsString());
        assertEquals("Selling your dataloggers in Anhui", offer.get("content").getAsString());
        waitFor(() -> cooperation.getString(R.string.submit_succ).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theFormsRefuseAnEmptyRequiredField() {
        Bundle extras = userExtras();
        // These extras carry no IS_SUGGESTION flag, and the screen then acts as the suggestion
        // form.
        SuggestionAndTeamWorkActivity suggestion = open(SuggestionAndTeamWorkActivity.class, extras);
        // A single space counts as an empty suggestion.
        type(suggestion, R.id.suggestion_et, " ");
        click(suggestion, R.id.submit_tv);
        assertEquals(suggestion.getString(R.string.cfb_suggestion_empty), ShadowToast.getTextOfLatestToast());

        extras.putBoolean(SuggestionAndTeamWorkActivity.IS_SUGGESTION, false);
        SuggestionAndTeamWorkActivity cooperation = open(SuggestionAndTeamWorkActivity.class, extras);
        // An empty demand is refused first. Once the demand is filled, the emptied name is what
        // gets caught.
        click(cooperation, R.id.demand_submit_tv);
        assertEquals(cooperation.getString(R.string.cfb_demand_empty), ShadowToast.getTextOfLatestToast());
        type(cooperation, R.id.demand_et, "Selling your dataloggers");
        type(cooperation, R.id.name_et, "");
        click(cooperation, R.id.demand_submit_tv);
        assertEquals(cooperation.getString(R.string.cfb_your_msg_empty_tips), ShadowToast.getTextOfLatestToast());
        settle();
        // After settle, neither server list may have grown, and the form must not have opened any
        // other screen.
        assertEquals(0, saved("suggestions").size() + saved("cooperations").size());
        assertNull(shadowOf(cooperation).getNextStartedActivity());
    }
}

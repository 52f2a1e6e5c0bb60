/*
 * Drives the plant list tab of the home screen through Robolectric against the account's seeded
 * plants, which some tests read and change through the shared cloud state. openPlantList signs in,
 * switches to the tab and waits for the first page. The helpers then read rows by building each
 * one from the adapter, and waitForRows polls until the names match in order, so filters and sorts
 * are checked by their exact result. Popups are found as the application's latest popup window,
 * and swipes reach the list as raw touch events. The tests change cloud.state only while holding
 * its lock.
 */
package calmeto.com.smartmeret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import calmeto.com.smartmeret.fragment.home.Plantlistfragment;
import calmeto.com.smartmeret.utils.SharedPreferencesUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlantListTest extends CloudTestBase {

    /** Opens the plants tab of the home screen and waits for its first page. */
    static Plantlistfragment openPlantList(BaseHomeAct home) {
        home.findViewById(R.id.plant_rb).performClick();
        settle();
        Plantlistfragment fragment = null;
        // Every fragment of the home activity is scanned, and the last Plantlistfragment found is
        // the one kept.
        for (androidx.fragment.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof Plantlistfragment) {
                fragment = (Plantlistfragment) f;
            }
        }
        ListView list = fragment.getView().findViewById(R.id.plantlistview);
        // The tab loads asynchronously, so returning before a data row exists would let a test
        // read an empty list.
        waitFor(() -> rowCount(list) > 0);
        return fragment;
    }

    static ListView plantList(Plantlistfragment fragment) {
        return fragment.getView().findViewById(R.id.plantlistview);
    }

    private static int rowCount(ListView list) {
        // The adapter count includes header and footer views. For example, a count of 5 with one
        // header and one footer gives 3 plant rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The plant names the rows show, top to bottom. */
    static List<String> rowNames(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> names = new ArrayList<>();
        // Positions start after the headers and stop before the footers. Each row is built fresh
        // with no recycled view, so rows scrolled off screen are read too.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            View row = adapter.getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.plantname)).getText().toString());
        }
        return names;
    }

    private static void waitForRows(ListView list, String... names) {
        List<String> expected = Arrays.asList(names);
        // List equality checks order, so this waits for both the right plants and the right sort.
        waitFor(() -> rowNames(list).equals(expected));
    }

    private static PopupWindow latestPopup() {
        // Robolectric's shadow application records each popup window shown, which is how the sort
        // and search popups are reached.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant and meta state is 0. The event is recycled
        // after dispatch because obtain takes it from a shared pool.
        MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(ev);
        ev.recycle();
    }

    @Test
    public void listShowsTheAccountsPlantsFilteredAndSorted() {
        Plantlistfragment fragment = openPlantList(signIn());
        View root = fragment.getView();
        ListView list = plantList(fragment);
        waitForRows(list, "Sunny Roof", "Valley Farm", "Old Barn");
        // The first data row sits at the header count, not at position 0.
        View first = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("1 Solar Road", ((TextView) first.findViewById(R.id.location_tv)).getText().toString());

        // status filter: alarm plants only, applied with the ok button
        root.findViewById(R.id.typle_select).performClick();
        // Tapping the status selector only opens the filter panel, and the chosen status takes
        // effect when okbtn is pressed.
        assertEquals(View.VISIBLE, root.findViewById(R.id.selcet_lay).getVisibility());
        root.findViewById(R.id.plantstatus_alarm).performClick();
        root.findViewById(R.id.okbtn).performClick();
        waitForRows(list, "Valley Farm");
        root.findViewById(R.id.typle_select).performClick();
        root.findViewById(R.id.plantstatus_unline).performClick();
        root.findViewById(R.id.okbtn).performClick();
        waitForRows(list, "Old Barn");
        root.findViewById(R.id.typle_select).performClick();
        root.findViewById(R.id.plantstatus_all).performClick();
        root.findViewById(R.id.okbtn).performClick();
        waitForRows(list, "Sunny Roof", "Valley Farm", "Old Barn");

        // sort: name Z to A, then install time newest first
        sortBy(root, 3);
        waitForRows(list, "Valley Farm", "Sunny Roof", "Old Barn");
        assertEquals(fragment.getString(R.string.plantnameZ_A), ((TextView) root.findViewById(R.id.typle_select_lay)).getText().toString());
        sortBy(root, 1);
        waitForRows(list, "Old Barn", "Sunny Roof", "Valley Farm");

        // a row opens that plant
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
        Intent next = shadowOf(fragment.requireActivity()).getNextStartedActivity();
        assertEquals(PlantBaseAct.class.getName(), next.getComponent().getClassName());
        assertEquals("1", SharedPreferencesUtils.getData(fragment.requireContext(), "PLANT_ID"));
        assertEquals("Sunny Roof", SharedPreferencesUtils.getData(fragment.requireContext(), Plantlistfragment.Plantname));
    }

    private static void sortBy(View root, int position) {
        root.findViewById(R.id.typle_select_lay).performClick();
        PopupWindow popup = latestPopup();
        ListView choices = popup.getContentView().findViewById(R.id.listview);
        // The position is also passed as the item id, and settle then lets the re-sorted list
        // load.
        choices.performItemClick(null, position, position);
        settle();
    }

    @Test
    public void moreThanTenPlantsComeTenAtATime() {
        // The lock keeps the server side from reading the plants array while copies are appended.
        synchronized (cloud) {
            JsonArray plants = cloud.state.getAsJsonArray("plants");
            // Nine copies of the third seeded plant, with pids 4 to 12, bring the account to 12
            // plants, which is two more than a page.
            for (int pid = 4; pid <= 12; pid++) {
                JsonObject p = plants.get(2).getAsJsonObject().deepCopy();
                p.addProperty("pid", pid);
                p.addProperty("name", "Plant " + pid);
                plants.add(p);
            }
        }
        Plantlistfragment fragment = openPlantList(signIn());
        ListView list = plantList(fragment);
        waitFor(() -> rowCount(list) == 10);
        // Clicking the view at the adapter's last position asks for the next page, which adds the
        // remaining 2 rows.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        waitFor(() -> rowCount(list) == 12);
        assertEquals(Arrays.asList("Plant 11", "Plant 12"), rowNames(list).subList(10, 12));

        // a pull to refresh shows the first page again
        fragment.onRefresh();
        // The test first waits for the count to leave 12 and then asserts 10. This shows the
        // refresh replaces the rows rather than appending a second first page.
        waitFor(() -> rowCount(list) != 12);
        assertEquals(10, rowCount(list));
    }

    @Test
    public void aFailedLoadClosesTheLoadingDialog() throws Exception {
        Plantlistfragment fragment = openPlantList(signIn());
        // With requests cut off, the refresh below must fail.
        cutOffTheCloud(okhttpUtilClient());
        fragment.onRefresh();
        // The loading dialog shows as soon as onRefresh starts, before any response arrives.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        waitFor(() -> !loading.isShowing());
    }

    @Test
    public void searchIsStoredAndOfferedAgain() {
        Plantlistfragment fragment = openPlantList(signIn());
        ListView list = plantList(fragment);
        View query = fragment.getView().findViewById(R.id.mquery_btn);

        query.performClick();
        View search = latestPopup().getContentView();
        EditText name = search.findViewById(R.id.plantaddress_etv);
        assertEquals("", name.getText().toString());
        name.setText("barn");
        // The editor's search action starts the search, and the lower case query barn matches Old
        // Barn.
        name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForRows(list, "Old Barn");

        // an empty search shows all plants again and is not stored
        query.performClick();
        search = latestPopup().getContentView();
        name = search.findViewById(R.id.plantaddress_etv);
        // Reopening the popup fills in the last stored query.
        assertEquals("barn", name.getText().toString());
        name.setText("");
        name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForRows(list, "Sunny Roof", "Valley Farm", "Old Barn");

        // the stored search is offered and runs again when tapped
        query.performClick();
        search = latestPopup().getContentView();
        ListView history = search.findViewById(R.id.recode_list);
        // Only barn was stored, because the empty search in between added no entry.
        assertEquals(1, history.getAdapter().getCount());
        assertEquals("barn", history.getAdapter().getItem(0));
        history.performItemClick(null, 0, 0);
        waitForRows(list, "Old Barn");

        // deleting it from the history removes it for good
        query.performClick();
        search = latestPopup().getContentView();
        history = search.findViewById(R.id.recode_list);
        // The delete control inside the history row removes the entry from the same adapter at
        // once.
        history.getAdapter().getView(0, null, history).findViewById(R.id.delet_lay).performClick();
        assertEquals(0, history.getAdapter().getCount());
        query.performClick();
        history = latestPopup().getContentView().findViewById(R.id.recode_list);
        // A fresh popup still lists nothing, so the deletion was kept.
        assertEquals(0, history.getAdapter().getCount());
    }

    @Test
    public void swipeDeleteRemovesThePlantAfterConfirming() {
        Plantlistfragment fragment = openPlantList(signIn());
        ListView list = plantList(fragment);
        waitForRows(list, "Sunny Roof", "Valley Farm", "Old Barn");
        settle();

        // swipe the second row to the left: its delete button shows at the right edge
        View row = list.getChildAt(list.getHeaderViewsCount() + 1 - list.getFirstVisiblePosition());
        float y = row.getTop() + row.getHeight() / 2f;
        // Starting 10 px from the right edge puts the later tap on the delete button that the
        // swipe reveals.
        float right = list.getWidth() - 10;
        touch(list, MotionEvent.ACTION_DOWN, right, y);
        touch(list, MotionEvent.ACTION_MOVE, right - 40, y);
        touch(list, MotionEvent.ACTION_MOVE, right - 200, y);
        touch(list, MotionEvent.ACTION_UP, right - 200, y);
        // A positive horizontal scroll on the row means it slid left to show the button.
        assertTrue(row.getScrollX() > 0);
        // A tap where the swipe began hits the revealed delete button and opens the confirm
        // dialog.
        touch(list, MotionEvent.ACTION_DOWN, right, y);
        touch(list, MotionEvent.ACTION_UP, right, y);
        settle();
        assertEquals(fragment.getString(R.string.plantlist_delete_confirm), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv2)).getText().toString());

        // cancelling keeps it
        ShadowDialog.getLatestDialog().findViewById(R.id.cancebtn).performClick();
        // Cancelling leaves all three plants listed.
        assertEquals(3, rowNames(list).size());

        touch(list, MotionEvent.ACTION_DOWN, right, y);
        // This time a single 200 px move is enough to slide the row open again.
        touch(list, MotionEvent.ACTION_MOVE, right - 200, y);
        touch(list, MotionEvent.ACTION_UP, right - 200, y);
        touch(list, MotionEvent.ACTION_DOWN, right, y);
        touch(list, MotionEvent.ACTION_UP, right, y);
        settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.okbtn).performClick();
        waitForRows(list, "Sunny Roof", "Old Barn");
        settle();
        assertEquals(fragment.getString(R.string.finish_plant), ShadowToast.getTextOfLatestToast());
        synchronized (cloud) {
            // Every remaining plant in the cloud state must have a pid other than 2.
            for (JsonElement p : cloud.state.getAsJsonArray("plants")) {
                assertTrue(p.getAsJsonObject().get("pid").getAsInt() != 2);
            }
        }

        // the next load (pull to refresh) still leaves it out
        fragment.onRefresh();
        settle();
        waitForRows(list, "Sunny Roof", "Old Barn");
    }
}

/*
 * Robolectric tests of the alarm list on the home screen's alarm tab and on the per-plant alarm
 * screen, against the fake cloud's alarms. They cover newest-first order, paging ten rows at a
 * time through the XListView footer, the type filter sheet, stepping day by day, and date ranges
 * picked on wheel pickers or written straight into ConstantData. The screens read the static
 * ConstantData range, so clearRange resets it after every test.
 */
package calmeto.com.smartmeret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import calmeto.com.smartmeret.bean.AlarmBean;
import calmeto.com.smartmeret.utils.ConstantData;
import calmeto.com.smartmeret.utils.SharedPreferencesUtils;
import calmeto.com.smartmeret.xlistview.XListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import wheelpicker.WheelPicker;

public class AlarmfragmentTest extends CloudTestBase {

    /**
     * Without this reset a range set by one test would still filter the lists of the next.
     */
    @After
    public void clearRange() {
        ConstantData.Starttime = "";
        ConstantData.Endtime = "";
    }

    /**
     * XListView wraps the row adapter with its header and footer, so the wrapped one is unwrapped
     * to read only alarm rows, in display order.
     */
    private static List<String> codes(XListView list) {
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            codes.add(((AlarmBean) rows.getItem(i)).code);
        }
        return codes;
    }

    /** Adds count alarms of the plant on the day (-1 yesterday), Xn at (10 - n) o'clock. */
    private void addAlarms(int pid, int day, int count) {
        synchronized (cloud) {
            JsonArray alarms = cloud.state.getAsJsonArray("alarms");
            for (int n = 0; n < count; n++) {
                // Each alarm copies the first seeded one, so fields not overwritten here come from
                // it; the deep copy keeps the original untouched. addAlarms(2, -1, 3) adds X0 at
                // 10:00, X1 at 09:00 and X2 at 08:00.
                JsonObject a = alarms.get(0).getAsJsonObject().deepCopy();
                a.addProperty("pid", pid);
                a.addProperty("code", "X" + n);
                a.addProperty("day", day);
                a.addProperty("time", String.format("%02d:00:00", 10 - n));
                alarms.add(a);
            }
        }
    }

    private static XListView openAlarmTab(BaseHomeAct home) {
        home.findViewById(R.id.alarm_rb).performClick();
        settle();
        XListView list = home.findViewById(R.id.alarm_listview);
        waitFor(() -> !codes(list).isEmpty());
        return list;
    }

    @Test
    public void listsAlarmsNewestFirstAndLoadsMore() {
        BaseHomeAct home = signIn();
        XListView list = openAlarmTab(home);
        // The first page holds ten rows of the twelve alarms.
        assertEquals(Arrays.asList("W101", "M201", "F301", "W102", "M202", "F302", "E103", "W104", "E105", "W203"), codes(list));

        // twelve alarms in all: the footer loads the last two
        loadMore(list, 12);
        assertEquals(Arrays.asList("F204", "W106"), codes(list).subList(10, 12));

        // a new day shows its own first page in place of the loaded rows
        home.findViewById(R.id.lastday).performClick();
        waitFor(() -> codes(list).equals(Arrays.asList("W102", "M202")));
    }

    /**
     * The footer is the last item of the header adapter; getView returns its view so it can be
     * clicked.
     */
    private static View footerOf(XListView list) {
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        return adapter.getView(adapter.getCount() - 1, null, list);
    }

    /** Taps the footer's load more and waits for the list to hold that many rows. */
    private static void loadMore(XListView list, int rows) {
        footerOf(list).performClick();
        waitFor(() -> codes(list).size() == rows);
    }

    @Test
    public void filterKeepsOnlyMatchingAlarms() {
        BaseHomeAct home = signIn();
        XListView list = openAlarmTab(home);

        home.findViewById(R.id.select_type).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        // Chooses fault type, inverter device and uncleared status, then confirms.
        for (int id : new int[]{R.id.alartype_fault, R.id.inverterbtn, R.id.alarmstatus_uncleared, R.id.okbtn}) {
            filter.findViewById(id).performClick();
        }
        waitFor(() -> codes(list).size() == 2);
        assertEquals(Arrays.asList("F301", "F302"), codes(list));
    }

    @Test
    public void daySteppingStopsAtToday() {
        // Ten more alarms of plant 1 two days back, making eleven on that day.
        addAlarms(1, -2, 10);
        BaseHomeAct home = signIn();
        XListView list = openAlarmTab(home);
        TextView day = home.findViewById(R.id.time_tv);
        String today = day.getText().toString();

        // Stepping forward from today leaves the label on today.
        home.findViewById(R.id.nextday).performClick();
        settle();
        assertEquals(today, day.getText().toString());

        home.findViewById(R.id.lastday).performClick();
        // The label shows the day in ISO form, the same text LocalDate.toString gives.
        assertEquals(LocalDate.now().minusDays(1).toString(), day.getText().toString());
        waitFor(() -> codes(list).equals(Arrays.asList("W102", "M202")));

        // eleven alarms the day before: after loading them all, the next day shows only its own
        home.findViewById(R.id.lastday).performClick();
        // Only the first ten of the eleven show until the footer loads the last.
        waitFor(() -> codes(list).size() == 10);
        loadMore(list, 11);
        home.findViewById(R.id.nextday).performClick();
        waitFor(() -> codes(list).equals(Arrays.asList("W102", "M202")));
    }

    /** Drags the wheel to the given item, one item height per step. */
    private static void pick(WheelPicker wheel, int position) {
        // One item is taken as 40 dp, so at density 2 moving from item 0 to item 3 drags 240 px.
        float step = 40 * wheel.getResources().getDisplayMetrics().density * (position - wheel.getCurrentItemPosition());
        long t = SystemClock.uptimeMillis();
        // Down, move and up share one time and x; the finger rises from y 5000 by step.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 5000, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 5000 - step, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 5000 - step, 0));
    }

    private static void pickDate(AlarmsetdateAct picker, int rowId, LocalDate date) {
        picker.findViewById(rowId).performClick();
        // Wheel positions are zero-based from year 2000, January and day 1, so each value is
        // offset first.
        pick(picker.findViewById(R.id.wp_year), date.getYear() - 2000);
        pick(picker.findViewById(R.id.wp_month), date.getMonthValue() - 1);
        pick(picker.findViewById(R.id.wp_day), date.getDayOfMonth() - 1);
        picker.findViewById(R.id.dateok).performClick();
    }

    @Test
    public void dateRangeChosenInThePickerFiltersTheList() {
        ActivityController<BaseHomeAct> controller = signInController();
        BaseHomeAct home = controller.get();
        XListView list = openAlarmTab(home);
        // With all twelve rows loaded, the range result later must replace them rather than be
        // appended.
        loadMore(list, 12);

        home.findViewById(R.id.select_time).performClick();
        AlarmsetdateAct picker = follow(home, AlarmsetdateAct.class);
        LocalDate from = LocalDate.now().minusDays(5);
        LocalDate to = LocalDate.now().minusDays(1);
        pickDate(picker, R.id.starttime_lay, from);
        pickDate(picker, R.id.endtime_lay, to);
        assertEquals(from.toString(), ((TextView) picker.findViewById(R.id.starttime_tv)).getText().toString());
        picker.findViewById(R.id.down_tv).performClick();
        assertTrue(picker.isFinishing());

        // back on the alarm tab, the list asks again for the chosen days
        controller.pause().resume();
        // The six alarms from five days back to yesterday, newest first.
        waitFor(() -> codes(list).equals(Arrays.asList("W102", "M202", "F302", "E103", "W104", "E105")));
        // A range shows in the label as both ends joined by " ~ ".
        assertEquals(from + " ~ " + to, ((TextView) home.findViewById(R.id.time_tv)).getText().toString());
    }

    @Test
    public void aSingleDayChosenInThePickerIsWhereTheDayArrowsStepFrom() {
        ActivityController<BaseHomeAct> controller = signInController();
        BaseHomeAct home = controller.get();
        openAlarmTab(home);
        home.findViewById(R.id.select_time).performClick();
        AlarmsetdateAct picker = follow(home, AlarmsetdateAct.class);
        LocalDate day = LocalDate.now().minusDays(5);
        pickDate(picker, R.id.starttime_lay, day);
        pickDate(picker, R.id.endtime_lay, day);
        picker.findViewById(R.id.down_tv).performClick();
        controller.pause().resume();
        // Stepping back starts from the picked day, not from today.
        home.findViewById(R.id.lastday).performClick();
        assertEquals(day.minusDays(1).toString(), ((TextView) home.findViewById(R.id.time_tv)).getText().toString());
    }

    /** Opens the alarms of plant 2 and waits for their first rows. */
    private static ActivityController<PlantAlarmAct> openPlantAlarms() {
        // The plant screen takes its plant from the PLANT_ID preference, so it is set before the
        // screen is built.
        SharedPreferencesUtils.setData(RuntimeEnvironment.getApplication(), "PLANT_ID", "2");
        ActivityController<PlantAlarmAct> controller = Robolectric.buildActivity(PlantAlarmAct.class).setup();
        waitFor(() -> !codes(controller.get().findViewById(R.id.alarm_listview)).isEmpty());
        return controller;
    }

    @Test
    public void plantAlarmsShowOnlyThatPlantAndBackClearsTheRange() {
        signIn();
        PlantAlarmAct alarms = openPlantAlarms().get();
        XListView list = alarms.findViewById(R.id.alarm_listview);
        // Plant 2's six alarms across several days.
        assertEquals(Arrays.asList("F301", "W102", "M202", "W104", "E105", "F204"), codes(list));

        // the filter sheet marks the level tapped (its order: all, warning, error, fault)
        alarms.findViewById(R.id.select_type).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        TextView fault = filter.findViewById(R.id.alartype_fault);
        TextView error = filter.findViewById(R.id.alartype_error);
        fault.performClick();
        // The tapped level is shown in white and the other in black.
        assertEquals(Arrays.asList(Color.WHITE, Color.BLACK), Arrays.asList(fault.getCurrentTextColor(), error.getCurrentTextColor()));
        error.performClick();
        assertEquals(Arrays.asList(Color.BLACK, Color.WHITE), Arrays.asList(fault.getCurrentTextColor(), error.getCurrentTextColor()));
        filter.findViewById(R.id.cancebtn).performClick();

        ConstantData.Starttime = "2020-01-01";
        ConstantData.Endtime = "2020-01-02";
        // Leaving the plant screen clears the range in ConstantData.
        alarms.findViewById(R.id.back).performClick();
        assertEquals("", ConstantData.Starttime);
        assertTrue(alarms.isFinishing());
    }

    @Test
    public void plantAlarmsStartANewDayOrRangeAtItsFirstPage() {
        // 17 alarms of plant 2, 13 of them yesterday
        addAlarms(2, -1, 11);
        signIn();
        ActivityController<PlantAlarmAct> screen = openPlantAlarms();
        PlantAlarmAct alarms = screen.get();
        XListView list = alarms.findViewById(R.id.alarm_listview);
        // Yesterday's first page: the two seeded alarms, then X0 to X7 by falling time; X8 to X10
        // wait on the second page.
        List<String> yesterday = Arrays.asList("W102", "M202", "X0", "X1", "X2", "X3", "X4", "X5", "X6", "X7");
        loadMore(list, 17);
        alarms.findViewById(R.id.lastday).performClick();
        waitFor(() -> codes(list).equals(yesterday));
        loadMore(list, 13);
        alarms.findViewById(R.id.nextday).performClick();
        // Today holds only F301 for plant 2.
        waitFor(() -> codes(list).equals(Arrays.asList("F301")));
        alarms.findViewById(R.id.lastday).performClick();
        waitFor(() -> codes(list).equals(yesterday));
        loadMore(list, 13);
        // The range is written straight into ConstantData, and the resume makes the screen ask for
        // it.
        ConstantData.Starttime = LocalDate.now().minusDays(5).toString();
        ConstantData.Endtime = LocalDate.now().minusDays(4).toString();
        screen.pause().resume();
        waitFor(() -> codes(list).equals(Arrays.asList("W104", "E105")));
    }
}

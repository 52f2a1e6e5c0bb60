/*
 * Exercises the inverter detail screen against the device test cloud: live values, the paged
 * hourly history, the day, month, year and total charts, renaming through EditDeviceAliasAct, and
 * deleting the device. Expected values are computed from the clock at run time, because today's
 * data runs up to the current hour while earlier days have all 24 hours. flatReadings fixes the
 * power series at one value so the expected energies are simple products. Rename and delete are
 * checked twice: on this screen and again in the plant's device tab after backToPlant.
 */
package calmeto.com.smartmeret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.github.mikephil.charting.charts.Chart;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Locale;

public class InverterActTest extends DeviceTestBase {

    @Test
    public void showsItsValuesAndADaysHistory() {
        // A flat 4.0 power reading, which the screen shows as 4000.0W.
        flatReadings("INV1000000001", "power", 4.0);
        InverterAct inverter = openInverter(1, "Sunny Roof", "Roof inverter");
        // Waits until all four fields are filled before reading any of them.
        waitFor(() -> !text(inverter, R.id.acoutpower_tv).isEmpty() && !text(inverter, R.id.rfrequency_tv).isEmpty()
                && !text(inverter, R.id.daliygenergy_tv).isEmpty() && !text(inverter, R.id.yeargenergy_tv).isEmpty());
        assertEquals("INV1000000001", text(inverter, R.id.sn_tv));
        assertEquals("4000.0W", text(inverter, R.id.acoutpower_tv));
        // Counts hours including the current one; at 14:30 this gives 15.
        int hoursSoFar = LocalDateTime.now().getHour() + 1;
        // Day energy is 4 kW times those hours; at 14:30, 4.0 × 15 = 60.0kWh.
        assertEquals(String.format(Locale.US, "%.1fkWh", 4.0 * hoursSoFar), text(inverter, R.id.daliygenergy_tv));
        // Year energy is 24 hours for each earlier day plus today's hours. On day 10 at 14:30 that
        // is 4.0 × (24 × 9 + 15) = 924.0kWh; totals of 10000 or more are shown in MWh, divided by
        // 1000.
        double year = 4.0 * (24 * (LocalDate.now().getDayOfYear() - 1) + hoursSoFar);
        assertEquals(year < 10000 ? String.format(Locale.US, "%.1fkWh", year) : String.format(Locale.US, "%.1fMWh", year / 1000),
                text(inverter, R.id.yeargenergy_tv));
        // two strings at 360 V share the 4 kW; three phases at 230 V
        assertEquals("360.0V", text(inverter, R.id.pv1voltage_tv));
        // Each string carries 2000 W at 360 V: 2000 / 360 ≈ 5.56, shown with one decimal as 5.6A.
        // The phase current is 4000 / 3 / 230 ≈ 5.80, shown as 5.8A.
        assertEquals("5.6A", text(inverter, R.id.pv1current_tv));
        assertEquals("2000.0W", text(inverter, R.id.pv2power_tv));
        assertEquals("5.8A", text(inverter, R.id.tcurrent_tv));

        inverter.findViewById(R.id.history_btn).performClick();
        // The history shows one row per page, so the page total equals today's hours so far.
        waitFor(() -> ("1/" + hoursSoFar).equals(text(inverter, R.id.page_tv)));
        inverter.findViewById(R.id.lastday_iv).performClick();
        String yesterday = LocalDate.now().minusDays(1).toString();
        assertEquals(yesterday, text(inverter, R.id.datatime_tv));
        // Yesterday is complete, so it has all 24 pages.
        waitFor(() -> "1/24".equals(text(inverter, R.id.page_tv)));
        ListView rows = inverter.findViewById(R.id.datalistview);
        // the newest hour first, the unit carried by each value
        assertEquals("[Time " + yesterday + " 23:00:00 , AC power 4000.0W , Energy today 96.0kWh ]", rows(rows).toString());
        inverter.findViewById(R.id.datapagenext).performClick();
        assertEquals("2/24", text(inverter, R.id.page_tv));
        assertTrue(rows(rows).get(0).contains(yesterday + " 22:00:00"));
        // Thirty clicks are more than the 22 pages left, so the last page is reached and the extra
        // clicks leave it at 24/24.
        for (int i = 0; i < 30; i++) {
            inverter.findViewById(R.id.datapagenext).performClick();
        }
        assertEquals("24/24", text(inverter, R.id.page_tv));
        // The 00:00 row shows its 4 kWh as 4000.0Wh, while the 23:00 row used kWh.
        assertEquals("[Time " + yesterday + " 00:00:00 , AC power 4000.0W , Energy today 4000.0Wh ]", rows(rows).toString());
    }

    /** How many points the chart now shown in the chart tab draws. */
    private static int points(InverterAct inverter) {
        answered();
        // Whichever of the line and bar containers is visible holds the current chart as its first
        // child; the line container is checked first. The count is the number of entries in that
        // chart's first data set.
        int id = inverter.findViewById(R.id.chartlin).getVisibility() == View.VISIBLE ? R.id.chartlin : R.id.chartbar;
        Chart<?> chart = (Chart<?>) ((ViewGroup) inverter.findViewById(id)).getChildAt(0);
        return chart.getData().getDataSet(0).getEntries().size();
    }

    @Test
    public void chartsStepThroughDaysMonthsAndYears() {
        InverterAct inverter = openInverter(1, "Sunny Roof", "Roof inverter");
        LocalDate today = LocalDate.now();
        inverter.findViewById(R.id.chart_btn).performClick();
        assertEquals(today.toString(), text(inverter, R.id.charttimetv));
        // The day chart has one point per hour so far.
        assertEquals(LocalDateTime.now().getHour() + 1, points(inverter));
        inverter.findViewById(R.id.chartright).performClick();
        // Stepping right from today leaves the chart on today.
        assertEquals(today.toString(), text(inverter, R.id.charttimetv));
        inverter.findViewById(R.id.chartleft).performClick();
        assertEquals(today.minusDays(1).toString(), text(inverter, R.id.charttimetv));
        assertEquals(24, points(inverter));

        inverter.findViewById(R.id.yue_btn).performClick();
        LocalDate day = today.minusDays(1);
        assertEquals(day.toString().substring(0, 7), text(inverter, R.id.charttimetv));
        // If yesterday falls in the current month, there is one point per day up to today's date;
        // otherwise the whole month is drawn. For example, when yesterday is 28 February in a
        // non-leap year, that gives 28 points.
        assertEquals(day.getMonth() == today.getMonth() ? today.getDayOfMonth() : day.lengthOfMonth(), points(inverter));
        inverter.findViewById(R.id.chartleft).performClick();
        LocalDate month = day.minusMonths(1);
        assertEquals(month.toString().substring(0, 7), text(inverter, R.id.charttimetv));
        assertEquals(month.lengthOfMonth(), points(inverter));

        inverter.findViewById(R.id.year_btn).performClick();
        assertEquals(String.valueOf(month.getYear()), text(inverter, R.id.charttimetv));
        // The current year gets one point per month so far; any earlier year gets all 12. When
        // today is in January, the previous month lies in last year, so 12 are expected.
        assertEquals(month.getYear() == today.getYear() ? today.getMonthValue() : 12, points(inverter));
        inverter.findViewById(R.id.total_btn).performClick();
        // the roof inverter's readings began 800 days ago
        assertEquals(today.getYear() - today.minusDays(800).getYear() + 1, points(inverter));
        // touching this year's bar (the last one) draws its marker; the small test screen leaves
        // the chart no height, so it gets one here
        Chart<?> years = (Chart<?>) ((ViewGroup) inverter.findViewById(R.id.chartbar)).getChildAt(0);
        // Laid out to the same 320 by 240 as the bitmap, so a touch at x 319 lands on the
        // rightmost bar.
        years.layout(0, 0, 320, 240);
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        years.draw(canvas);
        long t = SystemClock.uptimeMillis();
        // A press near the top-right corner selects the last bar, and the second draw renders its
        // marker; no assertion follows, so the check is that drawing does not throw.
        years.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 319, 10, 0));
        years.draw(canvas);
    }

    @Test
    public void renameChangesTheNameShown() {
        InverterAct inverter = openInverter(1, "Sunny Roof", "Roof inverter");
        menu(inverter, R.id.edit_lay);
        // The rename screen is opened for a result. The captured intent both builds
        // EditDeviceAliasAct and is used later to hand the result back.
        Intent edit = shadowOf(inverter).getNextStartedActivityForResult().intent;
        EditDeviceAliasAct alias = Robolectric.buildActivity(EditDeviceAliasAct.class, edit).setup().get();
        assertEquals(alias.getString(R.string.dev_rename), text(alias, R.id.title));
        EditText name = alias.findViewById(R.id.edtext);
        assertEquals("Roof inverter", name.getText().toString());
        // A name containing "&" checks that the text survives the round trip unchanged.
        name.setText("East & roof");
        alias.findViewById(R.id.surebtn).performClick();
        waitFor(alias::isFinishing);
        // The separately built alias activity's result code and intent are handed to the inverter
        // by hand through receiveResult.
        shadowOf(inverter).receiveResult(edit, shadowOf(alias).getResultCode(), shadowOf(alias).getResultIntent());
        assertEquals("East & roof", text(inverter, R.id.title_tv));

        backToPlant();
        ListView inverters = deviceTab(plantController.get()).findViewById(R.id.xlistview);
        // The plant's device list reloads from the cloud, so the new name must show there as well.
        waitFor(() -> rows(inverters).toString().contains("East & roof"));
    }

    @Test
    public void deleteRemovesADevice() {
        InverterAct inverter = openInverter(2, "Valley Farm", "Farm inverter A");
        menu(inverter, R.id.delet_lay);
        // Confirms the delete dialog through its surebtn.
        ShadowDialog.getLatestDialog().findViewById(R.id.surebtn).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        settle();
        assertEquals(inverter.getString(R.string.finish_plant), ShadowToast.getTextOfLatestToast());

        backToPlant();
        ListView inverters = deviceTab(plantController.get()).findViewById(R.id.xlistview);
        // Valley Farm is expected to have one inverter left, inverter B.
        waitFor(() -> rows(inverters).size() == 1);
        List<String> left = rows(inverters);
        assertTrue(left.toString(), left.get(0).contains("Farm inverter B"));
        assertFalse(left.toString().contains("Farm inverter A"));
    }
}

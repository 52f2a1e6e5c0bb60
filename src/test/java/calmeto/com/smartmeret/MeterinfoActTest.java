/*
 * Tests the meter detail screen opened from a plant's device tab. Its day chart follows the chosen
 * field and day, the data view pages through the day's hourly rows one per page, and renaming
 * changes the meter but not its datalogger row. Chart expectations come from the cloud's seeded
 * readings for serial MTR1000000001, so chartSum and seedSum must agree within 0.01.
 */
package calmeto.com.smartmeret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import calmeto.com.smartmeret.view.PlantLineChartLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

public class MeterinfoActTest extends DeviceTestBase {

    /** The values the meter's day chart draws, added up. */
    private static double chartSum(MeterinfoAct meter) {
        // The line chart is the first child of the PlantLineChartLayout; -1 marks that no chart or
        // data exists yet.
        LineChart chart = (LineChart) ((PlantLineChartLayout) meter.findViewById(R.id.chart)).getChildAt(0);
        if (chart == null || chart.getData() == null) {
            return -1;
        }
        double sum = 0;
        for (Entry e : chart.getData().getDataSet(0).getEntries()) {
            sum += e.getY();
        }
        return sum;
    }

    /** The seed's values of the series in the first hours of a day. */
    private double seedSum(String series, int hours) {
        double sum = 0;
        for (JsonElement e : cloud.state.getAsJsonArray("readings")) {
            JsonObject r = e.getAsJsonObject();
            // Adds the first hours values of every reading entry for this serial; with hours 3,
            // indices 0, 1 and 2 are summed for each matching entry.
            if (r.get("sn").getAsString().equals("MTR1000000001")) {
                for (int h = 0; h < hours; h++) {
                    sum += r.getAsJsonArray(series).get(h).getAsDouble();
                }
            }
        }
        return sum;
    }

    @Test
    public void chartsAChosenFieldPerDayAndShowsTheDaysHistory() {
        PlantBaseAct plant = openDeviceTab(1, "Sunny Roof");
        MeterinfoAct meter = tapRow(plant, deviceList(plant, R.id.meter_tv, "Roof meter"), "Roof meter", MeterinfoAct.class);
        waitFor(() -> "Purchased energy".equals(text(meter, R.id.charttype_tv)));
        int hoursSoFar = LocalDateTime.now().getHour() + 1;
        // Today's chart covers only the hours so far, so it is compared with the first hoursSoFar
        // seeded values.
        waitFor(() -> Math.abs(chartSum(meter) - seedSum("purchased", hoursSoFar)) < 0.01);

        meter.findViewById(R.id.lastday_iv).performClick();
        // Yesterday is complete, so all 24 values are compared.
        waitFor(() -> Math.abs(chartSum(meter) - seedSum("purchased", 24)) < 0.01);

        meter.findViewById(R.id.charttype_tv).performClick();
        PopupWindow fields = shadowOf(meter.getApplication()).getLatestPopupWindow();
        ListView list = fields.getContentView().findViewById(R.id.listview);
        // Position 1 of the field list selects "Sold energy".
        list.performItemClick(null, 1, 1);
        assertEquals("Sold energy", text(meter, R.id.charttype_tv));
        waitFor(() -> Math.abs(chartSum(meter) - seedSum("sold", 24)) < 0.01);

        meter.findViewById(R.id.data_btn).performClick();
        // The data view shows one hour per page, so the total equals today's hours so far.
        waitFor(() -> ("1/" + hoursSoFar).equals(text(meter, R.id.page_tv)));
        meter.findViewById(R.id.lastday_iv).performClick();
        String yesterday = LocalDate.now().minusDays(1).toString();
        waitFor(() -> "1/24".equals(text(meter, R.id.page_tv)));
        ListView rows = meter.findViewById(R.id.datalistview);
        // Yesterday's 23:00 row shows 800.0Wh purchased and 0.0Wh sold.
        assertEquals("[Time " + yesterday + " 23:00:00 , Purchased 800.0Wh , Sold 0.0Wh ]", rows(rows).toString());
        meter.findViewById(R.id.next).performClick();
        assertEquals("2/24", text(meter, R.id.page_tv));
    }

    @Test
    public void renameRenamesTheMeterNotItsDatalogger() {
        PlantBaseAct plant = openDeviceTab(2, "Valley Farm");
        MeterinfoAct meter = tapRow(plant, deviceList(plant, R.id.meter_tv, "Farm meter"), "Farm meter", MeterinfoAct.class);
        menu(meter, R.id.edit_lay);
        Intent edit = shadowOf(meter).getNextStartedActivityForResult().intent;
        assertEquals(EditDeviceAliasAct.class.getName(), edit.getComponent().getClassName());
        EditDeviceAliasAct alias = Robolectric.buildActivity(EditDeviceAliasAct.class, edit).setup().get();
        EditText name = alias.findViewById(R.id.edtext);
        assertEquals("Farm meter", name.getText().toString());
        name.setText("Farm meter East");
        alias.findViewById(R.id.surebtn).performClick();
        waitFor(alias::isFinishing);
        shadowOf(meter).receiveResult(edit, shadowOf(alias).getResultCode(), shadowOf(alias).getResultIntent());
        // The result is handed back by hand, as in the inverter test, and the meter's title
        // changes at once.
        assertEquals("Farm meter East", text(meter, R.id.title_tv));

        backToPlant();
        ListView meters = deviceTab(plant).findViewById(R.id.xlistview);
        waitFor(() -> rows(meters).toString().contains("Farm meter East"));
        // The datalogger with serial G0000000000002 still shows "Farm logger", so the rename
        // touched only the meter.
        List<String> loggers = rows(deviceList(plant, R.id.datalogger_tv, "G0000000000002"));
        assertTrue(loggers.toString(), loggers.get(0).contains("Farm logger"));
    }
}

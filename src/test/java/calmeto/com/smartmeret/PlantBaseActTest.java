/*
 * Exercises one plant's screen, reached from its plant list row, across its status, chart and
 * information tabs against the fake cloud. openPlant signs in and taps the named row. tab finds a
 * tab's view by fragment class, because the tabs reuse the same view ids. flatReadings fixes a
 * device series to a constant, so the expected kW and kWh values can be worked out by hand. The
 * chart test swipes a ViewFlipper and steps through periods, with drain letting overlapping
 * answers arrive. The information tests open EdplantinfoAct for each row and check both the tab
 * text and what cloud.state stored.
 */
package calmeto.com.smartmeret;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;

import calmeto.com.smartmeret.bean.Meterplantbean;
import calmeto.com.smartmeret.fragment.plant.PlantChartfragment;
import calmeto.com.smartmeret.fragment.plant.Plantinfomationfragment;
import calmeto.com.smartmeret.fragment.plant.Plantstatusfragment;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Locale;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * One plant's screen, opened from its row in the plant list.
 */
public class PlantBaseActTest extends CloudTestBase {

    /** Logs in, opens the plants tab and taps the plant's row. */
    private PlantBaseAct openPlant(String name) {
        BaseHomeAct home = signIn();
        ListView list = PlantListTest.plantList(PlantListTest.openPlantList(home));
        // Rows are matched on the adapter's Meterplantbean.Plant item, not on the text drawn. A
        // ListView with header views returns a header-wrapping adapter, so getItem(i) and the
        // click position i count headers the same way.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            if (name.equals(((Meterplantbean.Plant) list.getAdapter().getItem(i)).plantName)) {
                // performItemClick is given the position as its id too, which makes the list's
                // click listener run as a tap on that row would.
                list.performItemClick(null, i, i);
                return follow(home, PlantBaseAct.class);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** The view of the plant's tab of that class. */
    private static View tab(PlantBaseAct plant, Class<? extends Fragment> type) {
        // getFragments lists the fragments currently added, and the first one of the requested
        // class is used.
        for (Fragment f : plant.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void statusTabShowsThePlantsCapacityAndFlow() {
        // Constant readings make the flows easy to check: 4 kW generated, with 1.5 kW sold and 0.5
        // kW bought by the meter.
        flatReadings("INV1000000001", "power", 4.0);
        flatReadings("MTR1000000001", "purchased", 0.5);
        flatReadings("MTR1000000001", "sold", 1.5);
        PlantBaseAct plant = openPlant("Sunny Roof");
        View status = tab(plant, Plantstatusfragment.class);
        waitFor(() -> !text(status, R.id.reade_tv).isEmpty() && !text(status, R.id.gord_tv).isEmpty());

        assertEquals("Sunny Roof", text(status, R.id.title_tv));
        // A capacity of 10 kW is shown in kW, while the Old Barn test shows that 5 kW is shown in
        // watts.
        assertEquals("10.0kW", text(status, R.id.reade_tv));
        // 4 kW from the inverter; the meter sells 1.5 and buys 0.5: 1 kW goes to the grid
        assertEquals("4000.0W", text(status, R.id.generated_tv));
        assertEquals("1000.0W", text(status, R.id.gord_tv));
        // Consumption is 4000 W generated minus 1000 W net to the grid, which gives 3000 W. The
        // text is set even though the view is GONE.
        assertEquals("3000.0W", text(status, R.id.coum_tv));
        assertEquals(View.GONE, status.findViewById(R.id.coum_tv).getVisibility());
        // All four flow images are enabled when there is generation and meter traffic; the idle
        // plant below expects all four disabled.
        assertTrue(status.findViewById(R.id.genertion_imv).isEnabled());
        assertTrue(status.findViewById(R.id.gird_imv).isEnabled());
        assertTrue(status.findViewById(R.id.consum_imv).isEnabled());
        assertTrue(status.findViewById(R.id.inverter_imv).isEnabled());

        status.findViewById(R.id.doinfo_btn).performClick();
        // On the status tab, doinfo_btn opens the plant's alarm screen.
        assertEquals(PlantAlarmAct.class.getName(), shadowOf(plant).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void statusTabOfAnIdlePlantShowsNoFlow() {
        // Old Barn: its only inverter is offline and its readings stopped a month ago; no meter
        PlantBaseAct plant = openPlant("Old Barn");
        View status = tab(plant, Plantstatusfragment.class);
        waitFor(() -> !text(status, R.id.reade_tv).isEmpty() && !text(status, R.id.generated_tv).isEmpty());

        // 5 kW: below 10 the app shows watts
        assertEquals("5000.0W", text(status, R.id.reade_tv));
        // With the inverter offline and no recent readings, generation is 0.0W and every flow
        // image is disabled.
        assertEquals("0.0W", text(status, R.id.generated_tv));
        assertFalse(status.findViewById(R.id.genertion_imv).isEnabled());
        assertFalse(status.findViewById(R.id.gird_imv).isEnabled());
        assertFalse(status.findViewById(R.id.consum_imv).isEnabled());
        assertFalse(status.findViewById(R.id.inverter_imv).isEnabled());
    }

    /** Swipes the chart pages one to the left, along their top edge: a drag on the pie turns it. */
    private static void swipeLeft(View pages) {
        // All three events share down time t, so the view treats them as one gesture: a 200-pixel
        // drag to the left from x 300 to x 100.
        long t = SystemClock.uptimeMillis();
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 4, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 4, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 4, 0));
    }

    /** Lets the answers still on their way arrive (the pages ask again on each step, and answers may cross). */
    private static void drain() {
        // A fixed half second of wall time, written as a waitFor on the clock; until is computed
        // once so the lambda can capture it.
        long until = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > until);
    }

    @Test
    public void chartPageShowsThePeriodsValuesAndNeverStepsPastNow() {
        flatReadings("INV1000000001", "power", 2.0);
        flatReadings("MTR1000000001", "sold", 0.5);
        PlantBaseAct plant = openPlant("Sunny Roof");
        plant.findViewById(R.id.plantchart_rb).performClick();
        settle();
        View chart = tab(plant, PlantChartfragment.class);
        // Two left swipes from the first page leave the flipper on child 2, the generation page.
        swipeLeft(chart.findViewById(R.id.cumo_rel));
        swipeLeft(chart.findViewById(R.id.cumo_rel));
        assertEquals(2, ((ViewFlipper) chart.findViewById(R.id.viewFlipper)).getDisplayedChild());

        // the generation page, today: 2 kWh in every hour that has come, a quarter of it sold
        LocalDate today = LocalDate.now();
        // The current partial hour counts as an hour. For example, at 09:40 getHour is 9, hours is
        // 10, and the expected total is 20.0kWh.
        int hours = LocalDateTime.now().getHour() + 1;
        waitFor(() -> text(chart, R.id.total_tv).equals(String.format(Locale.US, "%.1fkWh", 2.0 * hours)));
        assertEquals(today.toString(), text(chart, R.id.time_tv));
        // Lets answers for earlier pages arrive before stepping, so a late answer does not
        // overwrite the day being checked.
        drain();

        chart.findViewById(R.id.lastday_btn).performClick();
        assertEquals(today.minusDays(1).toString(), text(chart, R.id.time_tv));
        // Yesterday has 24 full hours at 2 kWh each, which makes 48.0kWh.
        waitFor(() -> text(chart, R.id.total_tv).equals("48.0kWh"));
        // 0.5 kWh sold each hour is 12 kWh, or 25% of 48. The remaining 36 kWh, 75%, is shown as
        // self-consumed.
        assertEquals("36.0kWh 75.0%", text(chart, R.id.charself_con_tv));
        assertEquals("12.0kWh 25.0%", text(chart, R.id.char_pur_tv));

        chart.findViewById(R.id.nextday_btn).performClick();
        drain();
        // The first next goes from yesterday to today. The second must not go past today, so the
        // date is still today's.
        chart.findViewById(R.id.nextday_btn).performClick();
        assertEquals(today.toString(), text(chart, R.id.time_tv));

        // the year: this year is the bound; last year is every day of it
        chart.findViewById(R.id.year_tv).performClick();
        assertEquals(String.valueOf(today.getYear()), text(chart, R.id.time_tv));
        drain();
        // On the year page, next from the current year is refused and the year shown stays the
        // same.
        chart.findViewById(R.id.nextday_btn).performClick();
        assertEquals(String.valueOf(today.getYear()), text(chart, R.id.time_tv));
        chart.findViewById(R.id.lastday_btn).performClick();
        LocalDate lastYear = today.minusYears(1);
        assertEquals(String.valueOf(lastYear.getYear()), text(chart, R.id.time_tv));
        // Last year is fully past, so every day counts 48 kWh; a 365-day year gives 17520.0kWh.
        waitFor(() -> text(chart, R.id.total_tv).equals(String.format(Locale.US, "%.1fkWh", 48.0 * lastYear.lengthOfYear())));

        // Day on this page shows today's generation here, and the next swipe goes on from here
        chart.findViewById(R.id.day_tv).performClick();
        // Day sends the page back to today's generation. The following swipe goes to child 3, so
        // swiping continues from this page rather than from the first.
        assertEquals(today.toString(), text(chart, R.id.time_tv));
        waitFor(() -> text(chart, R.id.total_tv).equals(String.format(Locale.US, "%.1fkWh", 2.0 * hours)));
        swipeLeft(chart.findViewById(R.id.cumo_rel));
        assertEquals(3, ((ViewFlipper) chart.findViewById(R.id.viewFlipper)).getDisplayedChild());
    }

    private View infoTab(PlantBaseAct plant) {
        plant.findViewById(R.id.plantinfo_rb).performClick();
        settle();
        View info = tab(plant, Plantinfomationfragment.class);
        // The plant name being filled in shows the tab's data has arrived.
        waitFor(() -> !text(info, R.id.plant_nametv).isEmpty());
        return info;
    }

    /** Taps the information row and returns the editor that it opens. */
    private EdplantinfoAct editRow(PlantBaseAct plant, View info, int row) {
        info.findViewById(row).performClick();
        return follow(plant, EdplantinfoAct.class);
    }

    @Test
    public void editingAFieldChangesTheInformationTab() {
        // unitProfit is stored as the string "0.75", and 19800 seconds is 5.5 hours, which is why
        // the tab shows 5.5.
        cloud.state.getAsJsonArray("plants").get(0).getAsJsonObject().getAsJsonObject("profit").addProperty("unitProfit", "0.75");
        cloud.state.getAsJsonArray("plants").get(0).getAsJsonObject().getAsJsonObject("address").addProperty("timezone", 19800);
        PlantBaseAct plant = openPlant("Sunny Roof");
        View info = infoTab(plant);
        assertEquals("Sunny Roof", text(info, R.id.plant_nametv));
        assertEquals("Hangzhou", text(info, R.id.citytv));
        assertEquals("5.5", text(info, R.id.timezoone_tv));

        EdplantinfoAct editor = editRow(plant, info, R.id.plantname_lay);
        assertEquals("Sunny Roof", ((EditText) editor.findViewById(R.id.edtext)).getText().toString());
        ((EditText) editor.findViewById(R.id.edtext)).setText("Sunny Roof East");
        // After saving, the editor finishes, the tab shows the new name, and the fake cloud has
        // stored it.
        editor.findViewById(R.id.surebtn).performClick();
        waitFor(editor::isFinishing);
        waitFor(() -> text(info, R.id.plant_nametv).equals("Sunny Roof East"));
        assertEquals("Sunny Roof East", cloud.state.getAsJsonArray("plants").get(0).getAsJsonObject().get("name").getAsString());

        EdplantinfoAct so2 = editRow(plant, info, R.id.so2_lay);
        // The so2 row opens the same editor class, so the title shows which field it is editing.
        assertEquals(plant.getString(R.string.plant_so2), ((TextView) so2.findViewById(R.id.title)).getText().toString());
        ((EditText) so2.findViewById(R.id.edtext)).setText("1.5");
        so2.findViewById(R.id.surebtn).performClick();
        waitFor(so2::isFinishing);
        waitFor(() -> text(info, R.id.so2tv).equals("1.5"));

        // the time zone list opens on the phone's zone, and saves it in seconds; a zone named
        // without an offset (UTC) opens the list on its default, no zone chosen
        TimeZone phoneZone = TimeZone.getDefault();
        try {
            // The default zone is changed to act as the phone's zone for the editor, and is put
            // back in finally so later tests see the real default.
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
            EdplantinfoAct utc = editRow(plant, info, R.id.timezoone_lay);
            assertEquals("GMT-11:00 Pago Pago", ((TextView) utc.findViewById(R.id.tv_money_select)).getText().toString());
            utc.finish();
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+09:00"));
            EdplantinfoAct zone = editRow(plant, info, R.id.timezoone_lay);
            // GMT+09:00 opens the list on Tokyo, and saving stores 9 × 3600 = 32400 seconds, shown
            // on the tab as 9.
            assertEquals("GMT+09:00 Tokyo, Seoul", ((TextView) zone.findViewById(R.id.tv_money_select)).getText().toString());
            zone.findViewById(R.id.surebtn).performClick();
            waitFor(zone::isFinishing);
        } finally {
            TimeZone.setDefault(phoneZone);
        }
        waitFor(() -> text(info, R.id.timezoone_tv).equals("9"));
        assertEquals(32400, cloud.state.getAsJsonArray("plants").get(0).getAsJsonObject().getAsJsonObject("address").get("timezone").getAsInt());

        // changing only the currency keeps the unit profit as stored, 0.75
        EdplantinfoAct profit = editRow(plant, info, R.id.capital_lay);
        // The currency list opens as a popup window, found through the application shadow's latest
        // popup; the row at position 2 is expected to store the euro sign.
        profit.findViewById(R.id.tv_money_select).performClick();
        ListView currencies = shadowOf(plant.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
        currencies.performItemClick(null, 2, 2);
        profit.findViewById(R.id.surebtn).performClick();
        waitFor(profit::isFinishing);
        JsonObject stored = cloud.state.getAsJsonArray("plants").get(0).getAsJsonObject().getAsJsonObject("profit");
        assertEquals("\u20ac", stored.get("currency").getAsString());
        assertEquals("0.75", stored.get("unitProfit").getAsString());
    }

    @Test
    public void emptyOrUnchangedValuesAreRefused() {
        PlantBaseAct plant = openPlant("Sunny Roof");
        View info = infoTab(plant);

        EdplantinfoAct name = editRow(plant, info, R.id.plantname_lay);
        ((EditText) name.findViewById(R.id.edtext)).setText("");
        name.findViewById(R.id.surebtn).performClick();
        settle();
        assertEquals(plant.getString(R.string.plant_name_cannot_empty), ShadowToast.getTextOfLatestToast());

        ((EditText) name.findViewById(R.id.edtext)).setText("Sunny Roof");
        name.findViewById(R.id.surebtn).performClick();
        settle();
        assertEquals(plant.getString(R.string.no_modify), ShadowToast.getTextOfLatestToast());
        assertFalse(name.isFinishing());

        EdplantinfoAct coal = editRow(plant, info, R.id.standardcoal_lay);
        ((EditText) coal.findViewById(R.id.edtext)).setText("");
        coal.findViewById(R.id.surebtn).performClick();
        settle();
        assertEquals(plant.getString(R.string.power_update), ShadowToast.getTextOfLatestToast());
        assertFalse(coal.isFinishing());
        // The fake cloud still holds the old name and coal value "0.40", so no refused edit
        // reached it.
        assertEquals("Sunny Roof", cloud.state.getAsJsonArray("plants").get(0).getAsJsonObject().get("name").getAsString());
        assertEquals("0.40", cloud.state.getAsJsonArray("plants").get(0).getAsJsonObject().getAsJsonObject("profit").get("coal").getAsString());
    }

    @Test
    public void aPickedPhotoIsUploadedAndStoredOnThePlant() throws IOException {
        PlantBaseAct plant = openPlant("Sunny Roof");
        View info = infoTab(plant);
        // A real 640 × 480 PNG is written to a temp file, and its bytes are kept to compare with
        // what the cloud later serves.
        BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        File file = File.createTempFile("roof", ".png");
        ImageIO.write(image, "png", file);
        byte[] photo = Files.readAllBytes(file.toPath());

        info.findViewById(R.id.plantiv).performClick();
        // plantiv opens a choice dialog; selecttv starts an ACTION_PICK for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.selecttv).performClick();
        settle();
        ShadowActivity.IntentForResult pick = shadowOf(plant).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The temp file's URI is handed back as the picked image with RESULT_OK, as a gallery
        // would return it.
        shadowOf(plant).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        // picBig becomes non-empty once the fake cloud has stored the upload.
        waitFor(() -> !cloud.state.getAsJsonArray("plants").get(0).getAsJsonObject().get("picBig").getAsString().isEmpty());
        String picBig = cloud.state.getAsJsonArray("plants").get(0).getAsJsonObject().get("picBig").getAsString();
        // The picture URL is fetched through the fake cloud's port used as an HTTP proxy, so the
        // URL's host is answered by that server.
        HttpURLConnection get = (HttpURLConnection) new URL(picBig).openConnection(
                new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", cloud.port())));
        try (InputStream in = get.getInputStream()) {
            // Byte-for-byte equality means the app uploaded the picked file as it was.
            assertArrayEquals(photo, in.readAllBytes());
        }
        settle();
        // After the upload, the finish_plant toast is expected to be the latest toast.
        assertEquals(plant.getString(R.string.finish_plant), ShadowToast.getTextOfLatestToast());
    }
}

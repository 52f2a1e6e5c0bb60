package calmeto.com.smartmeret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import calmeto.com.smartmeret.utils.SharedPreferencesUtils;


import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * One plant's screen, opened as the plant list's row opens it: no extras, the plant in prefs.
 */
public class PlantBaseActTest extends CloudTestBase {

    private PlantBaseAct openPlant(int pid, String name, int status) {
        BaseHomeAct home = signIn();
        SharedPreferencesUtils.setData(home, "PLANTNAME", name);
        SharedPreferencesUtils.setData(home, "PLANT_ID", String.valueOf(pid));
        SharedPreferencesUtils.setsum(home, "status", status);
        return Robolectric.buildActivity(PlantBaseAct.class).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void statusTabShowsThePlantsCapacityAndFlow() {
        flatReadings("INV1000000001", "power", 4.0);
        flatReadings("MTR1000000001", "purchased", 0.5);
        flatReadings("MTR1000000001", "sold", 1.5);
        PlantBaseAct plant = openPlant(1, "Sunny Roof", 0);
        View status = plant.findViewById(R.id.big_linear).getRootView();
        waitFor(() -> !text(status, R.id.reade_tv).isEmpty() && !text(status, R.id.gord_tv).isEmpty());

        assertEquals("Sunny Roof", text(status, R.id.title_tv));
        assertEquals("10.0kW", text(status, R.id.reade_tv));
        // 4 kW from the inverter; the meter sells 1.5 and buys 0.5: 1 kW goes to the grid
        assertEquals("4000.0W", text(status, R.id.generated_tv));
        assertEquals("1000.0W", text(status, R.id.gord_tv));
        assertEquals("3000.0W", text(status, R.id.coum_tv));
        assertEquals(View.GONE, status.findViewById(R.id.coum_tv).getVisibility());
        assertTrue(status.findViewById(R.id.genertion_imv).isEnabled());
        assertTrue(status.findViewById(R.id.gird_imv).isEnabled());
        assertTrue(status.findViewById(R.id.consum_imv).isEnabled());
        assertTrue(status.findViewById(R.id.inverter_imv).isEnabled());

        status.findViewById(R.id.doinfo_btn).performClick();
        assertEquals(PlantAlarmAct.class.getName(), shadowOf(plant).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void statusTabOfAnIdlePlantShowsNoFlow() {
        // Old Barn: its only inverter is offline and its readings stopped a month ago; no meter
        PlantBaseAct plant = openPlant(3, "Old Barn", 1);
        View status = plant.findViewById(R.id.big_linear).getRootView();
        waitFor(() -> !text(status, R.id.reade_tv).isEmpty() && !text(status, R.id.generated_tv).isEmpty());

        // 5 kW: below 10 the app shows watts
        assertEquals("5000.0W", text(status, R.id.reade_tv));
        assertEquals("0.0W", text(status, R.id.generated_tv));
        assertFalse(status.findViewById(R.id.genertion_imv).isEnabled());
        assertFalse(status.findViewById(R.id.gird_imv).isEnabled());
        assertFalse(status.findViewById(R.id.consum_imv).isEnabled());
        assertFalse(status.findViewById(R.id.inverter_imv).isEnabled());
    }
}

/*
 * Walks through a datalogger's screens: its details opened from the plant's device tab, its device
 * list down to a meter, a rename through the alias editor, and a reset command. The rename's
 * result is handed back by hand. The plant screen is then paused and resumed so that its list
 * reloads with the new name.
 */
package calmeto.com.smartmeret;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DataloggerActTest extends DeviceTestBase {

    @Test
    public void showsItsParametersAndDevicesAndIsRenamed() {
        PlantBaseAct plant = openDeviceTab(1, "Sunny Roof");
        DataloggerAct logger = tapRow(plant, deviceList(plant, R.id.datalogger_tv, "Roof logger"), "Roof logger", DataloggerAct.class);
        waitFor(() -> !text(logger, R.id.pn_tv).isEmpty());
        assertEquals("W0000000000001", text(logger, R.id.pn_tv));
        assertEquals("Roof logger", text(logger, R.id.name_tv));
        assertEquals("Wi-Fi kit", text(logger, R.id.type_tv));
        assertEquals("V2.1.40", text(logger, R.id.firnwareversion_tv));
        // The plant name is shown with a leading colon.
        assertEquals(":Sunny Roof", text(logger, R.id.plant_tv));

        logger.findViewById(R.id.device_btn).performClick();
        ListView devices = logger.findViewById(R.id.datalogger_lv);
        waitFor(() -> rows(devices).size() == 2);
        MeterinfoAct meter = tapRow(logger, devices, "Roof meter", MeterinfoAct.class);
        assertEquals("MTR1000000001", text(meter, R.id.sn_tv));
        assertEquals("3072", meter.getIntent().getStringExtra("devicecode"));

        menu(logger, R.id.edit_lay);
        Intent edit = shadowOf(logger).getNextStartedActivityForResult().intent;
        EditCollectorAliasAct alias = Robolectric.buildActivity(EditCollectorAliasAct.class, edit).setup().get();
        EditText name = alias.findViewById(R.id.edtext);
        assertEquals("Roof logger", name.getText().toString());
        name.setText("Garage logger");
        alias.findViewById(R.id.surebtn).performClick();
        waitFor(alias::isFinishing);
        // Activities built separately pass no results to each other, so the alias editor's result
        // is delivered to the logger the way the system would deliver it.
        shadowOf(logger).receiveResult(edit, shadowOf(alias).getResultCode(), shadowOf(alias).getResultIntent());
        assertEquals("Garage logger", text(logger, R.id.name_tv));
        assertEquals("Garage logger", text(logger, R.id.title_tv));
        backToPlant();
        ListView loggers = deviceTab(plant).findViewById(R.id.xlistview);
        waitFor(() -> rows(loggers).toString().contains("Garage logger"));

        settle();
        // Earlier toasts are flushed and cleared so that only the answer to the reset is read.
        ShadowToast.reset();
        menu(logger, R.id.control_lay);
        ShadowDialog.getLatestDialog().findViewById(R.id.okbtn).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // Lets any toast still queued appear before the latest one is read.
        settle();
        assertEquals(logger.getString(R.string.collector_reset_send_succ), ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Drives the plant screen's device tab through the DeviceTestBase helpers. A plant is opened by id
 * and name, the meter, inverter and datalogger tabs are switched, and each list is read back as
 * one text per row. The tabs all refill one shared list. The first test opens an inverter from its
 * row, deletes the plant's datalogger through the datalogger screen's menu, and then sees the
 * inverter tab come back empty. The second grants the camera, follows the scan button to the
 * capture screen, feeds back a scanned code and completes the add screen, after which the
 * datalogger tab shows a second row.
 */
package calmeto.com.smartmeret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import calmeto.com.smartmeret.Zxing.CaptureActivity;
import calmeto.com.smartmeret.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class PlantdevicefragmentTest extends DeviceTestBase {

    @Test
    public void theDeviceTabListsThePlantsDevices() {
        // Plant 2 is opened by id and name, and that name comes back below as the device tab's
        // title.
        PlantBaseAct plant = openDeviceTab(2, "Valley Farm");
        assertEquals("Valley Farm", ((TextView) deviceTab(plant).findViewById(R.id.title_tv)).getText().toString());
        // deviceList is given the tab button to press and a row name, and rows turns the list into
        // one string per row. The meter tab of this plant holds exactly one device.
        List<String> meters = rows(deviceList(plant, R.id.meter_tv, "Farm meter"));
        assertEquals(1, meters.size());

        // Two inverters: the one named in this call and Farm inverter B, which is found in the
        // joined text of all rows.
        ListView inverters = deviceList(plant, R.id.inverter_tv, "Farm inverter A");
        assertEquals(2, rows(inverters).size());
        assertTrue(rows(inverters).toString().contains("Farm inverter B"));

        List<String> loggers = rows(deviceList(plant, R.id.datalogger_tv, "Farm logger"));
        assertEquals(1, loggers.size());
        // its three devices, all online: the counts shown are all, online and abnormal
        assertTrue(loggers.get(0), loggers.get(0).contains("G0000000000002 3 3 0"));

        // Tapping a row starts the named screen. Its intent carries the device's serial, address
        // and code as string extras, and the tapped name is also saved under DEVICENAME and shown
        // as the inverter screen's title.
        InverterAct inverter = tapRow(plant, deviceList(plant, R.id.inverter_tv, "Farm inverter B"),
                "Farm inverter B", InverterAct.class);
        assertEquals("INV2000000002", inverter.getIntent().getStringExtra("sn"));
        assertEquals("2", inverter.getIntent().getStringExtra("deviceaddr"));
        assertEquals("512", inverter.getIntent().getStringExtra("devicecode"));
        assertEquals("Farm inverter B", SharedPreferencesUtils.getData(plant, "DEVICENAME"));
        assertEquals("Farm inverter B", text(inverter, R.id.title_tv));

        // the plant's datalogger deleted, the inverter tab lists none of its inverters
        DataloggerAct logger = tapRow(plant, deviceList(plant, R.id.datalogger_tv, "Farm logger"), "Farm logger", DataloggerAct.class);
        // The delete entry in the datalogger screen's menu is confirmed in the dialog. Each
        // answered() call sits between a step that sends a request and the next step that reads
        // what it changed.
        menu(logger, R.id.delet_lay);
        ShadowDialog.getLatestDialog().findViewById(R.id.surebtn).performClick();
        answered();
        backToPlant();
        answered();
        // Selecting the inverter tab again refills the list captured at the start, so that same
        // reference now shows zero rows.
        deviceTab(plant).findViewById(R.id.inverter_tv).performClick();
        answered();
        assertEquals(0, rows(inverters).size());
    }

    @Test
    public void aScannedCodeAddsADatalogger() {
        // Plant 1 this time; its id is what the scan intent later carries as the extra id.
        PlantBaseAct plant = openDeviceTab(1, "Sunny Roof");
        deviceList(plant, R.id.datalogger_tv, "Roof logger");
        // The camera permission is granted before the scan button is pressed, so the tap starts
        // the capture screen for a result straight away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        deviceTab(plant).findViewById(R.id.doinfo_btn).performClick();
        Intent scan = shadowOf(plant).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("1", scan.getStringExtra("id"));

        // what the capture screen gives back for a datalogger's label
        shadowOf(plant).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("code", " W0000000000009 "));
        // The capture result's code has spaces around it, but the add screen is started with it
        // trimmed, so W0000000000009 arrives without them.
        Intent add = shadowOf(plant).getNextStartedActivity();
        assertEquals("W0000000000009", add.getStringExtra("code"));
        // Robolectric does not launch started activities, so the add screen is built from the
        // captured intent. Its confirm button is pressed, and the test waits until the screen
        // finishes.
        AddcollectAct adding = Robolectric.buildActivity(AddcollectAct.class, add).setup().get();
        adding.findViewById(R.id.surebtn).performClick();
        waitFor(adding::isFinishing);

        // Back on the plant, the datalogger list grows from its one existing logger to two, with
        // the new code in the second row.
        backToPlant();
        ListView loggers = deviceTab(plant).findViewById(R.id.xlistview);
        waitFor(() -> rows(loggers).size() == 2);
        assertTrue(rows(loggers).toString(), rows(loggers).get(1).contains("W0000000000009"));
    }
}

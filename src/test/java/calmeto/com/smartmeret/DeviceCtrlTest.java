/*
 * Tests the inverter control screens reached from its settings menu. openField finds a control row
 * by name, taps it and builds the single-field screen that the tap asks for. roofInverter reads
 * the first device in the cloud's state, whose ctrl object records the values sent to it. One test
 * sets a numeric field and an enumerated field and reads each back. The other checks that a
 * refused value and an offline device show their texts.
 */
package calmeto.com.smartmeret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import calmeto.com.smartmeret.bean.DeviceCtrlFieldBean;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class DeviceCtrlTest extends DeviceTestBase {

    /** The inverter's control list, from its settings menu. */
    private DeviceCtrlAct openControls(int pid, String plant, String name) {
        InverterAct inverter = openInverter(pid, plant, name);
        menu(inverter, R.id.control_lay);
        return follow(inverter, DeviceCtrlAct.class);
    }

    /** Taps the control field row with that name and opens the screen it asks for. */
    private static DeviceCtrlSingleFieldAct openField(DeviceCtrlAct list, String name) {
        ListView lv = list.findViewById(R.id.lv_device_ctrl_field);
        // Fields arrive from the cloud; until then the list is empty.
        waitFor(() -> lv.getAdapter().getCount() > 0);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (name.equals(((DeviceCtrlFieldBean) lv.getAdapter().getItem(i)).name)) {
                // No row view is passed; position and id are both the index.
                lv.performItemClick(null, i, i);
                Intent next = shadowOf(list).getNextStartedActivity();
                return Robolectric.buildActivity(DeviceCtrlSingleFieldAct.class, next).setup().get();
            }
        }
        throw new AssertionError("no field " + name);
    }

    private JsonObject roofInverter() {
        return cloud.state.getAsJsonArray("devices").get(0).getAsJsonObject();
    }

    @Test
    public void setsAFieldAndReadsTheNewValueBack() {
        DeviceCtrlAct list = openControls(1, "Sunny Roof", "Roof inverter");
        DeviceCtrlSingleFieldAct limit = openField(list, "Active power limit");
        EditText value = limit.findViewById(R.id.et_field_value);
        // The field first shows the value read from the device.
        waitFor(() -> "100".equals(value.getText().toString()));

        value.setText("  ");
        limit.findViewById(R.id.tv_set).performClick();
        settle();
        assertNull(ShadowToast.getLatestToast());
        // With spaces only there is no toast and no ctrl record, so nothing was sent.
        assertNull(roofInverter().get("ctrl"));

        value.setText("60");
        limit.findViewById(R.id.tv_set).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        settle();
        assertEquals(limit.getString(R.string.cmd_send_success), ShadowToast.getTextOfLatestToast());

        // Reopening the field reads the value back from the cloud.
        EditText again = openField(list, "Active power limit").findViewById(R.id.et_field_value);
        waitFor(() -> "60".equals(again.getText().toString()));

        // an enumerated field: the shown value is checked, the chosen item's key is sent
        DeviceCtrlSingleFieldAct power = openField(list, "Power on/off");
        ListView items = power.findViewById(R.id.lv_enum_field_vals);
        waitFor(() -> items.getCheckedItemPosition() == 0);
        items.performItemClick(null, 1, 1);
        power.findViewById(R.id.tv_set).performClick();
        waitFor(() -> roofInverter().getAsJsonObject("ctrl").has("1001"));
        // Position 1 was chosen, but its key, 0, is what was sent.
        assertEquals("0", roofInverter().getAsJsonObject("ctrl").get("1001").getAsString());
        ListView reread = openField(list, "Power on/off").findViewById(R.id.lv_enum_field_vals);
        waitFor(() -> reread.getCheckedItemPosition() == 1);
    }

    @Test
    public void refusalsAreShownWithTheirTexts() {
        DeviceCtrlAct list = openControls(1, "Sunny Roof", "Roof inverter");
        DeviceCtrlSingleFieldAct limit = openField(list, "Active power limit");
        EditText value = limit.findViewById(R.id.et_field_value);
        waitFor(() -> "100".equals(value.getText().toString()));
        // 150 draws a refusal whose text is checked below.
        value.setText("150");
        limit.findViewById(R.id.tv_set).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        settle();
        // err 6 through R.array.error_code_err / error_code_desc
        assertEquals("Invalid value format", ShadowToast.getTextOfLatestToast());

        // The refusal's toast is cleared so it cannot be mistaken for the offline toast.
        ShadowToast.reset();
        // Plant 3's inverter is offline: opening the field queries it and shows a toast without
        // any tap on set.
        DeviceCtrlSingleFieldAct offline = openField(openControls(3, "Old Barn", "Barn inverter"), "Power on/off");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        settle();
        assertEquals(offline.getString(R.string.device_query_offline), ShadowToast.getTextOfLatestToast());
    }
}

package calmeto.com.smartmeret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class DeviceCtrlTest extends CloudTestBase {
    /** What InverterAct's control menu passes for the roof inverter: pn%devcode%devaddr%sn. */
    private static final String ROOF_INVERTER = "W0000000000001%512%1%INV1000000001";

    private static DeviceCtrlAct openControls(String params) {
        signIn();
        Intent intent = new Intent().putExtra(DeviceCtrlAct.EXTRA_CTRL_PARAMS, params);
        return Robolectric.buildActivity(DeviceCtrlAct.class, intent).setup().get();
    }

    /** Taps the control field row with that name and opens the screen it asks for. */
    private static DeviceCtrlSingleFieldAct openField(DeviceCtrlAct list, String name) {
        ListView lv = list.findViewById(R.id.lv_device_ctrl_field);
        waitFor(() -> lv.getAdapter().getCount() > 0);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (name.equals(((calmeto.com.smartmeret.bean.DeviceCtrlFieldBean) lv.getAdapter().getItem(i)).name)) {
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
        DeviceCtrlAct list = openControls(ROOF_INVERTER);
        DeviceCtrlSingleFieldAct limit = openField(list, "Active power limit");
        EditText value = limit.findViewById(R.id.et_field_value);
        waitFor(() -> "100".equals(value.getText().toString()));

        value.setText("  ");
        limit.findViewById(R.id.tv_set).performClick();
        settle();
        assertNull(ShadowToast.getLatestToast());
        assertNull(roofInverter().get("ctrl"));

        value.setText("60");
        limit.findViewById(R.id.tv_set).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        settle();
        assertEquals(limit.getString(R.string.cmd_send_success), ShadowToast.getTextOfLatestToast());

        EditText again = openField(list, "Active power limit").findViewById(R.id.et_field_value);
        waitFor(() -> "60".equals(again.getText().toString()));

        // an enumerated field: the shown value is checked, the chosen item's key is sent
        DeviceCtrlSingleFieldAct power = openField(list, "Power on/off");
        ListView items = power.findViewById(R.id.lv_enum_field_vals);
        waitFor(() -> items.getCheckedItemPosition() == 0);
        items.performItemClick(null, 1, 1);
        power.findViewById(R.id.tv_set).performClick();
        waitFor(() -> roofInverter().getAsJsonObject("ctrl").has("1001"));
        assertEquals("0", roofInverter().getAsJsonObject("ctrl").get("1001").getAsString());
        ListView reread = openField(list, "Power on/off").findViewById(R.id.lv_enum_field_vals);
        waitFor(() -> reread.getCheckedItemPosition() == 1);
    }

    @Test
    public void refusalsAreShownWithTheirTexts() {
        DeviceCtrlAct list = openControls(ROOF_INVERTER);
        DeviceCtrlSingleFieldAct limit = openField(list, "Active power limit");
        EditText value = limit.findViewById(R.id.et_field_value);
        waitFor(() -> "100".equals(value.getText().toString()));
        value.setText("150");
        limit.findViewById(R.id.tv_set).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        settle();
        // err 6 through R.array.error_code_err / error_code_desc
        assertEquals("Invalid value format", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        DeviceCtrlAct barn = openControls("A0000000000003%512%1%INV3000000001");
        DeviceCtrlSingleFieldAct offline = openField(barn, "Power on/off");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        settle();
        assertEquals(offline.getString(R.string.device_query_offline), ShadowToast.getTextOfLatestToast());
        assertTrue(((TextView) offline.findViewById(R.id.tv_field_name)).getText().length() > 0);
    }
}

/*
 * Sends raw commands from an inverter's debug screen. A missing device address is refused with a
 * toast. Address 1 gets the device's replies, and address 9 gets the offline text in the reply
 * box.
 */
package calmeto.com.smartmeret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DatatiaoshiActTest extends DeviceTestBase {

    @Test
    public void sendsARawCommandAndShowsTheReply() {
        InverterAct inverter = openInverter(1, "Sunny Roof", "Roof inverter");
        menu(inverter, R.id.debug_lay);
        DatatiaoshiAct act = follow(inverter, DatatiaoshiAct.class);
        EditText address = act.findViewById(R.id.et_dev_addr);
        EditText command = act.findViewById(R.id.ed1);
        EditText reply = act.findViewById(R.id.ed2);
        assertEquals(View.VISIBLE, address.getVisibility());

        command.setText("01 03 00 00 00 02 C4 0B");
        act.findViewById(R.id.sent_btn).performClick();
        settle();
        assertEquals(act.getString(R.string.dev_addr_null), ShadowToast.getTextOfLatestToast());

        address.setText("1");
        command.setText("01 06 00 01 00 2A 59 D5");
        act.findViewById(R.id.sent_btn).performClick();
        // The test never clears the reply box, so this wait depends on the screen emptying it when
        // a command is sent.
        waitFor(() -> reply.getText().length() > 0);
        // For this command, the reply is the command itself.
        assertEquals("01 06 00 01 00 2A 59 D5", reply.getText().toString());

        command.setText("01 03 00 00 00 02 C4 0B");
        act.findViewById(R.id.sent_btn).performClick();
        waitFor(() -> reply.getText().length() > 0);
        assertTrue(reply.getText().toString(), reply.getText().toString().startsWith("01 03 04 00 00 00 2A"));

        // The command stays the same; only the address changes.
        address.setText("9");
        act.findViewById(R.id.sent_btn).performClick();
        waitFor(() -> reply.getText().length() > 0);
        assertEquals(act.getString(R.string.dev_offline), reply.getText().toString());
    }
}

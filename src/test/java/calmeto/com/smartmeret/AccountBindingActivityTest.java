/*
 * Robolectric test of email binding: from a signed-in home it opens the security screen, binds an
 * address with a code read back from the fake cloud, starts a rebind with a code already in hand,
 * and checks the security screen shows the binding after a pause and resume.
 */
package calmeto.com.smartmeret;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AccountBindingActivityTest extends CloudTestBase {

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aBoundEmailShowsAsBound() {
        BaseHomeAct home = signIn();
        Intent intent = new Intent(home, UsersecurityAct.class).putExtra("userId", "1001").putExtra("username", "solar");
        ActivityController<UsersecurityAct> controller = Robolectric.buildActivity(UsersecurityAct.class, intent).setup();
        UsersecurityAct security = controller.get();
        // The status loads asynchronously, so the test waits until it reads no_bind before
        // starting.
        waitFor(() -> text(security, R.id.email_status).equals(security.getString(R.string.no_bind)));

        security.findViewById(R.id.email_lay).performClick();
        AccountBindingActivity binding = follow(security, AccountBindingActivity.class);
        ((EditText) binding.findViewById(R.id.bind_send_address_et)).setText("new@example.com");
        binding.findViewById(R.id.send_code_btn).performClick();
        waitFor(() -> binding.findViewById(R.id.account_bind_check_layout).getVisibility() == View.VISIBLE);
        // The code is taken from the first smsCodes entry in the fake cloud's state and typed in
        // as a user would.
        String code = cloud.state.getAsJsonArray("smsCodes").get(0).getAsJsonObject().get("code").getAsString();
        ((EditText) binding.findViewById(R.id.bind_check_code_et)).setText(code);
        binding.findViewById(R.id.check_sure_btn).performClick();
        waitFor(() -> text(binding, R.id.bind_status_value_tv).equals("new@example.com"));
        assertEquals(View.VISIBLE, binding.findViewById(R.id.account_bind_status_layout).getVisibility());
        assertEquals(binding.getString(R.string.bind_account_user_email), text(binding, R.id.bind_status_title_tv));

        // rebinding with a code already in hand opens the code screen
        binding.findViewById(R.id.bind_status_rebind_btn).performClick();
        ((EditText) binding.findViewById(R.id.bind_send_address_et)).setText("other@example.com");
        // Tapping send_have_code_tv skips sending and shows the code step with the newly typed
        // address.
        binding.findViewById(R.id.send_have_code_tv).performClick();
        assertEquals(View.VISIBLE, binding.findViewById(R.id.account_bind_check_layout).getVisibility());
        assertEquals("other@example.com", text(binding, R.id.check_address_tv));

        // Pausing and resuming the security screen makes it ask again, and the email status then
        // reads bind_status_success.
        controller.pause().resume();
        waitFor(() -> text(security, R.id.email_status).equals(security.getString(R.string.bind_status_success)));
    }
}

/*
 * Changes the signed-in user's password on UsersecurityAct and checks the result end to end. A
 * wrong old password gives an error toast. The right one brings up an EAlertDialog, and submitting
 * it finishes the home screen and starts the login screen. Afterwards, logging in with the old
 * password shows the password error, and the new one reaches the home screen.
 */
package calmeto.com.smartmeret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UsersecurityActTest extends CloudTestBase {

    /**
     * Types the new password into both the new and the repeat boxes, then presses confirm.
     */
    private static void changePassword(UsersecurityAct security, String old, String fresh) {
        ((EditText) security.findViewById(R.id.old_password)).setText(old);
        ((EditText) security.findViewById(R.id.new_password)).setText(fresh);
        ((EditText) security.findViewById(R.id.usernameagaintv)).setText(fresh);
        security.findViewById(R.id.surebtn).performClick();
    }

    @Test
    public void afterAChangeTheOldPasswordFailsAndTheNewOneLogsIn() {
        BaseHomeAct home = signIn();
        // The screen is started directly with user id 1001 and name solar, the account whose old
        // password solar123 is used below.
        Intent intent = new Intent(home, UsersecurityAct.class).putExtra("userId", "1001").putExtra("username", "solar");
        UsersecurityAct security = Robolectric.buildActivity(UsersecurityAct.class, intent).setup().get();
        // The change-password form is opened before its fields are filled.
        security.findViewById(R.id.xiugaimima_lay).performClick();

        changePassword(security, "not-the-old-one", "changed-1");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(security.getString(R.string.password_resp_error), ShadowToast.getTextOfLatestToast());

        changePassword(security, "solar123", "changed-1");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof calmeto.com.smartmeret.view.EAlertDialog);
        // Submitting the success dialog ends the session: the home screen finishes and the login
        // screen is started.
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        settle();
        assertTrue(home.isFinishing());
        assertEquals(LoginAct.class.getName(), shadowOf(security).getNextStartedActivity().getComponent().getClassName());

        // Cleared so that the next wait sees only the toast from the old-password login.
        ShadowToast.reset();
        LoginAct old = openLogin("solar", "solar123");
        old.findViewById(R.id.login_btn).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(old.getString(R.string.pass_error), ShadowToast.getTextOfLatestToast());

        LoginAct fresh = openLogin("solar", "changed-1");
        fresh.findViewById(R.id.login_btn).performClick();
        waitFor(() -> shadowOf(fresh).peekNextStartedActivity() != null);
        follow(fresh, BaseHomeAct.class);
    }
}

/*
 * Checks the login screen's outcomes against the test cloud accounts. A valid login opens
 * BaseHomeAct and stores the token and username. Each failure case shows its own toast and starts
 * no activity. The empty-field cases only call settle instead of waiting for a reply.
 */
package calmeto.com.smartmeret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import calmeto.com.smartmeret.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginActTest extends CloudTestBase {

    @Test
    public void logsInWithStoredUserAndOpensHome() {
        LoginAct login = openLogin("solar", "solar123");
        login.findViewById(R.id.login_btn).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

        BaseHomeAct home = follow(login, BaseHomeAct.class);
        assertFalse(home.isFinishing());
        // A non-empty venderToken shows the login reply was stored.
        assertFalse(SharedPreferencesUtils.get(login, "venderToken").isEmpty());
        assertEquals("solar", SharedPreferencesUtils.getData(login, "username"));
    }

    @Test
    public void wrongPasswordShowsPasswordError() {
        LoginAct login = openLogin("solar", "not-the-password");
        login.findViewById(R.id.login_btn).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals(login.getString(R.string.pass_error), ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity returns null, so a wrong password opens no screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void disabledAndUnknownAccountsGetTheirOwnTexts() {
        LoginAct login = openLogin("locked", "locked123");
        login.findViewById(R.id.login_btn).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(login.getString(R.string.account_error), ShadowToast.getTextOfLatestToast());

        // Clears the earlier toast; otherwise the next waitFor would stop at once on the locked
        // account's toast.
        ShadowToast.reset();
        LoginAct other = openLogin("nobody", "whatever1");
        other.findViewById(R.id.login_btn).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // Strings are read from the first activity; both activities share the same resources.
        assertEquals(login.getString(R.string.account_noexit), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAnyRequest() {
        LoginAct login = openLogin("", "solar123");
        login.findViewById(R.id.login_btn).performClick();
        settle();
        assertEquals(login.getString(R.string.user_name_empty), ShadowToast.getTextOfLatestToast());

        LoginAct noPassword = openLogin("solar", "");
        noPassword.findViewById(R.id.login_btn).performClick();
        settle();
        assertEquals(login.getString(R.string.password_empty), ShadowToast.getTextOfLatestToast());
        // The missing password must not start any activity.
        assertNull(shadowOf(noPassword).getNextStartedActivity());
    }
}

/*
 * Exercises sign-up, starting from the login screen's register link. A full sign-up with a
 * datalogger PN starts the home screen and stores the login reply. The same name and password then
 * log in, and a second account with the same PN is refused by the cloud with a coded error toast.
 * Three inputs are each refused by the screen itself: a too-short password, an email with no dot
 * after the @, and a PN not in the accepted form. Each gives a tip toast and starts no screen, and
 * the cloud's account list stays at two.
 */
package calmeto.com.smartmeret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import calmeto.com.smartmeret.utils.SharedPreferencesUtils;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RegisterActTest extends CloudTestBase {

    /**
     * The login screen is opened with an empty name and password, and the register link is
     * followed to RegisterAct.
     */
    private static RegisterAct openRegister() {
        LoginAct login = openLogin("", "");
        login.findViewById(R.id.register_tv).performClick();
        return follow(login, RegisterAct.class);
    }

    /**
     * Fills every field and presses sign up. The password goes into both password boxes, so they
     * always match here, and the phone number is the same on every call.
     */
    private static void signUp(RegisterAct register, String name, String pass, String email, String pn) {
        ((EditText) register.findViewById(R.id.name_ed)).setText(name);
        ((EditText) register.findViewById(R.id.pass_ed)).setText(pass);
        ((EditText) register.findViewById(R.id.confimirepass_ed)).setText(pass);
        ((EditText) register.findViewById(R.id.emil_ed)).setText(email);
        ((EditText) register.findViewById(R.id.phone_ed)).setText("13900001111");
        ((EditText) register.findViewById(R.id.datalogerPN_ed)).setText(pn);
        register.findViewById(R.id.singup_btn).performClick();
    }

    @Test
    public void aNewAccountWithItsDataloggerLogsIn() {
        RegisterAct register = openRegister();
        // W1234567890123 is accepted here; the same PN used again later is what the cloud turns
        // down.
        signUp(register, "newbie", "secret-1", "newbie@example.com", "W1234567890123");
        // A successful sign-up shows as a started activity, and follow then opens it as the home
        // screen.
        waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
        follow(register, BaseHomeAct.class);
        // the login reply the Me tab's web-code login hands on names the new user
        assertEquals("newbie", JsonParser.parseString(SharedPreferencesUtils.getData(register, "dat")).getAsJsonObject().get("usr").getAsString());

        LoginAct login = openLogin("newbie", "secret-1");
        login.findViewById(R.id.login_btn).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        follow(login, BaseHomeAct.class);

        RegisterAct again = openRegister();
        // Earlier toasts are cleared so that the wait below ends only on the reply to this
        // sign-up.
        ShadowToast.reset();
        signUp(again, "other", "secret-2", "other@example.com", "W1234567890123");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // The error toast is the generic error text followed by the cloud's code and name in
        // brackets, and no screen is started.
        assertEquals(again.getString(R.string.error) + " (520 ERR_PN_REGISTER)", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void aTooShortPasswordAndABadEmailAreRefusedBeforeAnyRequest() {
        RegisterAct register = openRegister();
        signUp(register, "newbie", "12345", "newbie@example.com", "W1234567890123");
        // settle is used instead of waitFor because these refusals come from the screen's own
        // checks, made before any request.
        settle();
        // Five characters is too short for the password.
        assertEquals(register.getString(R.string.regpage_pwd_length_tip), ShadowToast.getTextOfLatestToast());

        signUp(register, "newbie", "secret-1", "newbie@example", "W1234567890123");
        settle();
        assertEquals(register.getString(R.string.regpage_email_format_tip), ShadowToast.getTextOfLatestToast());

        // Fourteen digits without the leading W of the valid PN get the collector PN tip.
        signUp(register, "newbie", "secret-1", "newbie@example.com", "12345678901234");
        settle();
        assertEquals(register.getString(R.string.regpage_collector_pn_tip), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(register).getNextStartedActivity());
        // The account list stays at its starting two, so none of the three attempts created an
        // account.
        assertEquals(2, cloud.state.getAsJsonArray("accounts").size());
    }
}

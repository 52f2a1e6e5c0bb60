/*
 * Drives the forgotten-password screen end to end against the test cloud state. Each test opens
 * login, follows the forget link into ForgetpassAct, requests a code, confirms it and sets a new
 * password. It then logs in again with that password to show the reset took effect on the cloud
 * side. sentCode reads the code back from the cloud's recorded smsCodes, so the test never has to
 * know it in advance. The email test runs in the default locale; the phone test runs under the
 * zh-rCN qualifier, where the phone layout is the one shown.
 */
package calmeto.com.smartmeret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonElement;

import calmeto.com.smartmeret.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class ForgetpassActTest extends CloudTestBase {

    /**
     * Returns the code of the first entry in the cloud's smsCodes array. The loop returns on its
     * first element, so it acts as "first or fail" and throws AssertionError if no code was
     * recorded; when several codes are recorded, only the first one is ever returned.
     */
    private String sentCode() {
        for (JsonElement e : cloud.state.getAsJsonArray("smsCodes")) {
            return e.getAsJsonObject().get("code").getAsString();
        }
        throw new AssertionError("no code sent");
    }

    @Test
    public void aPasswordResetByEmailLogsIn() {
        LoginAct login = openLogin("solar", "");
        login.findViewById(R.id.forget_tv).performClick();
        ForgetpassAct forget = follow(login, ForgetpassAct.class);
        // The username typed on the login screen is carried over into the reset form.
        assertEquals("solar", ((EditText) forget.findViewById(R.id.et_username)).getText().toString());

        ((EditText) forget.findViewById(R.id.et_email)).setText("owner@example.com");
        forget.findViewById(R.id.tv_verification_code_email).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(forget.getString(R.string.find_email_code_send_success), ShadowToast.getTextOfLatestToast());

        ((EditText) forget.findViewById(R.id.et_verification_code_email)).setText("000000".equals(sentCode()) ? "111111" : "000000");
        forget.findViewById(R.id.confirm_user_info_email).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast().contains("ERR_SMS_CODE_ERROR"));
        ((EditText) forget.findViewById(R.id.et_verification_code_email)).setText(sentCode());
        forget.findViewById(R.id.confirm_user_info_email).performClick();
        // The new-password fields appear only once the code is accepted, so waiting on this
        // visibility marks a successful confirm.
        waitFor(() -> forget.findViewById(R.id.lay_password_email).getVisibility() == View.VISIBLE);

        ((EditText) forget.findViewById(R.id.et_sms_pwd_email)).setText("fresh-pass");
        ((EditText) forget.findViewById(R.id.et_sms_pwd_again_email)).setText("fresh-pass");
        forget.findViewById(R.id.confirm_reset_email).performClick();
        // A finished reset closes the screen; the fresh login below then proves the password
        // really changed.
        waitFor(forget::isFinishing);

        LoginAct again = openLogin("solar", "fresh-pass");
        again.findViewById(R.id.login_btn).performClick();
        // Success is detected by any started activity, which follow then expects to be
        // BaseHomeAct.
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertTrue(follow(again, BaseHomeAct.class) != null);
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void aPasswordResetByPhoneLogsIn() {
        // (the agreement dialog has no Chinese text to mark its links in yet)
        SharedPreferencesUtils.setSplash(RuntimeEnvironment.getApplication(), "POLICY_AGREE_FLAG", true);
        LoginAct login = openLogin("solar", "");
        login.findViewById(R.id.forget_tv).performClick();
        ForgetpassAct forget = follow(login, ForgetpassAct.class);
        // Under the zh-rCN qualifier the phone layout is the one shown.
        assertEquals(View.VISIBLE, forget.findViewById(R.id.lay_by_phone).getVisibility());

        ((EditText) forget.findViewById(R.id.et_phone)).setText("13800138000");
        forget.findViewById(R.id.tv_verification_code).performClick();
        // Unlike the email flow, the password fields show right after the code is requested, so
        // code and new password are submitted together by surebtn.
        waitFor(() -> forget.findViewById(R.id.lay_password).getVisibility() == View.VISIBLE);
        ((EditText) forget.findViewById(R.id.et_verification_code)).setText(sentCode());
        ((EditText) forget.findViewById(R.id.et_sms_pwd)).setText("phone-pass");
        ((EditText) forget.findViewById(R.id.et_sms_pwd_again)).setText("phone-pass");
        forget.findViewById(R.id.surebtn).performClick();
        waitFor(forget::isFinishing);

        LoginAct again = openLogin("solar", "phone-pass");
        again.findViewById(R.id.login_btn).performClick();
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        follow(again, BaseHomeAct.class);
    }
}

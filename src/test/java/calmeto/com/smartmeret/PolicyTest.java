package calmeto.com.smartmeret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

public class PolicyTest extends CloudTestBase {

    /** Waits until the screen shows the text of the stand-in's file of that name. */
    private void waitForText(PolicyDetailActivity policy, String file) {
        // The expected text is read from the same state the cloud serves, so the check follows
        // whatever that file holds. The screen's text must then equal it in full.
        String text = cloud.state.getAsJsonObject("policies").get(file).getAsString();
        TextView content = policy.findViewById(R.id.content);
        waitFor(() -> text.equals(content.getText().toString()));
    }

    @Test
    public void firstRunAgreementOpensThePolicyAndDisagreeingCloses() {
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        // Setting up LoginAct on a first run shows the agreement dialog, which is the latest
        // dialog once setup returns.
        Dialog agreement = ShadowDialog.getLatestDialog();
        TextView read = agreement.findViewById(R.id.content_read_tv);
        CharSequence text = read.getText();
        // The links are ClickableSpans inside the dialog's text, so they are found as spans and
        // clicked through onClick rather than by a touch.
        ClickableSpan[] links = ((Spanned) text).getSpans(0, text.length(), ClickableSpan.class);
        links[0].onClick(read);
        waitForText(follow(login, PolicyDetailActivity.class), "SmartClient_Privacy_Policy_en_US.txt");

        // Declining the agreement finishes the login screen.
        agreement.findViewById(R.id.cancel).performClick();
        assertTrue(login.isFinishing());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void inChineseTheAgreementAndThePolicyAreEachALink() {
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        TextView read = ShadowDialog.getLatestDialog().findViewById(R.id.content_read_tv);
        ClickableSpan[] links = ((Spanned) read.getText()).getSpans(0, read.getText().length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(read);
        waitForText(follow(login, PolicyDetailActivity.class), "SmartClient_Privacy_Policy_Agreement_zh_CN.txt");
        links[1].onClick(read);
        waitForText(follow(login, PolicyDetailActivity.class), "SmartClient_Privacy_Policy_zh_CN.txt");
    }

    @Test
    public void aboutShowsTheVersionAndOpensThePolicy() {
        BaseHomeAct home = signIn();
        home.findViewById(R.id.me_rb).performClick();
        settle();
        // The About entry is tapped after switching to the Me tab and letting it settle.
        home.findViewById(R.id.about_lin).performClick();
        AboutthisappAct about = follow(home, AboutthisappAct.class);
        assertEquals("1.0.0.0", ((TextView) about.findViewById(R.id.banbenhao)).getText().toString());

        about.findViewById(R.id.policy_tv).performClick();
        waitForText(follow(about, PolicyDetailActivity.class), "SmartClient_Privacy_Policy_en_US.txt");
    }
}

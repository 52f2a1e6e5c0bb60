/*
 * Checks that the add-collector screen refuses a malformed code with the pn_error toast and an
 * already registered code with a toast holding ERR_PN_REGISTER, staying open both times.
 */
package calmeto.com.smartmeret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AddcollectActTest extends CloudTestBase {

    private static AddcollectAct open(String code) {
        // as Plantdevicefragment passes a scanned code for plant 1
        Intent intent = new Intent().putExtra("code", code).putExtra("id", "1");
        return Robolectric.buildActivity(AddcollectAct.class, intent).setup().get();
    }

    @Test
    public void aBadOrTakenCodeIsRefused() {
        signIn();
        AddcollectAct bad = open("12345");
        bad.findViewById(R.id.surebtn).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        settle();
        assertEquals(bad.getString(R.string.pn_error), ShadowToast.getTextOfLatestToast());
        assertFalse(bad.isFinishing());

        // Clears the previous toast so the wait below sees only the new one.
        ShadowToast.reset();
        AddcollectAct taken = open("G0000000000002");
        taken.findViewById(R.id.surebtn).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        settle();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("ERR_PN_REGISTER"));
        assertFalse(taken.isFinishing());
        // The refused request for plant 1 must leave the second collector with plant 2.
        assertEquals(2, cloud.state.getAsJsonArray("collectors").get(1).getAsJsonObject().get("pid").getAsInt());
    }
}

package calmeto.com.smartmeret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;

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
    public void aScannedCodeAddsADatalogger() {
        signIn();
        AddcollectAct act = open("W0000000000009");
        assertEquals("W0000000000009", ((EditText) act.findViewById(R.id.edtext)).getText().toString());
        act.findViewById(R.id.surebtn).performClick();
        waitFor(act::isFinishing);
        settle();
        assertEquals(act.getString(R.string.finish_plant), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        JsonObject added = cloud.state.getAsJsonArray("collectors").get(3).getAsJsonObject();
        assertEquals("W0000000000009", added.get("pn").getAsString());
        assertEquals(1, added.get("pid").getAsInt());

        AddcollectAct bad = open("12345");
        bad.findViewById(R.id.surebtn).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        settle();
        assertEquals(bad.getString(R.string.pn_error), ShadowToast.getTextOfLatestToast());
        assertFalse(bad.isFinishing());

        ShadowToast.reset();
        AddcollectAct taken = open("G0000000000002");
        taken.findViewById(R.id.surebtn).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        settle();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("ERR_PN_REGISTER"));
        assertEquals(2, cloud.state.getAsJsonArray("collectors").get(1).getAsJsonObject().get("pid").getAsInt());
    }
}

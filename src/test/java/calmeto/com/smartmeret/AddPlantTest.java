/*
 * Robolectric tests of adding a plant: from the plant list through the map picker into AddPlantAct
 * and into the cloud's stored plants, the input AddPlantAct refuses, and GMapActivity either
 * handing back a tapped address or saving it on an existing plant. A shadow Geocoder makes the
 * tapped point's address predictable, and location permission is granted before each test. Each
 * test signs in through CloudTestBase, then checks both the screens and the cloud's JSON state.
 */
package calmeto.com.smartmeret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import calmeto.com.smartmeret.fragment.home.Plantlistfragment;
import calmeto.com.smartmeret.utils.ConstantData;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The shadow applies to every test here, so Geocoder.getFromLocation answers from StreetGeocoder
 * instead of the platform.
 */
@Config(shadows = AddPlantTest.StreetGeocoder.class)
public class AddPlantTest extends CloudTestBase {
    /** What the geocoder below names the point the maps open on (39.9096, 116.3972), where the tests tap. */
    private static final String TAPPED_ADDRESS = "39.910 116.397 Harbour Street";

    /** A geocoder that names every point by its rounded coordinates. */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            // With the map centre (39.9096, 116.3972), "%.3f" rounds to 39.910 and 116.397, which
            // gives exactly TAPPED_ADDRESS; Locale.US keeps the decimal separator a dot.
            address.setAddressLine(0, String.format(Locale.US, "%.3f %.3f Harbour Street", latitude, longitude));
            return Collections.singletonList(address);
        }
    }

    @Before
    public void allowLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Taps the middle of the map, where its camera points. */
    private static void tapMap(GMapActivity map) {
        // Until the map fragment's view has been laid out its width is 0, and the tap would land
        // at (0, 0) instead of the centre.
        waitFor(() -> map.getSupportFragmentManager().findFragmentById(R.id.map).getView().getWidth() > 0);
        settle();
        View view = map.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a plain tap, not a drag or a long
        // press.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        // Lets the map's tap handling and the address lookup it triggers post their results to the
        // screen.
        settle();
    }

    private static JsonObject plantNamed(CloudTestBase test, String name) {
        // The plants array is read while holding the cloud object's lock, so the walk does not
        // interleave with other code that takes the same lock.
        synchronized (test.cloud) {
            for (JsonElement p : test.cloud.state.getAsJsonArray("plants")) {
                if (p.getAsJsonObject().get("name").getAsString().equals(name)) {
                    return p.getAsJsonObject();
                }
            }
        }
        // Gives null when no plant has the name; callers then fail with a NullPointerException.
        return null;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void addedPlantShowsInTheList() {
        BaseHomeAct home = signIn();
        Plantlistfragment fragment = PlantListTest.openPlantList(home);
        ListView list = PlantListTest.plantList(fragment);

        fragment.getView().findViewById(R.id.addplant_btn).performClick();
        GMapActivity map = follow(home, GMapActivity.class);
        tapMap(map);
        assertEquals(TAPPED_ADDRESS, ((TextView) map.findViewById(R.id.address_tv)).getText().toString());
        map.findViewById(R.id.okbtn).performClick();
        // Confirming the picked point finishes the map, and AddPlantAct is the activity it started
        // next.
        assertTrue(map.isFinishing());

        AddPlantAct add = follow(map, AddPlantAct.class);
        assertEquals(TAPPED_ADDRESS, ((TextView) add.findViewById(R.id.address_tv)).getText().toString());
        type(add, R.id.plantname_edt, "Harbour Roof");
        // Whatever is typed into room_edt is what the cloud later stores as nominalPower.
        type(add, R.id.room_edt, "12");
        add.findViewById(R.id.done_btn).performClick();
        // Saving goes through the cloud and ends asynchronously, so the test waits for the screen
        // to finish instead of checking right away.
        waitFor(add::isFinishing);
        settle();
        assertEquals(add.getString(R.string.finish_plant), ShadowToast.getTextOfLatestToast());

        // The new plant reaches the list only after the list reloads from the cloud.
        waitFor(() -> PlantListTest.rowNames(list).contains("Harbour Roof"));
        JsonObject plant = plantNamed(this, "Harbour Roof");
        assertEquals("12", plant.get("nominalPower").getAsString());
        assertEquals("calmeto", plant.get("designCompany").getAsString());
        JsonObject address = plant.getAsJsonObject("address");
        assertEquals(TAPPED_ADDRESS, address.get("address").getAsString());
        // 28800 seconds is eight hours.
        assertEquals(28800, address.get("timezone").getAsInt());
        // lat and lon are stored as strings, so they are parsed and compared within 0.001.
        assertEquals(39.9096, Double.parseDouble(address.get("lat").getAsString()), 1e-3);
        assertEquals(116.3972, Double.parseDouble(address.get("lon").getAsString()), 1e-3);
    }

    @Test
    public void duplicateAndEmptyNamesAreRefused() {
        signIn();
        // AddPlantAct is built straight from an intent, without the map step, so the address stays
        // unset.
        AddPlantAct add = Robolectric.buildActivity(AddPlantAct.class,
                new Intent(RuntimeEnvironment.getApplication(), AddPlantAct.class)).setup().get();
        // The plant count is kept so the end of the test can show that none of the three attempts
        // added a plant.
        int plants = cloud.state.getAsJsonArray("plants").size();

        // A name of only spaces gets the empty-name toast, so the name is checked after trimming.
        type(add, R.id.plantname_edt, "  ");
        type(add, R.id.room_edt, "5");
        add.findViewById(R.id.done_btn).performClick();
        settle();
        assertEquals(add.getString(R.string.plant_name_cannot_empty), ShadowToast.getTextOfLatestToast());

        type(add, R.id.plantname_edt, "Sunny Roof");
        // A capacity that is not a number gets its own toast, before any duplicate check.
        type(add, R.id.room_edt, "five");
        add.findViewById(R.id.done_btn).performClick();
        settle();
        assertEquals(add.getString(R.string.installed_capacity_tips), ShadowToast.getTextOfLatestToast());

        // Clearing the toasts makes the waitFor below wait for a new toast, not the capacity toast
        // that is still the latest.
        ShadowToast.reset();
        type(add, R.id.room_edt, "5");
        add.findViewById(R.id.done_btn).performClick();
        // The duplicate answer arrives from the cloud asynchronously; "Sunny Roof" has to be among
        // the cloud's starting plants for the repeat toast to appear.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        settle();
        assertEquals(add.getString(R.string.plant_name_repeat), ShadowToast.getTextOfLatestToast());
        // A refused name leaves the screen open for another try.
        assertFalse(add.isFinishing());
        assertEquals(plants, cloud.state.getAsJsonArray("plants").size());
    }

    @Test
    public void mapPickerHandsBackTheTappedAddress() throws Exception {
        signIn();
        AddPlantAct add = Robolectric.buildActivity(AddPlantAct.class,
                new Intent(RuntimeEnvironment.getApplication(), AddPlantAct.class)).setup().get();
        add.findViewById(R.id.address_lay).performClick();
        // The address row starts GMapActivity for a result, and that same intent is used below to
        // build the map.
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(GMapActivity.class.getName(), pick.getComponent().getClassName());

        GMapActivity map = Robolectric.buildActivity(GMapActivity.class, pick).setup().get();
        tapMap(map);
        map.findViewById(R.id.okbtn).performClick();
        assertTrue(map.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        Intent result = shadowOf(map).getResultIntent();
        // The address comes back in the extra keyed by ConstantData.COUNTRY.
        assertEquals(TAPPED_ADDRESS, result.getStringExtra(ConstantData.COUNTRY));

        // Hands the map's result to AddPlantAct the way the system would deliver it.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, result);
        assertEquals(TAPPED_ADDRESS, ((TextView) add.findViewById(R.id.address_tv)).getText().toString());
        assertEquals(39.9096, Double.parseDouble(((TextView) add.findViewById(R.id.latitude_ed)).getText().toString()), 1e-3);

        // opened from a plant's information to change its address: saved on the plant
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), GMapActivity.class)
                .putExtra("address", true).putExtra("pid", "3");
        // With "address" true and a "pid", the map saves the tapped address on that plant in the
        // cloud instead of handing it back; the plant named "Old Barn" is the one checked for pid
        // 3.
        GMapActivity editMap = Robolectric.buildActivity(GMapActivity.class, edit).setup().get();
        tapMap(editMap);
        editMap.findViewById(R.id.okbtn).performClick();
        waitFor(() -> TAPPED_ADDRESS.equals(plantNamed(this, "Old Barn").getAsJsonObject("address").get("address").getAsString()));
        assertTrue(editMap.isFinishing());

        // an address change that can't reach the cloud says so
        cutOffTheCloud(okhttpUtilClient());
        // The same edit intent again, now with the cloud unreachable, so the save fails and the
        // map shows the error toast.
        GMapActivity failing = Robolectric.buildActivity(GMapActivity.class, edit).setup().get();
        tapMap(failing);
        failing.findViewById(R.id.okbtn).performClick();
        waitFor(() -> failing.getString(R.string.error).equals(ShadowToast.getTextOfLatestToast()));
    }
}

package calmeto.com.smartmeret;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import calmeto.com.smartmeret.fragment.plant.Plantdevicefragment;
import calmeto.com.smartmeret.utils.SharedPreferencesUtils;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Reaches the device screens as the app does: a plant opened from the plant list (the plant in
 * prefs), its device tab, a row of one of its lists.
 */
public abstract class DeviceTestBase extends CloudTestBase {
    protected ActivityController<PlantBaseAct> plantController;

    /** Signs in, opens the plant as its list row does and shows its device tab. */
    protected PlantBaseAct openDeviceTab(int pid, String name) {
        BaseHomeAct home = signIn();
        SharedPreferencesUtils.setData(home, "PLANTNAME", name);
        SharedPreferencesUtils.setData(home, "PLANT_ID", String.valueOf(pid));
        SharedPreferencesUtils.setsum(home, "status", 0);
        plantController = Robolectric.buildActivity(PlantBaseAct.class).setup();
        PlantBaseAct plant = plantController.get();
        plant.findViewById(R.id.plantdevice_rb).performClick();
        settle();
        return plant;
    }

    /** The texts of each row the list shows (its header and footer left out). */
    protected static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            rows.add(texts(adapter.getView(i, null, list)));
        }
        return rows;
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** The device tab's view (the plant's other tabs hold views with the same ids). */
    protected static View deviceTab(PlantBaseAct plant) {
        for (Fragment f : plant.getSupportFragmentManager().getFragments()) {
            if (f instanceof Plantdevicefragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no device tab");
    }

    /** Shows the device tab's list (meter_tv, inverter_tv or datalogger_tv) once it holds the name. */
    protected static ListView deviceList(PlantBaseAct plant, int tab, String name) {
        answered();
        deviceTab(plant).findViewById(tab).performClick();
        ListView list = deviceTab(plant).findViewById(R.id.xlistview);
        waitFor(() -> rows(list).toString().contains(name));
        return list;
    }

    /** Taps the row showing the text and starts the screen it asks for. */
    protected static <T extends Activity> T tapRow(Activity from, ListView list, String text, Class<T> expected) {
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) {
                int position = i + list.getHeaderViewsCount();
                list.performItemClick(null, position, position);
                return follow(from, expected);
            }
        }
        throw new AssertionError("no row " + text + " in " + rows);
    }

    /** Opens the inverter with that name from the plant's device tab. */
    protected InverterAct openInverter(int pid, String plant, String name) {
        PlantBaseAct plantAct = openDeviceTab(pid, plant);
        return tapRow(plantAct, deviceList(plantAct, R.id.inverter_tv, name), name, InverterAct.class);
    }

    /** Taps a row of the settings menu (doinfo_btn) the screen shows. */
    protected static void menu(Activity act, int item) {
        act.findViewById(R.id.doinfo_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
    }

    /** Runs the plant screen through pause and resume, as coming back to it from another screen. */
    protected void backToPlant() {
        plantController.pause().resume();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

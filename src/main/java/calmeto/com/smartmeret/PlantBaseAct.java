package calmeto.com.smartmeret;

import android.util.SparseArray;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

/**
 * One plant (the one in prefs PLANT_ID, written by the plant list): a tab bar over its status,
 * chart, device and information tabs.
 */
public class PlantBaseAct extends BaseActivity {
    private RadioGroup plant_tabs;
    private final SparseArray<Fragment> tabs = new SparseArray<>();
    private Fragment current;

    @Override
    protected void setContentView() {
        setContentView(R.layout.plantbase_main);
    }

    @Override
    protected void init() {
        plant_tabs = findViewById(R.id.plant_tabs);
        // the tabs join here as they compile; the device tab: R.id.plantdevice_rb takes the devices' Plantdevicefragment
        showTab(R.id.plantstatus_rb);
    }

    @Override
    protected void setlisteners() {
        plant_tabs.setOnCheckedChangeListener((group, checkedId) -> showTab(checkedId));
    }

    private void showTab(int id) {
        Fragment next = tabs.get(id);
        if (next == null || next == current) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current != null) {
            transaction.hide(current);
        }
        if (next.isAdded()) {
            transaction.show(next);
        } else {
            transaction.add(R.id.plant_content, next);
        }
        transaction.commit();
        current = next;
    }
}

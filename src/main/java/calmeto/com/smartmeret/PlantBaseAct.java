package calmeto.com.smartmeret;

import android.util.SparseArray;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import calmeto.com.smartmeret.bean.MessageEvent;
import calmeto.com.smartmeret.fragment.plant.Plantdevicefragment;
import calmeto.com.smartmeret.fragment.plant.Plantstatusfragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One plant (the one in prefs PLANT_ID, written by the plant list): a tab bar over its status,
 * chart, device and information tabs.
 */
public class PlantBaseAct extends BaseActivity {
    private RadioGroup plant_tabs;
    private final SparseArray<Fragment> tabs = new SparseArray<>();
    private Fragment current;
    private Plantstatusfragment plantstatusfragment;
    private Plantdevicefragment plantdevicefragment;

    @Override
    protected void setContentView() {
        setContentView(R.layout.plantbase_main);
    }

    @Override
    protected void init() {
        plant_tabs = findViewById(R.id.plant_tabs);
        plantstatusfragment = new Plantstatusfragment();
        tabs.put(R.id.plantstatus_rb, plantstatusfragment);
        plantdevicefragment = new Plantdevicefragment();
        tabs.put(R.id.plantdevice_rb, plantdevicefragment);
        EventBus.getDefault().register(this);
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        String message = event.getMessage();
        if ("flagPlantMsgUpdate".equals(message) || "ratePower".equals(message)
                || "com.calmeto.smartclient.activitys.AddPlantAct.REFERSH_PLANT_LIST".equals(message)
                || "plant_address_refersh_action".equals(message)) {
            if (plantstatusfragment.isAdded()) {
                plantstatusfragment.getalldata();
            }
            if (plantdevicefragment.isAdded()) {
                plantdevicefragment.refreshPlantInfo();
            }
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}

package calmeto.com.smartmeret;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.SparseArray;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import calmeto.com.smartmeret.bean.MessageEvent;
import calmeto.com.smartmeret.cps.AlarmManage;
import calmeto.com.smartmeret.cps.AlarmReceiver;
import calmeto.com.smartmeret.fragment.home.Alarmfragment;
import calmeto.com.smartmeret.fragment.home.Homefragment;
import calmeto.com.smartmeret.fragment.home.Mefargment;
import calmeto.com.smartmeret.fragment.home.Plantlistfragment;
import calmeto.com.smartmeret.utils.AppUpdateUtils;
import calmeto.com.smartmeret.utils.ConstantAction;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The home screen after login: a tab bar over the dashboard, plant list, alarm list and account
 * tabs. Closes on the "HomeActaction" broadcast with message "finish", and refreshes the tabs when
 * the plants change.
 */
public class BaseHomeAct extends BaseActivity {
    private RadioGroup home_tabs;
    /**
     * Keyed by RadioButton id, so the checked id maps straight to its fragment. An id without an
     * entry gives null, which showTab ignores.
     */
    private final SparseArray<Fragment> tabs = new SparseArray<>();
    private Homefragment homefragment;
    // Every 5 s from the end of the update check, AlarmReceiver asks the notice service (cpslib) for a notice.
    private static final String CPS_ALARM_ACTION = "calmeto.com.smartmeret.cps.ALARM";
    private final AlarmReceiver alarmReceiver = new AlarmReceiver();

    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("finish".equals(intent.getStringExtra("message"))) {
                finish();
            }
        }
    };

    @Override
    protected void setContentView() {
        setContentView(R.layout.basehome_main);
    }

    @Override
    protected void init() {
        home_tabs = findViewById(R.id.home_tabs);
        homefragment = new Homefragment();
        tabs.put(R.id.home_rb, homefragment);
        tabs.put(R.id.alarm_rb, new Alarmfragment());
        tabs.put(R.id.plant_rb, new Plantlistfragment());
        tabs.put(R.id.me_rb, new Mefargment());
        // Not exported, so only broadcasts from inside the app can close the home screen.
        ContextCompat.registerReceiver(this, finishReceiver, new IntentFilter("HomeActaction"), ContextCompat.RECEIVER_NOT_EXPORTED);
        // Registered once here and unregistered in onDestroy; EventBus throws if the same
        // subscriber is registered twice.
        EventBus.getDefault().register(this);
        // The receiver is registered here, but the timer starts only once the update check reports
        // back in onMessageEvent.
        AlarmManage.registerAlarmReceiver(this, CPS_ALARM_ACTION, alarmReceiver);
        // The dashboard is shown directly, before setlisteners attaches the tab listener.
        showTab(R.id.home_rb);
        checkUpdate();
    }

    /** Offers a newer version of the app; AppUpdateUtils posts the outcome as ConstantAction.UPDATE_REQUEST_*. */
    private void checkUpdate() {
        // Stays 0 if the package lookup fails.
        int versionCode = 0;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        AppUpdateUtils.getVersionCode(this, versionCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 456: AppUpdateUtils asks to install packages before it downloads the update
        if (requestCode == 456) {
            // The install permission may have been granted, so the check is run again. Otherwise
            // the user is sent to this app's unknown-sources setting.
            if (getPackageManager().canRequestPackageInstalls()) {
                checkUpdate();
            } else {
                startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + getPackageName())));
            }
        }
    }

    @Override
    protected void setlisteners() {
        home_tabs.setOnCheckedChangeListener((group, checkedId) -> showTab(checkedId));
    }

    private void showTab(int id) {
        showTab(tabs.get(id), R.id.home_content);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        String message = event.getMessage();
        if ("com.calmeto.smartclient.activitys.AddPlantAct.REFERSH_PLANT_LIST".equals(message)
                || "plant_address_refersh_action".equals(message)) {
            // Only tabs that have already been shown are refreshed; the others are skipped.
            if (homefragment.isAdded()) {
                homefragment.getalldata();
            }
            // The casts rely on the ids that init mapped to these fragment types.
            Plantlistfragment plantlist = (Plantlistfragment) tabs.get(R.id.plant_rb);
            if (plantlist.isAdded()) {
                plantlist.getplantinfo();
            }
            Mefargment me = (Mefargment) tabs.get(R.id.me_rb);
            if (me.isAdded()) {
                me.getalldata();
            }
        } else if (event.getCode() == ConstantAction.UPDATE_REQUEST_NEW_VERSION
                || event.getCode() == ConstantAction.UPDATE_REQUEST_FAILED) {
            // The app's own update check is through (nothing newer, or it failed or ended): only
            // now do the notices start, which may offer an upgrade of their own.
            AlarmManage.initAlarmTimer(this, CPS_ALARM_ACTION);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Pairs with the registration in init.
        unregisterReceiver(finishReceiver);
        AlarmManage.unregisterAlarmReceiver(this, alarmReceiver);
        super.onDestroy();
    }
}

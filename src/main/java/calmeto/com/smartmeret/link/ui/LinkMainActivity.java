/*
 * Hosts the device-link workflow: one container holds six link fragments, a bottom radio group
 * switches between three of them, and the activity keeps the Wi-Fi SSID, passwords and scan result
 * so every fragment reads one shared copy. initViews creates and tags the fragments on a fresh
 * start, or finds them again by tag after recreation, then builds the ID-to-fragment map used by
 * selectTab and setReconnectSSID. The ModbusTCPService is started in initListeners, bound in
 * onResume, handed to the connect fragment once bound, and unbound and stopped in onDestroy.
 * EventBus GPS_CHECK messages trigger a location-provider check that can open the system location
 * settings.
 */
package calmeto.com.smartmeret.link.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import calmeto.com.smartmeret.R;
import calmeto.com.smartmeret.bean.MessageEvent;
import calmeto.com.smartmeret.link.service.ModbusTCPService;
import calmeto.com.smartmeret.link.util.WiFiAdmin;
import calmeto.com.smartmeret.utils.CommonDialog;
import calmeto.com.smartmeret.utils.ConstantAction;
import calmeto.com.smartmeret.utils.PermissionsUtils;
import calmeto.com.smartmeret.utils.Utils;

import java.io.Serializable;
import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;

/**
 * Implements the fragment-change callback with an empty body, so navigation happens only through
 * setTabSelection (tab clicks) and selectTab (ID-based calls).
 */
public class LinkMainActivity extends AnimateBaseActivity implements BaseFragment.onFragmentChangeListener {


    /**
     * 保存状态用的key
     */
    public static final String KEY_SSID = "com.calmeto.modbus.indep.LinkMainActivity.SSID";
    /**
     * Each of these four keys pairs with one field below: onSaveInstanceState writes all four, and
     * initViews reads them back whenever it gets a non-null bundle.
     */
    public static final String KEY_PWD = "com.calmeto.modbus.indep.LinkMainActivity.PWD";
    public static final String KEY_PWD_AGAIN = "com.calmeto.modbus.indep.LinkMainActivity.PWD_AGAIN";
    public static final String KEY_WIFI_RESULT = "com.calmeto.modbus.indep.LinkMainActivity.WIFI_RESULT";

    /**
     * 采集器设置相关的广播
     */
    public static final String ACTION_COLLECOR_SET_RESP = "com.calmeto.smartlink.MainActivity.collector_set";
    public static final String EXTRA_KEY = "com.calmeto.smartlink.MainActivity.key";
    public static final String EXTRA_KEY_AGAIN = "com.calmeto.smartlink.MainActivity.key_again";
    public static final String EXTRA_PN = "com.calmeto.smartlink.MainActivity.pn";
    public static final String EXTRA_RET = "com.calmeto.smartlink.MainActivity.ret";


    /**
     * 当前链接的SSID
     */
    private String currentSSID;
    /**
     * Both passwords start with this default and keep it until storePwd or storePwdAgain replaces
     * it, or a restored bundle overwrites it.
     */
    private String currentPwd = "12345678";
    private String currentPwdAgain = "12345678";
    /**
     * Saved with putSerializable, which works because HashMap is Serializable; initViews casts it
     * back and leaves the field untouched if the bundle holds null.
     */
    private HashMap<String, String> currentWifiResult;

    private static final String TAG = "LinkMainActivity";

    /**
     * Static, so the value is shared across instances and outlives activity recreation. Only
     * selectTab writes it and only onKeyDown reads it; switching tabs through the radio group does
     * not change it.
     */
    private static int TAG_CURRENT_FARGMENT;
    /**
     * These IDs are keys into mFragments, not tab positions: setTabSelection's indices 0, 1 and 2
     * stand for the connect, device-message and setting fragments, which carry IDs 0, 4 and 5
     * here.
     */
    public static final int ID_FRAGMENT_CONNECT = 0;
    public static final int ID_FRAGMENT_ROUNTER_SETTING = 1;
    public static final int ID_FRAGMENT_DIAGNOSIS = 2;
    public static final int ID_FRAGMENT_RECONNECT = 3;
    public static final int ID_FRAGMENT_DEVICE_MSG = 4;
    public static final int ID_FRAGMENT_SETTING = 5;


    private WiFiAdmin mWifiAdmin;
    private Context context;


    private RadioButton radio1;
    private RadioButton radio2;
    private RadioButton radio3;
    private RadioGroup radioGroup;

    /**
     * The fragment now on screen; switchFragment hides it before showing another, and
     * setTabSelection resets it to the chosen tab's fragment.
     */
    private Fragment mCurrentFragment;
    /**
     * Filled by initViews with ID_FRAGMENT_* keys; selectTab falls back to mCurrentFragment when a
     * key is missing.
     */
    private SparseArray<Fragment> mFragments;


    //各个Fragment
    private LinkSettingFragment settingFragment;
    private LinkDeviceMsgFragment deviceMsgFragment;
    private LinkConnectFragment connectFragment;
    private LinkReconnectFragment reconnectFragment;
    private LinkDiagnosisFragment diagnosisFragment;
    private LinkRouterSettingFragment routerSettingFragment;
    /**
     * Holds only the transaction being built inside one setTabSelection call.
     */
    private FragmentTransaction transaction;


    /**
     * The stored values are read back in initViews, not in onCreate, so they are restored before
     * the fragments are looked up.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_SSID, currentSSID);
        outState.putString(KEY_PWD, currentPwd);
        outState.putString(KEY_PWD_AGAIN, currentPwdAgain);
        outState.putSerializable(KEY_WIFI_RESULT, currentWifiResult);
    }

    /**
     * Getters and setters return and replace the references as they are, with no copy and no null
     * check.
     */
    public String getStoredSSID() {
        return currentSSID;
    }

    public String getStoredPwd() {
        return currentPwd;
    }

    public String getStoredPwdAgain() {
        return currentPwdAgain;
    }

    public HashMap<String, String> getStoredWifiResult() {
        return currentWifiResult;
    }


    public void storeSSID(String s) {
        currentSSID = s;
    }

    public void storePwd(String s) {
        currentPwd = s;
    }

    public void storePwdAgain(String s) {
        currentPwdAgain = s;
    }

    public void storeWifiResult(HashMap<String, String> result) {
        currentWifiResult = result;
    }


    @Override
    protected void setContentView() {
        // Kept as a plain Context reference to this activity.
        context = this;
        setContentView(R.layout.activity_client_link_main);
        Log.e(TAG, "onCreate");

    }


    //get service
    private ModbusTCPService mModbusTCPService;

    public ModbusTCPService getService() {
        return mModbusTCPService;
    }

    /**
     * When the binder arrives, the service is cached for getService and passed to the connect
     * fragment; a disconnect leaves the cached reference as it was.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The cast holds only for a binder returned by the service in this same process.
            ModbusTCPService.LocalBinder localBinder = (ModbusTCPService.LocalBinder) iBinder;
            mModbusTCPService = localBinder.getService();

            if (mModbusTCPService != null) {
                connectFragment.initService(mModbusTCPService);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };

    /**
     * Initialised to zero and not read by any method shown here.
     */
    private long mExitTime = 0;

    @Override
    protected void initViews(Bundle savedInstanceState) {

        // Restores the credentials first; the bundle exists only when the activity is being
        // recreated.
        if (savedInstanceState != null) {
            currentSSID = savedInstanceState.getString(KEY_SSID);
            currentPwd = savedInstanceState.getString(KEY_PWD);
            currentPwdAgain = savedInstanceState.getString(KEY_PWD_AGAIN);
            Serializable s = savedInstanceState.getSerializable(KEY_WIFI_RESULT);
            if (s != null)
                currentWifiResult = (HashMap<String, String>) s;
        }
        // A new map on every call, so it never holds fragments from an earlier activity instance.
        mFragments = new SparseArray<>();
        radioGroup = findViewById(R.id.radiogroup);
        radio1 = findViewById(R.id.radio1);
        radio2 = findViewById(R.id.radio2);
        radio3 = findViewById(R.id.radio3);
        // On a fresh start all six fragments are created and added in one transaction, each tagged
        // with its class name so the else branch can find them after recreation.
        if (savedInstanceState == null) {
            Log.e(TAG, "savedInstance is null , instance fragment");
            //创建fragment实例
            connectFragment = new LinkConnectFragment();
            routerSettingFragment = new LinkRouterSettingFragment();
            diagnosisFragment = new LinkDiagnosisFragment();
            reconnectFragment = new LinkReconnectFragment();
            deviceMsgFragment = new LinkDeviceMsgFragment();
            settingFragment = new LinkSettingFragment();
            //添加到Fragment集合
            mFragments.append(ID_FRAGMENT_CONNECT, connectFragment);
            mFragments.append(ID_FRAGMENT_DIAGNOSIS, diagnosisFragment);
            mFragments.append(ID_FRAGMENT_ROUNTER_SETTING, routerSettingFragment);
            mFragments.append(ID_FRAGMENT_RECONNECT, reconnectFragment);
            mFragments.append(ID_FRAGMENT_DEVICE_MSG, deviceMsgFragment);
            mFragments.append(ID_FRAGMENT_SETTING, settingFragment);


            //add到事务中
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_main_content, routerSettingFragment, LinkRouterSettingFragment.class.getName())
                    .add(R.id.fl_main_content, diagnosisFragment, LinkDiagnosisFragment.class.getName())
                    .add(R.id.fl_main_content, reconnectFragment, LinkReconnectFragment.class.getName())
                    .add(R.id.fl_main_content, deviceMsgFragment, LinkDeviceMsgFragment.class.getName())
                    .add(R.id.fl_main_content, settingFragment, LinkSettingFragment.class.getName())
                    .add(R.id.fl_main_content, connectFragment, LinkConnectFragment.class.getName())
                    .commit();
        } else {
            // After recreation the FragmentManager has already re-created the added fragments, so
            // they are looked up by tag; creating new ones would add duplicates to the container.
            Log.e(TAG, "savedInstance is not null , find fragment");
            connectFragment = (LinkConnectFragment) getSupportFragmentManager().findFragmentByTag(LinkConnectFragment.class.getName());
            Log.e(TAG, "savedInstance is not null , find connect fragment" + connectFragment);
            diagnosisFragment = (LinkDiagnosisFragment) getSupportFragmentManager().findFragmentByTag(LinkDiagnosisFragment.class.getName());
            routerSettingFragment = (LinkRouterSettingFragment) getSupportFragmentManager().findFragmentByTag(LinkRouterSettingFragment.class.getName());
            reconnectFragment = (LinkReconnectFragment) getSupportFragmentManager().findFragmentByTag(LinkReconnectFragment.class.getName());
            deviceMsgFragment = (LinkDeviceMsgFragment) getSupportFragmentManager().findFragmentByTag(LinkDeviceMsgFragment.class.getName());
            settingFragment = (LinkSettingFragment) getSupportFragmentManager().findFragmentByTag(LinkSettingFragment.class.getName());
            //添加到Fragment集合
            mFragments.append(ID_FRAGMENT_CONNECT, connectFragment);
            mFragments.append(ID_FRAGMENT_ROUNTER_SETTING, routerSettingFragment);
            mFragments.append(ID_FRAGMENT_DIAGNOSIS, diagnosisFragment);
            mFragments.append(ID_FRAGMENT_RECONNECT, reconnectFragment);
            mFragments.append(ID_FRAGMENT_DEVICE_MSG, deviceMsgFragment);
            mFragments.append(ID_FRAGMENT_SETTING, settingFragment);
        }
        // initFragments shows the connect fragment; setTabSelection(0) below then hides every
        // fragment and shows connect again, setting the first tab's colours.
        initFragments();
        //进行权限检查
        PermissionsUtils.getInstance().chekPermissions(this, PERMISSIONS, permissionsResult);
        // Runs before the listener is attached, so radio1.setChecked(true) does not call
        // setTabSelection a second time.
        setTabSelection(0);
        radio1.setChecked(true);
        //Tab监听，参数为Tab序号
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Maps each radio button ID to a tab index; an unlisted ID changes nothing.
                switch (i) {
                    case R.id.radio1:
                        setTabSelection(0);
                        break;
                    case R.id.radio2:
                        setTabSelection(1);
                        break;
                    case R.id.radio3:
                        setTabSelection(2);
                        break;
                }
            }
        });
    }

    /**
     * Shows connect and hides router setting, diagnosis, reconnect and device message, all in one
     * commit.
     */
    private void initFragments() {
        //根据FragmentManager类来建立事物
        getSupportFragmentManager().beginTransaction()
                .show(mFragments.get(ID_FRAGMENT_CONNECT))
                .hide(mFragments.get(ID_FRAGMENT_ROUNTER_SETTING))
                .hide(mFragments.get(ID_FRAGMENT_DIAGNOSIS))
                .hide(mFragments.get(ID_FRAGMENT_RECONNECT))
                .hide(mFragments.get(ID_FRAGMENT_DEVICE_MSG))
                .commit();
    }

    @Override
    protected void initData() {
        //wifi管理类初始化
        mWifiAdmin = new WiFiAdmin(this, "WIFI");
        // The admin is created here, and getWifiAdmin returns null until this method has run.
        mWifiAdmin.openNetCard();  //打开wifi
    }

    /**
     * 切换显示的Fragment
     */
    private void switchFragment(Fragment fragment) {
        // Selecting the fragment already shown does nothing. A fragment not yet added is added
        // without a tag, so it cannot be found by tag later. commitAllowingStateLoss lets this run
        // after state is saved, at the cost of losing the change if the activity is then
        // recreated.
        if (mCurrentFragment != fragment) {
            if (!fragment.isAdded()) {
                getSupportFragmentManager().beginTransaction()
                        .hide(mCurrentFragment)
                        .add(R.id.fl_main_content, fragment)
                        .commitAllowingStateLoss();
            } else {
                getSupportFragmentManager().beginTransaction()
                        .hide(mCurrentFragment)
                        .show(fragment)
                        .commitAllowingStateLoss();
            }
            mCurrentFragment = fragment;
        }
    }

    /**
     * Hides every non-null fragment, then shows or creates the chosen tab's fragment in the same
     * transaction. Example: index 1 hides all six, shows deviceMsgFragment, colours radio2 and
     * sets mCurrentFragment to it. Any index other than 0 to 2 hits default, leaving every
     * fragment hidden and mCurrentFragment unchanged.
     */
    private void setTabSelection(int index) {
        // 在第一步开启一个Fragment事务
        transaction = getSupportFragmentManager().beginTransaction();
        // 第二步：将所有的Fragment都置为隐藏状态。
        if (connectFragment != null)
            transaction.hide(connectFragment);
        if (settingFragment != null)
            transaction.hide(settingFragment);
        if (deviceMsgFragment != null)
            transaction.hide(deviceMsgFragment);
        if (routerSettingFragment != null)
            transaction.hide(routerSettingFragment);
        if (diagnosisFragment != null)
            transaction.hide(diagnosisFragment);
        if (reconnectFragment != null)
            transaction.hide(reconnectFragment);

        switch (index) {
            case 0:
                // 第三步：改变选中Tab所对应的文字颜色。
                radio1.setTextColor(getResources().getColor(R.color.link_tab_text_color));
                radio2.setTextColor(getResources().getColor(R.color.tab_text_color_default));
                radio3.setTextColor(getResources().getColor(R.color.tab_text_color_default));
                // A null fragment is created and added with its class-name tag, so a later lookup
                // by tag finds it.
                if (connectFragment == null) {
                    // 如果Fragment为空，则创建一个并添加到界面上
                    connectFragment = new LinkConnectFragment();
                    transaction.add(R.id.fl_main_content, connectFragment, LinkConnectFragment.class.getName());
                } else {
                    // 如果Fragment不为空，则直接将它显示出来
                    transaction.show(connectFragment);
                }
                mCurrentFragment = connectFragment;
                break;
            case 1:
                radio1.setTextColor(getResources().getColor(R.color.tab_text_color_default));
                radio3.setTextColor(getResources().getColor(R.color.tab_text_color_default));
                radio2.setTextColor(getResources().getColor(R.color.link_tab_text_color));

                if (deviceMsgFragment == null) {
                    // 如果Fragment为空，则创建一个并添加到界面上
                    deviceMsgFragment = new LinkDeviceMsgFragment();
                    transaction.add(R.id.fl_main_content, deviceMsgFragment, LinkDeviceMsgFragment.class.getName());
                } else {
                    // 如果Fragment不为空，则直接将它显示出来
                    transaction.show(deviceMsgFragment);
                }
                mCurrentFragment = deviceMsgFragment;
                break;
            case 2:
                radio1.setTextColor(getResources().getColor(R.color.tab_text_color_default));
                radio2.setTextColor(getResources().getColor(R.color.tab_text_color_default));
                radio3.setTextColor(getResources().getColor(R.color.link_tab_text_color));
                if (settingFragment == null) {
                    // 如果Fragment为空，则创建一个并添加到界面上
                    settingFragment = new LinkSettingFragment();
                    transaction.add(R.id.fl_main_content, settingFragment, LinkSettingFragment.class.getName());
                } else {
                    // 如果Fragment不为空，则直接将它显示出来
                    transaction.show(settingFragment);
                }
                mCurrentFragment = settingFragment;
                break;
            default:
                break;
        }
        // Uses the state-loss-tolerant commit because tab clicks can arrive after
        // onSaveInstanceState.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "locale lang=" + getResources().getConfiguration().locale.getLanguage());


        Intent intent_service = new Intent(this, ModbusTCPService.class);
        // Binds on each resume; BIND_AUTO_CREATE creates the service if it is not already running.
        bindService(intent_service, mServiceConnection, Context.BIND_AUTO_CREATE);

    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void initListeners() {

        // Starting the service as well as binding it keeps it running apart from the binding until
        // onDestroy calls stopService.
        Intent intent = new Intent(this, ModbusTCPService.class);
        startService(intent);
    }


    /**
     * 选择不同的Fragment
     */
    protected void selectTab(int tag) {
        TAG_CURRENT_FARGMENT = tag;
        switchFragment(mFragments.get(tag, mCurrentFragment));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "MainActivity destory");
        // Unbinds the connection bound in onResume, then stops the service started in
        // initListeners.
        unbindService(mServiceConnection);
        Intent intent = new Intent(this, ModbusTCPService.class);
        stopService(intent);
    }

    public WiFiAdmin getWifiAdmin() {

        return mWifiAdmin;
    }


    @Override
    public void onFragmentChange(BaseFragment fragment) {
    }

    private Dialog gpsDialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1010 with RESULT_OK refreshes the connect fragment's Wi-Fi list; any
        // other result is ignored.
        if (requestCode == 1010 && resultCode == RESULT_OK) {
            connectFragment.refreshWiFiList();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back returns to the connect page whenever the last selectTab call used a non-zero ID.
        // super is not called in that case, so the default Back handling does not run for that
        // press. Example: after selectTab(4), Back calls selectTab(0); the next Back finishes
        // normally.
        if (keyCode == KeyEvent.KEYCODE_BACK && TAG_CURRENT_FARGMENT != 0) {

            selectTab(ID_FRAGMENT_CONNECT);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The Wi-Fi state permissions plus fine location, checked together in initViews.
     */
    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Passed to startActivityForResult when the user agrees to open the location settings.
     */
    private static int requestCodeGpsPermission = 10010;

    /**
     * 设置重连页面使用的SSID
     */
    public void setReconnectSSID(String reconnectSSID) {
        // Reads from the ID map, so after recreation this is the tag-looked-up instance; the cast
        // relies on ID 3 always mapping to a LinkReconnectFragment.
        LinkReconnectFragment fragment = (LinkReconnectFragment) mFragments.get(ID_FRAGMENT_RECONNECT);
        fragment.setStoredSSID(reconnectSSID);
    }


    /**
     * Both the granted and the refused outcome do nothing here.
     */
    PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult() {
        @Override
        public void passPermissons() {

        }

        @Override
        public void forbitPermissons() {

        }

    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The grant results are passed to the PermissionsUtils singleton that made the request.
        PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * An EventBus subscriber: it acts only on a message equal to ConstantAction.GPS_CHECK, and
     * only on API 23 or higher.
     */
    @Subscribe
    public void onGpsOpen(MessageEvent event) {
        if (event.getMessage().equals(ConstantAction.GPS_CHECK)) {
            //gps检测
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkGPS();
            }
        }
    }

    //gps检测
    public void checkGPS() {
        // Shows the prompt only when the GPS provider is off and no GPS dialog is already showing,
        // so repeated events do not stack dialogs. Confirming opens the system location settings;
        // either choice dismisses the dialog.
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!gpsEnabled) {
                if (gpsDialog == null || (gpsDialog != null && !gpsDialog.isShowing())) {
                    gpsDialog = new CommonDialog(this, R.style.CommonDialog, getString(R.string.permission_gprs_not_open), new CommonDialog.OnCloseListener() {
                        @Override
                        public void onClick(Dialog dialog, boolean confirm) {
                            if (confirm) {
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivityForResult(intent, requestCodeGpsPermission);
                            }
                            Utils.dimissDialogSilently(dialog);
                        }
                    });
                    gpsDialog.show();
                }
            }
        }
    }
}

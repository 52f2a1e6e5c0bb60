/*
 * Hosts the Wi-Fi linking flow. Three radio tabs choose which fragment is shown in one container.
 * The activity also holds the SSID, passwords and Wi-Fi result that fragments store, and saves
 * them in the instance state. On a fresh start it adds all five fragments in one transaction;
 * after recreation it finds them again by class-name tag. It starts ModbusTCPService (as a
 * foreground service on Android O and later), binds to it on each resume and passes it to the
 * connect fragment. A broadcast with ACTION_WIFI_CHIANGE_BROADCAST, or Back pressed away from the
 * first tab, returns to the connect tab.
 */
package com.calmeto.wificonfig.Link.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.calmeto.wificonfig.Link.service.ModbusTCPService;
import com.calmeto.wificonfig.Link.util.Utils;
import com.calmeto.wificonfig.Link.util.WiFiAdmin;
import com.calmeto.wificonfig.R;

import java.io.Serializable;
import java.util.HashMap;

public class LinkMainActivity extends AnimateBaseActivity implements BaseFragment.onFragmentChangeListener {
	/**
	 * Any broadcast with this action, delivered to the receiver registered in initViews, sends the
	 * UI back to the connect tab.
	 */
	public final static String ACTION_WIFI_CHIANGE_BROADCAST = "com.eb.link.action";

	/**
	 * These are keys of mFragments and values held in TAG_CURRENT_FARGMENT. setTabSelection also
	 * takes them as tab indexes 0 to 2, where 1 and 2 show the device message and setting pages
	 * rather than the fragments these names suggest. ID_FRAGMENT_RECONNECT has no entry in
	 * mFragments.
	 */
	public final static int ID_FRAGMENT_CONNECT = 0;
	public final static int ID_FRAGMENT_ROUNTER_SETTING = 1;
	public final static int ID_FRAGMENT_DIAGNOSIS = 2;
	public final static int ID_FRAGMENT_RECONNECT = 3;
	public final static int ID_FRAGMENT_DEVICE_MSG = 4;
	public final static int ID_FRAGMENT_SETTING = 5;

	private final static String TAG = "LinkMainActivity";
	/**
	 * Static, so it is shared by every instance and keeps its value across recreation within one
	 * process. onKeyDown reads it to decide whether Back leaves the activity.
	 */
	private static int TAG_CURRENT_FARGMENT = ID_FRAGMENT_CONNECT;
	public static String collectorVersion;
	private static int requestCodeGpsPermission = 10010;
	private RadioButton radio1;
	private RadioButton radio2;
	private RadioGroup radioGroup;
	private RadioButton radio3;
	private Dialog gpsDialog;
	private LinkConnectFragment connectFragment;
	private LinkRouterSettingFragment routerSettingFragment;
	private LinkDiagnosisFragment diagnosisFragment;
	private LinkDeviceMsgFragment deviceMsgFragment;
	private LinkSettingFragment settingFragment;
	private FragmentTransaction transaction;
	private Context context;
	private WiFiAdmin mWifiAdmin;
	private String currentSSID;

	public static final String KEY_SSID = "com.calmeto.modbus.indep.LinkMainActivity.SSID";
	public static final String KEY_PWD = "com.calmeto.modbus.indep.LinkMainActivity.PWD";
	public static final String KEY_PWD_AGAIN = "com.calmeto.modbus.indep.LinkMainActivity.PWD_AGAIN";

	public static final String KEY_WIFI_RESULT = "com.calmeto.modbus.indep.LinkMainActivity.WIFI_RESULT";

	/**
	 * These defaults apply until a fragment stores a value. After recreation, initViews replaces
	 * them with whatever the bundle holds.
	 */
	private String currentPwd = "12345678";
	private String currentPwdAgain = "12345678";
	private HashMap<String, String> currentWifiResult;

	/**
	 * Fragments share entered data through these setters and the getters below.
	 * onSaveInstanceState writes the same four fields, and initViews reads them back.
	 */
	public void storeSSID(String id) {
		currentSSID = id;
	}

	public void storePwd(String pwd) {
		currentPwd = pwd;
	}

	public void storePwdAgain(String pwdAgain) {
		currentPwdAgain = pwdAgain;
	}

	public void storeWifiResult(HashMap<String, String> result) {
		currentWifiResult = result;
	}

	/**
	 * Maps ID_FRAGMENT_* constants to fragment instances; initFragments and selectTab look
	 * fragments up here.
	 */
	private SparseArray<Fragment> mFragments;
	private Fragment mCurrentFragment;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_SSID, currentSSID);
		outState.putString(KEY_PWD, currentPwd);
		outState.putString(KEY_PWD_AGAIN, currentPwdAgain);
		// HashMap implements Serializable, so the map can go into the bundle as is; initViews
		// casts it back without a type check.
		outState.putSerializable(KEY_WIFI_RESULT, currentWifiResult);
	}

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

	@Override
	protected void setContentView() {
		// context is used later by initData and initListeners, so it must be assigned before they
		// run.
		context = this;
		setContentView(R.layout.link_activity_client_link_main);
		Log.e(TAG, "onCreate");
	}

	/**
	 * Returns null until onServiceConnected has run.
	 */
	public ModbusTCPService getService() {
		return mModbusTCPService;
	}

	@Override
	protected void initViews(Bundle savedInstances) {
		// Stored values come back only when the activity is recreated; on a fresh start the field
		// defaults stay.
		if (null != savedInstances) {
			currentSSID = savedInstances.getString(KEY_SSID);
			currentPwd = savedInstances.getString(KEY_PWD);
			currentPwdAgain = savedInstances.getString(KEY_PWD_AGAIN);
			Serializable serializable = savedInstances.getSerializable(KEY_WIFI_RESULT);
			if (serializable != null) {
				currentWifiResult = (HashMap<String, String>) serializable;
			}
		}
		mFragments = new SparseArray<>();
		radioGroup = findViewById(R.id.radiogroup);
		radio1 = (RadioButton) findViewById(R.id.radio1);
		radio2 = (RadioButton) findViewById(R.id.radio2);
		radio3 = (RadioButton) findViewById(R.id.radio3);
		// On a fresh start all five fragments are created and added with class-name tags, with
		// connectFragment added last. On recreation the fragment manager has already restored
		// them, so adding them again would duplicate them; they are looked up by the same tags
		// instead.
		if (null == savedInstances) {
			Log.e(TAG, "savedInstance is null , instance fragment");
			connectFragment = new LinkConnectFragment();
			routerSettingFragment = new LinkRouterSettingFragment();
			diagnosisFragment = new LinkDiagnosisFragment();
			deviceMsgFragment = new LinkDeviceMsgFragment();
			settingFragment = new LinkSettingFragment();
			mFragments.append(LinkMainActivity.ID_FRAGMENT_CONNECT, connectFragment);
			mFragments.append(LinkMainActivity.ID_FRAGMENT_DIAGNOSIS, diagnosisFragment);
			mFragments.append(LinkMainActivity.ID_FRAGMENT_ROUNTER_SETTING, routerSettingFragment);
			mFragments.append(LinkMainActivity.ID_FRAGMENT_DEVICE_MSG, deviceMsgFragment);
			mFragments.append(LinkMainActivity.ID_FRAGMENT_SETTING, settingFragment);
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.fl_main_content, routerSettingFragment, LinkRouterSettingFragment.class.getName())
					.add(R.id.fl_main_content, diagnosisFragment, LinkDiagnosisFragment.class.getName())
					.add(R.id.fl_main_content, deviceMsgFragment, LinkDeviceMsgFragment.class.getName())
					.add(R.id.fl_main_content, settingFragment, LinkSettingFragment.class.getName())
					.add(R.id.fl_main_content, connectFragment, LinkConnectFragment.class.getName())
					.commit();
		} else {
			Log.e(TAG, "savedInstance is not null , find fragment");
			// findFragmentByTag returns null when no fragment with that tag exists. For tabs 0 to
			// 2, setTabSelection then creates a missing fragment when that tab is chosen.
			connectFragment = (LinkConnectFragment) getSupportFragmentManager().findFragmentByTag(LinkConnectFragment.class.getName());
			Log.e(TAG, "savedInstance is not null , find connect fragment" + connectFragment);
			diagnosisFragment = (LinkDiagnosisFragment) getSupportFragmentManager().findFragmentByTag(LinkDiagnosisFragment.class.getName());
			routerSettingFragment = (LinkRouterSettingFragment) getSupportFragmentManager().findFragmentByTag(LinkRouterSettingFragment.class.getName());
			deviceMsgFragment = (LinkDeviceMsgFragment) getSupportFragmentManager().findFragmentByTag(LinkDeviceMsgFragment.class.getName());
			mFragments.append(LinkMainActivity.ID_FRAGMENT_CONNECT, connectFragment);
			mFragments.append(LinkMainActivity.ID_FRAGMENT_ROUNTER_SETTING, routerSettingFragment);
			mFragments.append(LinkMainActivity.ID_FRAGMENT_DIAGNOSIS, diagnosisFragment);
			mFragments.append(LinkMainActivity.ID_FRAGMENT_DEVICE_MSG, deviceMsgFragment);
			settingFragment = (LinkSettingFragment) getSupportFragmentManager().findFragmentByTag(LinkSettingFragment.class.getName());
			mFragments.append(LinkMainActivity.ID_FRAGMENT_SETTING, settingFragment);

		}
		initFragments();

		IntentFilter intentFilter = new IntentFilter(ACTION_WIFI_CHIANGE_BROADCAST);
		registerReceiver(wifiChangeReceiver, intentFilter);

		// The listeners are attached after setChecked, so checking radio1 here does not run
		// setTabSelection a second time.
		setTabSelection(0);
		radio1.setChecked(true);

		radio1.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if (isChecked) {
					setTabSelection(0);
				}
			}
		});

		radio2.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if (isChecked) {
					setTabSelection(1);
				}
			}
		});

		radio3.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if (isChecked) {
					setTabSelection(2);
				}
			}
		});
	}

	/**
	 * Shows the connect fragment and hides three others. settingFragment is not hidden here;
	 * setTabSelection(0), which initViews calls right after, hides it along with the rest.
	 */
	private void initFragments() {
		getSupportFragmentManager().beginTransaction()
				.show(mFragments.get(ID_FRAGMENT_CONNECT))
				.hide(mFragments.get(ID_FRAGMENT_ROUNTER_SETTING))
				.hide(mFragments.get(ID_FRAGMENT_DIAGNOSIS))
				.hide(mFragments.get(ID_FRAGMENT_DEVICE_MSG))
				.commit();

	}

	@Override
	protected void initData() {
		mWifiAdmin = new WiFiAdmin(this, "WIFI");
		mWifiAdmin.openNetCard();
		currentSSID = Utils.getCurrentWifiName(context);
	}

	/**
	 * Used only through selectTab. It hides the current fragment, then adds the target if the
	 * manager does not have it yet, or shows it otherwise. commitAllowingStateLoss does not throw
	 * after state has been saved, but the change may then be lost.
	 */
	private void switchFragment(Fragment targetFragment) {
		if (mCurrentFragment != targetFragment) {
			if (!targetFragment.isAdded()) {
				getSupportFragmentManager().beginTransaction()
						.hide(mCurrentFragment)
						.add(R.id.fl_main_content, targetFragment)
						.commitAllowingStateLoss();
			} else {
				getSupportFragmentManager().beginTransaction()
						.hide(mCurrentFragment)
						.show(targetFragment)
						.commitAllowingStateLoss();
			}
			mCurrentFragment = targetFragment;
		}
	}

	/**
	 * Hides every known fragment, then shows or creates the one for the index and highlights its
	 * radio button. Any index other than 0, 1 or 2 leaves everything hidden. For example,
	 * setTabSelection(1) hides all five fragments, colours radio2 as active, shows
	 * deviceMsgFragment and records 1.
	 */
	private void setTabSelection(int index) {
		transaction = getSupportFragmentManager().beginTransaction();
		if (connectFragment != null) {
			transaction.hide(connectFragment);
		}
		if (settingFragment != null) {
			transaction.hide(settingFragment);
		}
		if (deviceMsgFragment != null) {
			transaction.hide(deviceMsgFragment);
		}
		if (routerSettingFragment != null) {
			transaction.hide(routerSettingFragment);
		}
		if (diagnosisFragment != null) {
			transaction.hide(diagnosisFragment);
		}
		switch (index) {

			case ID_FRAGMENT_CONNECT:
				radio1.setTextColor(getResources().getColor(R.color.link_tab_text_color));
				radio2.setTextColor(getResources().getColor(R.color.tab_text_color_default));
				radio3.setTextColor(getResources().getColor(R.color.tab_text_color_default));
				if (connectFragment == null) {
					connectFragment = new LinkConnectFragment();
					transaction.add(R.id.fl_main_content, connectFragment, LinkConnectFragment.class.getName());
				} else {
					transaction.show(connectFragment);
				}
				mCurrentFragment = connectFragment;

				break;
			case ID_FRAGMENT_ROUNTER_SETTING:
				// the second tab shows the device message page
				radio1.setTextColor(getResources().getColor(R.color.tab_text_color_default));
				radio3.setTextColor(getResources().getColor(R.color.tab_text_color_default));
				radio2.setTextColor(getResources().getColor(R.color.link_tab_text_color));
				if (deviceMsgFragment == null) {
					deviceMsgFragment = new LinkDeviceMsgFragment();
					transaction.add(R.id.fl_main_content, deviceMsgFragment, LinkDeviceMsgFragment.class.getName());
				} else {
					transaction.show(deviceMsgFragment);
				}
				mCurrentFragment = deviceMsgFragment;

				break;

			case ID_FRAGMENT_DIAGNOSIS:
				// the third tab shows the setting page
				radio1.setTextColor(getResources().getColor(R.color.tab_text_color_default));
				radio2.setTextColor(getResources().getColor(R.color.tab_text_color_default));
				radio3.setTextColor(getResources().getColor(R.color.link_tab_text_color));
				if (settingFragment == null) {
					settingFragment = new LinkSettingFragment();
					transaction.add(R.id.fl_main_content, settingFragment, LinkSettingFragment.class.getName());
				} else {
					transaction.show(settingFragment);
				}
				mCurrentFragment = settingFragment;

				break;
			default:
				break;
		}


		// This stores the tab index, so a value of 1 means the device message page, not the router
		// setting page, for getSelectTab and onKeyDown.
		TAG_CURRENT_FARGMENT = index;
		transaction.commitAllowingStateLoss();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Binds on every resume; the connection hands the service to connectFragment once it
		// arrives.
		bindService(new Intent(this, ModbusTCPService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private ModbusTCPService mModbusTCPService;

	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {


			// The cast works because the service hands back its LocalBinder, so the service
			// instance can be called directly.
			mModbusTCPService = ((ModbusTCPService.LocalBinder) service).getService();
			if (null != mModbusTCPService) {
				connectFragment.initService(mModbusTCPService);

			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	@Override
	protected void initListeners() {

		Intent intent = new Intent(this, ModbusTCPService.class);
		// From Android O, startForegroundService is required to start a service from here, and the
		// service must then call startForeground shortly after.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			context.startForegroundService(intent);
		} else {
			context.startService(intent);
		}
	}

	/**
	 * Records the id, then switches to the mapped fragment. An id with no entry falls back to
	 * mCurrentFragment, which switchFragment treats as no change.
	 */
	protected void selectTab(int id) {
		TAG_CURRENT_FARGMENT = id;
		switchFragment(mFragments.get(id, mCurrentFragment));
	}

	/**
	 * If radio1 was not already checked, checking it fires its listener, which runs
	 * setTabSelection(0) again; that call hides and re-shows the same fragment.
	 */
	protected void backConnectTab() {
		setTabSelection(0);
		radio1.setChecked(true);
	}

	protected int getSelectTab() {
		return TAG_CURRENT_FARGMENT;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "MainActivity destory");
		// Unbinds the connection, stops the service started in initListeners, and unregisters the
		// receiver registered in initViews.
		unbindService(mServiceConnection);
		stopService(new Intent(LinkMainActivity.this, ModbusTCPService.class));
		unregisterReceiver(wifiChangeReceiver);

	}

	public WiFiAdmin getWifiAdmin() {
		return mWifiAdmin;
	}

	private BroadcastReceiver wifiChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			backConnectTab();

		}

	};

	private long mExitTime = 0L;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On any tab other than the connect tab, Back returns to the connect tab and returns false
		// without calling super, so the activity stays open. On the connect tab, default handling
		// applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && TAG_CURRENT_FARGMENT != ID_FRAGMENT_CONNECT) {

			backConnectTab();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Both listener callbacks are left empty in this activity.
	 */
	@Override
	public void onFragmentChange(BaseFragment targetFragment) {


	}

	@Override
	public void onWifiChange(String ssid) {


	}
}

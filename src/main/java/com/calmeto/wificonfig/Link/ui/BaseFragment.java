/*
 * Base fragment that caches its host activity and builds its view through the subclass hooks
 * initRootView then initViews. It calls initData once the host activity is created. It records
 * attach state and picks up the host as an onFragmentChangeListener when the host implements it.
 * Its onWifiChange compares the SSID reported by the Wi-Fi receiver with the SSID stored in
 * LinkMainActivity. When the two differ and a tab other than 0 is selected, it shows an
 * interruption dialog whose confirm button calls backConnectTab. When they match again, the dialog
 * is dismissed.
 */
package com.calmeto.wificonfig.Link.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calmeto.wificonfig.Link.broadcastreceiver.WifiBroadcastReceiver;
import com.calmeto.wificonfig.Link.util.CommonDialog;
import com.calmeto.wificonfig.Link.util.CustomToast;
import com.calmeto.wificonfig.Link.util.L;
import com.calmeto.wificonfig.R;

public abstract class BaseFragment extends Fragment implements WifiBroadcastReceiver.WifiChangeListener {

    private String TAG = "BaseFragmentWifiState";
    protected View mRootView;
    protected FragmentActivity mActivity;
    protected onFragmentChangeListener mOnFragmentChangeListener;
    protected boolean mAttached;
    /**
     * Points to this fragment from onCreate until onDestroy, so anyone reading the field gets null
     * once the fragment is destroyed.
     */
    public WifiBroadcastReceiver.WifiChangeListener wifiChangeListener;
    public static final String PERMISSION_WIFI_STATE = "android.permission.ACCESS_WIFI_STATE";
    public static final String PERMISSION_LOCATION = "android.permission.ACCESS_FINE_LOCATION";
    public static final String PERMISSION_LOCATION_COARSE = "android.permission.ACCESS_COARSE_LOCATION";
    /**
     * Created lazily by initConnectDialog and reused, so at most one interruption dialog exists
     * per fragment.
     */
    private CommonDialog mConnectDialog;

    public BaseFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured once in onCreate; onWifiChange and the dialog rely on it being the hosting
        // LinkMainActivity.
        mActivity = getActivity();
        wifiChangeListener = this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The subclass supplies the root view and then wires it in initViews, before the view is
        // returned to the framework.
        mRootView = initRootView(inflater);
        initViews(mRootView);
        return mRootView;
    }

    protected View getRootView() {
        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so subclasses can use their views inside initData.
        initData();
    }

    protected abstract View initRootView(LayoutInflater inflater);

    protected abstract void initViews(View rootView);

    protected void initData() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mAttached = true;
        // The listener stays null when the host does not implement onFragmentChangeListener.
        if (activity instanceof onFragmentChangeListener) {
            mOnFragmentChangeListener = (onFragmentChangeListener) activity;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CustomToast.calcelToast();
        wifiChangeListener = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mAttached = false;
    }

    /**
     * Reads the selected tab and the stored SSID from the host. Example: stored "A", current "B"
     * and tab 2 shows the dialog; current "A" dismisses any open dialog instead.
     */
    @Override
    public void onWifiChange(String currSSid) {
        String selectSSid = null;
        int currSelectTab = -1;
        try {
            LinkMainActivity activity = ((LinkMainActivity) mActivity);
            currSelectTab = activity.getSelectTab();
            selectSSid = activity.getStoredSSID();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (selectSSid == null) {
            L.e(TAG, "get current ssid failed");
            return;
        }
        if (currSSid.equals(selectSSid)) {
            if (mConnectDialog != null && mConnectDialog.isShowing()) {
                mConnectDialog.dismiss();
            }
            return;
        }
        L.e(TAG, "onWifiChange: the old ssid is:" + selectSSid + ",current ssid :" + currSSid);
        // A tab of -1 means the host lookup failed. Tab 0 never shows the interruption dialog.
        if (currSelectTab == -1 || currSelectTab == 0) {
            return;
        }
        initConnectDialog();
    }

    // 连接wifi断开时的提示框
    private void initConnectDialog() {
        if (mActivity == null) {
            return;
        }
        if (mConnectDialog == null) {
            mConnectDialog = new CommonDialog(mActivity, R.style.CommonDialog,
                    mActivity.getString(R.string.link_wifi_connect_interrupt), false, (dialog, confirm) -> {
                if (confirm) {
                    if (mActivity != null) {
                        try {
                            ((LinkMainActivity) mActivity).backConnectTab();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
                mConnectDialog.dismiss();
            }).setContentGravity(Gravity.LEFT);
        }
        L.d(" wifi change  >> initConnectDialog" + mActivity);
        // Avoids calling show again while the dialog is already visible.
        if (mConnectDialog != null && !mConnectDialog.isShowing()) {
            mConnectDialog.show();
        }
    }

    public interface onFragmentChangeListener {
        void onFragmentChange(BaseFragment fragment);
    }
}

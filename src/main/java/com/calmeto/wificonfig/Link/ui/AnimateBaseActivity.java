/*
 * Base activity that runs a fixed startup sequence of subclass hooks and keeps a
 * WifiBroadcastReceiver, with itself as listener, registered from onCreate until onDestroy.
 * onCreate calls setContentView, initViews and initData, registers the receiver, then calls
 * initListeners. Subclasses get helpers that start another activity with optional extras and then
 * call the forward() hook. initConnectDialog shows a shared Wi-Fi interruption dialog on a given
 * activity.
 */
package com.calmeto.wificonfig.Link.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;

import androidx.fragment.app.FragmentActivity;

import com.calmeto.wificonfig.Link.broadcastreceiver.WifiBroadcastReceiver;
import com.calmeto.wificonfig.Link.util.CommonDialog;
import com.calmeto.wificonfig.Link.util.CustomToast;
import com.calmeto.wificonfig.Link.util.L;
import com.calmeto.wificonfig.Link.util.WiFiAdmin;
import com.calmeto.wificonfig.R;

public abstract class AnimateBaseActivity extends FragmentActivity implements WifiBroadcastReceiver.WifiChangeListener {

    /**
     * Created and registered in onCreate and unregistered in onDestroy.
     */
    private WifiBroadcastReceiver wifiStatusReceiver;
    /**
     * Built on the first initConnectDialog call and reused afterwards, so repeated calls never
     * stack dialogs.
     */
    public CommonDialog mConnectDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclass hooks run in this order, so views exist before initData runs. Wi-Fi change
        // callbacks can arrive before initListeners has run.
        setContentView();
        initViews(savedInstanceState);
        initData();
        wifiStatusReceiver = new WifiBroadcastReceiver(this);
        registerBroadCastReceiver();
        initListeners();
    }

    private void registerBroadCastReceiver() {
        // WiFiAdmin supplies the intent filter, so this receiver hears only the broadcasts that
        // helper selects.
        this.registerReceiver(wifiStatusReceiver, WiFiAdmin.getWifiIntentFilter());
    }

    private void unregisterBroadCastReceiver() {
        // Skips unregistering when onCreate never got as far as creating the receiver.
        if (wifiStatusReceiver != null) {
            this.unregisterReceiver(wifiStatusReceiver);
        }
    }

    /**
     * Empty by default; subclasses override it to react to the SSID the receiver reports.
     */
    @Override
    public void onWifiChange(String currSSid) {
    }

    /**
     * The Context must be an Activity, because it is cast to Activity to finish it and to check
     * isFinishing. A null context does nothing.
     */
    public void initConnectDialog(Context mActivity) {
        if (mActivity == null) {
            return;
        }
        if (mConnectDialog == null) {
            mConnectDialog = new CommonDialog(mActivity, R.style.CommonDialog, mActivity.getString(R.string.link_wifi_connect_interrupt), false, (dialog, confirm) -> {
                // On confirm, the given activity is finished first and then the
                // "com.eb.link.action" broadcast is sent. Both confirm and cancel dismiss the
                // dialog.
                if (confirm) {
                    // 连接Wi-Fi成功时跳转到的相关界面先关闭
                    ((Activity) mActivity).finish();
                    // 发送连接wifi的广播
                    sendBroadcast(new Intent("com.eb.link.action"));
                }
                mConnectDialog.dismiss();
            }).setContentGravity(Gravity.LEFT);
        }
        L.d(" wifi change  >> initConnectDialog" + mActivity);
        // Skips showing on an activity that is finishing or when the dialog is already up.
        if (!((Activity) mActivity).isFinishing() && !mConnectDialog.isShowing()) {
            mConnectDialog.show();
        }
    }

    protected abstract void setContentView();

    protected abstract void initViews(Bundle savedInstanceState);

    protected abstract void initData();

    protected abstract void initListeners();

    public void back() {
        finish();
    }

    public void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
        forward();
    }

    public void startActivityforResult(Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
        forward();
    }

    /**
     * Empty hook called right after each launch helper starts an activity.
     */
    public void forward() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any pending toast is cancelled and the receiver registered in onCreate is released.
        CustomToast.calcelToast();
        unregisterBroadCastReceiver();
    }
}

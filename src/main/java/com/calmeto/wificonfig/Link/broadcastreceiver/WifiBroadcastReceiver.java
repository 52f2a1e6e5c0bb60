/*
 * Filters system network broadcasts down to Wi-Fi state changes. It forwards connects and
 * disconnects to the single listener given at construction.
 */
package com.calmeto.wificonfig.Link.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.calmeto.wificonfig.Link.util.Utils;

/**
 * Tells the screen the SSID the phone is now on when its Wi-Fi connects, and null when it drops.
 */
public class WifiBroadcastReceiver extends BroadcastReceiver {
    private final WifiChangeListener listener;

    public WifiBroadcastReceiver(WifiChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other broadcast delivered to this receiver is ignored.
        if (!WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            return;
        }
        NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        if (info == null) {
            return;
        }
        // Intermediate states such as connecting are skipped, so the listener hears only settled
        // changes. On connect, the network name is looked up through the context rather than taken
        // from the broadcast.
        if (info.getState() == NetworkInfo.State.CONNECTED) {
            listener.onWifiChange(Utils.getCurrentWifiName(context));
        } else if (info.getState() == NetworkInfo.State.DISCONNECTED) {
            listener.onWifiChange(null);
        }
    }

    public interface WifiChangeListener {
        void onWifiChange(String ssid);
    }
}

package com.calmeto.wificonfig.Link.util;

import android.content.Context;
import android.content.IntentFilter;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone's Wi-Fi, over Android's WifiManager: the network it is on and the DHCP server that
 * gave its address (the datalogger, when on the datalogger's hotspot), the networks in range, and
 * joining one. startType names the screen's use (PublicClass.START_ALL / START_WIFI /
 * START_ROUTER).
 */
public class WiFiAdmin {
    private final WifiManager mWifiManager;
    private final String mStartType;

    public WiFiAdmin(Context context, String startType) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mStartType = startType;
    }

    /** The Wi-Fi actions the Link screens listen to. */
    public static IntentFilter getWifiIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        return filter;
    }

    /** Switches the phone's Wi-Fi on. */
    public void openNetCard() {
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
    }

    /** The network the phone is on; null when it is on none. */
    public WifiInfo getCurrentInfo() {
        WifiInfo info = mWifiManager.getConnectionInfo();
        if (info == null || info.getIpAddress() == 0 || WifiManager.UNKNOWN_SSID.equals(info.getSSID())) {
            return null;
        }
        return info;
    }

    /** The address of the DHCP server of the current network, in WifiInfo's byte order; 0 if none. */
    public int getServerIpAddress() {
        DhcpInfo dhcpInfo = mWifiManager.getDhcpInfo();
        return dhcpInfo == null ? 0 : dhcpInfo.serverAddress;
    }

    /**
     * The networks in range, strongest first, one per SSID: "SSID", "BSSID", "CAPABILITIES" and
     * "LEVEL" (signal from 0 to 4).
     */
    public List<HashMap<String, String>> getWiFiScanResult() {
        Map<String, ScanResult> strongest = new LinkedHashMap<>();
        List<ScanResult> results = mWifiManager.getScanResults();
        if (results != null) {
            for (ScanResult result : results) {
                ScanResult known = strongest.get(result.SSID);
                if (!TextUtils.isEmpty(result.SSID) && (known == null || known.level < result.level)) {
                    strongest.put(result.SSID, result);
                }
            }
        }
        List<ScanResult> sorted = new ArrayList<>(strongest.values());
        sorted.sort((a, b) -> b.level - a.level);
        List<HashMap<String, String>> list = new ArrayList<>();
        for (ScanResult result : sorted) {
            HashMap<String, String> map = new HashMap<>();
            map.put("SSID", result.SSID);
            map.put("BSSID", result.BSSID);
            map.put("CAPABILITIES", result.capabilities);
            map.put("LEVEL", String.valueOf(WifiManager.calculateSignalLevel(result.level, 5)));
            list.add(map);
        }
        return list;
    }

    /**
     * Joins the scanned network with the password (ignored for an open one); false when the
     * system refuses it.
     */
    public boolean connectEnhanced(HashMap<String, String> scanResult, String password) {
        String capabilities = scanResult.get("CAPABILITIES");
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + scanResult.get("SSID") + "\"";
        if (capabilities != null && capabilities.contains("WEP")) {
            config.wepKeys[0] = "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (capabilities != null && capabilities.contains("PSK")) {
            config.preSharedKey = "\"" + password + "\"";
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        int networkId = mWifiManager.addNetwork(config);
        return networkId != -1 && mWifiManager.enableNetwork(networkId, true);
    }

    public String trimSSIDQuato(String ssid) {
        return Utils.trimSSIDQuato(ssid);
    }
}

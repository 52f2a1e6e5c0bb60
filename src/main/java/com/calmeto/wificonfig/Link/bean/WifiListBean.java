/*
 * Holds a scanned Wi-Fi network's name and signal level as strings, ordering beans by level,
 * highest first.
 */
package com.calmeto.wificonfig.Link.bean;

import androidx.annotation.NonNull;

public class WifiListBean implements Comparable<WifiListBean> {
    public String wifiLevel;
    public String wifiName;


    @Override
    public int compareTo(@NonNull WifiListBean wifiListBean) {
        // Returns other minus this, so levels 80 and 40 give -40 and 80 sorts first; an unparsable
        // or null level prints the exception and returns -1.
        try {
            int level1 = Integer.parseInt(wifiListBean.wifiLevel);
            int level2 = Integer.parseInt(this.wifiLevel);
            return level1 - level2;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
}

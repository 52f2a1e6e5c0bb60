/*
 * Holds the constants and small helpers shared by the WiFi configuration code. They cover request
 * and result codes, security ids, link result codes, module command and response strings, a
 * network address and ports, and several enums. The two version helpers read this app's own
 * PackageInfo. replaceisequal compares two strings while ignoring double quotes.
 */
package com.calmeto.wificonfig.Link.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.calmeto.wificonfig.R;

public class PublicClass {
    // request / response
    public static final int REQ_SELECT_WIFI = 0;
    /**
     * Result codes pair with requests by tens: 10 and 11 answer request 0, and 20 and 21 answer
     * request 1.
     */
    public static final int RES_SELECT_WIFI_OK = 10;
    public static final int RES_SELECT_WIFI_FAIL = 11;
    public static final int REQ_SELECT_ROUTER = 1;
    public static final int RES_SELECT_ROUTER_OK = 20;
    public static final int RES_SELECT_ROUTER_FAIL = 21;

    // wifi security id
    public static final int SECID_NONE = 0;
    /**
     * These ids match the numbers LinkWiFiAdapter.getSecurityId returns: 0 none, 1 WEP, 2 PSK and
     * 3 EAP.
     */
    public static final int SECID_WEP = 1;
    public static final int SECID_PSK = 2;
    public static final int SECID_EAP = 3;

    // configuration result
    public static final int LINKRESULT_PASS = 0;
    public static final int LINKRESULT_FAIL = 1;
    public static final int LINKRESULT_SYSTEM = 2;

    // UDP状态常量
    public final static String CMD_SCAN_MODULE = "SOCACalmeto-WiFiKit";
    public static final String CMD_ENTER_CMD = "+ok";
    public static final String CMD_EXIT_CMD = "SOCAAT+Q";
    public final static String CMD_RESET_MODULE = "SOCAAT+Z";
    public static final String CMD_QUERY_WSSSID = "SOCAAT+WSSSID";
    public static final String CMD_QUERY_WANN = "SOCAAT+WANN";
    /**
     * %s is a String.format placeholder; String.format(CMD_SET_WSSSID, "Home") yields
     * "SOCAAT+WSSSID=Home".
     */
    public static final String CMD_SET_WSKEY  = "SOCAAT+WSKEY=%s";
    public static final String CMD_SET_WSSSID = "SOCAAT+WSSSID=%s";
    public static final String CMD_QUERY_STATE = "SOCAAT+STATE";

    public static final String RESPONSE_SET_OK = "+ok";
    public static final String RESPONSE_SET_ERR = "+ERR";
    /**
     * This string starts with RESPONSE_SET_OK, so a startsWith("+ok") check also matches query
     * replies.
     */
    public static final String RESPONSE_QUERY_OK = "+ok=";
    public final static String RESPONSE_SCAN_MODULE = "192.168.10.";
    public static final String RSRPONSE_STATE = "+state=";

    // security
    public static final String SECURITY_OPEN_NONE = "OPEN_NONE";
    public static final String SECURITY_WEP			= "WEP";
    public static final String SECURITY_WPAPSK_TKIP =	"WPAPSK_TKIP";
    public static final String SECURITY_WPA2PSK_TKIP = "WPA2PSK_TKIP";
    public static final String SECURITY_WPAPSK_AES = "WPAPSK_AES";
    public static final String SECURITY_WPA2PSK_AES = "WPA2PSK_AES";
    public static final String SECURITY_OPEN_WEP_H = "OPEN_WEPH";
    public static final String SECURITY_OPEN_WEP_A = "OPEN_WEPA";
    public static final String SECURITY_SHARED_WEP_H = "SHARED_WEPH";
    public static final String SECURITY_SHARED_WEP_A = "SHARED_WEPA";

    // UI状态常量
    public static final String START_ALL = "ALL";
    public static final String START_WIFI = "WIFI";
    public static final String START_ROUTER = "ROUTER";
    /**
     * The .255 address in the same 192.168.10 range as RESPONSE_SCAN_MODULE.
     */
    public static final String PEER_ADDRESS = "192.168.10.255";
    public static final int    UDP_PORT = 58899;
    public static final int    TCP_PORT = 8899;

    public static final String DEFAULT_WIFIPWD = "12345678";

    /**
     * ordinal() follows the declared order from TimerStart to TimerClose, so inserting a member
     * shifts the ordinals of every member after it.
     */
    public enum ProcessStage {
        TimerStart,
        WifiScaning,
        WifiFreshed,
        WifiLinking,
        WifiLinked,
        StartScanModule,
        EndScanModule,
        StartQuerySSID,
        EndQuerySSID,
        StartQueryStatus,
        EndQueryStatus,
        StartSetSSID,
        EndSetSSID,
        StartSetPwd,
        EndSetPwd,
        StartResetModule,
        EndResetModule,
        Complete,
        TimerClose,
    }

    /**
     * Returns versionCode, or 0 when the package lookup throws NameNotFoundException.
     */
    public static int getCurrentVersion(Context context) {
        int code = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            code = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * Returns an empty string when the package lookup throws NameNotFoundException.
     */
    public static String getVersionName(Context context) {
        String name = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            name = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * Removes every double quote from both strings before comparing, so "\"Home\"" equals "Home".
     * A null a or b throws NullPointerException.
     */
    public static boolean replaceisequal(String a, String b) {
        return a.replace("\"", "").equals(b.replace("\"", ""))
                ? true
                : false;
    }

    public final static int[] STATE_SECURED  = {R.attr.state_encrypted};
    public final static int[] STATE_NONE         = {};

    public final static String UPDATE_XML = "http://server.example/xml/update.xml";

    public enum Result {

        Success,
        Fail;

        /**
         * The empty constructor adds no state, so each constant carries only its name and ordinal.
         */
        Result(){
        }

    }

    public enum DownloadStage {

        DownloadStart,
        Downloading,
        DownloadFinish;

        DownloadStage(){
        }

    }

    public enum SelectMethod {

        Auto,
        Smart,
        System,
        Invalid;

        SelectMethod(){
        }

    }

}

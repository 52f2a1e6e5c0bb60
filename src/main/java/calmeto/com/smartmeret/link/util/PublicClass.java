/*
 * Shared constants and small helpers for setting up a Wi-Fi module over the local network: UDP and
 * TCP ports, a broadcast address, command strings and the reply prefixes they are matched against,
 * stage and result enums, request and result codes, security names and ids, and drawable state
 * sets. Two helpers read this app's own version from PackageManager, and one compares two strings
 * after removing their double quotes.
 */
package calmeto.com.smartmeret.link.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import calmeto.com.smartmeret.R;

public class PublicClass {


    public static final String START_WIFI = "WIFI";
    public static final String START_ROUTER = "ROUTER";
    public static final String START_ALL = "ALL";




    public static final int UDP_PORT = 58899;
    public static final int TCP_PORT = 8899;
    /**
     * Shares its first three octets with PEER_ADDRESS.
     */
    public static final String RESPONSE_SCAN_MODULE = "192.168.10.";
    public static final String RSRPONSE_STATE = "+state=";
    public static final String RESPONSE_QUERY_OK = "+ok=";
    /**
     * "+ok" is also a prefix of RESPONSE_QUERY_OK ("+ok="), so any prefix test for a set reply
     * also matches a query reply.
     */
    public static final String RESPONSE_SET_OK = "+ok";
    public static final String RESPONSE_SET_ERR = "+ERR";



    public static enum DownloadStage {
        DownloadStart, Downloading, DownloadFinish
    }

    public static enum ProcessStage {
        /**
         * Each step has a Start/End pair in running order; adding or moving a constant shifts the
         * ordinal of every constant after it.
         */
        TimerStart, WifiScaning, WifiFreshed, WifiLinking, WifiLinked, StartScanModule, EndScanModule, StartQuerySSID, EndQuerySSID, StartQueryStatus, EndQueryStatus, StartSetSSID, EndSetSSID, StartSetPwd, EndSetPwd, StartResetModule, EndResetModule, Complete, TimerClose
    }

	public static enum SelectMethod{
		Auto, Smart, System, Invalid
	}

	public static enum Result {
	    Success, Fail
	}

    /**
     * Asks PackageManager about this app's own package; if the name is not found, the trace is
     * printed and 0 is returned.
     */
    public static int getCurrentVersion(Context context) {
        PackageManager pm = context.getPackageManager();
        int versionCode = 0;
        try {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Same lookup as getCurrentVersion; on NameNotFoundException the empty string is returned
     * instead.
     */
    public static String getVersionName(Context context) {
        PackageManager pm = context.getPackageManager();
        String versionName = "";
        try {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        return versionName;
    }

    public static final int LINKRESULT_PASS = 0;
    public static final int LINKRESULT_FAIL = 1;
    public static final int LINKRESULT_SYSTEM = 2;


    public static final int REQ_SELECT_WIFI = 0;
    public static final int REQ_SELECT_ROUTER = 1;

    /**
     * The tens digit follows the request code plus one: 1x answers REQ_SELECT_WIFI (0) and 2x
     * answers REQ_SELECT_ROUTER (1), with x = 0 for ok and 1 for fail.
     */
    public static final int RES_SELECT_WIFI_OK = 10;
    public static final int RES_SELECT_WIFI_FAIL = 11;
    public static final int RES_SELECT_ROUTER_OK = 20;
    public static final int RES_SELECT_ROUTER_FAIL = 21;
    public static final String UPDATE_XML = "http://update.example/xml/ShineSmart.xml";

    public static final String DEFAULT_WIFIPWD = "12345678";

    public static final String PEER_ADDRESS = "192.168.10.255";

    public static final String CMD_SCAN_MODULE = "SOCACalmeto-WiFiKit";
    public static final String CMD_QUERY_STATE = "SOCAAT+STATE";
    public static final String CMD_ENTER_CMD = "+ok";
    public static final String CMD_EXIT_CMD = "SOCAAT+Q";
    public static final String CMD_QUERY_WSSSID = "SOCAAT+WSSSID";
    /**
     * Templates for String.format: String.format(CMD_SET_WSSSID, "Home") gives
     * "SOCAAT+WSSSID=Home".
     */
    public static final String CMD_SET_WSSSID = "SOCAAT+WSSSID=%s";
    public static final String CMD_SET_WSKEY = "SOCAAT+WSKEY=%s";

    public static final String CMD_RESET_MODULE = "SOCAAT+Z";
    public static final String CMD_QUERY_WANN = "SOCAAT+WANN";


    public static final String SECURITY_WPAPSK_TKIP  = "WPAPSK_TKIP";
    public static final String SECURITY_WPAPSK_AES = "WPAPSK_AES";
    public static final String SECURITY_WPA2PSK_TKIP = "WPA2PSK_TKIP";
    public static final String SECURITY_WPA2PSK_AES="WPA2PSK_AES";
    public static final String SECURITY_OPEN_NONE = "OPEN_NONE";
    public static final String SECURITY_OPEN_WEP_A = "OPEN_WEPA";
    public static final String SECURITY_OPEN_WEP_H = "OPEN_WEPH";
    public static final String SECURITY_SHARED_WEP_A = "SHARED_WEPA";
    public static final String SECURITY_SHARED_WEP_H = "SHARED_WEPH";
    public static final String SECURITY_WEP  = "WEP";

    /**
     * Ids run 0 to 3 in the order none, WEP, PSK, EAP.
     */
    public static final int SECID_NONE = 0;
    public static final int SECID_WEP = 1;
    public static final int SECID_PSK = 2;
    public static final int SECID_EAP = 3;
    /**
     * State arrays in the int[] form that Drawable.setState takes; STATE_SECURED holds the app's
     * state_encrypted attribute and STATE_NONE holds no state.
     */
    public final static int[] STATE_SECURED = {R.attr.state_encrypted};
    public final static int[] STATE_NONE = {};

    /**
     * Removes every double quote, interior ones too, so "\"Home\"" equals "Home"; a null argument
     * throws NullPointerException at replace.
     */
    public static boolean replaceisequal(String S1,String S2){
        S1=S1.replace("\"","");
        S2=S2.replace("\"","");
        return S1.equals(S2);

    }
}

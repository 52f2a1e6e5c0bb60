/*
 * Static helpers for locale and connectivity checks, Wi-Fi values (security id, dotted IP, SSID
 * without quotes), date formatting and parsing, toasts and dialogs that swallow failures, JSON
 * read from assets, bitmap saving, and grading SSIDs and collector firmware versions. The methods
 * are independent of each other except through two static fields: formatlocale, which both
 * getFormatDate overloads read, and lastClickTime, which isFastClick rewrites on every call.
 * checkCollectorVerLevel returns 0, 2 or 3, the same values ssidFormatCheck handles as itemsFormat
 * cases.
 */
package com.calmeto.wificonfig.Link.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.Toast;

import com.calmeto.wificonfig.Link.misc.Misc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class Utils {

	
	/**
	 * True only when the default locale's language code is exactly "zh", whatever the region; any
	 * exception is printed and gives false.
	 */
	public static boolean checkLanguageZh(){
    	try{
    		String language = Locale.getDefault().getLanguage();
    		return language.equals("zh");
    	} catch (Exception e){
    		e.printStackTrace();
    	}
    	return false;
    }
	
	/**
	 * Checks run WEP, then PSK, then EAP, and the first match wins: capabilities naming both PSK
	 * and EAP give SECID_PSK, and naming none gives SECID_NONE.
	 */
	public static int getSecurityId(String security){
		if (security.contains("WEP")){
			return PublicClass.SECID_WEP;
		}
		if (security.contains("PSK")){
			return PublicClass.SECID_PSK;
		}
		if (security.contains("EAP")){
			return PublicClass.SECID_EAP;
		}
		return PublicClass.SECID_NONE;
		
	}
	
	public static String intToIp(int i){
		return (i & 0xFF ) + "." +
			      ((i >> 8 ) & 0xFF) + "." +
			      ((i >> 16 ) & 0xFF) + "." +
			       ( i >> 24 & 0xFF) ;
	}
	
	
	public static boolean isNetworkAvailable(Context context) {
		// Returns true at the first network in State.CONNECTED, printing each network's state and
		// type up to there; no ConnectivityManager or no networks gives false.
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			return false;
		} else {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null && info.length > 0) {
				for (int i = 0; i < info.length; i++) {
				
					System.out.println(i+"===networkstate==="
							+ info[i].getState());
					System.out.println(i+"===networktype==="
							+ info[i].getTypeName());
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Uses the default locale; an invalid pattern throws from the constructor and is not caught
	 * here, unlike getFormatDate.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String DateFormat(String format, Date date) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);// 设置日期格式
		String day = simpleDateFormat.format(date);
		return day;
	}

	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Read at each getFormatDate call, so assigning it changes later output; it is captured once
	 * at class load and does not follow later changes to the default locale.
	 */
	public static Locale formatlocale = Locale.getDefault();
	/**
	 * A null date gives "". An invalid style makes the constructor throw, and the date is then
	 * formatted with TIME_FORMAT; null comes back only if that fallback fails too.
	 */
	public static String getFormatDate(Date date, String style) {
		// if date is null return an empty string
		if (date == null)
			return "";
		try {
			SimpleDateFormat sdf = null;
			sdf = new SimpleDateFormat(style, formatlocale);
			return sdf.format(date);

		} catch (Exception e) {
			SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT,
					formatlocale);
			try {
				return sdf.format(date);
			} catch (Exception e2) {
			}

		}
		return null;
	}

	/**
	 * Unlike the Date overload, a null date gives null, and so does any parse failure, since the
	 * exception is swallowed; an invalid outstyle still falls back to TIME_FORMAT.
	 */
	public static String getFormatDate(String date, String parsestyle, String outstyle) {
		// if date is null return a null string
		if (date == null)
			return null;
		try {
			SimpleDateFormat sdf = null;
			sdf = new SimpleDateFormat(parsestyle, formatlocale);
			Date parsedate = sdf.parse(date);
			return getFormatDate(parsedate, outstyle);

		} catch (Exception e) {
		}
		return null;
	}


	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int resid) {
		Toast.makeText(context, resid, Toast.LENGTH_SHORT).show();
	}

	public static void save(Bitmap bm, File file) throws IOException {
		if (bm == null || file == null) {
			return;
		}
		// Missing parent folders and the file are created before the stream opens; the stream is
		// closed in finally even when compress throws. The output is JPEG at quality 100 whatever
		// the extension.
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		if (!file.exists()) {
			file.createNewFile();
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} finally {
			out.close();
		}
	}

	/**
	 * 读取asset下的json文件并转换位JSONObject
	 * @param context
	 * @param filename
	 * @return
	 */
	public static JSONObject getJsonObject(Context context, String filename){

		StringBuilder jsonBuilder = new StringBuilder();

		AssetManager assetManager = context.getAssets();

		BufferedReader bf = null;
		try {
			bf = new BufferedReader(new InputStreamReader(
					assetManager.open(filename)));

			String line;
			while ((line = bf.readLine()) != null) {
				jsonBuilder.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// A read failure empties the builder, so the parse below fails on empty text and null
			// is returned; lines are joined without breaks, which JSON accepts.
			jsonBuilder.delete(0, jsonBuilder.length());
		} finally {
			if (bf != null) {
				try {
					bf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		JSONObject jsonObject = null;
		String json = jsonBuilder.toString().trim();
		try {
			jsonObject = new JSONObject(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	public static final int LANGUAGE_ZH = 0;
	public static final int LANGUAGE_EN = 1;

	/**
	 * Returns 0 for a language code containing "zh" and also for a null context, 1 for one
	 * containing "en", and the bare value 3 for any other language.
	 */
	public static int isZh(Context context) {
		Locale locale;
		int language = LANGUAGE_ZH;
		if (context != null) {
			locale = context.getResources().getConfiguration().locale;
			String lang = locale.getLanguage().toLowerCase();
			if (!lang.contains("zh")) {
				if (lang.contains("en")) {
					language = LANGUAGE_EN;
				}else{
					return 3;
				}
			}
		}
		return language;
	}

	public static void dimissDialogSilently(Dialog dialog) {
		if(dialog == null){
			return;
		}

		try {
			dialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showDialogSilently(Dialog dialog) {
		if(dialog == null){
			return;
		}

		try {
			// Shows only a dialog not already showing, so a second call does nothing; exceptions
			// are printed, not thrown.
			if(!dialog.isShowing()){
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getDeviceType(String devCode){
		String deviceType = "";
		// Empty input and the literal text "null" give ""; any other text must be a decimal
		// integer, or Integer.parseInt throws NumberFormatException.
		if (TextUtils.isEmpty(devCode) || devCode.equals("null")) {
			return deviceType;
		}
		int code = Integer.parseInt(devCode);
	/*	
 	 *SmartBox"	1;
 	 *WiFi-Kit	2;
 	 *GPRS-Kit	3;
 	 *RF-Kit	4
 	 *PLC-Kit	5;
 	 *WiFi-Plug	6;
 	 *GPRS-Plug	7;
 	 *RF-Plug	8;
 	 *PLC-Plug	9;
 	 *ViewBox	10;
 	 *Ethernet-RTU	11;
 	 *GPRS-RTU	12;
 	 *WiFi-RTU	13;
 	 *GPRS-Plug-07	14;
 	 *WiFi-Plug-07	15;
 	 *RF-RTU	16;
 	 *PLC-RTU	17;
 	 *FairyBox(3G)	18;
 	 *FairyBox(GPRS)	19;
 	 *FairyBox"	20;
 	 *Ethernet-DTU	21;
 	 *MagicBox	22;
 	 *SmartBox(GPRS)"	23;
 	 *SmartBox(RF)"	24;
 	 */
		switch (code) {
			// Codes 1 to 24 follow the list above, 50 is the one code outside it, and any other
			// code leaves "".
			case 1:
				deviceType="SmartBox";
				break;
			case 2:
				deviceType="WiFi-Kit";
				break;
			case 3:
				deviceType="GPRS-Kit";
				break;
			case 4:
				deviceType="RF-Kit";
				break;
			case 5:
				deviceType="PLC-Kit";
				break;
			case 6:
				deviceType="WiFi-Plug";
				break;
			case 7:
				deviceType="GPRS-Plug";
				break;
			case 8:
				deviceType="RF-Plug";
				break;
			case 9:
				deviceType="PLC-Plug";
				break;
			case 10:
				deviceType="ViewBox";
				break;
			case 11:
				deviceType="Ethernet-RTU";
				break;
			case 12:
				deviceType="GPRS-RTU";
				break;
			case 13:
				deviceType="WiFi-RTU";
				break;
			case 14:
				deviceType="GPRS-Plug-07";
				break;
			case 15:
				deviceType="WiFi-Plug-07";
				break;
			case 16:
				deviceType="RF-RTU";
				break;
			case 17:
				deviceType="PLC-RTU";
				break;
			case 18:
				deviceType="FairyBox(3G)";
				break;
			case 19:
				deviceType="FairyBox(GPRS)";
				break;
			case 20:
				deviceType="FairyBox";
				break;
			case 21:
				deviceType="Ethernet-DTU";
				break;
			case 22:
				deviceType="MagicBox";
				break;
			case 23:
				deviceType="SmartBox(GPRS)";
				break;
			case 24:
				deviceType="SmartBox(RF)";
				break;

			case 50:
				deviceType="SiNeng CMM";
				break;
			default:
				break;
		}
		L.e("设备类型devCode：" + code + "," + deviceType);
		return deviceType;
	}
	/**
	 *  检查当前SSID 改变 逻辑逻辑
	 * @param itemsFormat  ITEM 是什么类型的SSID名字
	 * @param ssid
	 * @return
	 */
	public static int ssidFormatCheck(int itemsFormat,String ssid) {
		// Empty is checked before encoding and encoding before the per-format rules, so an empty
		// or null SSID gives -1 whatever itemsFormat is.
		if (ssid == null || ssid.isEmpty()) {
			return SSID_FORMAT_VER_EMPTY;
		} else if (!Misc.isReadableAscii(ssid.getBytes())) {
			return SSID_FORMAT_ZH_ERROR;
		} else {
			if (itemsFormat == 0) {
				return checkSSIDFormatBelow2(itemsFormat,ssid);
			}else if(itemsFormat == 2)  {
				// Format 2 bans ",，!！?？&=" as the first character and ",，?？=" in the rest, which
				// must hold at least one character: "a" gives SSID_OTHER_FORMAT_ERROR, "!ab"
				// SSID_FIRST_FORMAT_ERROR, "ab!" SSID_FORMAT_NORMAL.
				String first = ssid.substring(0, 1);
				String others = ssid.substring(1);
				boolean checkCharacter = !",，!！?？&=".contains(first);
				boolean checkOthersCharacter = others.matches("[^,，?？=]{1,}");
				if (!checkCharacter) {
					return SSID_FIRST_FORMAT_ERROR;
				} else if (!checkOthersCharacter) {
					return SSID_OTHER_FORMAT_ERROR;
				} else {
					return SSID_FORMAT_NORMAL;
				}
			}else if(itemsFormat == 3){/* 2.14以后的版本所有字符 都可以显示 */
				return SSID_FORMAT_NROMAL_VER_2140;
			}else{
				// Format 1 and any unknown value share the format-0 rule but report a mismatch as
				// SSID_FORMAT_UNKNOWN_VER instead of SSID_FORMAT_VER1_ERROR.
				return  checkSSIDFormatBelow2(itemsFormat, ssid);
			}
		}

	}
	/**
	 * 检查SSID 在版本低于 2.0 的情况下的逻辑
	 * */
	private static int checkSSIDFormatBelow2(int  itemsFormat, String ssid) {
		// Only ASCII letters, digits and underscore, at least one: "Home_5G" passes, "Home-5G"
		// fails.
		Pattern ssidpatter = Pattern.compile("^[0-9a-zA-Z_]+$");
		Matcher matcher = ssidpatter.matcher(ssid);
		boolean checkResult = matcher.matches();
		if (checkResult) {
			return SSID_FORMAT_NORMAL;
		}else if(itemsFormat == 0){
			return SSID_FORMAT_VER1_ERROR;
		}else{
			return SSID_FORMAT_UNKNOWN_VER;
		}
	}


	public static final int SSID_FORMAT_NORMAL = 0;
	public static final int SSID_FIRST_FORMAT_ERROR = 1;
	public static final int SSID_OTHER_FORMAT_ERROR = 2;
	public static final int SSID_FORMAT_ZH_ERROR = 3;
	public static final int SSID_FORMAT_VER1_ERROR = 4;
	public static final int SSID_FORMAT_ERROR = 5;
	public static final int SSID_FORMAT_NROMAL_VER_2140 = 6;
	public static final int SSID_FORMAT_UNKNOWN_VER = 7;
	public static final int SSID_FORMAT_VER_EMPTY = -1;

	private static long lastClickTime = 0;
	private static final int MIN_CLICK_DELAY_TIME = 1000;

	/**
	 * 防止按键过快
	 *
	 * @return
	 */
	public static boolean isFastClick() {
		// True when this call comes within 1000 ms of the previous one; the first call gives false
		// because lastClickTime starts at 0. The time is stored on every call, so taps 800 ms
		// apart keep returning true, and all callers share this state.
		long currentTime = System.currentTimeMillis();
		boolean isAllowClick = false;
		if ((currentTime - lastClickTime) <= MIN_CLICK_DELAY_TIME) {
			isAllowClick = true;
		}
		lastClickTime = currentTime;
		return isAllowClick;
	}

	/**
	 * The SSID the phone's Wi-Fi is joined to, without its quotes; null when Wi-Fi is not connected.
	 */
	public static String getCurrentWifiName(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
		// UNKNOWN_SSID is what the system reports when it cannot give the SSID, so it counts as no
		// connection.
		if (info == null || info.getSSID() == null || WifiManager.UNKNOWN_SSID.equals(info.getSSID())) {
			return null;
		}
		return trimSSIDQuato(info.getSSID());
	}

	/**
	 * Drops the double quotes Android puts around a UTF-8 SSID: "\"Home\"" gives "Home".
	 */
	public static String trimSSIDQuato(String ssid) {
		// The length check stops a lone quote counting as both ends; a string without surrounding
		// quotes, such as a hex SSID, is returned unchanged.
		if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			return ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	public static int dp2px(int dp, Context context) {
		// The cast truncates: 10 dp at density 2.625 is 26.25 px and gives 26.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}


	/**
	 * True when value is empty or holds any character outside space to tilde: "Wi-Fi 1" gives
	 * false, "Café" gives true.
	 */
	public static boolean matchASCII(String value) {
		Pattern regex = Pattern.compile("[ -~]+");
		Matcher matcher = regex.matcher(value);
		return !matcher.matches();
	}


	public static int checkCollectorVerLevel (String  curent_version) {

		try {
			String vaildVersionStr = null;
			int version = 0;
			L.e("item_gray_bg  checkCollectorVerLevel >>:" + curent_version);
			if (!TextUtils.isEmpty(curent_version)) {
				vaildVersionStr = curent_version.substring(curent_version.lastIndexOf(":") + 1).trim();
			}

			if (vaildVersionStr != null) {
                version = Integer.parseInt(vaildVersionStr.replace(".", ""));
			}

			// Below 2000, empty input or unparsable text (its exception is caught) all give 0.
			int checkMinVersion = 2000;
			final int fotaMinVersion = 2140;

			if (version >= checkMinVersion && version < fotaMinVersion) {
				return 2;
			} else if (version >= fotaMinVersion) {
				return 3;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
}

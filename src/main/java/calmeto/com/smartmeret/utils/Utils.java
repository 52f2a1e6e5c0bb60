/*
 * Collects static helpers for a solar monitoring app. They scale power and energy readings between
 * W, kW, MW, GW and TW and format them to one decimal, map serial-number prefixes, device-type
 * codes and plant status codes to names, drawables and strings, and build signed API request URLs
 * from stored preferences. The URL builders share one signing scheme: a millisecond timestamp, a
 * stored secret, a stored token and the query text are hashed together, and the static isdemo flag
 * picks the host. Shared static state: appID and appVersion are cached on first use, formatlocale
 * fixes the date-formatting locale at class load, and timezonearray stays empty until setlistdata
 * fills it. The rest covers locale checks, date parsing and padding, dialog and ListView helpers,
 * permission checks and FileProvider URIs.
 */
package calmeto.com.smartmeret.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;

import calmeto.com.smartmeret.R;
import calmeto.com.smartmeret.bean.ChartDealBean;
import calmeto.com.smartmeret.bean.Kv;
import calmeto.com.smartmeret.utils.AppUtil;
import calmeto.com.smartmeret.misc.Misc;
import com.calmeto.wificonfig.Link.util.L;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Pattern;

public class Utils {
    /**
     * Returns defmoney only when the whole string equals errormoney. Any other text, even text
     * that contains errormoney, comes back unchanged, and a null argument throws
     * NullPointerException.
     */
    public static String MoneyFormat(String money) {
        if (money.equals(errormoney)) {
            return defmoney;
        }
        return money;
    }

    /**
     * Scales a power reading to the kW scale: W is multiplied by 0.001, MW by 1000 and GW by 1000
     * twice, so "2" with "GW" yields "2000000.0". A kW or unrecognised unit, unparseable data, or
     * a null unit (its NullPointerException is caught) returns oldData as given. The result is
     * String.valueOf of a double, so it can carry many digits.
     */
    public static String dealPowerUnit(String oldData, String oldUnit) {
        // Null or empty data returns "0.0" before the unit is ever read.
        if (TextUtils.isEmpty(oldData)) {
            return "0.0";
        }

        try {
            double data = Double.parseDouble(oldData);
            if (oldUnit.equals(UNIT_W)) {
                double v = 0.001;
                return String.valueOf(data * v);
            } else if (oldUnit.equals(UNIT_MW)) {
                double v = 1000;
                return String.valueOf(data * v);
            } else if (oldUnit.equals(UNIT_GW)) {
                double v = 1000;
                return String.valueOf(data * v * v);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return oldData;
    }

    public static void showToast(Context context, int id) {
        Toast.makeText(context, id, Toast.LENGTH_SHORT).show();
    }

    /**
     * Accepts anything Double.parseDouble accepts, which includes surrounding whitespace,
     * exponents such as "1e3" and the words "NaN" and "Infinity"; failures print a stack trace and
     * return false.
     */
    public static boolean isNumeric(String str) {
        if (str == null) return false;
        if (str.trim() == "") return false;
        try {
            Double.valueOf(Double.parseDouble(str));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static int TYPE_POWER_CONVERTION_UNIT_0 = 0;
    public static int TYPE_POWER_CONVERTION_UNIT_1 = 1;

    /**
     * Classifies a serial number by its first character: -1 for null or empty input, a COLLECTOR_
     * code when that character is in a prefix table, and 0 otherwise. The tables are checked in
     * the order RTU, kit, box, plug, so "Q", listed for both kit and plug, always maps to
     * COLLECTOR_KIT. Matching is case-sensitive, so lowercase prefixes give 0.
     */
    public static int pn2Type(String pn) {
        int code = -1;
        if (TextUtils.isEmpty(pn)) return code;

        String prefix = "-1";

        try {
            prefix = pn.substring(0, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (Arrays.asList(RTU_PREFIXS).contains(prefix)) {
            code = COLLECTOR_RTU;
        } else if (Arrays.asList(KIT_PREFIXS).contains(prefix)) {
            code = COLLECTOR_KIT;
        } else if (Arrays.asList(BOX_PREFIXS).contains(prefix)) {
            code = COLLECTOR_BOX;
        } else if (Arrays.asList(PLUG_PREFIXS).contains(prefix)) {
            code = COLLECTOR_PLUG;
        } else {
            code = 0;
        }

        return code;
    }


    /**
     * Collector codes returned by pn2Type and switched on by pn2CollectorPic and pn2name; 0 and -1
     * lie outside this set.
     */
    public static final int COLLECTOR_KIT = 1;
    public static final int COLLECTOR_RTU = 2;
    public static final int COLLECTOR_PLUG = 3;
    public static final int COLLECTOR_BOX = 4;
    /**
     * One-letter serial prefixes for each collector kind, compared against the first character of
     * the serial number.
     */
    private static final String[] RTU_PREFIXS = new String[]{"A", "B", "C", "K"};
    private static final String[] KIT_PREFIXS = new String[]{"G", "Q", "W"};
    private static final String[] BOX_PREFIXS = new String[]{"D", "E", "F", "M", "S", "T", "U"};
    private static final String[] PLUG_PREFIXS = new String[]{"H", "I", "J", "Q", "X"};

    /**
     * Picks the collector drawable, choosing the background variant when hasBgPic is true. Kit
     * codes and the 0 and -1 codes from pn2Type all fall into the default branch, so an unknown
     * serial shows the kit pictures.
     */
    public static int pn2CollectorPic(String pn, boolean hasBgPic) {
        int picResId;
        switch (pn2Type(pn)) {
            case COLLECTOR_RTU:
                if (hasBgPic) {
                    picResId = R.drawable.caijiqi_abc_bg;
                } else {
                    picResId = R.drawable.caijiqi_abc;
                }
                break;
            case COLLECTOR_BOX:
                if (hasBgPic) {
                    picResId = R.drawable.caijqi_t_bg;
                } else {
                    picResId = R.drawable.caijqi_t;
                }
                break;
            case COLLECTOR_PLUG:
                if (hasBgPic) {
                    picResId = R.drawable.caijiqi_hx_bg;
                } else {
                    picResId = R.drawable.caijiqi_hx;
                }
                break;
            case COLLECTOR_KIT:
            default:
                if (hasBgPic) {
                    picResId = R.drawable.caijiqi_gw_bg;
                } else {
                    picResId = R.drawable.caijiqi_gw;
                }
                break;
        }
        return picResId;
    }

    /**
     * Gives a display name from the same classification; anything pn2Type does not place in a
     * table keeps the initial "Kit". Example: "D123" starts with a box prefix and gives "Box".
     */
    public static String pn2name(String sn) {
        String boxname = "Kit";
        switch (pn2Type(sn)) {
            case Utils.COLLECTOR_BOX:
                boxname = "Box";
                break;
            case Utils.COLLECTOR_KIT:
                boxname = "Kit";
                break;
            case Utils.COLLECTOR_PLUG:
                boxname = "Plug";
                break;
            case Utils.COLLECTOR_RTU:
                boxname = "RTU";
                break;
        }
        return boxname;
    }

    /**
     * Rounds to one decimal with Locale.US, so the separator is a dot whatever the device locale:
     * "3.14159" becomes "3.1" and "2.96" becomes "3.0". "NaN" is rejected explicitly because
     * isNumeric accepts it; null, blank and non-numeric text all give "0.0".
     */
    public static String decimalDeal(String power) {
        if (null == power || power.trim().equals("")) return "0.0";
        if (!isNumeric(power) || power.equals("NaN")) return "0.0";

        String toreturn = "0.0";
        try {
            // Parsing as float keeps about seven significant digits, so large readings can lose
            // precision before rounding.
            float f = Float.parseFloat(power);
            toreturn = String.format(Locale.US, "%.1f", f);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return toreturn;
    }

    /**
     * Same rounding with numcount decimals, e.g. ("2.5", 2) gives "2.50". Invalid input gives
     * "0.00" whatever numcount is. A negative numcount yields an invalid format string, and the
     * catch turns that into "0.00" too. "NaN" and "Infinity" pass isNumeric1 and String.format
     * prints them as words.
     */
    public static String decimalDeal(String power, int numcount) {
        if (null == power || power.trim().equals("")) return "0.00";
        if (!isNumeric1(power)) return "0.00";
        String toreturn = "0.00";
        try {
            float f = Float.parseFloat(power);
            toreturn = String.format(Locale.US, "%." + numcount + "f", f);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return toreturn;
    }

    /**
     * Quiet variant of isNumeric with the same parse rules: TextUtils.isEmpty catches null and
     * empty input, and failures print nothing.
     */
    public static boolean isNumeric1(String str) {
        if (TextUtils.isEmpty(str)) return false;
        try {
            Double.valueOf(Double.parseDouble(str));
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Shows the dialog only when it is not already showing, and swallows any exception show throws
     * after printing it.
     */
    public static void showDialogSilently(Dialog dialog) {
        if (null == dialog) return;
        try {
            if (!dialog.isShowing()) dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Calls dismiss without an isShowing check; any exception is printed and swallowed.
     */
    public static void dimissDialogSilently(Dialog dialog) {
        if (null == dialog) return;
        try {
            dialog.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Both getErrMsg overloads delegate to DicConstants.getValue, one for a raw JSON object and
     * one for an Rsp bean.
     */
    public static java.lang.String getErrMsg(Context context, org.json.JSONObject json) {
        return DicConstants.getValue(context, json);
    }

    public static java.lang.String getErrMsg(Context context, calmeto.com.smartmeret.bean.Rsp rsp) {
        return DicConstants.getValue(context, rsp);
    }

    /**
     * Builds a signed upload URL. The sign is Misc's lowercase SHA-1 text of the timestamp, the
     * stored "vensecret", the stored "venderToken" and str, joined in that order, and the same
     * timestamp goes out as salt. str is appended right after the token value, so it needs to
     * begin with "&" to form its own parameters. With isdemo the main API base from getRequestUrl
     * replaces the upload host.
     */
    public static String ownervenderfomaturlFileUpload(Context context, String str) {
        String venderToken = SharedPreferencesUtils.get(context, "venderToken");
        long tt = System.currentTimeMillis();
        String ts = "" + tt;
        String smsign = Misc.sha1StrLowerCase((ts + SharedPreferencesUtils.get(context, "vensecret") + venderToken + str).getBytes());
        String returnStr;
        if (isdemo) {
            returnStr = Misc.printf2Str(getRequestUrl() + "/?sign=%s&salt=%s&token=%s%s", smsign, ts, venderToken, str);
        } else {
            // The run setting upload.url names another upload server, as api.url does for the API.
            returnStr = Misc.printf2Str(System.getProperty("upload.url", "https://img.solarportal.example/file/") + "?sign=%s&salt=%s&token=%s%s", smsign, ts, venderToken, str);
        }
        return returnStr;
    }

    /**
     * Appends the language tag twice, as i18n and as lang, so "a=1" on a Chinese-language device
     * becomes the query a=1&i18n=zh_CN&lang=zh_CN. formatdata is inserted without encoding.
     */
    public static String getCFBUrl(Context context, String formatdata) {
        String language = getLanguage(context);
        String result = Misc.printf2Str("%s&i18n=%s&lang=%s", formatdata, language, language);
        String theurl = Misc.printf2Str("http://cfb.vendorhub.example/cfb/api?%s", result);
        return theurl;
    }

    /**
     * Appends the common client parameters to params: source, client "android", the process name
     * as app id, and the version name. It then signs the whole extended query with the same
     * timestamp, secret and token scheme as the other builders. The isdemo choice runs the other
     * way from the upload builder: demo uses the fixed vss host, otherwise getRequestUrl.
     */
    public static String venderfomaturl(Context context, String params) {
        // appID and appVersion are cached in static fields on first use. A null context throws
        // NullPointerException only on that first call, and later calls reuse the cached values
        // whatever context they pass.
        if (appID == null) {
            appID = Objects.requireNonNull(context).getApplicationInfo().processName;
        }

        if (appVersion == null) {
            appVersion = AppUtil.getVersionName(context);
        }

        String str = Misc.printf2Str(
                "%s&source=%s&_app_client_=%s&_app_id_=%s&_app_version_=%s",
                params,
                SOURCES,
                "android",
                appID,
                appVersion);

        String venderToken = SharedPreferencesUtils.get(context, "venderToken");
        long tt = System.currentTimeMillis();
        String ts = "" + tt;
        String smsign = Misc.sha1StrLowerCase((ts + SharedPreferencesUtils.get(context, "vensecret") + venderToken + str).getBytes());
        String theurl;
        if (isdemo) {
            theurl = Misc.printf2Str("https://vss.vendorhub.example/vss/api/?sign=%s&salt=%s&token=%s%s", smsign, ts, venderToken, str);
        } else {
            theurl = Misc.printf2Str(getRequestUrl() + "/?sign=%s&salt=%s&token=%s%s", smsign, ts, venderToken, str);
        }
        return theurl;
    }

    public static String formatAction(Context context, String action) {
        // Returns the same parameter-extended query that venderfomaturl signs, but unsigned,
        // sharing the same appID and appVersion cache.
        if (appID == null) {
            appID = Objects.requireNonNull(context).getApplicationInfo().processName;
        }

        if (appVersion == null) {
            appVersion = AppUtil.getVersionName(context);
        }

        return Misc.printf2Str(
                "%s&source=%s&_app_client_=%s&_app_id_=%s&_app_version_=%s",
                action,
                SOURCES,
                "android",
                appID,
                appVersion);
    }

    /**
     * Signs str exactly as given, with no client parameters appended, and picks the host the same
     * way venderfomaturl does.
     */
    public static String vendervssfomaturl(Context context, String str) {
        String venderToken = SharedPreferencesUtils.get(context, "venderToken");
        long tt = System.currentTimeMillis();
        String ts = "" + tt;
        String smsign = Misc.sha1StrLowerCase((ts + SharedPreferencesUtils.get(context, "vensecret") + venderToken + str).getBytes());
        String theurl;
        if (isdemo) {
            theurl = Misc.printf2Str("https://vss.vendorhub.example/vss/api/?sign=%s&salt=%s&token=%s%s", smsign, ts, venderToken, str);
        } else {
            theurl = Misc.printf2Str(getRequestUrl() + "/?sign=%s&salt=%s&token=%s%s", smsign, ts, venderToken, str);
        }
        return theurl;
    }


    /**
     * Maps the primary locale's language to one of the LANGUAGE_ tags. A null context gives
     * LANGUAGE_EN, and a language other than zh, en, sv, pt or es is returned as its bare code,
     * e.g. "fr". On API 24 and later the first entry of the locale list is used; before that, the
     * single deprecated locale field.
     */
    public static String getLanguage(Context context) {
        String lan = LANGUAGE_EN;
        if (context == null) {
            return lan;
        }
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = context.getResources().getConfiguration().locale;
        }

        if (locale != null) {
            lan = locale.getLanguage();
            if (lan.contains("zh")) {
                lan = LANGUAGE_ZH;
            } else if (lan.contains("en")) {
                lan = LANGUAGE_EN;
            } else if (lan.contains("sv")) {
                lan = LANGUAGE_SV;
            } else if (lan.contains("pt")) {
                lan = LANGUAGE_PT;
            } else if (lan.contains("es")) {
                lan = LANGUAGE_ES;
            }
        }

        return lan;
    }

    /**
     * Treats null, "" and the literal texts "null" and "(null)" as empty.
     */
    public static boolean isnull(String myid) {
        if (myid == null || myid.equals("") || myid.equals("(null)") || myid.equals("null")) {
            return true;
        }
        return false;
    }

    /**
     * The animations are only assigned; they play on the flipper's next showNext or showPrevious.
     */
    public static void setViewFlipperFromLeftToRightAnimation(ViewFlipper viewFlipper) {
        if (viewFlipper != null) {
            viewFlipper.setInAnimation(viewFlipper.getContext(), R.anim.view_push_right_in);
            viewFlipper.setOutAnimation(viewFlipper.getContext(), R.anim.view_push_right_out);
        }
    }

    public static void setViewFlipperFromRightToLeftAnimation(ViewFlipper viewFlipper) {
        if (viewFlipper != null) {
            viewFlipper.setInAnimation(viewFlipper.getContext(), R.anim.view_push_left_in);
            viewFlipper.setOutAnimation(viewFlipper.getContext(), R.anim.view_push_left_out);
        }
    }

    public static boolean is2D = true;

    /**
     * Reads the deprecated single-locale field rather than the locale list that getLanguage uses,
     * and accepts any language code ending in "zh".
     */
    public static boolean isZh(Context context) {
        if (context == null) {
            return false;
        }
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.endsWith("zh"))
            return true;
        else
            return false;
    }

    /**
     * Maps a numeric device-type code given as text to a model name, e.g. "13" gives "WiFi-RTU".
     * Null, empty, "null", code 0 and any unlisted code such as 25 give "". Text that is not an
     * integer makes parseInt throw NumberFormatException to the caller.
     */
    public static String getDeviceType(String dev_type) {
        if (TextUtils.isEmpty(dev_type) || dev_type.equals("null"))
            return "";
        int type = Integer.parseInt(dev_type);

        String str = "";
        switch (type) {
            case 0:
                str = "";
                break;
            case 1:
                str = "SmartBox";
                break;
            case 2:
                str = "WiFi-Kit";
                break;
            case 3:
                str = "GPRS-Kit";
                break;
            case 4:
                str = "RF-Kit";
                break;
            case 5:
                str = "PLC-Kit";
                break;
            case 6:
                str = "WiFi-Plug";
                break;
            case 7:
                str = "GPRS-Plug";
                break;
            case 8:
                str = "RF-Plug";
                break;
            case 9:
                str = "PLC-Plug";
                break;
            case 10:
                str = "ViewBox";
                break;
            case 11:
                str = "Ethernet-RTU";
                break;
            case 12:
                str = "GPRS-RTU";
                break;
            case 13:
                str = "WiFi-RTU";
                break;
            case 14:
                str = "GPRS-Plug-07";
                break;
            case 15:
                str = "WiFi-Plug-07";
                break;
            case 16:
                str = "RF-RTU";
                break;
            case 17:
                str = "PLC-RTU";
                break;
            case 18:
                str = "FairyBox(3G)";
                break;
            case 19:
                str = "FairyBox(GPRS)";
                break;
            case 20:
                str = "FairyBox";
                break;
            case 21:
                str = "Ethernet-DTU";
                break;
            case 22:
                str = "MagicBox";
                break;
            case 23:
                str = "SmartBox(GPRS)";
                break;
            case 24:
                str = "SmartBox(RF)";
                break;
            case 50:
                str = "SiNeng CMM";
                break;
        }
        return str;
    }

    public static boolean needUpdateTest(String[] currversions, String[] newversions) {
        if (Integer.valueOf(currversions[3]).equals(Integer.valueOf(newversions[3]))) return true;
        return false;
    }

    /**
     * Compares the first, then the second, then the third entry numerically, and returns true only
     * when the new version is strictly higher; equal or lower gives false, and any fourth entry is
     * ignored. Numeric comparison makes 1.10.0 newer than 1.9.5, which a text comparison would
     * not. Both arrays need at least three integer entries.
     */
    public static boolean needUpdate(String[] currversions, String[] newversions) {
        if (Integer.valueOf(currversions[0]) < Integer.valueOf(newversions[0])) return true;
        if (Integer.valueOf(currversions[0]).equals(Integer.valueOf(newversions[0]))
                && Integer.valueOf(currversions[1]) < Integer.valueOf(newversions[1]))
            return true;
        if (Integer.valueOf(currversions[0]).equals(Integer.valueOf(newversions[0]))
                && Integer.valueOf(currversions[1]).equals(Integer.valueOf(newversions[1]))
                && Integer.valueOf(currversions[2]) < Integer.valueOf(newversions[2]))
            return true;
        return false;
    }

    /**
     * A fresh SimpleDateFormat per call avoids sharing that non-thread-safe class between threads;
     * the pattern uses the default locale.
     */
    public static String DateFormat(String simpleDateFormat, java.util.Date date) {
        SimpleDateFormat format1 = new SimpleDateFormat(simpleDateFormat);
        return format1.format(date);
    }


    public static final String defmoney = "\u00a5";
    public final static String errormoney = "\uffe5";
    /**
     * Email pattern: the local part is letters, digits, underscore, hyphen and dot. The domain is
     * either dotted labels or a bracketed three-number prefix, ending in a 2-to-4-letter or
     * 1-to-3-digit label plus an optional closing bracket.
     */
    public static String Pattern_Email = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
    /**
     * Phone pattern: a leading 1, then a two-digit group from the listed set such as 38 or 47,
     * then eight more digits, eleven digits in all.
     */
    public static String Pattern_Phone = "^1(3[0-9]|4[57]|5[0-35-9]|7[01678]|8[0-9])\\d{8}$";
    /**
     * Filled by setlistdata and empty until it runs; shared by all callers and changed without
     * synchronisation.
     */
    public static List<String> timezonearray = new ArrayList<>();
    /**
     * Host switch read by the URL builders; demo means the main API base for uploads but the fixed
     * vss host for venderfomaturl and vendervssfomaturl.
     */
    public static boolean isdemo = false;
    private static String appID = null;
    private static String appVersion = null;

    /**
     * Reformats str3 from pattern str into pattern str2 using the default locale. Unparseable text
     * returns null, while an invalid pattern throws IllegalArgumentException, which is not caught.
     * parse reads from the start of the text and ignores anything after a full match.
     */
    public static String DateFormatString(String str, String str2, String str3) {

        SimpleDateFormat format1 = new SimpleDateFormat(str);
        try {
            return new SimpleDateFormat(str2).format(format1.parse(str3));
        } catch (java.text.ParseException e) {
            return null;
        }
    }

    /**
     * Captured once at class load; later device locale changes do not reach it unless the field is
     * reassigned.
     */
    public static Locale formatlocale = Locale.getDefault();


    /**
     * @return null:解析异常处理处理
     */
    public static String getFormatDate(java.util.Date date, String format) {
        // A null date gives "" here, while the string overload returns null for a null input.
        if (date == null) {
            return "";
        }
        // An invalid pattern makes the constructor throw IllegalArgumentException, and the catch
        // then formats with TIME_FORMAT instead.
        try {
            SimpleDateFormat dateformat = new SimpleDateFormat(format, formatlocale);
            return dateformat.format(date);
        } catch (Exception e) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(TIME_FORMAT, formatlocale);
            try {
                return dateFormat.format(date);
            } catch (Exception e2) {
                return null;
            }
        }
    }

    /**
     * @param datestr      待解析时间字符串
     * @param inputformat  待解析时间字符串格式
     * @param outputformat 转化字符串格式
     * @return null:解析异常处理处理
     */
    public static String getFormatDate(String datestr, String inputformat, String outputformat) {
        // Null input and any parse or pattern failure give null. A parsed date is handed to the
        // Date overload, so a bad outputformat still falls back to TIME_FORMAT there.
        if (datestr == null) {
            return null;
        }
        try {
            SimpleDateFormat dateformat = new SimpleDateFormat(inputformat, formatlocale);
            return getFormatDate(dateformat.parse(datestr), outputformat);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Replaces the shared timezonearray contents with the timezonne string array, so it must run
     * before any reader of that list. The resource array is fetched again on every pass, once per
     * element.
     */
    public static void setlistdata(Context context) {
        timezonearray.clear();
        int countallarray = context.getResources().getStringArray(R.array.timezonne).length;
        for (int i = 0; i < countallarray; i++) {
            timezonearray.add(context.getResources().getStringArray(R.array.timezonne)[i]);
        }
    }

    /**
     * Sets the ListView's layout height to the sum of every row's measured height plus the
     * dividers between rows, so the view lays out all rows at once.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        if (listView == null) {
            return;
        }
        //获取listView的适配器
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Each row is built with a null convertView, and measure(0, 0) passes UNSPECIFIED
            // specs, so every row is measured at its natural size.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);  // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight();  // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Example: three rows of 60 px with 2 px dividers give 180 + 2 × 2 = 184 px.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        //listView.getDividerHeight()获取子项间分隔符占用的高度
        //params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    /**
     * 将dp转为px
     *
     * @param context
     * @param dp
     * @return
     */
    public static int dp2px(int dp, Context context) {
        // The cast truncates toward zero, so 10 dp at density 2.75 gives 27.5 and then 27 px.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources()
                        .getDisplayMetrics());
    }


    /**
     * 判断是否是数字
     *
     * @param str
     * @return
     */
    public static boolean isStrNotEmptyWithNumber(String str) {
        // Accepts only unsigned digits with an optional fraction: "12" and "12.5" pass, while
        // "-1", ".5", "12." and "1e3" fail. The pattern is compiled on every call.
        if (null == str || str.length() <= 0) {
            return false;
        } else {
            Pattern pattern = Pattern.compile("^[0-9]+(\\.[0-9]+)?$");
            return pattern.matcher(str).matches();
        }
    }


    /**
     * Language tags returned by getLanguage and used in the policy file names and the cfb query.
     */
    public static String LANGUAGE_ZH = "zh_CN";
    public static String LANGUAGE_EN = "en_US";
    public static String LANGUAGE_SV = "sv_SE";
    public static String LANGUAGE_PT = "pt_BR";
    public static String LANGUAGE_ES = "es_ES";

    public final static boolean isgoogle = false;

    /**
     * True only when the default locale's language and lowercased country join to "zh-cn"; other
     * Chinese regions such as zh-tw give false.
     */
    public static boolean checkLanguage() {
        boolean isCN = false;
        try {
            String language = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry().toLowerCase();
            if (!TextUtils.isEmpty(language) && language.equals("zh-cn")) {
                isCN = true;
            } else {
                isCN = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isCN;
    }


    /**
     * 判断是否需要权限
     *
     * @param context
     * @param permissions
     * @return
     */
    public static boolean lacksPermissions(Context context, String[] permissions) {
        // Returns true at the first denied permission; an empty array gives false and a null array
        // throws NullPointerException.
        for (String permission : permissions) {
            if (lacksPermission(context, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否需要权限
     *
     * @param permission
     * @return
     */
    private static boolean lacksPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) ==
                PackageManager.PERMISSION_DENIED;
    }

    /**
     * Returns null when context or file is null, when the file does not exist at call time, or
     * when getUriForFile throws.
     */
    public static Uri dealUriByFileProvider(Context context, File file) {
        if (context == null || file == null) {
            return null;
        }
        Uri imageUri = null;

        if (file.exists()) {
            try {
                imageUri = CustomFileProvider.getUriForFile(context, ConstantData.FILE_PROVIDER_PARAM, file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return imageUri;
    }

    /**
     * @param isServiceUrl 是否服务url
     * @return
     */
    public static String getPolicyUrl(Context context, boolean isServiceUrl) {
        // Builds the file name from the prefix, an "Agreement_" part when isServiceUrl is false,
        // and the language tag. For example, false on a Swedish device gives
        // SmartClient_Privacy_Policy_Agreement_sv_SE.txt under the base address.
        String tempparam = "SmartClient_Privacy_Policy_";
        if (!isServiceUrl) {
            tempparam = tempparam + "Agreement_";
        }

        String thelang = LANGUAGE_EN;
        if (context != null) {
            thelang = getLanguage(context);
        }

        // The run setting policy.url (a system property) names another place for the texts, e.g. a
        // stand-in reached over plain http; the literal otherwise.
        String url = String.format("%s%s%s.txt", System.getProperty("policy.url", "https://app.solarportal.example/bin/PrivacyPolicy/"), tempparam, thelang);

        return url;
    }

    /**
     * Checks the language alone, so any Chinese locale gives true, unlike checkLanguage.
     */
    public static boolean checkLanguageZh() {
        boolean isCN = false;
        try {
            String language = Locale.getDefault().getLanguage();
            if (language.equals("zh")) {
                isCN = true;
            } else {
                isCN = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isCN;
    }

    /**
     * Range bounds for unitConversion, which treats its input as kW: below 10 it shows W, below
     * 10,000 kW, below 10,000,000 MW, below 1,000,000,000 GW, and TW above that. All of them fit
     * in int.
     */
    private static final int UNIT_VALUE_W_MAX = 10;
    private static final int UNIT_VALUE_KW_MIN = 0;
    private static final int UNIT_VALUE_KW_MAX = 10 * 1000;
    private static final int UNIT_VALUE_MW_MAX = 10 * 1000 * 1000;
    private static final int UNIT_VALUE_GW_MAX = 1000 * 1000 * 1000;

    /**
     * Unit labels compared case-sensitively by the switch statements below; percentDataDeal
     * upper-cases its unit first.
     */
    private static final String UNIT_W = "W";
    private static final String UNIT_KW = "kW";
    private static final String UNIT_MW = "MW";
    private static final String UNIT_GW = "GW";
    private static final String UNIT_TW = "TW";
    private static final String UNIT_KWH = "kWh";
    private static final String UNIT_GWH = "GWh";
    private static final String UNIT_MWH = "MWh";
    private static final String UNIT_TWH = "TWh";



    /**
     * 将选中 view 的数据，依据选中的单位转化为另一个单位单位的数据
     *
     * @param beforedata  数据
     * @param currentunit 单位
     * @return
     */
    public static String percentDataDeal (String beforedata, String currentunit) {
        // Rescales beforedata to the kW scale by its upper-cased unit: MW ×1000, GW ×10^6, TW
        // ×10^9, W ÷1000, so ("2.5", "mw") gives "2500.0". "kW" upper-cases to "KW", which matches
        // no case, so kW values pass through unchanged. An empty unit gives "0.0", and unparseable
        // data becomes 0.0.
        if(TextUtils.isEmpty(currentunit)){
            return "0.0";
        }
        float beforenum = 0.0f;
        try {
            beforenum = Float.parseFloat(beforedata);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        String targetdata ;

        switch (currentunit.toUpperCase()){
            case UNIT_MW:
                beforenum = beforenum * 1000;
                break;
            case UNIT_GW:
                beforenum = beforenum * 1000 * 1000;
                break;
            case UNIT_TW:
                beforenum = beforenum * 1000 * 1000 * 1000;
                break;
            case UNIT_W:
                beforenum = beforenum / 1000;
                break;
        }

        L.e(String.format("before => data:%s, unit:%s, after data:%s", beforedata, currentunit, beforenum));
        targetdata = String.valueOf(beforenum);

        return targetdata;
    }


    /**
     * 将Kv的v转化为aim的单位数据 将选中 view 的数据，依据选中的单位转化为另一个单位单位的数据
     *
     * @param value      数据
     * @param compareval 单位的值
     * @return
     */
    public static List<Kv> unitConversionFromList (List<Kv> value, String compareval){
        // Picks a display unit from compareval through getUnitByValue and rescales each kW value
        // into it. W multiplies by 1000; MW, GW and TW divide by 1000, 10^6 and 10^9; each result
        // is rounded to one decimal in Locale.US. Example: compareval "25000" selects MW, so the
        // value "1500" becomes "1.5".
        List<Kv> list = new ArrayList<>();
        String unit = getUnitByValue(compareval);

        // A null list or an unparseable compareval gives null. A kW choice returns the caller's
        // own list object, so its values keep their original formatting.
        if (value == null || TextUtils.isEmpty(unit)) {
            return null;
        }

        else if (unit.equals(UNIT_KW)) {
            return value;
        }


        double multiplication = 1.0;
        boolean isW = false;

        switch (unit) {
            case UNIT_W:
                multiplication = 1000.0;
                isW = true;
                break;
            case UNIT_MW:
                multiplication = 1000.0;
                break;
            case UNIT_GW:
                multiplication = 1000 * 1000.0;
                break;
            case UNIT_TW:
                multiplication = 1000 * 1000 * 1000.0;
                break;
        }

        L.e(" 》》》》》item_gray_bg >>:isW:" + isW);
        try{
            // An unparseable value ends the loop, and the list is returned with only the rows
            // converted so far, so it can be shorter than the input. Keys are copied unchanged.
            for (int i = 0; i < value.size(); i++) {
                Kv info = new Kv();
                Kv sinfo = value.get(i);

                float before = Float.parseFloat(sinfo.getVal());
                info.setKey(sinfo.getKey());

                double targetdata ;

                if (isW) {
                    targetdata = before * multiplication;
                } else {
                    targetdata = before / multiplication;
                }
                info.setVal(String.format(Locale.US, "%.1f", targetdata));
                list.add(info);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return list;

    }



    /**
     * 将Kv的v转化为aim的单位数据 将选中 view 的数据，依据选中的单位转化为另一个单位单位的数据
     *
     * @param value      数据
     * @param compareval 单位的值
     * @return
     */
    public static ChartDealBean unitConversionFromList1(List<Kv> value, String compareval){
        // Does the same conversion as unitConversionFromList, but returns the rows together with
        // the chosen unit in a ChartDealBean.
        List<Kv>list=new ArrayList<>();

        String unit = getUnitByValue(compareval);

        ChartDealBean result = new ChartDealBean();

        if(value==null || TextUtils.isEmpty(unit)){
            return null;
        }else if(unit.toLowerCase().equals(UNIT_KW.toLowerCase())){
            result.list = value;
            result.unit = UNIT_KW;
            return result;
        }


        double multiplication = 1.0;
        boolean isW = false;

        switch (unit) {
            case UNIT_W:
                multiplication = 1000.0;
                isW = true;
                break;
            case UNIT_MW:
                multiplication = 1000.0;
                break;
            case UNIT_GW:
                multiplication = 1000 * 1000.0;
                break;
            case UNIT_TW:
                multiplication = 1000 * 1000 * 1000.0;
                break;
        }

        try {
            for (int i = 0; i < value.size(); i++) {
                Kv info = new Kv();
                Kv sinfo = value.get(i);

                float before = Float.parseFloat(sinfo.getVal());
                info.setKey(sinfo.getKey());

                double targetdata;

                if (isW) {
                    targetdata = before * multiplication;
                } else {
                    targetdata = before / multiplication;
                }
                info.setVal(String.format(Locale.US, "%.1f", targetdata));
                list.add(info);
            }

            // Both fields are set only after every row converts; if any row fails, the bean is
            // returned with its fields as they were when it was created.
            result.list = list;
            result.unit = unit;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }



    /**
     * 功率
     * 10 以内 单位是W 大于等于 10 到 1万以内  单位是kW  大于等于1万到 千万以内 单位是MW 大于等于千万到十亿以内单位是GW 大于等于十亿 TW
     * */
    public static String getUnitByValue(String value){
        String unit = null;
        try {
            double aim = Double.parseDouble(value);
            aim = Math.abs(aim);
            if (aim < 10) {
                unit = UNIT_W;
            } else if (aim >= 10 && aim < 10 * 1000) {
                unit = UNIT_KW;
            } else if (aim >= 10 * 1000 && aim < 10 * 1000 * 1000) {
                unit = UNIT_MW;
            } else if (aim >= 10 * 1000 * 1000 && aim < 1000 * 1000 * 1000) {
                unit = UNIT_GW;
            }else {
                unit = UNIT_TW;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return unit;
    }


    /**
     * URLEncoder produces form encoding, so spaces become "+" rather than "%20"; null or empty
     * input gives "". UTF-8 is a charset every Java platform must support, so
     * UnsupportedEncodingException is not expected.
     */
    public static String getValueUrlEncode(String value) {
        String encoded = "";
        if (!TextUtils.isEmpty(value)) {
            try {
                encoded = URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return encoded;
    }

    public static String getRequestUrl() {
        // The run setting api.url (a system property) names another main API, e.g. a stand-in
        // reached over plain http; the literal otherwise.
        return System.getProperty("api.url", "https://android.solarportal.example/public");
    }

    /**
     * Unlisted codes, including PLANT_STATUS_ONLINE, PLANT_STATUS_WARNING and
     * PLANT_STATUS_ATTENTION, keep the normal-plant drawable.
     */
    public static int getStatusRes(int statuscode) {
        int resId = R.drawable.nomral_plant;
        switch (statuscode) {
            case PLANT_STATUS_OFFLINE:
                resId = R.drawable.offline_plant;
                break;
            case PLANT_STATUS_FAULT:
                resId = R.drawable.status_fault;
                break;
            case PLANT_STATUS_STANDBY:
                resId = R.drawable.status_standby;
                break;
        }
        return resId;
    }


    // 时间格式 yyyy-MM-dd HH:mm:ss
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";


    /**
     * Sent as the source parameter by venderfomaturl and formatAction.
     */
    public static final int SOURCES = 2;

    /**
     * 判断指定时间（格式yyyy-MM-dd）是否是今天
     *
     * @param time yyyy-MM-dd
     * @return
     */
    public static boolean isToday(String time, int type_power_energy) {
        // Compares a date string with today at the granularity chosen by type_power_energy: 1
        // compares year and month, 2 compares year, and any other value compares the full day.
        // timeCompletion pads the input, so single-digit months and days still match.
        boolean isToday_b = false;
        String theformat = "yyyy-MM-dd";
        String timecomp = "day";

        try {
            if (TextUtils.isEmpty(time)) return false;

            // A "yyyy-MM-dd HH:mm:ss" value keeps only its "yyyy-MM-dd" part.
            if (time.length() > 10) {
                time = time.substring(0, 10);
            }


            Calendar todaycal = Calendar.getInstance();
            switch (type_power_energy) {
                case 1: {
                    timecomp = "month";
                    theformat = "yyyy-MM";
                    break;
                }
                case 2: {
                    timecomp = "year";
                    theformat = "yyyy";
                    break;
                }
            }


            // For the year case timeCompletion returns the text unpadded and uncut, so only an
            // input that is just the year can equal today's "yyyy" text.
            String newtime = timeCompletion(time, timecomp);

            if (newtime == null) {
                return isToday_b;
            }

            // Today's text uses the default locale and time zone, so the result follows the device
            // settings.
            String today = Utils.DateFormat(theformat, todaycal.getTime());

            if (newtime.equals(today)) {
                isToday_b = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isToday_b = false;
        }
        return isToday_b;
    }

    /**
     * Normalises a date string to dash-separated form with zero-padded month and day: "YYYY/5/7"
     * becomes "YYYY-05-07", or "YYYY-05" for type "month". Text with neither "-" nor "/" is
     * returned as is, and type "year" returns the slash-replaced text unpadded. A full-date
     * request on fewer than three parts indexes past the array, and the catch returns null.
     */
    public static String timeCompletion(String time, String type) {
        try {
            if (time.indexOf("-") == -1 && time.indexOf("/") != -1) {
                time = time.replaceAll("/", "-");
            } else if (time.indexOf("-") == -1) {
                return time;
            }
            String[] array = time.split("-");
            String[] targeTimearray = new String[array.length];
            for (int m = 0; m < array.length; m++) {
                targeTimearray[m] = array[m];

                // Any part after the first whose length is not 2 gets one "0" in front, so "5"
                // becomes "05" and "" becomes "0"; the first part is copied untouched.
                if (m > 0 && array[m].length() != 2) {//年可能是4位的有可能是两位的  月日必定是两位模式
                    targeTimearray[m] = "0" + array[m];
                }
            }

            if (type != null) {
                if (type.toLowerCase().equals("year")) {
                    return time;
                } else if (type.toLowerCase().equals("month")) {
                    return String.format("%s-%s", targeTimearray[0], targeTimearray[1]);
                }
            }

            return String.format("%s-%s-%s", targeTimearray[0], targeTimearray[1], targeTimearray[2]);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Device type codes come in blocks of 0x100, each starting at one of these bases; the is*
     * helpers test whether a code falls in one block.
     */
    public static final int DEVICE_TYPE_INVERTER = 0x200;   //512  逆变器
    public static final int DEVICE_TYPE_ENV_MONITOR = 0x300;            //环保监测仪
    public static final int DEVICE_TYPE_SUPPLY_METER = 0x400;           //市电电表
    public static final int DEVICE_TYPE_ENERGY_STORAGE = 0x900;          //储能
    public static final int DEVICE_TYPE_COLLECTOR = 0x100;              //采集器
    public static final int DEVICE_TYPE_COMBINER_BOX = 0x500;           //组串式 汇流箱
    public static final int DEVICE_TYPE_CAMERA = 0x600;                 //摄像头
    public static final int DEVICE_TYPE_BATTERY = 0x700;                //储能电池
    public static final int DEVICE_TYPE_FANGGUDAO = 0xA00;              //防古导


    /**
     * True for codes 0x300 through 0x3FF, e.g. 0x301; isInverter and isSupplyMeter test the 0x200
     * and 0x400 blocks the same way.
     */
    public static boolean isEnvMonitor( int deviceType) {
        return deviceType >= DEVICE_TYPE_ENV_MONITOR && deviceType < DEVICE_TYPE_ENV_MONITOR + 0x100;
    }

    public static boolean isInverter( int deviceType) {
        return deviceType >= DEVICE_TYPE_INVERTER && deviceType < DEVICE_TYPE_INVERTER + 0x100;
    }

    public static boolean isSupplyMeter( int deviceType) {
        return deviceType >= DEVICE_TYPE_SUPPLY_METER && deviceType < DEVICE_TYPE_SUPPLY_METER + 0x100;
    }


    /**
     * 单位转化 保留小数点后一位数
     *
     * @param thedata       具体的数值
     * @param type_dev_data
     */
    public static String[] unitConversion(String thedata, int type_dev_data) {
        // Returns {value, unit} for a kW-scale input: W (×1000) below 10, kW below 10,000, MW
        // (÷1000) below 10^7, GW (÷10^6) below 10^9 and TW (÷10^9) above, each to one decimal.
        // type_dev_data 1 swaps in the energy labels Wh through TWh. Examples: "12345" gives
        // {"12.3", "MW"} and "-5" gives {"-5000.0", "W"}.
        String[] info = new String[2];
        String[] units = new String[]{"W", "kW", "MW", "GW", "TW"};
        // Empty input gives {"-", "W"} even for energy, because the label swap happens further
        // down.
        if (TextUtils.isEmpty(thedata)) {
            info[0] = "-";
            info[1] = units[0];
            return info;
        }

        float toinit = 0.0f;
        boolean isnagvite = false;
        try {
            toinit = Float.parseFloat(thedata);

            // The sign is removed so the range checks work on the magnitude, then restored on the
            // text at the end.
            if (toinit < 0) {
                toinit = Math.abs(toinit);
                isnagvite = true;
            }

            if (type_dev_data == 1) {
                units = new String[]{"Wh", "kWh", "MWh", "GWh", "TWh"};
            }

            if (toinit >= 0 && toinit < UNIT_VALUE_W_MAX) {

                info[0] = String.format(Locale.US, "%.1f", toinit * 1000);
                info[1] = units[0];

            } else if (toinit < UNIT_VALUE_KW_MAX) {

                info[0] = String.format(Locale.US, "%.1f", toinit);

                info[1] = units[1];
            } else if (toinit >= UNIT_VALUE_KW_MAX && toinit < UNIT_VALUE_MW_MAX) {

                info[0] = String.format(Locale.US, "%.1f", toinit / 1000);

                info[1] = units[2];
            } else if (toinit >= UNIT_VALUE_MW_MAX && toinit < UNIT_VALUE_GW_MAX) {
                info[0] = String.format(Locale.US, "%.1f", toinit / (1000 * 1000));

                info[1] = units[3];
            } else if (toinit >= UNIT_VALUE_GW_MAX) {
                info[0] = String.format(Locale.US, "%.1f", toinit / (1000 * 1000 * 1000));
                info[1] = units[4];
            }
        } catch (Exception e) {
            info[0] = "-";
            info[1] = units[0];
            e.printStackTrace();
        }

        if (isnagvite) {
            info[0] = "-" + info[0];
        }


        L.e(String.format("old data:%s, deal:%s after conversion data:%s", thedata, toinit, info[0]));

        return info;
    }


    /**
     * setstatus and setstatustext handle online, offline, warning and attention; fault and standby
     * are handled only by getStatusRes.
     */
    public static final int PLANT_STATUS_ONLINE = 0;         //正常
    public static final int PLANT_STATUS_OFFLINE = 1;        //离线
    public static final int PLANT_STATUS_STANDBY = 3;        //待机
    public static final int PLANT_STATUS_FAULT = 2;         //故障
    public static final int PLANT_STATUS_WARNING = 4;         //警告
    public static final int PLANT_STATUS_ATTENTION = 7;         //提醒


    /**
     * Codes other than attention, warning, offline and online leave whatever background the view
     * already had. Uses the theme-less, deprecated Resources.getDrawable.
     */
    public static void setstatus(Context context, ImageView statusview, int statuscode) {
        switch (statuscode) {
            case PLANT_STATUS_ATTENTION: {
                statusview.setBackground(context.getResources().getDrawable(R.drawable.tixing_plant));
                break;
            }
            case PLANT_STATUS_WARNING: {
                statusview.setBackground(context.getResources().getDrawable(R.drawable.blueyuandian));
                break;
            }
            case PLANT_STATUS_OFFLINE: {
                statusview.setBackground(context.getResources().getDrawable(R.drawable.unline_plant));
                break;
            }
            case PLANT_STATUS_ONLINE: {
                statusview.setBackground(context.getResources().getDrawable(R.drawable.nomral_plant));
                break;
            }
        }
    }


    /**
     * Handles the same codes as setstatus; any other code leaves the previous text in place.
     */
    public static void setstatustext(Context context, TextView statustext, int statuscode) {
        switch (statuscode) {
            case PLANT_STATUS_ATTENTION: {
                statustext.setText(context.getResources().getString(R.string.attention));
                break;
            }
            case PLANT_STATUS_WARNING: {
                statustext.setText(context.getResources().getString(R.string.alarm));
                break;
            }
            case PLANT_STATUS_OFFLINE: {
                statustext.setText(context.getResources().getString(R.string.off_line));
                break;
            }
            case PLANT_STATUS_ONLINE: {
                statustext.setText(context.getResources().getString(R.string.normal));
                break;
            }
        }
    }


    /**
     * Truncates to at most two decimals without rounding. For "3.14159" the dot is at index 1 and
     * the length is 7; 7 - 1 = 6 ≥ 3, so substring(0, 4) gives "3.14". "3.1" gives 3 - 1 = 2 < 3
     * and is returned as is. Text that isnull treats as empty gives "0.0".
     */
    public final static String sunstring_three_drop(String weatherSuggestion) {
        if (isnull(weatherSuggestion)) {
            return "0.0";
        } else if (weatherSuggestion.indexOf(".") == -1) {
            return weatherSuggestion;
        } else if (weatherSuggestion.length() - weatherSuggestion.indexOf(".") < 3) {
            return weatherSuggestion;

        }
        return weatherSuggestion.substring(0, weatherSuggestion.indexOf(".") + 3);
    }

    /**
     * 静默显示Dialog
     *
     * @param dialog
     */
    public static void showDialog(Dialog dialog) {
        // Behaves the same as showDialogSilently.
        if (null == dialog) return;
        try {
            if (!dialog.isShowing()) dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Strips a single leading minus, so "-12" gives "12" and "--1" gives "-1"; null input throws
     * NullPointerException.
     */
    public static String removefuhao(String ug) {

        if (ug.indexOf("-") == 0) {
            return ug.substring(1, ug.length());
        }
        return ug;
    }


    /**
     * 判断是否是邮箱
     *
     * @param email
     * @return
     */
    public static boolean checkEmailFormat(String email) {
        // Pattern.matches compiles Pattern_Email on every call and needs the whole string to
        // match; a null email throws NullPointerException.
        return Pattern.matches(Utils.Pattern_Email, email);
    }
}

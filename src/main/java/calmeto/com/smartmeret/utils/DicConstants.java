package calmeto.com.smartmeret.utils;

import android.content.Context;

import calmeto.com.smartmeret.R;
import calmeto.com.smartmeret.bean.Rsp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Turns the err/desc of a server reply into a text for the user: the known descs have their own
 * text, any other one is shown as the general error with its desc.
 */
public class DicConstants {
    /**
     * Keys are the desc codes of the reply, not the numeric err.
     */
    private static final Map<String, Integer> TEXTS = new HashMap<>();

    static {
        TEXTS.put("ERR_USR_DISABLED", R.string.account_error);
        TEXTS.put("ERR_NOT_FOUND_USR", R.string.account_noexit);
        TEXTS.put("ERR_PASSWORD_VERIF_FAIL", R.string.pass_error);
        TEXTS.put("ERR_PASSWORD_FORMAT_ERROR", R.string.password_resp_error);
        TEXTS.put("ERR_DUPLICATE_OPER", R.string.plant_name_repeat);
        TEXTS.put("ERR_DEVICE_OFFLINE", R.string.dev_offline);
        TEXTS.put("ERR_COLLECTOR_OFFLINE", R.string.collector_offline);
        TEXTS.put("ERR_INVALID_PN", R.string.pn_error);
    }

    public static String getValue(Context context, JSONObject json) {
        // optInt and optString give 0 and "" for missing fields, so such a reply still yields the
        // general error.
        return getValue(context, json.optInt("err"), json.optString("desc"));
    }

    public static String getValue(Context context, Rsp rsp) {
        return getValue(context, rsp.err, rsp.desc);
    }

    private static String getValue(Context context, int err, String desc) {
        // A desc that is not in the map, null included, falls through to the general text.
        Integer text = TEXTS.get(desc);
        if (text != null) {
            return context.getString(text);
        }
        // With err 5 and an unknown desc, the text reads: the general error, then " (5 " and the
        // desc, then ")".
        return context.getString(R.string.error) + " (" + err + " " + desc + ")";
    }
}

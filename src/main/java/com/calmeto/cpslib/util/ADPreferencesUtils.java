/*
 * Reads and writes boolean flags in one private SharedPreferences file that all keys share,
 * refreshing the static preferences handle on every call. A null context is logged, and then a
 * read gives false and a write is skipped.
 */
package com.calmeto.cpslib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

public class ADPreferencesUtils {
    private static String TAG = "ADPreferencesUtils";

    private static final String PREFS_NAME = "com.calmeto.cps";
    private static SharedPreferences preferences;
    private static int MODE = Context.MODE_PRIVATE;


    public ADPreferencesUtils(Context context) {

    }

    public static boolean getSplash(Context context,String key){
        if (context == null) {
            Log.e(TAG, "getSplash =>  context is null or key is empty");
            return false;
        }
        preferences = context.getSharedPreferences(PREFS_NAME,MODE);
        boolean isShow = false;
        try {
            // A key missing from the file yields false; a value of another type stored under the
            // key throws, which is caught and also yields false.
            isShow = preferences.getBoolean(key,isShow);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isShow;
    }



    public static void  setSplash(Context context, String key, boolean value){

        if (context == null || TextUtils.isEmpty(key)) {
            Log.e(TAG, "setSplash =>  context is null or key is empty");
            return;
        }
        preferences = context.getSharedPreferences(PREFS_NAME,MODE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key,value);
        // commit writes synchronously; its boolean success result is ignored.
        editor.commit();

    }
}

/*
 * Builds the task-fetch URL, reads the app version name, compares dotted version numbers and loads
 * a JSON object from an asset file. getCpsUrl returns either a replaceable test URL or the
 * production URL extended with a content code and a language code taken from the device locale.
 * setTestUrl changes what the test branch returns for all later calls.
 */
package com.calmeto.cpslib.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

import org.json.JSONObject;

public class CpsUtils {
    private static String testUrl = "http://192.168.1.137:8080/apk/EB_cps_ad.json";
    private static final String LANGUAGE_PT = "pt";
    private static final String LANGUAGE_ZH = "zh";

    private static final String CPS_URL = "https://cps.vendor.example/cps/?action=getTask&client=2";


    /**
     * A true may returns the test URL as is, with no query added. Otherwise the text 1 is joined
     * directly to clientContent, so clientContent 5 gives client_content=15, and the locale
     * language picks client_language: pt gives 3, zh gives 2 for no one but 1, and any other
     * language gives 2.
     */
    public static String getCpsUrl(boolean may,int clientContent){
        String url = "";
        if (may){
            url = testUrl;
        }else{
            String language = Locale.getDefault().getLanguage();
            // The run setting cps.url (a system property) names another notice server, e.g. a
            // stand-in reached over plain http; the literal otherwise.
            String baseParam = System.getProperty("cps.url", CPS_URL)+"&client_content=1"+clientContent;
            switch (language) {
                case LANGUAGE_PT:
                    url = baseParam + "&client_language=3";
                    break;
                case LANGUAGE_ZH:
                    url = baseParam + "&client_language=1";
                    break;
                default:
                    url = baseParam + "&client_language=2";
                    break;
            }
        }
        Log.e("DEBUG", "getCpsUrl: "+ url );
        return url;
    }

    /**
     * 获取当前程序的版本号
     */
    public static String getVersionName(Context context) {
        //获取packagemanager的实例
        if (context != null) {
            try {
                PackageInfo packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                return packInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Null when the context is null or the package lookup fails.
        return null;
    }

    /**
     * Both arrays need at least three numeric strings, else indexing or parsing throws. Parts
     * compare as integers from most to least significant: current 1.2.9 against latest 1.10.0 is
     * true because 2 < 10, and equal versions give false.
     */
    public static boolean needUpdate(String[] current, String[] latest){
        if (
                (Integer.parseInt(current[0]) < Integer.parseInt(latest[0]))
                        ||  (Integer.parseInt(current[0]) == Integer.parseInt(latest[0]) && Integer.parseInt(current[1]) < Integer.parseInt(latest[1]))
                        ||  (Integer.parseInt(current[0]) == Integer.parseInt(latest[0]) && Integer.parseInt(current[1]) == Integer.parseInt(latest[1]) && Integer.parseInt(current[2]) < Integer.parseInt(latest[2]))
        ){
            return true;
        }
        return false;
    }


    /**
     * Static, so the value applies to every later getCpsUrl(true) call in the process.
     */
    public static void setTestUrl(String testUrl) {
        CpsUtils.testUrl = testUrl;
    }

    /**
     * 获取一个assets中的json文件，返回一个org.json.JSONObject对象
     */
    public static JSONObject getJsonObject(Context context,String name) {
        JSONObject jsonObject = null;
        if (context == null) return jsonObject;
        final StringBuilder builder = new StringBuilder();

        AssetManager assetManager = context.getAssets();
        BufferedReader bf = null;
        try {
            // Lines are joined without separators and read with the platform default charset.
            bf = new BufferedReader(new InputStreamReader(assetManager.open(name)));
            String line;
            while ((line = bf.readLine()) != null) {
                builder.append(line);
            }
        }catch (IOException e){
            e.printStackTrace();
            // A read failure empties the buffer so partial text is not parsed; the empty string
            // then fails in JSONObject and null is returned.
            builder.delete(0, builder.length());
        }finally{
            if (bf != null) {
                try {
                    bf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        String format = builder.toString().trim();
        try {
            // Malformed or empty text is caught here, leaving the result null.
            jsonObject = new JSONObject((format));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}

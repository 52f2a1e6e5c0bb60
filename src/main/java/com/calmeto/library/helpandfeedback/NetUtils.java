/*
 * Builds signed GET URLs for the feedback API. The caller's query fragment is followed by language
 * and fixed client parameters. A sign is computed by Misc.sha1StrLowerCase over the millisecond
 * timestamp joined with those parameters, and timestamp and sign are placed in front of them.
 */
package com.calmeto.library.helpandfeedback;

import android.content.Context;

import calmeto.com.smartmeret.misc.Misc;
import com.calmeto.library.helpandfeedback.utils.Utils;

import java.util.Date;

public class NetUtils {
    private static final boolean IS_TEST = false;
    public static final String TEST_URL = "http://192.168.1.121:1949";
    private static final String CFB_URL_TEST = "http://192.168.1.121:1949/cfb/api";
    private static final String CFB_URL = "http://cfb.vendor.example/cfb/api";
    private static final String CFB_UPLOAD_URL = "http://cfb.vendor.example/cfb/api";

    public static String getCFBUrl(Context ctx, String formatStr) {
        return getCFBFormatUrl(ctx, formatStr,null,false);
    }

    /**
     * Produces exactly the same URL as getCFBUrl.
     */
    public static String getCFBUrlQuery(Context ctx, String formatStr) {
        return getCFBFormatUrl(ctx, formatStr,null,false);
    }

    private static String getCFBFormatUrl(Context ctx, String formatStr, String host, boolean isPostMethod) {
        String preUrl = "";
        String endUrl = "";
        String language = Utils.getLanguage(ctx);
        // formatStr must start with & because it is appended straight after the salt value. For
        // example, &action=x with language en gives
        // &action=x&i18n=en&lang=en&client=2&client_content=4.
        String httpParams = Misc.printf2Str("%s&i18n=%s&lang=%s&client=2&client_content=4", formatStr, language, language);
        // The timestamp doubles as salt, so two URLs built from the same parameters at different
        // moments carry different signs.
        long salt = new Date().getTime();
        String value = salt + httpParams;
        String sign = Misc.sha1StrLowerCase(value.getBytes());

        // With no host and IS_TEST false, the base depends on isPostMethod, which every caller
        // here passes as false. A given host replaces the base entirely.
        if (host == null){
            if (IS_TEST) {
                preUrl = TEST_URL;
                endUrl = Misc.printf2Str("/cfb/api/?sign=%s&salt=%s%s", sign, salt, httpParams);
            } else {
                endUrl = Misc.printf2Str("/?sign=%s&salt=%s%s", sign, salt, httpParams);
                preUrl = isPostMethod ? CFB_URL_TEST : CFB_URL;
            }
            return preUrl + endUrl;
        }else{

            return Misc.printf2Str(host+"/?sign=%s&salt=%s%s", sign, salt, httpParams);
        }




    }

    public static String getCFBUploadUrl(Context ctx, String formatStr) {
        return getCFBFormatUrl(ctx, formatStr,CFB_UPLOAD_URL,false);
    }
}

package com.calmeto.library.helpandfeedback.utils;

import android.app.Dialog;
import android.content.Context;

import calmeto.com.smartmeret.bean.Rsp;

/**
 * The app's Utils (language, URL encoding, error texts) with the dialog helpers the help and
 * feedback screens call.
 */
public class Utils extends calmeto.com.smartmeret.utils.Utils {

    public static void showDialog(Dialog dialog) {
        showDialogSilently(dialog);
    }

    public static void dismissDialog(Dialog dialog) {
        dimissDialogSilently(dialog);
    }

    public static String getErrMsg(Context context, int err, String desc) {
        Rsp rsp = new Rsp();
        rsp.err = err;
        rsp.desc = desc;
        return getErrMsg(context, rsp);
    }
}

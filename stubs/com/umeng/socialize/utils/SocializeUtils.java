package com.umeng.socialize.utils;

import android.app.Dialog;

/** Stand-in for the Umeng share SDK's SocializeUtils (a service not rebuilt here): shows or closes a dialog when there is one. */
public class SocializeUtils {
    public static void safeShowDialog(Dialog dialog) {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public static void safeCloseDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}

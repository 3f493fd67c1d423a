package org.android.agoo.oppo;

import android.content.Context;
import android.util.Log;

/** Stand-in for the OPPO vendor push channel (a push service not rebuilt here): there is no OPPO push here, so it only logs. */
public class OppoRegister {
    public static void register(Context context, String appKey, String appSecret) {
        Log.d("OppoRegister", "no OPPO push service in this build");
    }
}

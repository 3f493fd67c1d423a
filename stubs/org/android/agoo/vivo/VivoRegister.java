package org.android.agoo.vivo;

import android.content.Context;
import android.util.Log;

/** Stand-in for the vivo vendor push channel (a push service not rebuilt here): there is no vivo push here, so it only logs. */
public class VivoRegister {
    public static void register(Context context) {
        Log.d("VivoRegister", "no vivo push service in this build");
    }
}

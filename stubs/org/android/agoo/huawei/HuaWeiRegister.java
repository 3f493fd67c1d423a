package org.android.agoo.huawei;

import android.app.Application;
import android.util.Log;

/** Stand-in for the Huawei vendor push channel (a push service not rebuilt here): there is no Huawei push here, so it only logs. */
public class HuaWeiRegister {
    public static void register(Application application) {
        Log.d("HuaWeiRegister", "no Huawei push service in this build");
    }
}

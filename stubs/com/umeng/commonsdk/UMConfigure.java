package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

/** Stand-in for the Umeng common SDK's UMConfigure (a service not rebuilt here): it only logs. */
public class UMConfigure {
    private static final String TAG = "UMConfigure";
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void setLogEnabled(boolean enabled) {
        Log.d(TAG, "setLogEnabled " + enabled);
    }

    public static void setProcessEvent(boolean enabled) {
        Log.d(TAG, "setProcessEvent " + enabled);
    }

    public static void preInit(Context context, String key, String channel) {
        Log.d(TAG, "preInit " + channel);
    }

    /**
     * Only logs here; Umeng's own init starts its services with the key given.
     */
    public static void init(Context context, String key, String channel, int deviceType, String pushSecret) {
        Log.d(TAG, "init " + channel + " deviceType " + deviceType);
    }
}

package com.umeng.commonsdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

/**
 * Stand-in for the Umeng common SDK's UMConfigure (a service not rebuilt here): it keeps the app
 * key the app initialises with, which the push stand-in needs before it registers.
 */
public class UMConfigure {
    private static final String TAG = "UMConfigure";
    public static final int DEVICE_TYPE_PHONE = 1;
    private static String appKey;

    public static void setLogEnabled(boolean enabled) {
        Log.d(TAG, "setLogEnabled " + enabled);
    }

    public static void setProcessEvent(boolean enabled) {
        Log.d(TAG, "setProcessEvent " + enabled);
    }

    public static void preInit(Context context, String key, String channel) {
        Log.d(TAG, "preInit " + channel);
    }

    public static void init(Context context, String key, String channel, int deviceType, String pushSecret) {
        appKey = key;
        Log.d(TAG, "init " + channel + " deviceType " + deviceType);
    }

    public static boolean isInit() {
        return !TextUtils.isEmpty(appKey);
    }
}

package com.calsanex.libs.um.utils;

import android.util.Log;

/**
 * The um library's way back into the app: it reaches the app's
 * org.cocos2dx.javascript.utils.ReflectionCallUtil by class name, so the library builds without
 * the app and a missing target only logs.
 */
public class ReflectionCallUtil {
    private static final String APP_UTIL = "org.cocos2dx.javascript.utils.ReflectionCallUtil";

    public static void onEventRegister(String channel, boolean jilu) {
        try {
            Class.forName(APP_UTIL).getMethod("onEventRegister", String.class, boolean.class)
                    .invoke(null, channel, jilu);
        } catch (Exception e) {
            Log.d("ReflectionCall", "ERR: onEventRegister " + e);
        }
    }
}

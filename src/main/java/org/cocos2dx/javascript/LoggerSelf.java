package org.cocos2dx.javascript;

import android.util.Log;

/**
 * The app's own log of the steps a start goes through.
 */
public class LoggerSelf {

    private static final String TAG = "LoggerSelf";

    public static void LogStep(String step) {
        Log.i(TAG, "step: " + step);
    }
}

package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

/**
 * Stand-in for the Umeng push SDK's notification click handler (a push service not rebuilt here):
 * handleMessage passes a clicked message on by its after_open ("go_custom", "go_activity", else
 * the app is launched); the app overrides the steps.
 */
public class UmengNotificationClickHandler {
    private static final String TAG = "UmengNotificationClick";

    public void handleMessage(Context context, UMessage msg) {
        if (UMessage.NOTIFICATION_GO_CUSTOM.equals(msg.after_open)) {
            dealWithCustomAction(context, msg);
        } else if (UMessage.NOTIFICATION_GO_ACTIVITY.equals(msg.after_open)) {
            openActivity(context, msg);
        } else {
            launchApp(context, msg);
        }
    }

    public void dealWithCustomAction(Context context, UMessage msg) {
        Log.d(TAG, "custom action " + msg.msg_id);
    }

    public void openActivity(Context context, UMessage msg) {
        Log.d(TAG, "open activity " + msg.msg_id);
    }

    public void launchApp(Context context, UMessage msg) {
        Log.d(TAG, "launch app " + msg.msg_id);
    }

    public void dismissNotification(Context context, UMessage msg) {
        Log.d(TAG, "dismissed " + msg.msg_id);
    }
}

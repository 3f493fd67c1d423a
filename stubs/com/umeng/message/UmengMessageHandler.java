package com.umeng.message;

import android.app.Notification;
import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

/**
 * Stand-in for the Umeng push SDK's message handler (a push service not rebuilt here): a message
 * that arrives is only logged unless the app overrides these; getNotification gives null, meaning
 * the default notification.
 */
public class UmengMessageHandler {
    public void dealWithCustomMessage(Context context, UMessage msg) {
        Log.d("UmengMessageHandler", "custom message " + msg.msg_id);
    }

    public void dealWithNotificationMessage(Context context, UMessage msg) {
        Log.d("UmengMessageHandler", "notification " + msg.msg_id);
    }

    public Notification getNotification(Context context, UMessage msg) {
        return null;
    }
}

package com.umeng.message;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the Umeng push SDK's message service base (a push service not rebuilt here): the
 * push channel starts the app's service with the message JSON in the extra "body"; each start is
 * handed to onMessage.
 */
public abstract class UmengMessageService extends Service {
    public static final String EXTRA_BODY = "body";

    public abstract void onMessage(Context context, Intent intent);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            onMessage(this, intent);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

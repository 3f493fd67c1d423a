package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.umeng.message.api.UPushRegisterCallback;

import java.util.UUID;

/**
 * Stand-in for the Umeng push SDK's PushAgent (a push service not rebuilt here). register() gives
 * this device's token, made once and kept in preferences. It keeps the handlers and the service
 * class the app sets; no push server sends messages here.
 */
public class PushAgent {
    private static final String TAG = "PushAgent";
    private static PushAgent instance;
    private final Context context;
    private UmengNotificationClickHandler clickHandler;
    private UmengMessageHandler messageHandler;
    private Class<? extends UmengMessageService> serviceClass;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    public void register(UPushRegisterCallback callback) {
        SharedPreferences sp = context.getSharedPreferences("umeng_push_standin", 0);
        String token = sp.getString("device_token", null);
        if (token == null) {
            // The token is made on the device from random UUIDs, 44 hex characters, and kept;
            // Umeng's register gets it from its push server.
            token = (UUID.randomUUID().toString() + UUID.randomUUID().toString()).replace("-", "").substring(0, 44);
            sp.edit().putString("device_token", token).apply();
        }
        // onFailure is never called here.
        callback.onSuccess(token);
    }

    public UmengNotificationClickHandler getNotificationClickHandler() {
        return clickHandler != null ? clickHandler : new UmengNotificationClickHandler();
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }

    public UmengMessageHandler getMessageHandler() {
        return messageHandler != null ? messageHandler : new UmengMessageHandler();
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public void setPushIntentServiceClass(Class<? extends UmengMessageService> cls) {
        serviceClass = cls;
    }

    /**
     * These setters only log here; their settings have no effect.
     */
    public void setDisplayNotificationNumber(int number) {
        Log.d(TAG, "display notification number " + number);
    }

    public void setPushCheck(boolean check) {
        Log.d(TAG, "push check " + check);
    }

    public void setResourcePackageName(String packageName) {
        Log.d(TAG, "resource package " + packageName);
    }

    public void setSmartEnable(boolean enable) {
        Log.d(TAG, "smart " + enable);
    }
}

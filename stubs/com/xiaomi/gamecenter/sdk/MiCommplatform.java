package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.UUID;

/**
 * Stand-in for the Xiaomi game center (sign-in and billing, not rebuilt here). Init reports
 * success (-2001). Login (-3007), after init, signs the device's local account in (a uid made once
 * and kept in preferences) with a new session. Pay answers unpaid: there is no billing service
 * here. The failure codes are this stand-in's own.
 */
public class MiCommplatform {
    private static final String TAG = "MiCommplatform";
    private static MiCommplatform instance;
    private MiAppInfo appInfo;
    private MiAccountInfo account;

    protected MiCommplatform() {
    }

    public static synchronized MiCommplatform getInstance() {
        if (instance == null) {
            instance = new MiCommplatform();
        }
        return instance;
    }

    public static void setApplication(Application application) {
        Log.d(TAG, "application set");
    }

    public static void Init(Context context, MiAppInfo info, OnInitProcessListener listener) {
        getInstance().appInfo = info;
        listener.finishInitProcess(-2001, "");
    }

    public void setOnAlertListener(OnAlertListener listener) {
    }

    public void setToastDisplay(boolean display) {
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener, int loginType, String accountType, String extra) {
        if (appInfo == null) {
            listener.finishLoginProcess(-3008, null);
            return;
        }
        SharedPreferences sp = activity.getApplicationContext().getSharedPreferences("mi_gamecenter_standin", 0);
        String uid = sp.getString("uid", null);
        if (uid == null) {
            uid = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits() % 10000000000L));
            sp.edit().putString("uid", uid).apply();
        }
        account = new MiAccountInfo(uid, UUID.randomUUID().toString());
        listener.finishLoginProcess(-3007, account);
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
        Log.i(TAG, "pay " + buyInfo + " answered unpaid");
        if (account == null) {
            listener.finishPayProcess(-4007, "not logged in");
        } else {
            listener.finishPayProcess(-4005, "no billing service in this build");
        }
    }
}

package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.UUID;

/**
 * Stand-in for the Xiaomi game center (sign-in and billing, not rebuilt here). Init reports
 * success when an app id and key are given. Login, after init, signs the device's local account in
 * (a uid made once and kept in preferences) with a new session. Pay answers unpaid: there is no
 * billing service here.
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
        boolean ok = info != null && !TextUtils.isEmpty(info.getAppId()) && !TextUtils.isEmpty(info.getAppKey());
        getInstance().appInfo = ok ? info : null;
        listener.finishInitProcess(ok ? MiErrorCode.MI_XIAOMI_INIT_SUCCESS : MiErrorCode.MI_XIAOMI_INIT_FAILURE,
                ok ? "" : "app id or key missing");
    }

    public void setOnAlertListener(OnAlertListener listener) {
    }

    public void setToastDisplay(boolean display) {
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener, int loginType, String accountType, String extra) {
        if (appInfo == null) {
            listener.finishLoginProcess(MiErrorCode.MI_XIAOMI_LOGIN_NOT_INIT, null);
            return;
        }
        SharedPreferences sp = activity.getApplicationContext().getSharedPreferences("mi_gamecenter_standin", 0);
        String uid = sp.getString("uid", null);
        if (uid == null) {
            uid = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits() % 10000000000L));
            sp.edit().putString("uid", uid).apply();
        }
        account = new MiAccountInfo(uid, UUID.randomUUID().toString());
        listener.finishLoginProcess(MiErrorCode.MI_XIAOMI_LOGIN_SUCCESS, account);
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
        Log.i(TAG, "pay " + buyInfo + " answered unpaid");
        if (account == null) {
            listener.finishPayProcess(MiErrorCode.MI_XIAOMI_PAYMENT_NOT_LOGGED_IN, "not logged in");
        } else {
            listener.finishPayProcess(MiErrorCode.MI_XIAOMI_PAYMENT_UNPAID, "no billing service in this build");
        }
    }
}

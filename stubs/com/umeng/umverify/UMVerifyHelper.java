package com.umeng.umverify;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.umverify.listener.UMTokenResultListener;
import com.umeng.umverify.view.UMAuthUIConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Stand-in for the Umeng one-click sign-in helper (a carrier sign-in service not rebuilt here).
 * getLoginToken needs the SDK info set and a ready SIM card; then it gives a fresh token with code
 * "600000", else it reports a failure code. The listener of the last getInstance call hears it.
 */
public class UMVerifyHelper {
    private static final String TAG = "UMVerifyHelper";
    public static final int SERVICE_TYPE_LOGIN = 2;
    private static UMVerifyHelper instance;
    private final String verifyId = UUID.randomUUID().toString();
    private UMTokenResultListener listener;
    private String sdkInfo;

    public static synchronized UMVerifyHelper getInstance(Context context, UMTokenResultListener listener) {
        if (instance == null) {
            instance = new UMVerifyHelper();
        }
        instance.listener = listener;
        return instance;
    }

    public void setAuthSDKInfo(String info) {
        sdkInfo = info;
    }

    public void setAuthUIConfig(UMAuthUIConfig config) {
        Log.d(TAG, "ui offsets " + config.sloganOffsetY + "," + config.numFieldOffsetY + ","
                + config.privacyOffsetY + "," + config.logBtnOffsetY);
    }

    public void setLoggerEnable(boolean enable) {
        Log.d(TAG, "logger " + enable);
    }

    public void checkEnvAvailable(int serviceType) {
        Log.d(TAG, "check env " + serviceType);
    }

    /**
     * No carrier is contacted and no login page is shown; the timeout is ignored and the listener
     * answers at once, while Umeng's call opens its login page.
     */
    public void getLoginToken(Context context, int timeout) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        JSONObject result = new JSONObject();
        try {
            if (TextUtils.isEmpty(sdkInfo)) {
                result.put("code", "600017").put("msg", "no SDK info");
            } else if (tm == null || tm.getSimState() != TelephonyManager.SIM_STATE_READY) {
                result.put("code", "600007").put("msg", "no SIM card");
            } else {
                result.put("code", "600000").put("token", UUID.randomUUID().toString().replace("-", ""));
                listener.onTokenSuccess(result.toString());
                return;
            }
        } catch (JSONException e) {
            Log.e(TAG, "getLoginToken", e);
        }
        listener.onTokenFailed(result.toString());
    }

    public String getVerifyId(Context context) {
        return verifyId;
    }

    /**
     * Empty here, as no login page is ever shown.
     */
    public void hideLoginLoading() {
    }

    public void quitLoginPage() {
    }
}

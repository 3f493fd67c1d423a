/*
 * Wraps the Xiaomi game center SDK for the Cocos page: init sets app info and listeners, a login
 * stores the account uid in the static xiaomiUid, and pay goes ahead only when both that uid and
 * the SDK report a login. Login and payment outcomes go back to JavaScript as JSON passed to _PF
 * functions through Cocos2dxJavascriptJavaBridge on the GL thread, while SDK logins are started
 * from the UI thread.
 */
package org.cocos2dx.javascript.utils;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.calsanex.xiaomi_pay.MiOrderInfo;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnAlertListener;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class MiUnionHelper {

    private static final String TAG = "MiUnionHelper";

    /**
     * Null until a login succeeds; each success overwrites it and this class never clears it.
     * isLoginAccount and noticeSlefServer read it.
     */
    private static String xiaomiUid = null;

    /**
     * @description  初始化小米功能
     */
    public static void initMiUnionHelperSDK(Context context) {

        MiAppInfo appInfo = new MiAppInfo();
        appInfo.setAppId("YOUR_MI_APP_ID");  // 设置相应的APPId
        appInfo.setAppKey("YOUR_MI_APP_KEY");  // 设置相应的appKey

        // The init callback only logs, whatever result code it gets, and nothing here waits for
        // it.
        MiCommplatform.Init(context, appInfo, new OnInitProcessListener() {
            @Override
            public void finishInitProcess(int i, @Nullable String s) {
                Log.e("jswrapper", "MI-SDK  Init success");
            }
        });

        // SDK alerts are only logged, both message strings.
        MiCommplatform.getInstance().setOnAlertListener(new OnAlertListener() {
            @Override
            public void onAlert(int i, @Nullable String s, @Nullable String s1) {
                Log.e(TAG, "onAlert: " + s);
                Log.e(TAG, "onAlert: " + s1);
            }
        });

        //是否展示Toast   true 是、 false 否
        MiCommplatform.getInstance().setToastDisplay(false);
    }


    /**
     * @description   自动登陆小米功能
     */
    public static void autoLoginMiAccout(final AppActivity activity) {
        // miLogin is started on the UI thread. Unlike loginMiAccout, no result reaches JavaScript:
        // success only records the uid and failure is just logged.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("jswrapper", "finishLoginProcess:  \u524d\u5f80\u767b\u5f55");
                MiCommplatform.getInstance().miLogin(activity, new OnLoginProcessListener() {
                    @Override
                    public void finishLoginProcess(int code, @Nullable MiAccountInfo miAccountInfo) {
                        Log.e("jswrapper", "finishLoginProcess: " + code);
                        if (code == 0) {
                            String uid = miAccountInfo.getUid();

                            miAccountInfo.getSessionId();

                            xiaomiUid = uid;
                        }
                    }
                }, 0, "mi_sdk", null);
            }
        });
    }


    /**
     * @description   登陆小米功能
     */
    public static void loginMiAccout(final AppActivity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("jswrapper", "finishLoginProcess:  \u524d\u5f80\u767b\u5f55");
                MiCommplatform.getInstance().miLogin(activity, new OnLoginProcessListener() {
                    @Override
                    public void finishLoginProcess(int code, @Nullable MiAccountInfo miAccountInfo) {
                        Log.e("jswrapper", "finishLoginProcess: " + code);

                        String json = "";
                        // Any nonzero code reports {"status":"0"}; code 0 reports uid, session and
                        // status "1", after saving the uid so a later pay can pass its check.
                        if (code != 0) {
                            Map resultMap = new HashMap<>();
                            resultMap.put("status", "0");
                            json = JSON.toJSONString(resultMap);

                            loginResult(activity, json);
                            Log.e(TAG, "finishLoginProcess: \u767b\u5f55\u5931\u8d25");
                        } else {
                            //获取用户的登录后的 UID（小米帐号） 获取会话SessionId
                            String uid = miAccountInfo.getUid();
                            String session = miAccountInfo.getSessionId();

                            xiaomiUid = uid;

                            Log.e(TAG, "finishLoginProcess: uid  " + uid);

                            Map resultMap = new HashMap<>();
                            resultMap.put("uid", uid);
                            resultMap.put("session", session);
                            resultMap.put("status", "1");
                            json = JSON.toJSONString(resultMap);

                            loginResult(activity, json);
                        }

                    }
                }, 0, "mi_sdk", null);
            }
        });
    }


    /**
     * @description   登录方法回调这里值传给jsb
     */
    public static void loginResult(AppActivity context, final String json) {

        try {
            // The JS bridge is called on the GL thread; the catch covers only posting the
            // Runnable, not errors thrown later inside run.
            context.runOnGLThread(new Runnable() {
                @Override
                public void run() {

                    Log.e(TAG, "run:  233333333333333333333");
                    Cocos2dxJavascriptJavaBridge.evalString("_PF.mi_login_result(" + json + ");");

                    Log.e(TAG, "run:  33333333333333333333444444444444444444444");
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "loginResult:  ERROR");
        }
    }


    /**
     * @param miOrderInfo 付款商城信息
     * @description   支付功能接口
     */
    public static void pay(final AppActivity context, final MiOrderInfo miOrderInfo) {

        //购买信息
        if (isLoginAccount() && MiCommplatform.getInstance().isLogged()) {
            final MiBuyInfo miBuyInfo = new MiBuyInfo();
            miBuyInfo.setCpOrderId(miOrderInfo.getCpOrderId());
            miBuyInfo.setProductCode(miOrderInfo.getProductCode());
            miBuyInfo.setQuantity(miOrderInfo.getQuantity());

            Log.e(TAG, "pay: " + miBuyInfo);

            MiCommplatform.getInstance().miUniPay(context, miBuyInfo, new OnPayProcessListener() {
                @Override
                public void finishPayProcess(int code, @Nullable String s) {
                    // A failed payment is logged with its code and message but nothing is sent to
                    // JavaScript; code 0 reports the order to the page.
                    if (code != 0) {
                        //错误处理
                        Log.e(TAG, "finishPayProcess: \u652f\u4ed8\u5931\u8d25 code " + code);
                        Log.e(TAG, "finishPayProcess: \u652f\u4ed8\u5931\u8d25 msg  " + s);
                    } else {
                        noticeSlefServer(context, miOrderInfo.getCpOrderId());
                    }
                }
            });
        } else {
            loginMiAccout(context);
        }
    }

    /**
     * @description   把支付结果传给 js 层
     */
    private static void noticeSlefServer(final AppActivity context, String cpOrderId) {
        // The page gets the saved Xiaomi uid and the merchant order id, e.g.
        // {"xm_uid":"…","cpOrderId":"…"}, run as _PF.xiaomi_get_pay_result on the GL thread.
        Map<String, String> map = new HashMap<>();
        map.put("xm_uid", xiaomiUid);
        map.put("cpOrderId", cpOrderId);

        final String json = JSON.toJSONString(map);
        Log.e(TAG, "noticeSlefServer: " + json);

        context.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("_PF.xiaomi_get_pay_result(" + json + ");");
            }
        });
    }

    /**
     * @description   检测是否有登陆
     */
    public static boolean isLoginAccount() {
        //登录成功后才会有 uid，所以拿它判定有没有登陆
        return xiaomiUid != null;
    }

}

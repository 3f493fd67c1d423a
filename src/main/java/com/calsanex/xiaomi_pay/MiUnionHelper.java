/*
 * Wraps the Xiaomi game SDK for a JavaScript bridge, covering setup, account login and one-item
 * purchases, each reported back through a bridge CompletionHandler as a JSON string.
 * setMiApplication and initMiUnionHelperSDK come before login, and pay needs an earlier successful
 * login, recorded in the static xiaomiUid. The latest login and pay handlers sit in static fields,
 * so a new call replaces the handler of one still pending. SDK callbacks complete whichever
 * handler is stored when they arrive.
 */
package com.calsanex.xiaomi_pay;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnAlertListener;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.HashMap;

import wendu.dsbridge.CompletionHandler;

public class MiUnionHelper {
    private static final String TAG = "PAY-XIAOMI";
    /**
     * Set by each login call and left in place after its result is sent.
     */
    private static CompletionHandler<String> loginHandler;
    private static CompletionHandler<String> payHandler;
    private static final int REQUEST_CODE_READ_PHONE = 18;
    /**
     * Set only by a successful login and never reset in this class, so isLoginAccount stays true
     * for the rest of the process.
     */
    private static String xiaomiUid;

    public static void setMiApplication(Application myApplication){
        MiCommplatform.setApplication(myApplication);
    }



    public static void initMiUnionHelperSDK(final Activity activity, String appId, String appKey) {
        //设置相关参数
        MiAppInfo appInfo=new MiAppInfo();
        appInfo.setAppId(appId);
        appInfo.setAppKey(appKey);

        //调用小米SDK初始化方法
        MiCommplatform.Init(activity, appInfo, new OnInitProcessListener() {
            /**
             * 初始化结束之后回调，-2001 表示初始化成功，其它值表示失败
             * @param retCode 结果码
             * @param retMsg 错误描述
             */
            @Override
            public void finishInitProcess(int retCode, String retMsg) {
                // Only -2001 counts as success; any other code shows a long toast carrying the
                // SDK's message.
                if (retCode != -2001) {
                    Log.i("Demo", "Init failed:" + retMsg);
                    Toast.makeText(activity.getApplicationContext(), "初始化失败(请检查是否已配计费):" + retMsg, Toast.LENGTH_LONG).show();
                } else {
                    Log.i("Demo", "Init success");
                }
            }
        });

        // Alerts are only logged at error level, title and message separately.
        MiCommplatform.getInstance().setOnAlertListener(new OnAlertListener() {
            /**
             * SDK提示回调，仅记录日志
             * @param level 事件级别
             * @param title 事件标题
             * @param message 事件详细信息
             */
            @Override
            public void onAlert(int level, String title, String message) {
                Log.e(TAG, "onAlert: "+title );
                Log.e(TAG, "onAlert: "+message );

            }
        });

        // 关闭SDK内部的Toast提示
        MiCommplatform.getInstance().setToastDisplay(false);
    }

    /**
     * Stores the handler before the SDK call so the result callback can reach it. The login runs
     * later on the UI thread, so this method returns before any result exists.
     */
    public static void loginMiAccout(final Activity activity, CompletionHandler<String> handler) {
        loginHandler=handler;
        
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("jswrapper", "finishLoginProcess:  前往登录");
                MiCommplatform.getInstance().miLogin(activity, new OnLoginProcessListener() {
                    @Override
                    public void finishLoginProcess(int code, MiAccountInfo miAccountInfo) {
                        Log.e("jswrapper", "finishLoginProcess: "+code );

                        // -3007 表示登录成功
                        if (code!= -3007) {
                            // Failure sends {"status":"0"}. Success sends a JSON object with keys
                            // uid, session and status "1", for example uid u1 with session s1.
                            HashMap<Object, Object> hashMap = new HashMap<>();
                            hashMap.put("status","0");
                            loginResult(activity,JSON.toJSONString(hashMap));

                            Log.e(TAG, "finishLoginProcess: 登录失败");
                        }else {
                            String uid = miAccountInfo.getUid();
                            String sessionId = miAccountInfo.getSessionId();

                            // Recorded before the result goes out, so pay already sees a logged-in
                            // account when the caller reacts.
                            xiaomiUid=uid;

                            Log.e(TAG, "finishLoginProcess: uid  "+uid);
                            
                            HashMap<Object, Object> hashMap = new HashMap<>();
                            hashMap.put("uid", uid);
                            hashMap.put("session", sessionId);
                            hashMap.put("status","1");
                            loginResult(activity,JSON.toJSONString(hashMap));
                        }
                    }
                }, 0, "mi_sdk",null);
            }
        });
    }

    /**
     * Runs the same flow as loginMiAccout, except on API 23 to 28 without phone-state permission.
     * There it requests the permission and reports failure instead of logging in.
     */
    public static void autoLoginMiAccout(final Activity activity, CompletionHandler<String> handler) {
        loginHandler=handler;

        if (needRequestPermission(activity)) {
            requestPermission(activity);
            // The caller hears that this login failed, and may log in again once the permission
            // is answered.
            loginResult(activity, "{\"status\":\"0\"}");
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("jswrapper", "finishLoginProcess:  前往登录");
                MiCommplatform.getInstance().miLogin(activity, new OnLoginProcessListener() {
                    @Override
                    public void finishLoginProcess(int code, MiAccountInfo miAccountInfo) {
                        Log.e("jswrapper", "finishLoginProcess: "+code );

                        // -3007 表示登录成功
                        if (code!= -3007) {
                            HashMap<Object, Object> hashMap = new HashMap<>();
                            hashMap.put("status","0");
                            loginResult(activity,JSON.toJSONString(hashMap));

                            Log.e(TAG, "finishLoginProcess: 登录失败");
                        }else {
                            String uid = miAccountInfo.getUid();
                            String sessionId = miAccountInfo.getSessionId();

                            xiaomiUid=uid;
                            
                            HashMap<Object, Object> hashMap = new HashMap<>();
                            hashMap.put("uid", uid);
                            hashMap.put("session", sessionId);
                            hashMap.put("status","1");
                            loginResult(activity,JSON.toJSONString(hashMap));
                        }
                    }
                }, 0, "mi_sdk",null);
            }
        });
    }

    public static boolean isLoginAccount(){
        return xiaomiUid!=null;
    }
    
    /**
     * Does nothing when no handler is stored, as after pay starts a login with a null handler.
     */
    public static void loginResult(Activity activity, String json) {
        if (loginHandler!=null) {
            loginHandler.complete(json);
        }
    }

    public static void  pay(final Activity activity, String jsonBean, CompletionHandler<String> handler) {

        // Without a logged-in account, pay starts an interactive login with a null handler,
        // replacing any stored login handler. It then returns without storing or completing this
        // pay handler.
        if (!isLoginAccount()) {
            loginMiAccout(activity,null);
            Log.e(TAG, "pay:  失败退出 没有登录");
            return;
        }

        // Stored only after the login check passes, so the SDK callback below reports to this
        // call's handler.
        payHandler=handler;

        try {
            // Parse failures, and any exception while building or submitting the order, fall to
            // the catch below and complete no handler.
            final MiOrderInfo orderInfo = JSONObject.parseObject(jsonBean, MiOrderInfo.class);
            Log.d(TAG, "xiaomiPay: orderInfo  "+orderInfo);
            Log.d(TAG, "xiaomiPay: orderInfo2  "+orderInfo.toString());
            MiBuyInfo miBuyInfo=new MiBuyInfo();
            miBuyInfo.setCpOrderId(orderInfo.getCpOrderId()); // 开发者订单ID
            miBuyInfo.setCpUserInfo(orderInfo.getCpUserInfo()); // 开发者透传信息
            miBuyInfo.setProductCode(orderInfo.getProductCode()); // 购买的计费代码
            miBuyInfo.setQuantity(1); // 购买商品的数量
            Log.e(TAG, "pay: "+miBuyInfo);
            MiCommplatform.getInstance().miUniPay(activity, miBuyInfo, new OnPayProcessListener() {
                @Override
                public void finishPayProcess(int code, String s) {

                    // -4006 表示支付成功
                    if (code!=-4006) {
                        noticeSlefServerFail(activity);
                        Log.e(TAG, "finishPayProcess: 支付失败 code "+code );
                        Log.e(TAG, "finishPayProcess: 支付失败 msg  "+s );
                    }else {
                        noticeSlefServer(activity, orderInfo.getCpOrderId(),orderInfo.getCpUserInfo());
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            Log.d(TAG, "mi_pay:  解析json 失败");
        }
    }


    /**
     * Builds the success JSON from the stored uid plus the order's id and pass-through info, then
     * completes the pay handler if one is stored. For example, uid u1 and order o9 give xm_uid u1
     * and cpOrderId o9.
     */
    private static void noticeSlefServer(Activity activity, String cpOrderId,String cpUserInfo) {
        HashMap<Object, Object> hashMap = new HashMap<>();
        hashMap.put("xm_uid",xiaomiUid);
        hashMap.put("cpOrderId",cpOrderId);
        hashMap.put("cpUserInfo",cpUserInfo);
        
        String json = JSON.toJSONString(hashMap);
        Log.e(TAG, "noticeSlefServer: "+json);
        
        if (payHandler!=null) {
            payHandler.complete(json);
        }
    }

    /**
     * Uses the same keys as the success JSON with every value an empty string, so a caller can
     * detect failure by an empty cpOrderId.
     */
    private static void noticeSlefServerFail(Activity activity) {
        HashMap<Object, Object> hashMap = new HashMap<>();
        hashMap.put("xm_uid","");
        hashMap.put("cpOrderId","");
        hashMap.put("cpUserInfo","");

        String json = JSON.toJSONString(hashMap);
        Log.e(TAG, "noticeSlefServer: "+json);

        if (payHandler!=null) {
            payHandler.complete(json);
        }
    }

    private static boolean needRequestPermission(Activity activity) {
        // True only on API 23 to 28 while READ_PHONE_STATE is not granted. On API 29, or on API 23
        // with the permission granted, it returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }

        return false;
    }

    private static void requestPermission(Activity activity) {
        // The range check is repeated because Activity.requestPermissions exists only from API 23.
        // The answer goes to the activity's onRequestPermissionsResult under request code 18, not
        // to this class.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            activity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_CODE_READ_PHONE);
        }
    }
}

/*
 * Static entry points the app uses for sign-in, pay and share. Xiaomi and Umeng calls are
 * forwarded by class name and method name to DataStatistics.call, together with explicit parameter
 * types, so those helper classes are never referenced at compile time. WeChat pay builds its SDK
 * requests directly. The remaining channel methods only write one debug log line. Every method
 * returns void, so a result can reach the caller only through the CompletionHandler it passes in.
 */
package org.cocos2dx.javascript.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.example.littleGame.service.DataStatistics;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import wendu.dsbridge.CompletionHandler;

/**
 * The app's door to the channel SDKs. Helpers are reached by class name through
 * DataStatistics.call, so a channel module left out of a build only logs. Channels with no helper
 * in this build (Huawei, vivo, OPPO, Alipay, GDT, TikTok, OAID, splash ads) only log.
 */
public class ReflectionCallUtil {
    private static final String TAG = "ReflectionCall";
    /**
     * These class names are plain strings, so the compiler cannot catch a typo; it shows up only
     * when the call runs.
     */
    private static final String MI_HELPER = "com.calsanex.xiaomi_pay.MiUnionHelper";
    private static final String SHARE_UTIL = "com.calsanex.libs.um.ShareUtil";

    /**
     * Writes one debug line, for example "Huawei is not in this build: huaweiLogin".
     */
    private static void notInBuild(String channel, String call) {
        Log.d(TAG, channel + " is not in this build: " + call);
    }

    // ---- Xiaomi game center ----
    public static void initMiUnionHelperSDK(Activity activity, String appId, String appKey) {
        // Each call passes the target's parameter types alongside the arguments, in the same
        // order, so changing a helper's signature means changing this array as well.
        DataStatistics.call(MI_HELPER, "initMiUnionHelperSDK",
                new Class<?>[]{Activity.class, String.class, String.class}, activity, appId, appKey);
    }

    public static void miLogin(Activity activity, CompletionHandler<String> handler) {
        // The helper's method is spelt loginMiAccout, and this string has to match it exactly.
        DataStatistics.call(MI_HELPER, "loginMiAccout",
                new Class<?>[]{Activity.class, CompletionHandler.class}, activity, handler);
    }

    public static void xiaomiPay(Activity activity, String orderJson, CompletionHandler<String> handler) {
        DataStatistics.call(MI_HELPER, "pay",
                new Class<?>[]{Activity.class, String.class, CompletionHandler.class}, activity, orderJson, handler);
    }

    // ---- Umeng: share, third-party sign-in, one-click sign-in ----
    public static void getThirdAuth(Activity activity, int snsType, CompletionHandler<String> handler) {
        // stepContex is sent the activity first, because the sign-in call that follows takes none;
        // getThirdAuth, logout and oneClickLogin all do this, while openShareBoard passes the
        // activity directly.
        DataStatistics.call(SHARE_UTIL, "stepContex", new Class<?>[]{Activity.class}, activity);
        // snsType is declared as int.class, not Integer.class, so the boxed argument is matched
        // against a primitive int parameter.
        DataStatistics.call(SHARE_UTIL, "getThirdAuth",
                new Class<?>[]{int.class, CompletionHandler.class}, snsType, handler);
    }

    public static void logout(Activity activity) {
        DataStatistics.call(SHARE_UTIL, "stepContex", new Class<?>[]{Activity.class}, activity);
        // An empty type array names the no-argument logout.
        DataStatistics.call(SHARE_UTIL, "logout", new Class<?>[]{});
    }

    public static void oneClickLogin(Activity activity, CompletionHandler<String> handler) {
        DataStatistics.call(SHARE_UTIL, "stepContex", new Class<?>[]{Activity.class}, activity);
        DataStatistics.call(SHARE_UTIL, "oneClickLogin", new Class<?>[]{CompletionHandler.class}, handler);
    }

    public static void openShareBoard(Activity activity, String title, String text, String imageUrl,
            String webUrl, CompletionHandler<Boolean> handler) {
        DataStatistics.call(SHARE_UTIL, "openShareBoard",
                new Class<?>[]{Activity.class, String.class, String.class, String.class, String.class, CompletionHandler.class},
                activity, title, text, imageUrl, webUrl, handler);
    }

    // ---- WeChat pay: the answer comes to wxapi.WXPayEntryActivity (app pay) or WXEntryActivity ----
    /**
     * App pay with the order the server made: appid, partnerid, prepayid, package, noncestr,
     * timestamp and sign.
     */
    public static void wechatAppPay(Activity activity, String orderInfo) {
        // A parse failure or a null order is caught and logged together with the whole order text;
        // nothing is reported to the caller.
        try {
            // For example {"appid":"a","prepayid":"p",...} maps key for key onto the PayReq fields
            // below, and a missing key leaves its field null.
            JSONObject order = JSONObject.parseObject(orderInfo);
            PayReq req = new PayReq();
            req.appId = order.getString("appid");
            req.partnerId = order.getString("partnerid");
            req.prepayId = order.getString("prepayid");
            req.packageValue = order.getString("package");
            req.nonceStr = order.getString("noncestr");
            req.timeStamp = order.getString("timestamp");
            req.sign = order.getString("sign");
            // The API object is created and registered with the order's own appid, so each order
            // chooses its WeChat app.
            IWXAPI api = WXAPIFactory.createWXAPI(activity, req.appId);
            api.registerApp(req.appId);
            api.sendReq(req);
        } catch (Exception e) {
            Log.e(TAG, "wechatAppPay: bad order " + orderInfo, e);
        }
    }

    /**
     * Pay in the mini program userName.
     */
    public static void wechatPay(Activity activity, String appId, String userName, String orderInfo) {
        // appId picks the API instance, and userName picks the mini program the request opens.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, appId);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName;
        api.sendReq(req);
    }

    // ---- Channels with no helper in this build ----
    public static void alipay(Activity activity, String orderInfo, CompletionHandler<String> handler) {
        // Every stub below only logs its channel and method name through notInBuild and then
        // returns; all its arguments are ignored, and a handler passed in is never completed.
        notInBuild("Alipay", "alipay");
    }

    public static void initHWUnionHelper(Activity activity) {
        notInBuild("Huawei", "initHWUnionHelper");
    }

    public static void huaweiPay(String productName, String productDesc, CompletionHandler<String> handler) {
        notInBuild("Huawei", "huaweiPay");
    }

    public static void huaweiLogin(CompletionHandler<String> handler) {
        notInBuild("Huawei", "huaweiLogin");
    }

    public static void huaweiAutoLogin(CompletionHandler<String> handler) {
        notInBuild("Huawei", "huaweiAutoLogin");
    }

    public static void huaweiLogout(CompletionHandler<String> handler) {
        notInBuild("Huawei", "huaweiLogout");
    }

    public static void checkMissOrders(CompletionHandler<String> handler) {
        notInBuild("Huawei", "checkMissOrders");
    }

    public static void retCheckPaySign(String outerTradeNo, CompletionHandler<String> handler) {
        notInBuild("Huawei", "retCheckPaySign");
    }

    public static void oppoGameExit(Activity activity) {
        notInBuild("OPPO", "oppoGameExit");
    }

    public static void VivoExit(Activity activity, CompletionHandler<Integer> handler) {
        notInBuild("vivo", "VivoExit");
    }

    public static void updateVivoOrder(String orderId) {
        notInBuild("vivo", "updateVivoOrder");
    }

    public static void sendCompleteOrderNotification() {
        notInBuild("vivo", "sendCompleteOrderNotification");
    }

    public static void getOaid(Context context, CompletionHandler<String> handler) {
        notInBuild("OAID", "getOaid");
    }

    public static void onGDTActionEvent(String action) {
        // The action text is added to the logged call, so the log shows which event was skipped.
        notInBuild("GDT", "onGDTActionEvent " + action);
    }

    public static void showSplash(Activity activity) {
        notInBuild("Splash ads", "showSplash");
    }

    public static void openTiktokVideoActivity(Activity activity) {
        notInBuild("TikTok", "openTiktokVideoActivity");
    }

    public static void onEventRegister(String channel, boolean jilu) {
        notInBuild("TikTok", "onEventRegister " + channel);
    }

    public static void onEventCheckOut(String type, String name, String id, int count, String channel,
            boolean status, int price) {
        // Of the seven arguments, only name is logged, for example "TikTok is not in this build:
        // onEventCheckOut coins".
        notInBuild("TikTok", "onEventCheckOut " + name);
    }

    public static void onEventPurchase(String type, String name, String id, int count, String channel,
            boolean status, int price) {
        notInBuild("TikTok", "onEventPurchase " + name);
    }
}

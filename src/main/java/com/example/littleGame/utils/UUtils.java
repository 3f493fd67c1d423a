/*
 * Static helpers that connect the Android host to the game page's JavaScript and to device
 * services. Results for the page, such as a missing WeChat client or a store-navigation click, are
 * turned into JSON with fastjson and run as a _PF call through evalString after being posted to
 * the UI thread. The static app field links the entry points to the JS senders:
 * checkWechatIsInstall and goToMarket store their Activity there before sendNacigateData uses it.
 * Other methods read device facts (MAC, network type, manifest meta-data, Android id), save images
 * to the gallery, set the clipboard and open the app's settings page.
 */
package com.example.littleGame.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.example.littleGame.BaseActivity;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.PersistenceData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.javascript.model.NavigateData;
import org.cocos2dx.javascript.model.User;
import org.cocos2dx.javascript.utils.GetDeviceId;

/**
 * 通用的方法的工具类
 */
public class UUtils {

    private static final String TAG = "UUtils";

    private static String is_TopOn_test;

    /**
     * Activity shared by checkWechatIsInstall, goToMarket and sendNacigateData; it holds whichever
     * Activity was passed last and is null until one of the first two runs.
     */
    private static Activity app;

    /**
     * 跳转商店配置
     */
    public interface NavigateToConfig {

        /**
         * Store choices indexed by goToMarket's path value: "1" selects entry 1 and "2" entry 2,
         * and entry 0 is never read because goToMarket treats "0" as no preference. A package name
         * and its activity class share an index, so both arrays must keep the same order.
         */
        String[] packgeNames = {"", "com.tencent.android.qqdownloader" /*应用宝*/, "cn.goapk.market"/*安智市场*/};
        String[] classNames = {"", "com.tencent.pangu.link.LinkProxyActivity" /*应用宝*/, "com.anzhi.market.ui.AnzhiUriHandlerActivity"/*安智市场*/};
    }

    /**
     * @description 判断用户是否安装微信 客户端。
     */
    public static boolean checkWechatIsInstall(Context context) {
        //context 是 Activity 环境
        app = (Activity) context;

        // The context was cast to Activity and kept in app, so a non-Activity context throws
        // ClassCastException. When the WeChat package is absent the page gets a pay result with
        // resultStatus "2000" and a memo before false is returned; when present nothing is sent.
        if (!isInstallApp(context, "com.tencent.mm")) {
            Map resultMap = new HashMap<>();
            resultMap.put("resultStatus", "2000");
            resultMap.put("memo", "\u672a\u5b89\u88c5\u5fae\u4fe1\u3002");

            String json = JSON.toJSONString(resultMap);
            sendPayResult(app, json);
            return false;
        } else
            return true;
    }


    /**
     * 获取 wlan0 网卡的 mac address
     */
    public static String getMacAddress() {
        // Scans the interfaces but answers only for wlan0, as its bytes in two-digit uppercase hex
        // joined by colons: {0x1A, 0x2B, 0xFF} gives "1A:2B:FF". An interface without a hardware
        // address yields an empty string, while no wlan0 or any exception yields the fixed
        // fallback address.
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (!intf.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] bs = intf.getHardwareAddress();
                if (bs == null) return "";
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < bs.length; i++) {
                    builder.append(String.format("%02X:", bs[i]));
                }
                // Drops the trailing colon left by the last byte; the length check keeps a
                // zero-byte address from deleting at index -1.
                if (builder.length() > 0) builder.deleteCharAt(builder.length() - 1);

                return builder.toString();
            }
        } catch (Exception e) {
            return "02:00:00:00:00:00";
        }
        return "02:00:00:00:00:00";
    }


    /**
     * 获取设备信息
     */
    public static String get_android_info(Context context) {

        // Collects identity and device fields into a User and returns its fastjson text: openid is
        // the device id, channel and app id come from manifest meta-data (null when missing or not
        // a string or integer), and net is the label from getNetworkType.
        User u = new User();
        u.setOpenid(GetDeviceId.getDeviceId(context));
        u.setChannel(getMetaValue(context, "CHANNEL"));
        u.setApp_id(getMetaValue(context, "APP_ID"));
        u.setIdfa("");
        u.setMac(getMacAddress());
        u.setSdkver(Build.VERSION.SDK);
        u.setOsver(Build.VERSION.RELEASE);
        u.setModel(Build.MODEL);
        u.setBrand(Build.BRAND);
        u.setNet(getNetworkType(context));


        String json = JSON.toJSONString(u);

        Log.e(TAG, "get_android_info" + json);
        return json;
    }


    /**
     * @description 把支付结果传给 js 层
     */
    public static void sendPayResult(Activity activity, final String json) {
        // evalString needs the UI thread, so the call is posted there; json is pasted in as the
        // argument text, so it must be a valid JS expression such as a JSON object.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                evalString("_PF.android_pay_result(" + json + ");");
            }
        });
    }

    /**
     * @description 获取当前网络连接类型
     */
    public static String getNetworkType(Context context) {
        // "NONE" is also the answer when no network is active or the active one is neither Wi-Fi
        // nor mobile.
        String strNetworkType = "NONE";

        ConnectivityManager manager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo == null) return strNetworkType;


        int nType = networkInfo.getType();

        if (nType == ConnectivityManager.TYPE_WIFI) {
            strNetworkType = "WIFI";

        } else if (nType == ConnectivityManager.TYPE_MOBILE) {

            TelephonyManager mTelephony = (TelephonyManager)
                    context.getSystemService(Context.TELEPHONY_SERVICE);

            int nSubType = networkInfo.getSubtype();

            // Roaming is checked only for LTE, EVDO_0 and CDMA. For example LTE while roaming
            // matches no branch and yields "NO DISPLAY", while HSDPA yields "3G" whether roaming
            // or not.
            if (nSubType == TelephonyManager.NETWORK_TYPE_LTE
                    && !mTelephony.isNetworkRoaming()) {
                strNetworkType = "4G";

            } else if (nSubType == TelephonyManager.NETWORK_TYPE_UMTS ||
                    nSubType == TelephonyManager.NETWORK_TYPE_HSDPA ||
                    (nSubType == TelephonyManager.NETWORK_TYPE_EVDO_0 &&
                            !mTelephony.isNetworkRoaming())) {

                strNetworkType = "3G";

            } else if (nSubType == TelephonyManager.NETWORK_TYPE_GPRS ||
                    nSubType == TelephonyManager.NETWORK_TYPE_EDGE ||
                    (nSubType == TelephonyManager.NETWORK_TYPE_CDMA &&
                            !mTelephony.isNetworkRoaming())) {

                strNetworkType = "2G";

            } else {
                strNetworkType = "NO DISPLAY";
            }
        }
        return strNetworkType;
    }

    /**
     * @description 跳转到应用商店
     */
    public static void goToMarket(Activity activity,
                                  final String appId, final String path, final String extraData) {
        app = activity;
        Uri uri = Uri.parse("market://details?id=" + appId);

        Intent intentGo = new Intent(Intent.ACTION_VIEW, uri);

        PackageManager manager = activity.getPackageManager();


        // A non-null launch intent means appId is installed: the page gets a click with
        // navigateType 2 and the app starts in a new task, skipping the store path below.
        Intent intent = manager.getLaunchIntentForPackage(appId);

        //判断需下载的应用或游戏是否已经安装
        if (intent != null) {
            // 已安装则直接打开
            sendNacigateData(appId, path, extraData, 2);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            activity.startActivity(intent);
            return;
        }


        //如果未安装 ，但是要求通过固定得应用商店打开 需要执行得路由
        if (path.equals("") || path.equals("0")) {

        } else {
            // path must be a decimal index into NavigateToConfig, here "1" or "2"; other text
            // makes parseInt throw and larger numbers overrun the arrays, both before any click is
            // reported. The chosen store becomes the intent's target only when isInstallApp finds
            // it, otherwise the system picks the handler for the market link.
            String packageName = NavigateToConfig.packgeNames[Integer.parseInt(path)];
            String className = NavigateToConfig.classNames[Integer.parseInt(path)];

            //判断是否这个应用市场的包名和class名字 都存在
            if (!(packageName == null && className == null)) {

                //判断是否安装此市场
                if (isInstallApp(activity, packageName)) {
                    intentGo.setClassName(packageName, className);
                }
            }
        }


        // The click (navigateType 1) is reported before startActivity, so the page hears of it
        // even when no store can open the link; that failure is only printed.
        try {
            sendNacigateData(appId, path, extraData, 1);
            activity.startActivity(intentGo);

        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * @description   把跳转点击数据传给 js 层
     */
    private static void sendNacigateData(final String appId, final String path, final String extraData, final int navigateType) {

        // Runs on the UI thread through the static app, which must already be set.
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Built inside the posted Runnable, so the JSON and the _PF.navigateClick call
                // both run on the UI thread evalString needs.
                NavigateData data = new NavigateData();
                data.setAppId(appId);               //目标游戏跳转id
                data.setPath(path);                 //要跳转的市场
                data.setExtraData(extraData);       //统计数据
                data.setNavigateType(navigateType); //跳转插页类型

                String json = JSON.toJSONString(data);
                Log.e(TAG, "sendNacigateData  " + json);

                evalString("_PF.navigateClick(" + json + ");");
            }
        });
    }


    /**
     * 检测某个应用是否安装
     */
    public static boolean isInstallApp(Context context, String packageName) {

        // Linear scan of the packages visible to this app, comparing names exactly; the first
        // match returns true.
        PackageManager pm = context.getPackageManager();

        List<PackageInfo> mInstalledPackages = pm.getInstalledPackages(0);

        int size = mInstalledPackages.size();

        for (int i = 0; i < size; i++) {
            if (mInstalledPackages.get(i).packageName.equals(packageName)) {
                return true;
            }
        }

        return false;
    }


    public static void log(String tag, Object obj1, Object obj2) {

        // Prints both objects' fastjson text joined by ";;;", and nothing if either is null.
        if (obj1 != null && obj2 != null) {
            String result1 = JSON.toJSONString(obj1);
            String result2 = JSON.toJSONString(obj2);

            System.out.println("println " + tag + ":" + result1 + ";;;" + result2);
        }
    }


    public static void log(String tag, Object obj) {

        if (obj != null) {
            String result = JSON.toJSONString(obj);
            System.out.println("println " + tag + ":" + result);
        }
    }

    public static void log(String mesg) {

        if (mesg != null && !mesg.isEmpty()) {
            System.out.println("println " + mesg);
        }
    }

    /**
     * 获取配置信息
     */
    public static String getRealCfgVal(Context context, String realCfgName, String prop2) {
        // Resolves to the manifest meta-data value for realCfgName, as does the two-argument
        // overload.
        return getMetaValue(context, realCfgName);
    }

    /**
     * 获取原生配置信息
     */
    public static String getRealCfgVal(Context context, String realCfgName) {
        return getRealCfgVal(context, realCfgName, "");
    }


    public static String getMetaValue(Context context, String metaKey) {
        System.out.println("println getMetaValue name:" + metaKey);

        // An Integer value comes back in decimal, e.g. 42 becomes "42"; a String comes back as is;
        // any other type, a missing key or an unknown package name gives null.
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);

            Object resCgf = ai.metaData.get(metaKey);

            if (resCgf instanceof Integer) {
                String value = String.valueOf(((Integer) resCgf).longValue());
                System.out.println("println getMetaValue value:" + value);
                return value;
            } else if (resCgf instanceof String) {
                String value = String.valueOf(resCgf);
                System.out.println("println getMetaValue value:" + value);
                return value;
            }

        } catch (PackageManager.NameNotFoundException e) {
        }
        return null;
    }

    /**
     * @param parentContext 父activity
     * @param imagePath 图片路径，转换为 bitmap 并保存到相册
     */
    public static int saveAlbum(Context parentContext, String imagePath) {
        // Returns 1 when the file was decoded and the gallery save reported success, 0 when saving
        // fails or the file cannot be opened or read.
        int code = 0;

        try (FileInputStream fis = new FileInputStream(imagePath)) {
            Bitmap bitmap = BitmapFactory.decodeStream(fis);
            code = saveImageToGallery(parentContext, bitmap) ? 1 : 0;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return code;
    }


    /**
     * 调用系统方法保存图片
     *
     * @return 是否成功保存
     */
    public static boolean saveImageToGallery(Context context, Bitmap bmp) {
        // 首先保存图片

        String storePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "dearxy";

        // mkdir creates only this last folder level under the external storage root.
        File appDir = new File(storePath);
        if (!appDir.exists()) {
            appDir.mkdir();
        }

        String fileName = System.currentTimeMillis() + ".png";
        File file = new File(appDir, fileName);

        try {
            FileOutputStream fos = new FileOutputStream(file);

            // PNG is lossless, so compress ignores the quality 60; its boolean result is what the
            // method returns.
            boolean result = bmp.compress(Bitmap.CompressFormat.PNG, 60, fos);

            fos.flush();
            fos.close();

            // 发送广播通知更新图库，这样系统图库可以找到这张图片
            Uri uri = Uri.fromFile(file);
            // The media scan broadcast is sent even when compress returned false, so the gallery
            // can index the new file.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            context.sendBroadcast(intent);

            return result;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    public static void setPtimatyClip(Context context, String str) {

        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("Label", str);
        cm.setPrimaryClip(clipData);
    }

    /**
     * The user id sent with the server logs: the temporary openid, set by getAndroidTempOpenId.
     */
    public static String _openid = "";

    /**
     * Runs script in the current game page's webview; call it on the UI thread.
     */
    static void evalString(String script) {
        // Scripts are dropped silently unless the current activity is a BaseActivity with a
        // GameUtil, so calls made while another activity is on top have no effect.
        Activity activity = GameUtil.getCurrentActivity();
        if (activity instanceof BaseActivity && ((BaseActivity) activity).getGameUtil() != null) {
            ((BaseActivity) activity).getGameUtil().getmDwebView().evaluateJavascript(script);
        }
    }

    public static String getOsver() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The openid the page set with resetAndroidTempOpenId, else the device id.
     */
    public static String getAndroidTempOpenId(Context context) {
        String openId = PersistenceData.getInstance().getTempOpenId();
        if (openId.isEmpty()) {
            openId = GetDeviceId.getDeviceId(context);
        }
        _openid = openId;
        return openId;
    }

    public static String getAndroidReal(Context context) {
        // A null ANDROID_ID lookup becomes an empty string, so callers never get null.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }

    public static boolean isOpenNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Opens this app's page in the system settings, where its permissions are granted.
     */
    public static void OpenPermissionPage(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        // A device without this settings screen throws ActivityNotFoundException, which is caught
        // and printed.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}

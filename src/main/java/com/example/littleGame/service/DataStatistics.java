/*
 * Sends analytics events to SDK classes that are looked up by name at runtime rather than linked.
 * Event names and data keys found in keyMapping are first swapped for their short keys. Each event
 * then goes through pushToSdk and call, which log any lookup or invocation failure and drop it.
 */
package com.example.littleGame.service;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class DataStatistics {
    /**
     * Loads the class and finds the public method whose parameter types are exactly cargs. It
     * creates an instance through the public no-argument constructor and invokes the method with
     * margs. Any exception, including a missing class or method, is logged and null is returned,
     * so a failure looks the same as a null result.
     */
    public static Object call(String className, String methodName, Class<?> [] cargs, Object ...margs) {
        try {
            Class<?> c = Class.forName(className);
            Method method = c.getMethod(methodName, cargs);
            return method.invoke(c.newInstance(), margs);
        } catch (Exception e) {
            Log.d("ReflectionCall", "ERR: " + e.getMessage());
        }

        return null;
    }


    /**
     * Two labels, 支付 and 商城支付, share the value zhifu, so both become the same key.
     */
    private static Map<String, String> keyMapping = new HashMap<String, String>() {{
        put("短视频播放次数", "duanshipinbofangcishu");
        put("儿歌主进程", "erge");
        put("支付", "zhifu");
        put("按钮", "anniu");
        put("模式", "moshi");
        put("用户协议", "xieyi");
        put("登录", "denglu");
        put("会员视频", "huiyuanshipin");
        put("商城", "shangcheng");
        put("购买金额", "goumaijine");
        put("设备数据", "shebei");
        put("游戏进程", "youxi");
        put("下载任务", "xiazai");
        put("游戏激励视频播放次数", "youxijilishipin");
        put("游戏插屏次数", "youxichaping");
        put("游戏打开", "youxidakai");
        put("游戏时长100", "shichang100");
        put("游戏时长200", "shichang200");
        put("游戏时长300", "shichang300");
        put("游戏时长400", "shichang400");
        put("游戏时长500", "shichang500");
        put("游戏时长600", "shichang600");
        put("游戏时长700", "shichang700");
        put("游戏时长800", "shichang800");
        put("游戏时长900", "shichang900");
        put("游戏时长1000", "shichang1000");
        put("商城类别", "leibi");
        put("商城支付", "zhifu");
    }};

    /**
     * Renames each entry of data through keyMapping, but an entry whose short key equals the event
     * key is stored under "1". Example: key zhifu with data {支付: 9, x: 2} gives {"1": 9, x: 2}.
     * Keys not in the map pass through unchanged.
     */
    static Map<String, Object>
    transforMapkey(String key, Map<String, Object> data) {
        Map<String, Object> result = new HashMap<String, Object>();
        for (String s : data.keySet()) {
            if (keyMapping.containsKey(s)) {
                if (key.equals(keyMapping.get(s))) {
                    result.put("1", data.get(s));
                } else {
                    result.put(keyMapping.get(s), data.get(s));
                }
            } else {
                result.put(s, data.get(s));
            }
        }
        return result;
    }

    public static void onPushData(Context context, String key, Map<String, Object> data) {
        // The event key is translated before transforMapkey runs, so the "1" match there compares
        // a short key with a short key.
        if (keyMapping.containsKey(key)) {
            key = keyMapping.get(key);
        }
        pushToSdk(context.getApplicationContext(), key, transforMapkey(key, data));
        Log.d("DataStatistics1", "key: " + key + " data: " + transforMapkey(key, data).toString());
    }

    public static void onPushData(Context context, String key, String data) {
        String jKey = keyMapping.containsKey(key) ? keyMapping.get(key) : key;
        Map<String, Object> extraMap = new HashMap<String, Object>();
        // A plain string value is always sent under "1", the same slot transforMapkey uses for the
        // entry that matches the event.
        extraMap.put("1", data);
        pushToSdk(context.getApplicationContext(), jKey, extraMap);
    }

    public static void pushToSdk(Context context, String key, Map<String, Object> data) {
        call("com.calsanex.libs.um.YYWLAnalytics",
                "onPushData",
                new Class<?>[]{Context.class, String.class, Map.class},
                context, key, data);
    }

    static void gameanalytics(String key, String data) {
        // The event goes out as one string with key and data joined by a colon: key a with data b
        // sends a:b.
        call("com.calsanex.libs.gameanalytics.YYWLGameanalytics",
                "addCustomEvent",
                new Class<?>[]{String.class},
                String.format("%s:%s", key, data));
    }
}

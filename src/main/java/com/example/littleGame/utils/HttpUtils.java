/*
 * Sends JSON POST requests to the game backend and handles the replies: device login, the game
 * catalogue, icon lists and usage logs. Every request goes through post, which sends a
 * fastjson-serialized map asynchronously with OkHttpUtils and hands the response body string to an
 * HttpResponseCall. Login results are stored in DataManager and then passed to the listeners
 * queued in callBacks. The game list is cached in DataManager and PersistenceData and also written
 * to a file. onResume and onPause share one static timestamp to measure foreground seconds, so
 * they are meant to be called in pairs.
 */
package com.example.littleGame.utils;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.calsanex.txmxyy.BuildConfig;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.GameInfo;
import com.example.littleGame.model.LoginInfo;
import com.example.littleGame.model.PersistenceData;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络http请求
 */
public class HttpUtils {
    private static final String TAG = "HttpUtils";
    static HttpResponseCall mAndroidLoginCallBack;

    /**
     * Listener for a result delivered later. For login it receives the login data, or null when
     * the request failed.
     */
    public interface HttpUtilsDataCallBack {
         void onData(Object data);
    }
    /**
     * Listeners waiting for the login result. They are emptied after one dispatch, so each
     * listener fires at most once.
     */
    static List<HttpUtilsDataCallBack> callBacks = new ArrayList<>();

    /**
     * post(发送post请求)
     * @param api 请求链接; json content
     */
    public static void post(String api, String content, HttpResponseCall callback) {
        try{
            OkHttpUtils.postString()
                    .url(System.getProperty("game.api.base", "https://game-api.example") + api)
                    .content(content)
                    .build()
                    .execute(new Callback() {
                        @Override
                        public Object parseNetworkResponse(Response response, int id) throws Exception {
                            // The body is read as a string here, so the Object passed to
                            // onResponse, and on to callers, is always that String.
                            return response.body().string();
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Log.e(TAG, api + " onError: " + id, e);
                            if(callback != null) {
                                callback.onError(e);
                            }
                        }

                        @Override
                        public void onResponse(Object response, int id) {
                            Log.d(TAG, "api: "+api + " onResponse: " + id + response.toString());
                            if(callback != null) {
                                callback.onResponse(response);
                            }
                        }
                    });
        }catch (Exception e){
            Log.e(TAG, "post: api:"  + api, e);
        }

    }

    public static void checkOppoGameToken(String token, String app_pkg_name) {
    }

    /**
     * Sends a one-off log entry of type 5 for a game name. The null callback means the reply is
     * ignored.
     */
    public static void sendCollectInfo(String game_name) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("app_id", "205");
        dataMap.put("version", BuildConfig.VERSION_NAME);
        dataMap.put("userid", UUtils._openid);
        dataMap.put("type", 5);
        dataMap.put("yy_game_name", game_name);
        HttpUtils.post("/erge_api.php?act=add_log", JSON.toJSONString(dataMap), null);
    }

    /**
     * A value of 0 means no timing has started. elapsedSeconds keeps the last measured interval,
     * and that stale value (initially 0) is what the first call returns.
     */
    private static long sendTime;
    private static int elapsedSeconds;

    /**
     * Returns the whole seconds since the previous call and moves the mark to now. For example,
     * marks at 10000 ms and 75500 ms give 65500 / 1000 = 65. Fractions are truncated.
     */
    private static int getStayorleaveSecond() {
        if (sendTime == 0) {
            //第一次
            sendTime = System.currentTimeMillis();
        } else {
            //不是第一次, 计算两次时间差
            long nowTime = System.currentTimeMillis();
            elapsedSeconds = (int) ((nowTime - sendTime) / 1000);
            sendTime = nowTime;
        }
        return elapsedSeconds;
    }

    /**
     * Builds the app-level payload, app_type 1. It carries the install time and the push token
     * that go with the foreground seconds.
     */
    private static String getOnShowHideData(String content, int second, GameUtil mGameUtil) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("app_type", 1);
        dataMap.put("app_id", "205");
        dataMap.put("version", BuildConfig.VERSION_NAME);
        dataMap.put("userid", UUtils._openid);
        dataMap.put("content", content);
        dataMap.put("addtime", PersistenceData.getInstance().getMiniGameInstallTime(mGameUtil.getAppId()));
        dataMap.put("stayorleave_second", second);
        dataMap.put("device_token", DataManager.getInstance().getPushTokenOnce());
        return JSON.toJSONString(dataMap);
    }

    /**
     * Builds the game payload, app_type 3, keyed by the game's app id. getAid is called on the
     * GameInfo looked up for that id, so one must exist.
     */
    private static String getOnShowHideGameData(String content, GameUtil mGameUtil, int second) {
        GameInfo gameInfo = DataManager.getInstance().getGameInfo(mGameUtil.getAppId());
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("app_type", 3);
        dataMap.put("gameName", mGameUtil.getAppId());
        dataMap.put("userid", UUtils._openid);
        dataMap.put("content", content);
        dataMap.put("addtime", PersistenceData.getInstance().getMiniGameInstallTime(mGameUtil.getAppId()));
        dataMap.put("stayorleave_second", second);
        dataMap.put("aaid", gameInfo.getAid());
        dataMap.put("android_version", BuildConfig.VERSION_NAME);
        dataMap.put("version", PersistenceData.getInstance().getGameVersion(mGameUtil.getAppId()));
        return JSON.toJSONString(dataMap);
    }

    /**
     * Only restarts the timer; nothing is sent. The seconds in the background count for nothing,
     * since onPause adds the foreground ones.
     */
    public static void onResume(GameUtil mGameUtil) {
        if(mGameUtil == null) {
            return;
        }
        getStayorleaveSecond();
    }

    public static void onPause(GameUtil mGameUtil) {
        if(mGameUtil == null) {
            return;
        }
        // This reads the time since onResume. Without a prior onResume, the first call returns the
        // stale elapsedSeconds.
        int second = getStayorleaveSecond();
        String onHideData = getOnShowHideData("onhide", second, mGameUtil);
        try {
            // The seconds are read back from the serialized app payload. That is the same value as
            // second, and it is stored as a long.
            JSONObject jsonObject = new JSONObject(onHideData);
            long stayorleave_second = jsonObject.optLong("stayorleave_second");
            //存储游戏时长
            // Adds the foreground seconds to the running play time of this app id.
            CountGameTime.getInstance().AddGameTime(mGameUtil.getAppId(), stayorleave_second);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Games report the game payload with their own version. Other content reports the app
        // payload. Both go to the same endpoint, and the reply is ignored.
        if (mGameUtil.isH5Game() || mGameUtil.isGame()) {
            //需要发送游戏列表练习时长log
            post("/api.php?act=add_userkey_log", getOnShowHideGameData("onhide", mGameUtil, second), null);
        } else {
            post("/api.php?act=add_userkey_log", onHideData, null);
        }

        // The same seconds are also added to the app-wide use time, whichever payload was sent.
        PersistenceData.getInstance().updateAppUseTime(second);
    }

    /**
     * If login already succeeded, the cached login data is returned synchronously and no request
     * is made.
     */
    public static void androidLogin(HttpResponseCall call) {
        if(DataManager.getInstance().isAndroidLogin()) {
            if(call != null) {
                call.onResponse(DataManager.getInstance().getAndroidLoginData());
            }
            return;
        }
        // The request starts from the device info JSON. The userid is the stored login's open id,
        // or the "openid" inside the device info when no login is stored.
        com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(UUtils.get_android_info(PersistenceData.getInstance().getContext()));
        LoginInfo loginInfo = PersistenceData.getInstance().getLoginInfo();
        jsonObject.put("version", BuildConfig.VERSION_NAME);
        jsonObject.put("userid", loginInfo != null ? loginInfo.getOpenId() : jsonObject.getString("openid"));
        jsonObject.put("record_name", "edu");
        HttpUtils.post("/api.php?act=yykj_login_android",
                jsonObject.toString(),
                new HttpResponseCall() {
                    @Override
                    public void onResponse(Object data) {
                        // The login data is stored before anyone is notified, so callers and
                        // listeners that query DataManager already see it.
                        DataManager.getInstance().setLoginData(data);
                        if(call != null) {
                            call.onResponse(data);
                        }
                        dispatchedRegisterCallback("android_login",data);
                    }

                    @Override
                    public void onError(Exception e) {
                        if(call != null) {
                            call.onError(e);
                        }
                        // On failure, queued listeners get null and are cleared, so they are not
                        // called again on a later retry.
                        dispatchedRegisterCallback("android_login",null);
                    }
                });
        // The icon request starts right after the login request is sent. It does not wait for the
        // login reply.
        matrixInfo();
    } 

    /**
     * Returns the first non-empty entry of a comma-separated category list, or "0" when there is
     * none. For example, ",3,5" gives "3", and "" or ",," gives "0".
     */
    static String getType(String gametype) {
        List<String> gameTypeArr = Arrays.asList(gametype.split(","));
        for (String str: gameTypeArr) {
            if (!TextUtils.isEmpty(str)) {
                return str;
            }
        }
        return "0";
    }

    /**
     * This only acts when errcode is 0. The CDN domain is saved before the loop, but the list is
     * saved only after every game parses. One bad entry therefore drops the whole list while
     * keeping the domain.
     */
    static void cacheGameList(String result) {
        try {
            List<Map<String, String>> list = new ArrayList<>();
            JSONObject gameResult = new JSONObject(result);
            if (gameResult.getInt("errcode") == 0) {
                String cdnurl = gameResult.getJSONObject("data").getString("cdn_domain");
                JSONArray games = gameResult.getJSONObject("data").getJSONArray("game_list");
                DataManager.getInstance().saveCdnDomain(cdnurl);
                for (int i = 0; i < games.length(); i++) {
                    JSONObject game = games.getJSONObject(i);
                    Map<String, String> data = new HashMap<>();
                    String appId = game.getString("game_name");
                    String static_version = game.getString("version");
                    String gametype = game.getString("game_category");
                    // The domain is joined with no separator. A domain "cdn/" with game "abc" at
                    // version "12" gives "cdn/erge/abc/12/12.zip".
                    String downUrl = String.format("%serge/%s/%s/%s.zip", cdnurl, appId, static_version, static_version);
                    data.put("id", appId);
                    data.put("name", game.getString("real_name"));
                    data.put("imgurl", game.getString("pic_url"));
                    data.put("downUrl", downUrl);
                    data.put("version", static_version);
                    data.put("type", getType(gametype));
                    list.add(data);
                }
                PersistenceData.getInstance().setNavigateList(JSON.toJSONString(list));
                DataManager.getInstance().setNavigateList(list);
            }
        }catch (Exception e) {
            Log.e("HttpUtils.allYYGamedata", "ERROR : ", e);
        }

    }

    /**
     * 获取所有游戏数据
     */
    public static void allYYGamedata(HttpResponseCall callback) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("type", 1);
        dataMap.put("app_id", "205");
        dataMap.put("c_type", 1);
        dataMap.put("version", BuildConfig.VERSION_NAME);
        post("/erge_api.php?act=get_all_yy_game_data", JSON.toJSONString(dataMap), new HttpResponseCall() {
            @Override
            public void onResponse(Object data) {
                // The caller's callback runs first, inside the same try. If it throws, caching,
                // the file write and the recommended ids are all skipped.
                try {
                    if(callback != null) {
                        callback.onResponse(data);
                    }
                    cacheGameList(data.toString());
                    writeGameListCache(data.toString());

                    JSONObject gameResult = new JSONObject(data.toString());
                    if (gameResult.getInt("errcode") == 0) {
                        // The recommended game ids come as one comma-separated string and are
                        // saved only when it is not empty.
                        String tj_game_names = gameResult.getJSONObject("data").getString("tj_game_names");
                        if (!TextUtils.isEmpty(tj_game_names)) {
                            String[] tj_games = tj_game_names.split(",");
                            DataManager.getInstance().saveTuijianGameIdList(tj_games);
                        }
                    }

                }catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e) {
                if(callback != null) {
                    callback.onError(e);
                }
            }
        });


    }

    /**
     * Calls the listener at once if already logged in. Otherwise it is queued until androidLogin's
     * reply arrives.
     */
    public static void registerLoginCallback(HttpUtilsDataCallBack call) {
        if(DataManager.getInstance().isAndroidLogin()) {
            call.onData(DataManager.getInstance().getAndroidLoginData());
            return;
        }
        callBacks.add(call);
    }

    static void dispatchedRegisterCallback(String api, Object data) {
        // Only "android_login" dispatches. Each queued listener is called in insertion order, and
        // then the queue is cleared.
        if("android_login".equals(api) && callBacks.size() > 0) {
            for(HttpUtilsDataCallBack callBack: callBacks){
                callBack.onData(data);
            }
            callBacks.clear();
        }
    }


    /**
     * 获取矩阵图标
     */
    public static void matrixInfo() {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("app_type", 1);
        dataMap.put("app_id", "205");
        dataMap.put("c_type", 1);
        dataMap.put("ttype", 1);
        dataMap.put("version", BuildConfig.VERSION_NAME);
        post("/erge_api.php?act=get_test_icons", JSON.toJSONString(dataMap), new HttpResponseCall() {
            @Override
            public void onResponse(Object data) {
                try {
                    JSONObject jsonObject = new JSONObject(data.toString());
                    if (jsonObject.getInt("errcode") == 0) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        List<String> icons = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Log.d(TAG, "onResponse: " + jsonArray.getString(i));
                            icons.add(jsonArray.getString(i));
                        }
                        // An empty icon array is not saved, so whatever icons were saved before
                        // remain. Errors from this request are ignored.
                        if (icons.size() > 0) {
                            DataManager.getInstance().saveRandomMatrixIcons(icons);
                        }
                    }
                }catch (Exception e) {
                    Log.d(TAG, "onResponse: " ,e);
                }
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    /**
     * 游戏导航点击记录
     * @param test_icon_id
     */
    public static void addNavigateClick(String test_icon_id) {
        // The icon id is sent under the field "test_icon_name". The reply is only logged.
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("app_type", 1);
        dataMap.put("app_id", "205");
        dataMap.put("userid", UUtils._openid);
        dataMap.put("test_icon_name", test_icon_id);
        dataMap.put("version", BuildConfig.VERSION_NAME);
        post("/api.php?act=add_navigate_click", JSON.toJSONString(dataMap), new HttpResponseCall() {
            @Override
            public void onResponse(Object data) {
                Log.d(TAG, "onResponse: " + data);
            }

            @Override
            public void onError(Exception e) {
                Log.w(TAG, "onError: "+ e.getMessage());
            }
        });
    }

    /**
     * Writes the raw response as UTF-8 to caches/gamelist.json under the app's files directory.
     * The directory is created first if it is missing.
     */
    static void writeGameListCache(String result) {
        String cachePath = PersistenceData.getInstance().getContext().getFilesDir().getPath() + "/caches";
        File dir = new File(cachePath);
        if(!dir.exists()) {
            dir.mkdirs();
        }
        FileInner.WriteFile(cachePath + "/gamelist.json", result, "utf-8");
    }
}

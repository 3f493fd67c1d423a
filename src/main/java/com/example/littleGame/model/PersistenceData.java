/*
 * Keeps the app's local state as string items in the LocalStorageHelp store, behind one shared
 * instance. setContext must run before the methods that use mContext; it keeps the application
 * context and raises the stored open count. Booleans are stored as "1"/"0", most timestamps as
 * epoch milliseconds, and lists (favourites, finished quiet downloads, played games) as fastjson
 * JSON arrays that each update reads, changes and writes back whole. Day checks cut a timestamp to
 * its local calendar day by formatting it as yyyyMMdd and parsing it back. Per-day app-use time
 * goes under keys built from that same date text.
 */
package com.example.littleGame.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.service.DataStatistics;
import com.example.littleGame.utils.HttpUtils;
import com.example.littleGame.utils.LocalStorageHelp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.javascript.utils.ReflectionCallUtil;

/***
 * 使用localstorage来存储数据
 */
public class PersistenceData {

    /**
     * Single shared instance, created on the first getInstance call and kept for the life of the
     * process.
     */
    private static PersistenceData instance;

    /**
     * Synchronized so that two threads racing on the first call cannot build two instances with
     * separate contexts.
     */
    public static synchronized PersistenceData getInstance() {
        if (instance == null) {
            instance = new PersistenceData();
        }
        return instance;
    }

    /**
     * Application context used by nearly every store lookup here; it stays null until setContext
     * runs.
     */
    private Context mContext;

    /**
     * Keeps the application context rather than the caller's, so an Activity passed in is not
     * held. Each call also adds one to AppOpenCount, so calling it twice in one launch counts two
     * opens.
     */
    public void setContext(Context context) {
        mContext = context.getApplicationContext();
        updateAppOpenCount();
    }

    public Context getContext() {
        return mContext;
    }

    /***
     * 是否新的一天(与上次记录的时间相比已跨天)
     */
    public boolean isNewDay() {
        LocalStorageHelp localStore = LocalStorageHelp.getInstance(mContext);
        String lastCacheTimeStr = localStore.getItem("TIME_DAY_FLAG");
        // With no stored flag, the current time is saved and the day counts as new. After that,
        // the flag moves only through updateDayTimeFlag, so this keeps returning true all day
        // until that is called.
        if (TextUtils.isEmpty(lastCacheTimeStr)) {
            localStore.setItem("TIME_DAY_FLAG", String.valueOf(System.currentTimeMillis()));
            return true;
        }

        boolean flag = false;

        long lastCacheMillis = Long.parseLong(lastCacheTimeStr);

        Date oldDate = new Date(lastCacheMillis);
        Date newDate = new Date();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        try {
            // Format-then-parse drops the time of day, so both dates become local midnight. If
            // parsing fails, the untruncated dates are compared instead.
            oldDate = sdf.parse(sdf.format(oldDate));
            newDate = sdf.parse(sdf.format(newDate));
        } catch (Exception e) {
        }

        // Only a later calendar day gives true. The same day, or a stored day in the future (for
        // example after the clock is set back), gives false.
        if (newDate.after(oldDate)) {
            flag = true;
        } else if (oldDate.after(newDate)) {
            flag = false;
        } else {
            flag = false;
        }

        return flag;
    }



    /**
     * Moves the reference time that isNewDay compares against to now; call it once the new-day
     * case has been handled.
     */
    public void updateDayTimeFlag(){
        LocalStorageHelp.getInstance(mContext).setItem("TIME_DAY_FLAG", String.valueOf(System.currentTimeMillis()));
    }

    public void checkIsNextDayStart(){
        // 检测是否为首次打开后的次日
        int dayInterval = GameUtil.getDayInterval(getApkInstallMillis());
        // Fires only when the interval is exactly 1. Because getApkInstallMillis saves the
        // first-open time if none exists, calling this on the first launch records that time and
        // fires nothing.
        if(  dayInterval == 1){
            ReflectionCallUtil.onGDTActionEvent("onNextDay");
        }
    }

    public boolean isShowBMatrixDialog(){
        // The && short-circuits, so on the first-open day isNewDay is not called and TIME_DAY_FLAG
        // is not seeded by this check.
        return GameUtil.getDayInterval(getApkInstallMillis()) > 0 && isNewDay();
    }

    /***
     * 首次打开时间
     */
    public long getApkInstallMillis(){
        LocalStorageHelp localStore = LocalStorageHelp.getInstance(mContext);
        String installMillisString = localStore.getItem("FIRST_OPPEN_TIME_01");
        // The first caller stores the current time and returns it. isNewUser writes the same key,
        // so whichever runs first fixes the first-open time.
        if(TextUtils.isEmpty(installMillisString)){
            long currentMillis = System.currentTimeMillis();
            localStore.setItem("FIRST_OPPEN_TIME_01", ""+currentMillis);
            return currentMillis;
        }

        return Long.parseLong(installMillisString);
    }

    /**
     * Both times are cut to local midnight before they are subtracted, so the count is in calendar
     * days and not in 24-hour spans. If parsing fails, the result is 0.
     */
    public static int getDayInterval(long currentTime, long oldTime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        Date d1 = new Date(oldTime);
        Date d2 = new Date(currentTime);
        Date oldDate = null;
        Date currentDate = null;
        try {
            oldDate = format.parse(format.format(d1));
            currentDate = format.parse(format.format(d2));
        } catch (Exception e) {
            return 0;
        }

        // Example: oldTime at 23:59 on one day and currentTime at 00:01 the next give midnights
        // one day apart, so 86400000 / 86400000 = 1. An oldTime later than currentTime gives a
        // negative count.
        return (int) ((currentDate.getTime() - oldDate.getTime()) / (24 * 60 * 60 * 1000));
    }

    public static int getDayInterval(long oldTime) {
        return getDayInterval(System.currentTimeMillis(), oldTime);
    }


    public boolean isGameCollect(String gameId) {
        LocalStorageHelp localStore = LocalStorageHelp.getInstance(mContext);
        String collcetString = localStore.getItem("collect");
        if (collcetString == null || collcetString.length() == 0) {
            return false;
        }
        List<GameRealData> collectList = JSONArray.parseArray(collcetString, GameRealData.class);
        for (GameRealData item : collectList) {
            // Matches on game_name, the field that CollectGameOrDisCollect fills from the game
            // info's id.
            if (item.game_name.equals(gameId)) {
                return true;
            }
        }
        return false;
    }

    public boolean CollectGameOrDisCollect(String gameId) {
        LocalStorageHelp localStore = LocalStorageHelp.getInstance(mContext);
        String collcetString = localStore.getItem("collect");
        List<GameRealData> collectList = new ArrayList<>();
        if (collcetString != null && collcetString.length() != 0) {
            collectList = JSONArray.parseArray(collcetString, GameRealData.class);
        }
        GameRealData oldItem = null;
        for (GameRealData item : collectList) {
            if (item.game_name.equals(gameId)) {
                oldItem = item;
            }
        }
        // Toggles the favourite. A game that is not listed is added at the front; a game that is
        // listed is removed. If DataManager has no info for the id, nothing is added, but the
        // collect request is still sent.
        if (oldItem == null) {
            GameInfo gameInfo = DataManager.getInstance().getGameInfo(gameId);
            if (gameInfo != null) {
                GameRealData item = new GameRealData(gameInfo.getId(), gameInfo.getName(), gameInfo.getImgurl(), gameInfo.getDownUrl(), gameInfo.getVersion(), "1");

                collectList.add(0, item);
            }
            // Sent on every add attempt, including one where no entry could be built.
            HttpUtils.sendCollectInfo(gameId);
        } else {
            collectList.remove(oldItem);
        }
        localStore.setItem("collect", JSON.toJSONString(collectList));

        // Reads the stored list back, so the return value is the new state. Example: adding a game
        // with no GameInfo returns false.
        return isGameCollect(gameId);
    }

    public void setMiAutoLoginEnble(Boolean isEnble){
        LocalStorageHelp localStore = LocalStorageHelp.getInstance(mContext);

        localStore.setItem("MiAutoLogin", isEnble?"1":"0");
    }


    public boolean IsMiAutoLogin(){
        LocalStorageHelp localStore = LocalStorageHelp.getInstance(mContext);
        String autoLoginString = localStore.getItem("MiAutoLogin");
        if (autoLoginString == null || autoLoginString.length() == 0) {
            return false;
        }
        return autoLoginString.equals("1");
    }

    public void saveRejectUserAgreementTime(){
        LocalStorageHelp localStore = LocalStorageHelp.getInstance(mContext);
        localStore.setItem("saveRejectUserAgreementTime", String.valueOf(System.currentTimeMillis()));
    }

    public boolean isAllowAgainShowUserAgreement(){
        LocalStorageHelp localStore = LocalStorageHelp.getInstance(mContext);
        String rejectTimeStr = localStore.getItem("saveRejectUserAgreementTime");
        if (TextUtils.isEmpty(rejectTimeStr)) {
            return true;
        }
        long rejectTimeMillis = Long.parseLong(rejectTimeStr);
        // True only once more than 24 hours have passed since the rejection. With a rejection at
        // time T, a check at T + 86400000 still gives false, and one a millisecond later gives
        // true.
        return !(System.currentTimeMillis() - (24*60*60*1000) <= rejectTimeMillis);
    }

    public void saveRequestPermissionsTime(){
        LocalStorageHelp localStore = LocalStorageHelp.getInstance(mContext);
        localStore.setItem("saveRequestPermissionsTime", String.valueOf(System.currentTimeMillis()));
    }

    public boolean isAllowAgainRequestPermissions(){
        LocalStorageHelp localStore = LocalStorageHelp.getInstance(mContext);
        String rejectTimeStr = localStore.getItem("saveRequestPermissionsTime");

        if (TextUtils.isEmpty(rejectTimeStr)) {
            return true;
        }
        long rejectTimeMillis = Long.parseLong(rejectTimeStr);
        // Same rule as the agreement check, but the window is two days (172800000 ms), which still
        // fits in an int before it is widened to long.
        return !(System.currentTimeMillis() - (2*24*60*60*1000) <= rejectTimeMillis);
    }

    public void saveUserAgreementStaus() {
        LocalStorageHelp localStore = LocalStorageHelp.getInstance(mContext);
        localStore.setItem("UserAgreementStaus", "1");
    }

    public boolean isConfirmUserAgreement(){
        LocalStorageHelp localStore = LocalStorageHelp.getInstance(mContext);
        String userAgreementStatusStr = localStore.getItem("UserAgreementStaus");
        if (TextUtils.isEmpty(userAgreementStatusStr)) {
            return false;
        }
        return userAgreementStatusStr.equals("1");
    }

    public void InitDefaultList() {
        // Only fills the list when DataManager has no games; a list that already has entries is
        // left alone. A missing or empty history becomes an empty list.
        if (DataManager.getInstance().getGameList().size() == 0) {
            // GameManager.setGameHistory keeps "history" in the store of game and user "100000".
            LocalStorageHelp localStore = LocalStorageHelp.getInstance(mContext, "100000", "100000");
            List<GameRealData> historyList = JSONArray.parseArray(localStore.getItem("history"), GameRealData.class);
            List<GameInfo> list = new ArrayList<>();
            for (GameRealData item : historyList == null ? new ArrayList<GameRealData>() : historyList) {
                list.add(new GameInfo(item.game_name, item.real_name, item.pic_url, item.down_url, item.version));
            }
            DataManager.getInstance().setGameList(list);
        }
    }


    /**
     * 是否本地标记的vip
     */
    public Boolean _getIsFakeVip() {
        LocalStorageHelp localStore = LocalStorageHelp.getInstance(mContext);
        String vip = localStore.getItem("vip");
        if (vip == null || vip.length() == 0) {
            return false;
        }
        return vip.equals("1");
    }

    public Boolean getIsVip() {
        // A locally set flag alone is enough, so true can come back with no login at all.
        return this._getIsFakeVip() || this._getIsVipReal();
    }

    /**
     * 是否真实vip
     */
    public Boolean _getIsVipReal() {
        LocalStorageHelp localStore = LocalStorageHelp.getInstance(mContext);

        String userString = localStore.getItem("login");
        if (userString != null && userString.length() != 0) {
            LoginInfo userInfo = JSONObject.parseObject(userString, LoginInfo.class);
            // A login record whose openId is empty never counts as a real VIP, whatever vipEndTime
            // holds.
            if (userInfo.getOpenId().length() == 0) {
                return false;
            }
            String vipEndTime = localStore.getItem("vipEndTime");
            if (vipEndTime == null || vipEndTime.length() == 0 || vipEndTime.equals("0")) {
                return false;

            }
            long tNow = new Date().getTime();
            // vipEndTime is stored in seconds, so it is scaled to milliseconds before comparing.
            // Example: a stored "100" becomes 100000 ms. The VIP is real only while that end time
            // is strictly after now.
            long tEnd = Long.parseLong(vipEndTime) * 1000;
            long res = tEnd - tNow;
            if (res > 0) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    public void setVip(Boolean isVip) {
        LocalStorageHelp localStore = LocalStorageHelp.getInstance(mContext);
        localStore.setItem("vip", isVip ? "1" : "0");
    }

    public Boolean getIsEducationVip() {
        // A real VIP always counts as an education VIP. The plain local vip flag is not consulted,
        // only educationvip.
        if (this._getIsVipReal()) {
            return true;
        }

        LocalStorageHelp localStore = LocalStorageHelp.getInstance(mContext);
        String vip = localStore.getItem("educationvip");
        if (vip == null || vip.length() == 0) {
            return false;
        }
        return vip.equals("1");
    }

    public void setEducationVip(Boolean isEducationVip) {
        LocalStorageHelp localStore = LocalStorageHelp.getInstance(mContext);
        localStore.setItem("educationvip", isEducationVip ? "1" : "0");
    }

    public boolean isNewUser(){
        LocalStorageHelp localStore = LocalStorageHelp.getInstance(mContext);
        String firstOpenTime = localStore.getItem("FIRST_OPPEN_TIME_01");
        // Returns true only on the call that first writes FIRST_OPPEN_TIME_01. Every later call,
        // or a call after getApkInstallMillis has written the key, returns false.
        if (firstOpenTime == null || firstOpenTime.length() == 0)
            {
                localStore.setItem("FIRST_OPPEN_TIME_01", String.valueOf(System.currentTimeMillis()));
                return true;
            }
        return false;
    }


    public String getLoginOpenId(){
        LocalStorageHelp localStore = LocalStorageHelp.getInstance(mContext);
        String user = localStore.getItem("login");
        if (user == null || user.length() == 0) {
            return "";
        }

        LoginInfo userInfo = JSONObject.parseObject(user, LoginInfo.class);
        if (userInfo.getOpenId().length() == 0) {
            return "";
        } else {
            return userInfo.getOpenId();
        }
    }

    public void saveGameMd5(Context context, String gameMd5){
        LocalStorageHelp.getInstance(context).setItem("firstGameMd5", gameMd5);
    }


    public String getGameMd5(Context context){
        return LocalStorageHelp.getInstance(context).getItem("firstGameMd5");
    }



    public boolean isNeedUpdateInstall(Context context, String md5){
        // Takes an explicit Context, as do saveGameMd5 and getGameMd5, so these do not depend on
        // mContext. With no saved hash, an install is always reported as needed.
        String firstGameMd5 = LocalStorageHelp.getInstance(context).getItem("firstGameMd5");
        if (firstGameMd5 == null || firstGameMd5.length() == 0) {
            return true;
        }
        return !firstGameMd5.equals(md5);
    }

    public void setNavigateList(String navigateListArrayStr){
        LocalStorageHelp.getInstance(mContext).setItem("NavigateList", navigateListArrayStr);
    }

    public String getNavigateList(){
        return LocalStorageHelp.getInstance(mContext).getItem("NavigateList");
    }

    /**
     *  缓存login请求到动态配置到localStore中
     * */
    public void cacheDynamicConfig(Object loginData){
        if (loginData != null) {
            // Stores loginData.toString(), so the object's string form must be valid JSON for
            // getDynamicConfig to read it back.
            LocalStorageHelp.getInstance(mContext).setItem("cacheLoginData", loginData.toString());
        }

    }

    /**
     *  获取该缓存的动态配置
     * */

    public Map<String, Object> getDynamicConfig(){
        String cacheLoginDataStr = LocalStorageHelp.getInstance(mContext).getItem("cacheLoginData");
        if (TextUtils.isEmpty(cacheLoginDataStr)) {
            return null;
        }
        // Returns a fastjson JSONObject, which is a Map, or null when nothing has been cached.
        return JSON.parseObject(cacheLoginDataStr);
    }


    public String getTempOpenId(){
        LocalStorageHelp localStore = LocalStorageHelp.getInstance(mContext);
        String openId = localStore.getItem("tempOpenId");
        if (TextUtils.isEmpty(openId)) {
            return "";
        }
        return openId;
    }

    public void setTempOpenId(String openId){
        LocalStorageHelp.getInstance(mContext).setItem("tempOpenId", openId);
    }


    public  void updateQuietDownloadOkList(String gamePkgName){
        List<String> gameList = new ArrayList<>();
        LocalStorageHelp localStore = LocalStorageHelp.getInstance(mContext);
        String quietDownloadOkListStr = localStore.getItem("QuietDownloadOkList");

        if ( quietDownloadOkListStr == null || quietDownloadOkListStr.length() == 0) {
            gameList.add(gamePkgName);
        }else{
            // Appends without checking for duplicates, so the same package name can be listed more
            // than once.
            gameList  = JSONObject.parseArray(quietDownloadOkListStr, String.class);
            gameList.add(gamePkgName);
        }
        localStore.setItem("QuietDownloadOkList", JSON.toJSONString(gameList));
    }


    public String getDeleGamePath(){
        LocalStorageHelp localStore = LocalStorageHelp.getInstance(mContext);
        String gameListInfoStr = localStore.getItem("GAME_PLAY_INFO");
        if ( gameListInfoStr == null || gameListInfoStr.length() == 0) {
           return null;
        }else{

            List<HashMap> gameInfoList = new ArrayList<>();
            //    获取已经下载的小游戏
            JSONArray parseArray = (JSONArray) JSON.parse(gameListInfoStr);
            for (int i=0; i<parseArray.size(); i++){
                HashMap hashMap = JSONObject.parseObject(JSONObject.toJSONString(parseArray.get(i)), HashMap.class);
                gameInfoList.add(hashMap);
             }

            if (gameInfoList.size() > 0) {
                // Pops the oldest entry and writes the rest back, so each call hands out a
                // different game directory until the list is empty. Each entry needs a gameId
                // field. The path is built under the app's files directory, as
                // files/games/<gameId>.
                HashMap itemGameInfo = gameInfoList.remove(0);
                String gameId = itemGameInfo.get("gameId").toString();
                String filePath = mContext.getFilesDir().getPath() + "/games/" + gameId;
                localStore.setItem("GAME_PLAY_INFO", JSON.toJSONString(gameInfoList));
                gameInfoList.clear();
                return filePath;
            }else{
               return null;
            }
        }
    }

    public void saveDownLoadFailInfo(int errCode){
        try {
            String errStr = "";
            String[] errArray = {"", "连接服务器失败", "重复下载（已经有一个相同下载任务开启）", "磁盘空间不足", "设置了非WIFI环境不可以下载"};
            // errCode indexes the five-entry table, where index 0 is the empty text. A code
            // outside 0 to 4 throws, and the exception is caught and printed, so nothing is
            // pushed.
            errStr = errArray[errCode];
            DataStatistics.onPushData(mContext, "下载任务", errStr);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    public void saveDownLoadFailInfo(int errCode, String gameNmae){
        // Does nothing for a null or empty game name. Otherwise it works like the one-argument
        // form, with the game name appended to the message text.
        if(TextUtils.isEmpty(gameNmae)){
            return;
        }
        try {
            String errStr = "";
            String[] errArray = {"", "连接服务器失败", "重复下载（已经有一个相同下载任务开启）", "磁盘空间不足", "设置了非WIFI环境不可以下载"};
            errStr = errArray[errCode];
            DataStatistics.onPushData(mContext, "下载任务", errStr+gameNmae);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public void setInitTTMonitorStatus(int status){
        LocalStorageHelp.getInstance(mContext).setItem("isInitTTMonitor", String.valueOf(status));
    }

    public int getInitTTMonitorStatus(){
        LocalStorageHelp localStore = LocalStorageHelp.getInstance(mContext);
        String isInitTTMonitorStr = localStore.getItem("isInitTTMonitor");
        if (TextUtils.isEmpty(isInitTTMonitorStr)) {
            return -1;
        }

        // Returns -1 when no status was ever saved. Any other value is the integer that
        // setInitTTMonitorStatus stored.
        return Integer.parseInt(isInitTTMonitorStr);
    }


    public long getMiniGameInstallTime(String gameName){
        LocalStorageHelp localStore = LocalStorageHelp.getInstance(mContext, gameName, "100000");

        String first_open_time = localStore.getItem("MiniGameInstallTime");
        if (TextUtils.isEmpty(first_open_time)) {
            // Kept per game, in a store opened with the game name and "100000". Unlike the app's
            // first-open time, this value is in seconds.
            long seconds = System.currentTimeMillis() / 1000;
            localStore.setItem("MiniGameInstallTime", String.valueOf(seconds));
            return seconds;
        }
        return Long.valueOf(first_open_time);
    }



    /**
     * 记录app停留时间
     */
    static long startTime = System.currentTimeMillis();
    /**
     * Both fields are static. startTime is set once when the class loads and is not changed here,
     * so each saveAppUseTime call measures the span since class load, not since the previous save.
     */
    static long useTime = 0;

    String getSaveAppUseTimeKey(){
        long nowTime = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        try {
            // Key for today's usage, such as app_use_time_ followed by the yyyyMMdd date text; the
            // value stored under it is in milliseconds.
            return "app_use_time_"+format.format(new Date(nowTime));
        }catch (Exception e){
            return "";
        }
    }

    String getPreSaveAppUseTimeKey(){
        // Takes the date 24 hours before now, which gives the previous calendar day's key.
        long nowTime = System.currentTimeMillis()- 24*60*60*1000;
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        try {
            return "app_use_time_"+format.format(new Date(nowTime));
        }catch (Exception e){
            return "";
        }

    }

    public void saveAppUseTime(){
        // Adds the elapsed milliseconds to whatever is already stored for today. Example: 60000 ms
        // on top of a stored 120000 saves 180000.
        useTime = System.currentTimeMillis()-startTime;
        LocalStorageHelp localStore = LocalStorageHelp.getInstance(mContext);
        String possibleUseTimeKey = getSaveAppUseTimeKey();
        if (TextUtils.isEmpty(possibleUseTimeKey)) {
            return;
        }
        String originUseTimeStr = localStore.getItem(possibleUseTimeKey);

        long originUseTime = 0;
        if (TextUtils.isEmpty(originUseTimeStr)) {
            originUseTime = 0;
        }else{
            originUseTime = Long.parseLong(originUseTimeStr);
        }

        String newUseTimeStr = String.valueOf(useTime+originUseTime);
        localStore.setItem(possibleUseTimeKey, newUseTimeStr);
        Log.e("saveAppUseTime", "saveAppUseTime: "+ newUseTimeStr);
    }

    public void updateAppUseTime(int seconds){
        // Calls under 2 seconds are ignored. Otherwise seconds are turned into milliseconds and
        // added to today's total, so 30 adds 30000.
        if (seconds < 2 ) {
            return;
        }
        LocalStorageHelp localStore = LocalStorageHelp.getInstance(mContext);
        String possibleUseTimeKey = getSaveAppUseTimeKey();
        if (TextUtils.isEmpty(possibleUseTimeKey)) {
            return;
        }

        String originUseTimeStr = localStore.getItem(possibleUseTimeKey);
        long originUseTime = TextUtils.isEmpty(originUseTimeStr)?0:Long.parseLong(originUseTimeStr);
        // seconds * 1000 is int arithmetic and is widened to long only after it is multiplied.
        String newUseTimeStr = String.valueOf(originUseTime+(seconds*1000));
        Log.d("updateAppUseTime", "updateAppUseTime: "+ newUseTimeStr);
        localStore.setItem(possibleUseTimeKey, newUseTimeStr);

    }


    /**
     * 拿到前一天使用时间（分钟）
     */
    public float getPreDayUseMin(){
        LocalStorageHelp localStore = LocalStorageHelp.getInstance(mContext);
        String preDayKey = getPreSaveAppUseTimeKey();

        if (TextUtils.isEmpty(preDayKey)) {
            return  5f;
        }
        String useTimeStr = localStore.getItem(preDayKey);
        if (TextUtils.isEmpty(useTimeStr)) {
            return  5f;
        }

        long useTimeMillis = Long.parseLong(useTimeStr);

        // The division is done on longs, so the result is whole minutes before the float
        // conversion. Example: 150000 ms gives 2.0. With no key or no value for the day, 5 is
        // returned instead.
        float useTimeMin = useTimeMillis/60/1000;

        return useTimeMin;
    }


    /**
     * 是否是新用户
     */
    public boolean isNewuser(){
        LocalStorageHelp localStore = LocalStorageHelp.getInstance(mContext);
        // A user that updateNewuserStatus marked is no longer new.
        if ("0".equals(localStore.getItem("NEW_USER_STATUS"))) {
            return false;
        }
        // Else AppOpenCount is read, so a user is new until a second setContext() call raises the
        // count past 1. No stored count also counts as new.
        String userStatus = localStore.getItem("AppOpenCount");
        if (!TextUtils.isEmpty(userStatus)) {
            Log.e("NEW_USER_STATUS", "NEW_USER_STATUS: "+userStatus);
            return userStatus.equals("1");
        }
        return true;
    }

    public void updateNewuserStatus(){
        LocalStorageHelp localStore = LocalStorageHelp.getInstance(mContext);
        // Once written, this key overrides the open count for good; nothing in this class clears
        // it.
        localStore.setItem("NEW_USER_STATUS", "0");
    }

    /**
     * 获取小游戏是否为线上版本
     */
    public boolean getIsOnlineVersionCache(){
        LocalStorageHelp localStore = LocalStorageHelp.getInstance(mContext);
        String isOnlineStr = localStore.getItem("IsOnlineVersionCache");
        if (!TextUtils.isEmpty(isOnlineStr)) {
            return isOnlineStr.equals("1");
        }
        return false;
    }

    public void saveIsOnlineVersionCache(boolean isOnline) {
        LocalStorageHelp localStore = LocalStorageHelp.getInstance(mContext);
        localStore.setItem("IsOnlineVersionCache", isOnline?"1":"0");
    }

    void updateAppOpenCount(){
        LocalStorageHelp localStore = LocalStorageHelp.getInstance(mContext);
        String appOpenCount = localStore.getItem("AppOpenCount");
        if (TextUtils.isEmpty(appOpenCount)) {
            //第一次
            localStore.setItem("AppOpenCount", "1");
        }else {
            // Increments the stored counter. The first run writes "1", which isNewuser treats as a
            // new user.
            localStore.setItem("AppOpenCount", String.valueOf(Integer.parseInt(appOpenCount)+1));
        }
    }

    /**
     * 是否需要更新小游戏
     *
     * @param gameName     小游戏标识
     * @param serverVersion 服务器获取版本号
     */
    public boolean isNeedUpdateMinigame(String gameName, String serverVersion){
        if (serverVersion == null || gameName == null) {
            return false;
        }

        String localVersion = getGameVersion(gameName);

        // With no local version on record, false is returned, so a game is only updated after
        // setGameVersion has stored a version for it.
        if (TextUtils.isEmpty(localVersion)) {
            return false;
        }
        return !localVersion.equals(serverVersion);
    }

    public void setGameVersion(String gameName, String version) {
        // The game name itself is the store key, so a game name that matches another key used here
        // would overwrite that item.
        LocalStorageHelp.getInstance(mContext).setItem(gameName, version);
    }

    public String getGameVersion(String gameName) {
        return  LocalStorageHelp.getInstance(mContext).getItem(gameName);
    }

    public LoginInfo getLoginInfo(){
        LocalStorageHelp localStore = LocalStorageHelp.getInstance(mContext);
        String userDataStr = localStore.getItem("login");
        if (userDataStr == null || userDataStr.length() == 0) {
            return null;
        }

        // Returns null when no login has been stored. Otherwise it is the parsed login record that
        // getLoginOpenId and _getIsVipReal also read.
        return JSONObject.parseObject(userDataStr, LoginInfo.class);
    }
}

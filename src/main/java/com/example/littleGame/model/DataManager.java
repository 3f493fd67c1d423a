package com.example.littleGame.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import wendu.dsbridge.CompletionHandler;

/**
 * What the app knows in memory during a run: the games (the list the page hands over, the server
 * list kept as the navigate list, and games started by URL), the recommended and matrix game ids,
 * the login answer, the server ad config and the push token.
 */
public class DataManager {

    /** Seconds since 1970 when the app process started. */
    public static int APP_OPEN_TIME = (int) (System.currentTimeMillis() / 1000);

    /** How many games the matrix dialog shows at most. */
    static final int JUZHEN_SIZE = 6;

    private static DataManager instance;

    public static synchronized DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    private List<GameInfo> gameList = new ArrayList<>();
    private List<Map<String, String>> navigateList = new ArrayList<>();
    private final List<GameInfo> tempGames = new ArrayList<>();
    private List<String> tuijianGameIds = new ArrayList<>();
    private List<String> matrixIcons = new ArrayList<>();
    private String cdnDomain = "";
    private Object androidLoginData;
    private JSONObject serverAdConfig = new JSONObject();
    private String pushToken = "";
    private boolean pushTokenSent = false;

    public List<GameInfo> getGameList() {
        return gameList;
    }

    public void setGameList(List<GameInfo> list) {
        gameList = list == null ? new ArrayList<GameInfo>() : list;
    }

    /**
     * The server's game list as HttpUtils.cacheGameList builds it (id, name, imgurl, downUrl,
     * version, type), or the page's navigate list.
     */
    public void setNavigateList(List<Map<String, String>> list) {
        navigateList = list;
    }

    /**
     * Every known game, the first entry of an id winning: the server's list (the latest versions),
     * the list set by setGameList, then the games started by URL.
     */
    private List<GameInfo> allGames() {
        List<GameInfo> games = new ArrayList<>();
        for (Map<String, String> item : navigateList) {
            if (item.get("id") != null) {
                games.add(new GameInfo(item.get("id"), item.get("name"), item.get("imgurl"), item.get("downUrl"), item.get("version")));
            }
        }
        games.addAll(gameList);
        games.addAll(tempGames);
        return games;
    }

    public GameInfo getGameInfo(String gameId) {
        for (GameInfo info : allGames()) {
            if (info.getId() != null && info.getId().equals(gameId)) {
                return info;
            }
        }
        return null;
    }

    /** The game's current version, or null for an unknown game. */
    public String getVersion(String gameId) {
        GameInfo info = getGameInfo(gameId);
        return info == null ? null : info.getVersion();
    }

    public String getGameUrl(String gameId) {
        GameInfo info = getGameInfo(gameId);
        return info == null ? null : info.getDownUrl();
    }

    /**
     * A game started by its download URL ".../<appId>/<version>/<version>.jet" becomes known under
     * that id and version, so its package path and version can be found.
     */
    public void addEudcationTempGame(String downUrl) {
        String[] parts = downUrl.split("/");
        if (parts.length < 3) {
            return;
        }
        String fileName = parts[parts.length - 1];
        String version = fileName.contains(".") ? fileName.substring(0, fileName.lastIndexOf('.')) : fileName;
        String appId = parts[parts.length - 3];
        if (getGameInfo(appId) == null) {
            tempGames.add(new GameInfo(appId, appId, "", downUrl, version));
        }
    }

    public void saveCdnDomain(String cdnDomain) {
        this.cdnDomain = cdnDomain;
    }

    public void saveTuijianGameIdList(String[] gameIds) {
        tuijianGameIds = new ArrayList<>(Arrays.asList(gameIds));
    }

    public void saveRandomMatrixIcons(List<String> icons) {
        matrixIcons = new ArrayList<>(icons);
    }

    /**
     * Up to JUZHEN_SIZE known games in random order: the matrix games, else the recommended ones,
     * else any.
     */
    public List<GameInfo> randomJuzhenData() {
        List<GameInfo> all = allGames();
        List<GameInfo> pool = pick(all, matrixIcons);
        if (pool.isEmpty()) {
            pool = pick(all, tuijianGameIds);
        }
        if (pool.isEmpty()) {
            pool = pick(all, null);
        }
        Collections.shuffle(pool);
        return pool.size() > JUZHEN_SIZE ? new ArrayList<>(pool.subList(0, JUZHEN_SIZE)) : pool;
    }

    /** The games whose id is in ids (any id when ids is null), each id once. */
    private List<GameInfo> pick(List<GameInfo> games, List<String> ids) {
        List<GameInfo> picked = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        for (GameInfo info : games) {
            String id = info.getId();
            if (!TextUtils.isEmpty(id) && !seen.contains(id) && (ids == null || ids.contains(id))) {
                seen.add(id);
                picked.add(info);
            }
        }
        return picked;
    }

    public boolean isAndroidLogin() {
        return androidLoginData != null;
    }

    public Object getAndroidLoginData() {
        return androidLoginData;
    }

    /** The login answer; its ad settings become the server ad config. */
    public void setLoginData(Object data) {
        androidLoginData = data;
        if (data != null) {
            saveServerAdConfig(data.toString());
        }
    }

    /**
     * Reads a JSON object; the settings are its "data" object when it has one, else the object
     * itself. Text that is not a JSON object leaves the config as it was.
     */
    void saveServerAdConfig(String config) {
        try {
            JSONObject json = JSON.parseObject(config);
            if (json != null) {
                JSONObject data = json.getJSONObject("data");
                serverAdConfig = data != null ? data : json;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The config's number under key; 0 when it is missing or not a number. */
    public int getServerAdConfig(String key) {
        try {
            return serverAdConfig.getIntValue(key);
        } catch (Exception e) {
            return 0;
        }
    }

    /** Stores the server ad config / login data the game page's client hands on. */
    public CompletionHandler<String> getNativeAdConfigSaveHandler() {
        return new CompletionHandler<String>() {
            @Override
            public void complete(String retValue) {
                if (retValue != null) {
                    saveServerAdConfig(retValue);
                }
            }

            @Override
            public void complete() {
            }

            @Override
            public void setProgressData(String value) {
            }
        };
    }

    /** Set by the push SDK's device token callback. */
    public void setPushToken(String token) {
        pushToken = token == null ? "" : token;
        pushTokenSent = false;
    }

    public String getPushToken() {
        return pushToken;
    }

    /** The token the first time it is asked for after it is set, then "", so the log sends it once. */
    public String getPushTokenOnce() {
        if (pushTokenSent) {
            return "";
        }
        pushTokenSent = !pushToken.isEmpty();
        return pushToken;
    }
}

/*
 * Manages one mini-game, keyed by appId, whose content can come from bundled assets, from a .jet
 * package, or from files unpacked under files/games/<appId>. runGame is the entry point: it
 * unpacks a bundled archive, downloads the game through LoadingDialog, or launches directly
 * through _runGame. _runGame opens a portrait or landscape activity and then records play history
 * and statistics. isGameExist sets isAssetsResouce, and getScreenDir reads it to decide whether to
 * read the entry page from assets. The constructor's package check leaves GamePackageManager's
 * static package type set, and getScreenDir depends on it. The context must be non-null at
 * construction, because the jet path is built from it at once.
 */
package com.example.littleGame.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.GameInfo;
import com.example.littleGame.model.GameRealData;
import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.service.DataStatistics;
import com.example.littleGame.ui.LoadingDialog;
import com.example.littleGame.utils.FileInner;
import com.example.littleGame.utils.GoToOtherGameManager;
import com.example.littleGame.utils.LocalStorageHelp;
import com.example.littleGame.utils.UUtils;
import com.example.littleGame.utils.ZipUtils;
import com.calsanex.txmxyy.R;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GameManager {

    /**
     * Static launch log shared by all instances; savePlayGame appends to it in launch order, and
     * getPrePlayGameName reads index 1.
     */
    static List<String> playHistory = new ArrayList<String>();
    /**
     * Held weakly so the manager does not keep an Activity alive; most methods call get() without
     * a null check and assume the context is still reachable.
     */
    private WeakReference<Context> mContextReference;
    private String appId = "";
    private String userId = GameUtil.USER_ID;

    /**
     * Set once in the constructor; true when a .jet package exists either in assets as
     * "<appId>.jet" or at getJetFilePath.
     */
    boolean isHasPackageResouce = false;
    private  String downloadUrl = "";

    /**
     * Stores the URL with ".zip" replaced by ".jet" (for example "g1.zip" becomes "g1.jet") and
     * registers that form with DataManager; runGame prefers this URL over DataManager's game URL
     * whenever it is non-empty.
     */
    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        this.downloadUrl = downloadUrl.replace(".zip",".jet");
        DataManager.getInstance().addEudcationTempGame(this.downloadUrl);
    }

    /**
     * appId must be assigned before the package check, because getJetFilePath reads it together
     * with the context.
     */
    public GameManager(Context context, String appid)  {
        super();

        setContext(context);
        appId = appid;

        // This call also sets GamePackageManager's static package type, which getPackageScreenDir
        // reads later in getScreenDir.
        isHasPackageResouce = GamePackageManager.isHasGameResouce(mContextReference.get(),this.appId,getJetFilePath());
    }

    /**
     * A null context is ignored, so any earlier reference is kept; if none was ever set,
     * mContextReference stays null.
     */
    public void setContext(Context context) {
        if (context != null) {
            mContextReference = new WeakReference<Context>(context);
        }
    }

    public void setAppId(String appid) {
        appId = appid;
    }

    /**
     * Removes the whole games tree, but only this appId's caches and users subdirectories.
     */
    public void  clearDir() {

        FileInner.DeleteFile( mContextReference.get().getFilesDir().getPath()+ "/" + "games" + "/");
        FileInner.DeleteFile(getRealFilePath("caches"));
        FileInner.DeleteFile(getRealFilePath("users"));
    }

    /**
     * Builds files/<appsubpath>/<appid>, so an empty appid such as createDirs("icons", "") yields
     * files/icons/; mkdirs also creates missing parents, and its result is ignored.
     */
    public void createDirs(String appsubpath, String appid) {
        if(null == mContextReference.get()){
            return;
        }
        String path = mContextReference.get().getFilesDir().getPath() + "/" + appsubpath + "/" + appid;
        File file = new File(path);
        if (file.exists() == false) {
            file.mkdirs();
        }
    }

    /**
     * Uses the appId argument, which may differ from this manager's own appId, to remove its
     * games, caches and users directories.
     */
    public void clearGamePath(String appId) {

        String gamePath = mContextReference.get().getFilesDir().getPath() + "/" + "games" + "/" + appId;
        String cachePath = mContextReference.get().getFilesDir().getPath() + "/" + "caches" + "/" + appId;
        String userPath = mContextReference.get().getFilesDir().getPath() + "/" + "users" + "/" + appId;
        FileInner.DeleteFile(gamePath);
        FileInner.DeleteFile(cachePath);
        FileInner.DeleteFile(userPath);
    }

    /**
     * Probes the asset "<appId>/<fileName>"; a missing asset, an empty one (available() is 0) or
     * any exception all count as absent.
     */
    boolean ExitAssets(String fileName)
    {
        String assetPath = String.format("%s/%s",this.appId,fileName);
        try (InputStream is  =  mContextReference.get().getAssets().open(assetPath)) {
            if (is != null && is.available() > 0 ) {
                return true;
            }
        } catch (Exception e) {

        }

        return false;
    }
    /**
     * Returns "" once the context is gone, so callers that append "/test.html" end up with a bare
     * root-relative path.
     */
    public String getRealFilePath(String subPath) {

        if (mContextReference.get() == null) {
            return "";
        }

        return mContextReference.get().getFilesDir().getPath() + "/" + subPath + "/" + appId;
    }

    public String getGameDirPath() {
        return mContextReference.get().getFilesDir().getPath() + "/" + "games";
    }

    /**
     * Returns "" when DataManager has no version; otherwise files/games/<appId>/<version>.jet, so
     * version "3" for game g1 gives .../games/g1/3.jet.
     */
    public String getJetFilePath() {

        String  version = DataManager.getInstance().getVersion(appId);
        if (TextUtils.isEmpty(version) == false) {
            return String.format("%s/games/%s/%s.jet",mContextReference.get().getFilesDir().getPath(),  this.appId,version);
        }
        return  "";
    }

    /**
     * Points at "cache", a different directory from the "caches" tree used by getRealFilePath.
     */
    public String getCacheDirPath() {
      return mContextReference.get().getFilesDir().getPath() + "/" + "cache";
   }


   /**
    * Asset entry pages win: finding one sets isAssetsResouce for getScreenDir. Otherwise, a .jet
    * package or either unpacked HTML file counts as the game being present.
    */
   public boolean isGameExist() {

        String testHtml = getGameEntryPath();
        String testHtml_h5 = getGameEntryPathH5();

        File file = new File(testHtml);
        File file_h5 = new File(testHtml_h5);

        if (testHtml.startsWith("/android_asset") || testHtml_h5.startsWith("/android_asset")) {
            isAssetsResouce = true;
            return true;
        } else if (isHasPackageResouce || file.exists() || file_h5.exists()) {
            return true;
        }
        return false;
    }

    public String getGameEntryPath()
    {
        // Bundled assets take precedence over the copy unpacked under files/games/<appId>.
        return ExitAssets("test.html") == true ? String.format("/android_asset/%s/%s",this.appId,"test.html") : this.getRealFilePath("games") + "/" + "test.html";
    }
    public String getGameEntryPathH5()
    {
       return ExitAssets("index.html") ? String.format("/android_asset/%s/%s",this.appId,"index.html") : this.getRealFilePath("games") + "/" + "index.html";
    }

    /**
     * Set to true only by isGameExist; it stays false until an asset entry page has been seen.
     */
    boolean isAssetsResouce = false;
    /**
     * Returns 0 for landscape and 1 for portrait, and _runGame opens a landscape activity for any
     * value other than 1. Package games are checked inside the package first. Otherwise the entry
     * HTML counts as landscape when the word "landscape" appears anywhere in its text.
     */
    public int getScreenDir() {

        if (isHasPackageResouce && mContextReference.get() != null) {

           String  screenDir = GamePackageManager.getPackageScreenDir(mContextReference.get(),this.appId,getJetFilePath());
           if (!TextUtils.isEmpty(screenDir))
           {
               // getPackageScreenDir returns only "landscape" or "", and "" falls through to the page
               // scan below.
               return screenDir.equals("landscape") == true ? 0 : 1;
           }
        }

        String content;
        // Non-H5 games read test.html; H5 games, whose appId ends in "_h5yy", read index.html.
        if (!this.isH5Game()) {
            String testHtml = getGameEntryPath();
            content = isAssetsResouce ? FileInner.readAssetFile(mContextReference.get(),testHtml) : FileInner.ReadFile(testHtml, "utf-8");
            if (content.indexOf("landscape") >= 0) {
                return 0;
            }
            return 1;
        } else {

            String indexHtml =  getGameEntryPathH5();
            content = isAssetsResouce ? FileInner.readAssetFile(mContextReference.get(),indexHtml) : FileInner.ReadFile(indexHtml, "utf-8");
            if (content.indexOf("landscape") >= 0) {
                return 0;
            }

            return 1;
        }
    }

    /**
     * Passes the version DataManager reports to PersistenceData, which decides whether it differs
     * from what was installed.
     */
    public boolean isNeedUpdateGame() {

        String version = DataManager.getInstance().getVersion(this.appId);
        return PersistenceData.getInstance().isNeedUpdateMinigame(appId,version);
    }

    /**
     * Three branches: if the game is missing, unpack a bundled archive or start a download; if it
     * is present but outdated and the network is up, download again; otherwise launch at once.
     */
    public void runGame() {

        // Resolves to files/caches/<appId>; updates unpack there when the game has no .jet
        // package.
        String cachePath = "wx://cache";
        cachePath = parseRealPath(cachePath);

        // The context must be an Activity here, because LoadingDialog needs it and its
        // loading_parent view.
        Activity activity = (Activity) mContextReference.get();

        if (isGameExist() == false) {
            // Finds the asset name to look for: "<appId>.zip" when DataManager has no URL,
            // otherwise the URL with a fixed base prefix stripped.
            String url = DataManager.getInstance().getGameUrl(appId);
            String downloadName = "";
            if(TextUtils.isEmpty(url))
            {
                downloadName = String.format("%s.zip",this.appId);
            }else{
                downloadName = url.replace("https://games.example/erge/","");
            }

            if (TextUtils.isEmpty(downloadName)) {
                downloadName  = downloadName.replace(".zip", ".jet");
            }

            // Bundled archive route: it is unpacked on the calling thread while the dialog is
            // shown, then the game is launched. Any exception is only printed, and the dialog is
            // closed either way.
            if (FileInner.ExitsAsset(mContextReference.get(),downloadName)) {

                LoadingDialog dialog = new LoadingDialog(activity, activity.findViewById(R.id.loading_parent));
                dialog.showUnziping();

                InputStream is;
                try {
                    DataStatistics.onPushData(mContextReference.get(), "儿歌主进程", "解压游戏包");
                    is = mContextReference.get().getAssets ().open(downloadName);
                    String path = mContextReference.get().getFilesDir().getPath() + "/games" + "/" + this.appId + "/";
                    // The target directory must exist before unZipByStream writes into it.
                    createDirs("games", this.appId);
                    ZipUtils.unZipByStream(is, path);
                    _runGame();
                    // Stores the current version as installed, so that later isNeedUpdateGame
                    // checks compare against the bundled copy.
                    String  version  = DataManager.getInstance().getVersion(appId);
                    PersistenceData.getInstance().setGameVersion(appId,version);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                dialog.quit();
            }
            else
                {
                    // Download route: LoadingDialog.load receives the URL, target directory and
                    // appId, and no launch happens here. Nothing happens at all if the activity is
                    // null or finishing.
                    String gameUrl = DataManager.getInstance().getGameUrl(appId);
                    String  loadUrl = TextUtils.isEmpty(downloadUrl) == false ? downloadUrl : gameUrl;
                    // Downloads always request the .jet form of the URL.
                    loadUrl = loadUrl.replace(".zip",".jet");

                    String unzipPath = getGameDirPath() + "/" + this.appId;

                        if (activity != null && !activity.isFinishing()) {
                        DataStatistics.onPushData(activity, "erge", "下载游戏包开始");
                        LoadingDialog dialog = new LoadingDialog(activity, activity.findViewById(R.id.loading_parent));
                        dialog.load(loadUrl, unzipPath,this.appId);
                    }
                }
        } else if (isNeedUpdateGame() && UUtils.isOpenNetwork( mContextReference.get())) {

            String url = DataManager.getInstance().getGameUrl(appId);
            url = TextUtils.isEmpty(downloadUrl) == false ? downloadUrl : url;

            // Games with a .jet package update in place under the games directory; others unpack
            // into the resolved cache path.
            String unzipPath =isHasPackageResouce ? (getGameDirPath() + "/" + this.appId) : cachePath;
            if (activity != null && !activity.isFinishing()) {
                DataStatistics.onPushData(activity, "erge", "下载游戏包开始");
                LoadingDialog dialog = new LoadingDialog(activity, activity.findViewById(R.id.loading_parent));
                dialog.load(url, unzipPath , this.appId);
            }

        } else {
            _runGame();
        }
    }


    /**
     * Order matters: copy the main script for non-H5 games, start the activity that matches the
     * screen direction, record history and statistics, then optionally finish the launching
     * activity.
     */
    private void _runGame() {

        DataStatistics.onPushData(mContextReference.get(), "儿歌主进程", "启动小游戏");

        if (this.isH5Game() == false) {
            String gamePath = mContextReference.get().getFilesDir().getPath() + "/" + "games" + "/" + appId + "/";
            GoToOtherGameManager.getInstance().CopyMainJSToGamePath(mContextReference.get(), gamePath);
        }

        int  screenDir = getScreenDir();
        if (screenDir == 1) {
            // Portrait (screenDir 1) passes false to ActivityStack; landscape passes true, and
            // ActivityStack returns the activity class for that appId.
            Class activityClass = ActivityStack.getInstance().getOpenActivityClass(false,this.appId);
            Intent intent = new Intent(mContextReference.get(), activityClass);
            intent.putExtra("gameid", appId);
            // Always sends "0" as userid, not the userId field.
            intent.putExtra("userid", "0");
            mContextReference.get().startActivity(intent);

        } else {

            Class activityClass = ActivityStack.getInstance().getOpenActivityClass(true,this.appId);
            Intent intent = new Intent(mContextReference.get(), activityClass);
            intent.putExtra("gameid", appId);
            intent.putExtra("userid", "0");
            mContextReference.get().startActivity(intent);
        }

        savePlayGame(appId);
        updateMiniGamePlayCount();
        updateGamePlayInfo();

        // Finishing comes after startActivity, so the game activity is already requested when the
        // caller closes.
        if (GameUtil.isNeedCloseMainWindow() && mContextReference.get() != null) {
            Activity activity =  (Activity) mContextReference.get();
            activity.finish();
        }
    }

    public void runGameTestAdnroid(String appId) {

    }
    /**
     * Skips the existence and update checks and launches whatever files are present.
     */
    public void runGameTest() {
        _runGame();
    }

    /**
     * Keeps the count as a decimal string: the first launch stores "1" and later launches parse it
     * and add one. The "second launch" statistics event fires only when the count reaches 2. A
     * non-numeric stored value makes parseInt throw.
     */
    private void updateMiniGamePlayCount() {
        LocalStorageHelp localStorageHelp = LocalStorageHelp.getInstance(mContextReference.get(), "100000", GameUtil.USER_ID);
        String playCount = localStorageHelp.getItem("GAME_PLAY_COUNT");
        if (playCount == null || playCount.length() == 0) {
            localStorageHelp.setItem("GAME_PLAY_COUNT", "1");
        } else {
            int nPlayCount = Integer.parseInt(playCount) + 1;
            if (nPlayCount == 2) {
                DataStatistics.onPushData(mContextReference.get(), "儿歌主进程", "启动二次小游戏");
            }
            localStorageHelp.setItem("GAME_PLAY_COUNT", "" + nPlayCount);
        }
    }

    /**
     * Returns -1 when item1 is null, lacks playTime, or is older than or equal to item2, and 1
     * otherwise. Because the sort swaps on -1, newer entries move forward. For example, playTime
     * 100 against 200 gives -1, so 200 comes first.
     */
    int compare(HashMap<String, Object> item1, HashMap<String, Object> item2) {
        if (item1 == null && item2 == null) {
            return 1;
        }

        if (item1 == null || item1.containsKey("playTime") == false) {
            return -1;
        }

        if (item2 == null || item2.containsKey("playTime") == false) {
            return 1;
        }

        try {
            long time1 = Long.parseLong(item1.get("playTime").toString());
            long time2 = Long.parseLong(item2.get("playTime").toString());
            long ret = time1 - time2;
            if (ret <= 0) {
                return -1;
            } else {
                return 1;
            }
        } catch (Exception err) {
            err.printStackTrace();
        }

        return 0;
    }

    /**
     * Maintains GAME_PLAY_INFO, a JSON array of {gameId, playTime}: one entry per game, this
     * game's time set to now, sorted newest first.
     */
    public void updateGamePlayInfo() {
        LocalStorageHelp localStorageHelp = LocalStorageHelp.getInstance(mContextReference.get(), "100000", GameUtil.USER_ID);
        if (localStorageHelp == null) {
            return;
        }
        String playInfoStr = localStorageHelp.getItem("GAME_PLAY_INFO");
        List<HashMap<String, Object>> playList = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> newPlayInfo = new HashMap<String, Object>();
        newPlayInfo.put("gameId", this.appId);
        newPlayInfo.put("playTime", System.currentTimeMillis());
        if (playInfoStr != null && playInfoStr.length() != 0) {
            // Each element is turned back into JSON text and reparsed as a HashMap; empty objects
            // are dropped.
            JSONArray playInfoList = (JSONArray) JSON.parse(playInfoStr);
            for (int i = 0; i < playInfoList.size(); i++) {
                Object playInfoObj = playInfoList.get(i);
                String playInfoText = JSONObject.toJSONString(playInfoObj);
                HashMap<String, Object> playInfo = JSONObject.parseObject(playInfoText, HashMap.class);
                if (!playInfo.isEmpty()) {
                    playList.add(playInfo);
                }
            }

            boolean haveFound = false;
            for (HashMap<String, Object> item : playList) {
                // Assumes every stored entry has a gameId; the first match takes the new
                // timestamp.
                if (item.get("gameId").equals(this.appId)) {
                    item.put("playTime", newPlayInfo.get("playTime"));
                    haveFound = true;
                    break;
                }
            }

            if (!haveFound) {
                playList.add(newPlayInfo);
            }

            // Bubble sort so the most recently played game comes first
            int i = 0;
            int j = 0;
            // After pass i, the i+1 oldest entries sit at the end. For example, [g1:100, g2:300,
            // g3:200] becomes [g2:300, g3:200, g1:100].
            for (i = 0; i < playList.size() - 1; i++) {
                for (j = 0; j < playList.size() - i - 1; j++) {
                    if (compare(playList.get(j), playList.get(j + 1)) == -1) {
                        HashMap<String, Object> temp = playList.get(j);
                        playList.set(j, playList.get(j + 1));
                        playList.set(j + 1, temp);
                    }
                }
            }


            localStorageHelp.setItem("GAME_PLAY_INFO", JSON.toJSONString(playList));
            playList.clear();

        } else {
            playList.add(newPlayInfo);
            localStorageHelp.setItem("GAME_PLAY_INFO", JSON.toJSONString(playList));
        }
    }

    /**
     * Keeps "history" newest first, deduplicated by game_name rather than id: the last matching
     * index is removed and the new entry is inserted at 0. Nothing is stored when DataManager has
     * no GameInfo for the appId.
     */
    public void setGameHistory(String appId)
    {
        GameInfo gameInfo = DataManager.getInstance().getGameInfo(appId);
        if(gameInfo!=null) {
            GameRealData gameRealData = new GameRealData(gameInfo.getId(),gameInfo.getName(),gameInfo.getImgurl(),gameInfo.getDownUrl(),gameInfo.getVersion(),"1");
            List<GameRealData> gameHistoryList = new ArrayList<>();
            int repeatIndex = -1;
            LocalStorageHelp localStorageHelp = LocalStorageHelp.getInstance(mContextReference.get(), "100000", GameUtil.USER_ID);
            String history = localStorageHelp.getItem("history");
            // When no list is parsed (null), history starts empty.
            List<GameRealData> list = JSONArray.parseArray(history, GameRealData.class);
            if (list != null) {
                gameHistoryList = list;

                for (int i = 0; i < gameHistoryList.size(); i++) {
                    if (gameHistoryList.get(i).game_name.equals(gameRealData.game_name)) {
                        repeatIndex = i;
                    }
                }
            }

            if(repeatIndex!=-1)
            {
                gameHistoryList.remove(repeatIndex);
            }

            gameHistoryList.add(0, gameRealData);
            localStorageHelp.setItem("history", JSON.toJSONString(gameHistoryList));
        }
    }
    /**
     * H5 games are recognised only by the "_h5yy" suffix.
     */
    public boolean isH5Game() {
        return appId.length() > 0 && appId.endsWith("_h5yy");
    }

    /**
     * When the asset "<appId>/<url>" exists, returns url itself, a relative name without an
     * /android_asset prefix; otherwise returns a path under files/games/<appId>.
     */
    private String tranforRealPath(String url) {

        String path = this.getRealFilePath("games") + "/" + url;
        if (ExitAssets(url)) {
            path = url;
        }

        return path;
    }

    public String parseRealPath(String url) {

        if (url.startsWith("/data")) {
            return url;
        }

        if (url.startsWith("wx://cache")) {
            return url.replace("wx://cache", this.getRealFilePath("caches"));
        }
        if (url.startsWith("wx://user")) {
            return url.replace("wx://user", this.getRealFilePath("users"));
        }

        url = tranforRealPath(url);
        return url;
    }

    public void  destory()
    {
    }

    /**
     * Replaces the context even with null. No directories are created when appId or userId is
     * empty; users and caches are keyed by userId here, whereas getRealFilePath keys them by
     * appId.
     */
    public void initGame(Context context) {

        mContextReference = new WeakReference<Context>(context);

        if ("".equals(this.appId) || "".equals(this.userId)) {
            return;
        }

        createDirs("games", this.appId);
        createDirs("users", this.userId);
        createDirs("caches", this.userId);
        createDirs("icons", "");
    }
    /**
     * Empty or null ids are not recorded.
     */
    static void savePlayGame(String appId) {
        if (!TextUtils.isEmpty(appId)) {
            playHistory.add(appId);
        }
    }

    /**
     * Returns the game recorded second in this process, or null when fewer than two launches have
     * been recorded.
     */
    public static String getPrePlayGameName() {
        if (playHistory.size() > 1) {
            return playHistory.get(1);
        }
        return null;
    }


}

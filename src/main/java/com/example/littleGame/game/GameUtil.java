package com.example.littleGame.game;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.example.littleGame.BaseActivity;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.GameInfo;
import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.utils.FileInner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.AllAppTask;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;

/**
 * One per screen: the game the screen shows (its GameManager for paths, its GamePackageManager for
 * a .jet package) and the screen's webview, plus the app-wide state the screens share.
 */
public class GameUtil {

    public static boolean IS_QUICK_DEBUG = false;
    /** The same user id GameManager keys the shared stores with. */
    static final String USER_ID = "100000";

    private static CompletionHandler<String> wechatAppPayHandle;
    private static int appVersionCode = 0;
    /** Screens whose GameUtil is alive, newest last. */
    private static final List<GameUtil> liveUtils = new ArrayList<>();

    private final String appId;
    private final WeakReference<Activity> mActivity;
    private final DWebView mDwebView;
    private final GameManager mGameManager;
    private final GamePackageManager mGamePackageManager;
    private boolean webGlLost = false;
    private boolean subGame = false;
    private boolean useNoadTicket = false;

    public GameUtil(String appId, DWebView webView, Activity activity) {
        this.appId = appId;
        mDwebView = webView;
        mActivity = new WeakReference<>(activity);
        mGameManager = new GameManager(activity, appId);
        mGamePackageManager = new GamePackageManager(activity, this);
        synchronized (liveUtils) {
            liveUtils.add(this);
        }
    }

    public static Activity getCurrentActivity() {
        synchronized (liveUtils) {
            return liveUtils.isEmpty() ? null : liveUtils.get(liveUtils.size() - 1).mActivity.get();
        }
    }

    public static boolean isDebug(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isOnlineVersion() {
        return PersistenceData.getInstance().getIsOnlineVersionCache();
    }

    public static void setOnlineVersion(boolean onlineVersion) {
        PersistenceData.getInstance().saveIsOnlineVersionCache(onlineVersion);
    }

    public static CompletionHandler<String> getWechatAppPayHandle() {
        return wechatAppPayHandle;
    }

    public static void setWechatAppPayHandle(CompletionHandler<String> handle) {
        wechatAppPayHandle = handle;
    }

    /** Umeng starts fully only after the agreement; before it, sharing has no SDK to use. */
    public static void checkIsNeedInitUM(Context context) {
        if (PersistenceData.getInstance().isConfirmUserAgreement()) {
            AllAppTask.initUM(context);
        }
    }

    /** No ad SDK is in this build, so no interstitial is due. */
    public static boolean needShowInterstitialAd() {
        return false;
    }

    /** Starting a game leaves the screen that started it open. */
    public static boolean isNeedCloseMainWindow() {
        return false;
    }

    public static int getDayInterval(long oldTime) {
        return PersistenceData.getDayInterval(oldTime);
    }

    public String getAppId() {
        return appId;
    }

    public String getUserId() {
        return USER_ID;
    }

    public DWebView getmDwebView() {
        return mDwebView;
    }

    public GamePackageManager getGamePackageManager() {
        return mGamePackageManager;
    }

    public String parseRealPath(String url) {
        return mGameManager.parseRealPath(url);
    }

    public String getRealFilePath(String subPath) {
        return mGameManager.getRealFilePath(subPath);
    }

    public String getJetFilePath() {
        return mGameManager.getJetFilePath();
    }

    public String getGameEntryPath() {
        return mGameManager.getGameEntryPath();
    }

    public void createDirs(String appsubpath, String appid) {
        mGameManager.createDirs(appsubpath, appid);
    }

    public void clearGamePath(String appId) {
        mGameManager.clearGamePath(appId);
    }

    public String getGameDirPath() {
        return mGameManager.getGameDirPath();
    }

    public boolean isH5Game() {
        return mGameManager.isH5Game();
    }

    /** A mini game of the game list (the main game and the mall are not); H5 games count apart. */
    public boolean isGame() {
        return !isH5Game() && DataManager.getInstance().getGameInfo(appId) != null;
    }

    /**
     * Loads the game's entry: a .jet package through the url the WriteHandlingWebViewClient
     * intercepts (answered by GamePackageManager.ReadFileByWebUrl), else the entry page from
     * assets or from files.
     */
    public void webviewLoad(DWebView webView) {
        String url;
        if (mGamePackageManager.isPackageResouce()) {
            url = "file://" + getGameDirPath() + "/" + appId + "/test.html";
        } else {
            url = "file://" + (isH5Game() ? mGameManager.getGameEntryPathH5() : getGameEntryPath());
        }
        webView.loadUrl(url);
    }

    /** Runs the app's project.js (an asset, when the build ships one) in the finished page. */
    public void loadProjectJs(String url) {
        Activity activity = mActivity.get();
        if (activity == null || mDwebView == null || !FileInner.ExitsAsset(activity, "project.js")) {
            return;
        }
        mDwebView.evaluateJavascript(FileInner.readAssetFile(activity, "project.js"));
    }

    /** The asset path of a game file given relative to the game. */
    public String createAssetsReadPath(String filePath) {
        return String.format("%s/%s", appId, filePath);
    }

    public boolean existGameFile(String filePath) {
        if (mGamePackageManager.exists(filePath)) {
            return true;
        }
        String path = parseRealPath(filePath);
        if (path.startsWith("/")) {
            return FileInner.Exists(path);
        }
        return FileInner.ExitsAsset(mActivity.get(), createAssetsReadPath(path));
    }

    public boolean isWebGlLost() {
        return webGlLost;
    }

    public void setWebGlLost(boolean lost) {
        webGlLost = lost;
    }

    public boolean isSubGame() {
        return subGame;
    }

    public void setSubGame(boolean subGame) {
        this.subGame = subGame;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public void setAppVersionCode(int versionCode) {
        appVersionCode = versionCode;
    }

    /** The game's icon from the game list (the share thumbnail), "" when the list lacks it. */
    public String getIconPath() {
        GameInfo info = DataManager.getInstance().getGameInfo(appId);
        return info == null || info.getImgurl() == null ? "" : info.getImgurl();
    }

    /** The name statistics use: the game list's name, else the game id. */
    public String getGameName() {
        GameInfo info = DataManager.getInstance().getGameInfo(appId);
        return info == null || TextUtils.isEmpty(info.getName()) ? appId : info.getName();
    }

    public void upadteUseNoadTicketStatus() {
        Activity activity = mActivity.get();
        useNoadTicket = activity instanceof BaseActivity && ((BaseActivity) activity).tryUseNoAdTicket();
    }

    public boolean isOpenSplashAd() {
        return !useNoadTicket;
    }

    public boolean isMobileConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public boolean isWifi() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private NetworkInfo activeNetwork() {
        Activity activity = mActivity.get();
        if (activity == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** Closes every game screen and the app's own screens, as the main screen's exit does. */
    public void quitApp() {
        final Activity activity = mActivity.get();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActivityStack.getInstance().clearAllMinigame();
                AllAppTask.onAppExit(activity);
                activity.finishAffinity();
            }
        });
    }

    public void destory() {
        synchronized (liveUtils) {
            liveUtils.remove(this);
        }
        mGamePackageManager.destory();
        mGameManager.destory();
    }
}

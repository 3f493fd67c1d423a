/*
 * Bridges a web page running in a WebView to native Android features: each method marked
 * @JavascriptInterface is callable from script. Each bridge method receives its arguments as an
 * org.json JSONObject, then either returns a value directly or reports later through a dsbridge
 * CompletionHandler. File calls first turn script-side virtual paths into real ones with
 * GameUtil.parseRealPath, then hand the work to background task objects or FileInner. Game
 * launches go through GameManager on the UI thread, while login, payment, sharing and mall screens
 * are passed on to the hosting BaseActivity. The constructor registers a process-wide network-loss
 * listener and caches the activity's GameUtil, which most file calls depend on.
 */
package com.example.littleGame.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSONArray;
import com.calsanex.txmxyy.BuildConfig;
import com.example.littleGame.BaseActivity;
import com.example.littleGame.CommonMallActivity;
import com.example.littleGame.MainGameActivity;
import com.example.littleGame.MiniGameLandscape;
import com.example.littleGame.MiniGamePortrait;
import com.example.littleGame.MyApplication;
import com.example.littleGame.StartGameActivity;
import com.example.littleGame.game.ActivityStack;
import com.example.littleGame.game.GameManager;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.GameInfo;
import com.example.littleGame.model.PayInfo;
import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.ui.ShowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.javascript.AllAppTask;
import org.cocos2dx.javascript.LoggerSelf;
import org.cocos2dx.javascript.ProtocolWebViewActivity;
import org.cocos2dx.javascript.service.SdkManager;
import org.cocos2dx.javascript.utils.AppSizeUtils;
import org.cocos2dx.javascript.utils.ReflectionCallUtil;
import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;

/**
 * Many bridge methods cast mContent to BaseActivity, Activity or StartGameActivity without
 * checking, so those calls only succeed when the context given to the constructor is of that type.
 */
public class JsApi {
    /**
     * Set only by update(), and only when the context is a BaseActivity; every path-resolving
     * method dereferences it, so for any other context it stays null.
     */
    GameUtil mGameUtil;
    Context mContent;
    /**
     * Timestamp in milliseconds used to debounce game launches: runMiniGame and runPreMiniGame
     * ignore calls that arrive within 2000 ms of it. Because the constructor sets it, launches in
     * the first two seconds after creation are ignored too.
     */
    private long preOpenTime;

    /**
     * Shared across all instances: set by each network loss and cleared once the tip is shown, so
     * that several delayed checks started in a row show the dialog only once.
     */
    private static boolean isNeedTip=false;
    /**
     * The one network callback of the process. Each new JsApi replaces the last one's, so
     * callbacks don't pile up and an activity gone since is let go.
     */
    private static ConnectivityManager.NetworkCallback networkCallback;

    /**
     * Order matters: the listener is registered first, then update() caches the GameUtil that the
     * file bridge methods use.
     */
    public JsApi(Context context) {
        this.preOpenTime = System.currentTimeMillis();
        this.mContent = context;
        netStateListen(context);
        update();
    }

    /**
     * Casts the context to Activity and posts the dialog to the UI thread, because callers such as
     * the network timer run on a background thread. The confirm button only closes the dialog.
     */
    public void tip(Context context, String tip_text){
        Activity a= (Activity) context;
        a.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new android.app.AlertDialog.Builder(a)
                        .setTitle("信息提示")
                        .setMessage(tip_text)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {

                            }
                        }).show();
            }
        });
    }

    /**
     * Unregisters the previous static callback before creating a new one, so only the latest
     * instance listens. On API 26 and above it follows the default network; on API 21 to 25 it
     * watches networks matching an empty request. Below API 21 nothing is registered.
     */
    public void netStateListen(Context context){
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (networkCallback != null) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
        }
        networkCallback = new ConnectivityManager.NetworkCallback(){
            @Override
            public void onLost(Network network) {
                super.onLost(network);
                // The flag is raised at once, but the check is deferred, so a short drop during a
                // network handover produces no dialog if a network is active again within a
                // second.
                isNeedTip=true;

                // A fresh Timer is made for each loss, and its task cancels it after one run so
                // the timer thread ends.
                Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                        // Uses the foreground activity from GameUtil rather than mContent, so the
                        // tip appears over whatever screen is showing when the second passes.
                        if(isNeedTip&&activeNetwork==null){
                            isNeedTip=false;
                            tip(GameUtil.getCurrentActivity(),"网络不可达，请检查网络状况，并稍后重试。(-10)");
                        }
                        timer.cancel();
                    }
                };
                timer.schedule(task,1000);

            }


        };
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            connectivityManager.registerDefaultNetworkCallback(networkCallback);

        }else if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().build(),networkCallback);

        }
    }

    /**
     * Call again if the hosting activity replaces its GameUtil, since this class keeps its own
     * reference.
     */
    public void update() {
        if(mContent instanceof BaseActivity){
            mGameUtil = ((BaseActivity)mContent).getGameUtil();
        }
    }

    /**
     * Echo method for checking the bridge wiring: the synchronous form returns the marked-up
     * argument directly, while the two asynchronous forms below complete the handler instead.
     */
    @JavascriptInterface
    public String testSyn(Object msg) {
        return msg + "［syn call］";
    }

    @JavascriptInterface
    public void testAsyn(Object msg, CompletionHandler<String> handler) {
        handler.complete(msg + " [ asyn call]");
    }

    @JavascriptInterface
    public void testNoArgAsyn(Object msg, CompletionHandler<String> handler) {
        handler.complete("testNoArgAsyn   called [ asyn call]");
    }

    public String testNever(Object msg) throws JSONException {
        JSONObject jsonObject = (JSONObject) msg;
        return jsonObject.getString("msg") + "[ never call]";
    }

    @JavascriptInterface
    public void callProgress(Object args, final CompletionHandler<Integer> handler) {
        // Runs for 11 s with a 1 s tick, sending progress values 10, 9, 8 and so on, one per tick,
        // through setProgressData. onFinish then closes the call with complete(0).
        CountDownTimer timer = new CountDownTimer(11000, 1000) {
            int i = 10;

            @Override
            public void onTick(long millisUntilFinished) {
                handler.setProgressData(i--);
            }

            @Override
            public void onFinish() {
                handler.complete(0);
            }
        };
        timer.start();
    }

    @JavascriptInterface
    public String readFileSync(Object msg) throws JSONException, IOException {
        JSONObject jsonObject = (JSONObject) msg;
        String filePath = jsonObject.getString("name");
        filePath = mGameUtil.parseRealPath(filePath);
        Log.w("READFILE", "readFileSync  name: " + filePath);
        String result = "";
        if (mGameUtil.getGamePackageManager().isPackageResouce())
            result = mGameUtil.getGamePackageManager().ReadFileByCocosPath(filePath);
        else if (filePath.startsWith("/data"))
            result = FileInner.ReadFile(filePath, "utf-8");
        else
            result = FileInner.readAssetFile(mContent, mGameUtil.createAssetsReadPath(filePath));
        return result;
    }

    @JavascriptInterface
    public void readFile(Object msg, CompletionHandler<String> handler) throws JSONException {
        JSONObject jsonObject = (JSONObject) msg;
        String filePath = jsonObject.getString("name");
        if (mGameUtil.getGamePackageManager().isPackageResouce())
            new ReadFileByPackage(handler, mGameUtil.getGamePackageManager()).execute(mGameUtil.parseRealPath(filePath));
        else {
            String pathName = mGameUtil.parseRealPath(filePath);
            if (!pathName.startsWith("/data"))
                pathName = mGameUtil.createAssetsReadPath(pathName);
            new ReadFile(handler, mContent).execute(pathName);
        }
    }

    @JavascriptInterface
    public void downloadFile(Object msg, CompletionHandler<String> handler) throws JSONException {
        JSONObject jsonObject = (JSONObject) msg;
        String url = jsonObject.getString("url");
        String filePath = jsonObject.getString("path");
        // An empty path falls back to the script-side cache root before it is resolved.
        if (filePath.equals(""))
            filePath = "wx://cache";
        filePath = mGameUtil.parseRealPath(filePath);
        boolean isCache = true;
        // For URLs without ".zip", a last path segment with a dot that is not its final character
        // counts as a named file. Example: ".../img/a.png" finds the dot of ".png", so isCache
        // becomes false and the URL gets "?v=" plus the app version code. A path ending in "dir"
        // or "a." keeps isCache true and the URL unchanged.
        if (url.indexOf(".zip") == -1) {
            int index = filePath.indexOf(".", filePath.lastIndexOf("/") + 1);
            if (index != -1 && index != filePath.length() - 1) {
                isCache = false;
                url = url + "?v=" + mGameUtil.getAppVersionCode();
            }
        }
        Downloader.addLoadTask(filePath, url, handler, isCache);
    }

    @JavascriptInterface
    public void downloadGameFile(Object msg) throws JSONException {
        ((StartGameActivity) mContent).showLoadingView(msg);
    }


    /**
     * Moves rather than copies: both paths are resolved, and RenameFile is given source then
     * destination and completes the handler.
     */
    @JavascriptInterface

    public void saveFile(Object msg, CompletionHandler<String> handler) throws JSONException, IOException {
        JSONObject jsonObject = (JSONObject) msg;
        String filePath = jsonObject.getString("srcPath");
        String dstPath = jsonObject.getString("destPath");
        String absSrcPath = mGameUtil.parseRealPath(filePath);
        String absDstPath = mGameUtil.parseRealPath(dstPath);
        new RenameFile(handler).execute(absSrcPath, absDstPath);
    }

    @JavascriptInterface
    public void copyFile(Object msg, CompletionHandler<String> handler) throws JSONException, IOException {
        JSONObject jsonObject = (JSONObject) msg;
        String filePath = jsonObject.getString("srcPath");
        String dstPath = jsonObject.getString("destPath");
        String absSrcPath = mGameUtil.parseRealPath(filePath);
        String absDstPath = mGameUtil.parseRealPath(dstPath);
        String result = null;
        // Runs synchronously on the bridge thread. The handler gets the destination path on
        // success, or null when the copy throws an IOException.
        try {
            FileInner.copyToFile(new FileInputStream(absSrcPath), new File(absDstPath));
            result = absDstPath;
        } catch (IOException e) {
            e.printStackTrace();
        }
        handler.complete(result);
    }

    @JavascriptInterface
    public boolean fileExists(Object msg) throws JSONException {
        JSONObject jsonObject = (JSONObject) msg;
        String fileName = jsonObject.getString("fileName");
        // Does not use parseRealPath: the name is looked up only under the files directory's
        // users/<appId> folder.
        String userPath = mContent.getFilesDir().getPath() + "/users/" + mGameUtil.getAppId();
        return FileInner.Exists(userPath + "/" + fileName);
    }

    @JavascriptInterface
    public void writeFile(Object msg, CompletionHandler<Boolean> handler) throws JSONException, IOException {
        JSONObject jsonObject = (JSONObject) msg;
        String path = jsonObject.getString("path");
        String data = jsonObject.getString("data");
        String encoding = jsonObject.getString("encoding");
        String file = mGameUtil.parseRealPath(path);
        new WriteFile(handler).execute(file, data, encoding);
    }

    @JavascriptInterface
    public Boolean writeFileSync(Object msg) throws JSONException {
        JSONObject jsonObject = (JSONObject) msg;
        String path = jsonObject.getString("path");
        String data = jsonObject.getString("data");
        String encoding = jsonObject.getString("encoding");
        String file = mGameUtil.parseRealPath(path);
        return FileInner.WriteFile(file, data, encoding);
    }

    @JavascriptInterface
    public void deleteFile(Object msg, CompletionHandler<Boolean> handler) throws JSONException {
        JSONObject jsonObject = (JSONObject) msg;
        String file = mGameUtil.parseRealPath(jsonObject.getString("name"));
        new DeleteFile(handler).execute(file);
    }

    @JavascriptInterface
    public void getFileSizes(Object msg, CompletionHandler<Long> handler) throws JSONException {
        String dataPath = mContent.getFilesDir().getPath() + "/games";
        new GetFileSizes(handler).execute(dataPath);
    }

    @JavascriptInterface
    public void delMemorys(Object msg, CompletionHandler<Boolean> handler) throws JSONException {
        String dataPath = mContent.getFilesDir().getPath() + "/games";
        new DeleteFile(handler).execute(dataPath);
    }

    @JavascriptInterface
    public boolean makeDir(Object msg) throws JSONException {
        JSONObject jsonObject = (JSONObject) msg;
        String filePath = jsonObject.getString("path");
        filePath = mGameUtil.parseRealPath(filePath);
        return FileInner.MakeDir(filePath);
    }

    @JavascriptInterface
    public boolean exists(Object msg) throws JSONException {
        JSONObject jsonObject = (JSONObject) msg;
        String filePath = jsonObject.getString("name");
        // Passes the raw name to GameUtil.existGameFile without resolving it here first.
        return mGameUtil.existGameFile(filePath);
    }

    @JavascriptInterface
    public void unzip(Object msg, CompletionHandler<String> handler) throws JSONException {
        JSONObject jsonObject = (JSONObject) msg;
        String filePath = jsonObject.getString("srcPath");
        String dstPath = jsonObject.getString("destPath");
        String absSrcPath = mGameUtil.parseRealPath(filePath);
        String absDstPath = mGameUtil.parseRealPath(dstPath);
        new Unzip(handler).execute(absSrcPath, absDstPath);
    }

    @JavascriptInterface
    public String getRealPath(Object msg) throws JSONException {
        String path = ((JSONObject) msg).getString("path");
        return mGameUtil.parseRealPath(path);
    }

    @JavascriptInterface
    public void runPreMiniGame(Object msg) throws JSONException {
        // Debounced like runMiniGame, but preOpenTime is reset only when a prepared game name
        // exists, so a call that finds none does not block the next one.
        if (System.currentTimeMillis() - this.preOpenTime > 2000) {
            String gameid = GameManager.getPrePlayGameName();
            if (gameid != null && mContent instanceof Activity) {
                final Activity activity = (Activity) mContent;
                if (!activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // GameManager is built and started on the UI thread, and the history
                            // entry is recorded before runGame.
                            GameManager gm = new GameManager(activity, gameid);
                            gm.setGameHistory(gameid);
                            gm.runGame();
                        }
                    });
                }
                this.preOpenTime = System.currentTimeMillis();
            }
        }
    }

    @JavascriptInterface
    public void runMiniGame(Object msg) throws JSONException {
        // Example: with preOpenTime at 0 ms, a call at 1500 is ignored, one at 2500 launches and
        // resets the time, and one at 3000 is ignored. The reset happens even when the activity is
        // finishing and nothing launches.
        if (System.currentTimeMillis() - this.preOpenTime > 2000) {
            JSONObject jsonObject = (JSONObject) msg;
            final String gameid = jsonObject.getString("gameid");
            if (mContent instanceof Activity) {
                final Activity activity = (Activity) mContent;
                if (!activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            GameManager gm = new GameManager(activity, gameid);
                            gm.setGameHistory(gameid);
                            gm.runGame();
                        }
                    });
                }
            }
            this.preOpenTime = System.currentTimeMillis();
        }
    }

    @JavascriptInterface
    public boolean isGameExist(Object msg) throws JSONException {
        JSONObject jsonObject = (JSONObject) msg;
        String gameId = jsonObject.getString("gameid");
        //js传入的和下载的版本号
        String jsVersion = PersistenceData.getInstance().getGameVersion(gameId);
        String dataVersion = DataManager.getInstance().getGameInfo(gameId).getVersion();
        //版本不一致清除原始文件
        if (jsVersion == null || jsVersion.length() == 0 || !jsVersion.equals(dataVersion)) {
            mGameUtil.clearGamePath(gameId);
            return false;
        }
        // With matching versions, presence of test.html inside the game folder is what counts as
        // installed.
        String testFile = mContent.getFilesDir().getPath() + "/games/" + gameId + "/" + "test" + ".html";
        return FileInner.Exists(testFile);
    }

    @JavascriptInterface
    public void navigateTo(Object msg, final CompletionHandler<Boolean> handler) throws JSONException {
        JSONObject jsonObject = (JSONObject) msg;
        final String gameId = (String) jsonObject.get("gameid");
        String urlExtra = (String) jsonObject.get("url");
        String url_json = "";
        // "path" is optional, but getString throws when "extraData" or "list" is missing, so
        // script must always send both.
        if (!jsonObject.isNull("path"))
            url_json = (String) jsonObject.get("path");
        String url_extraData = jsonObject.getString("extraData");
        String url_list = jsonObject.getString("list");//取得展示的數據
        // The list is parsed with fastjson into GameInfo objects and replaces DataManager's game
        // list before the user answers the dialog.
        List<GameInfo> listInfo = JSONArray.parseArray(url_list, GameInfo.class);
        DataManager.getInstance().setGameList(listInfo);
        final ShowDialog dialog = new ShowDialog();
        // The handler gets true only after the chosen game has been started, and false when the
        // user declines.
        dialog.show(mContent, "是否跳转到新的游戏", new ShowDialog.OnBottomClickListener() {
            @Override
            public void positive() {
                GameManager gm = new GameManager(mContent, gameId);
                gm.setGameHistory(gameId);
                gm.runGame();
                handler.complete(true);
            }

            @Override
            public void negative() {
                handler.complete(false);
            }
        });

    }

    @JavascriptInterface
    public void quitApp(Object msg) {
        mGameUtil.quitApp();
    }

    @JavascriptInterface
    public void share(Object msg, CompletionHandler<Boolean> handler) throws JSONException {
        // The share component is initialised first if needed. "pageUrl" is optional and defaults
        // to an empty string; the other three fields must be present strings.
        GameUtil.checkIsNeedInitUM(mContent.getApplicationContext());
        JSONObject jsonObject = (JSONObject) msg;
        String title = (String) jsonObject.get("title");
        String description = (String) jsonObject.get("text");
        String imgUrl = (String) jsonObject.get("imgUrl");
        String dstUrl = "";
        if(jsonObject.has("pageUrl"))
            dstUrl= (String) jsonObject.get("pageUrl");
        ((BaseActivity) mContent).openShareBoard(title, description, imgUrl,dstUrl, handler);
    }

    /**
     * 第三方登录授权
     */
    @JavascriptInterface
    public void getAuth(Object msg, CompletionHandler<String> handler) throws JSONException {
        JSONObject jsonObject = (JSONObject) msg;
        // The value is cast from get, so it must arrive as a JSON integer. Ids below 3 (including
        // negatives) use the generic third-party auth, 4 and 5 have their own logins, and 3 and
        // anything above 5 get the failure JSON.
        int platformId = (int) jsonObject.get("platformId");
        BaseActivity activity = (BaseActivity) mContent;
        if (platformId < 3) {
            activity.getThirdAuth(platformId, handler);
        } else if (platformId == 4) {
            activity.miLogin(handler);
        } else if (platformId == 5) {
            // For id 5 a helper is initialised through ReflectionCallUtil before the login call
            // that uses it.
            ReflectionCallUtil.initHWUnionHelper(activity);
            activity.huaweiLogin(handler);
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("status", "fail");
            map.put("msg", "undefined login platfrom!!!");
            handler.complete(com.alibaba.fastjson.JSON.toJSONString(map));
        }
    }

    @JavascriptInterface
    public void logout(Object msg, CompletionHandler<String> handler) {
        ((BaseActivity) mContent).logout(handler);
    }

    @JavascriptInterface
    public void silentLogin(Object msg, CompletionHandler<String> handler) throws JSONException {

    }

    @JavascriptInterface
    public void oneClickLogin(Object msg, CompletionHandler<String> handler) throws JSONException {
        ((BaseActivity) mContent).oneClickLogin(handler);
    }

    @JavascriptInterface
    public void miLogin(Object msg, CompletionHandler<String> handler) throws JSONException {
        ((BaseActivity) mContent).miLogin(handler);
    }

    @JavascriptInterface
    public void miAutoLogin(Object msg, CompletionHandler<String> handler) throws JSONException {
        ((BaseActivity) mContent).miAutoLogin(handler);
    }

    @JavascriptInterface
    public void xiaomiPay(Object msg, CompletionHandler<String> handler) throws JSONException {
        JSONObject jsonObject = (JSONObject) msg;
        String order_info = jsonObject.getString("order_info");
        ((BaseActivity) mContent).xiaomiPay(order_info, handler);
    }

    @JavascriptInterface
    public void pay(Object msg, CompletionHandler<String> handler) throws JSONException {
        JSONObject jsonObject = (JSONObject) msg;
        String order_info = jsonObject.getString("order_info");
        // Online builds parse order_info into PayInfo: type "1" goes to ReflectionCallUtil's
        // payment call, and any other type to the activity's app payment. Offline builds forward
        // the raw string only when the channel constant matches. In every other case the method
        // returns without completing the handler.
        if(GameUtil.isOnlineVersion()){
            PayInfo payinfo = com.alibaba.fastjson.JSON.parseObject(order_info, PayInfo.class);
            if (payinfo.getType().equals("1")) {
                ReflectionCallUtil.alipay((BaseActivity) mContent, payinfo.getOrder_info(), handler);
            } else {
                ((BaseActivity) mContent).wechatPay(payinfo, handler);
            }
        }else if (TextUtils.equals(AllAppTask.CHANNEL, "xiaomi_union")) {//如果是Xiaomi的渠道
            ((BaseActivity) mContent).xiaomiPay(order_info, handler);
        }
    }

    @JavascriptInterface
    public void updateVivoOrder(Object msg) throws JSONException {
        JSONObject jsonObject = (JSONObject) msg;
        String orderId = jsonObject.getString("OrderNumber");
        // "OrderNumber" is passed as-is to ReflectionCallUtil.updateVivoOrder.
        ReflectionCallUtil.updateVivoOrder(orderId);
    }

    @JavascriptInterface
    public void checkMissOrders(Object msg, CompletionHandler<String> handler) throws JSONException {
        ((BaseActivity) mContent).checkMissOrders(handler);
    }

    @JavascriptInterface
    public void sendCompleteOrderNotification(Object msg) throws JSONException {
        // Ignores msg and just fires ReflectionCallUtil.sendCompleteOrderNotification.
        ReflectionCallUtil.sendCompleteOrderNotification();
    }

    @JavascriptInterface
    public void notifyOrderOver(Object msg, CompletionHandler<String> handler) throws JSONException {
        JSONObject jsonObject = (JSONObject) msg;
        String order_info = jsonObject.getString("order_info");
        ((BaseActivity) mContent).notifyOrderOver(order_info, handler);
    }

    @JavascriptInterface
    public String getPushToken(Object msg) {
        // Returns the push token DataManager already holds; nothing is requested here.
        String servertoken = DataManager.getInstance().getPushToken();
        Log.e("PUSH", "getPushToken: " + servertoken);
        return servertoken;
    }

    @JavascriptInterface
    public void payWechatApp(Object msg, CompletionHandler<String> handler) throws JSONException {
        JSONObject jsonObject = (JSONObject) msg;
        String order_info = jsonObject.getString("order_info");
        ((BaseActivity) mContent).wechatAppPay(order_info, handler);
    }

    @JavascriptInterface
    public void openMall(Object msg) throws JSONException {
        // Before opening the mall it stores the current Unix time in seconds under "updateTime"
        // and "noticeTime" in that user's local storage. For example, 12,345,678 ms is stored as
        // "12345". openMall2 opens the mall without these writes.
        LocalStorageHelp local=LocalStorageHelp.getInstance(mContent,"100000",mGameUtil.getUserId());
        local.setItem("updateTime",String.valueOf(new Date().getTime()/1000));
        local.setItem("noticeTime",String.valueOf(new Date().getTime()/1000));
        ((BaseActivity) mContent).openCommonMall();
    }

    @JavascriptInterface
    public void openMall2(Object msg) throws JSONException {
        ((BaseActivity) mContent).openCommonMall();
    }

    @JavascriptInterface
    public void openParentCentert(Object msg) throws JSONException {
        ((BaseActivity) mContent).openParentCentert();
    }

    @JavascriptInterface
    public void openUinonMall(Object msg) throws JSONException {
        ((BaseActivity) mContent).openUnionMall();
    }

    @JavascriptInterface
    public int openH5Page(Object msg) throws JSONException {
        JSONObject jsonObject = (JSONObject) msg;
        String path = jsonObject.getString("pagePath");
        int screen = jsonObject.getInt("screenOrientation");
        // String.matches must match the whole string, so a path outside the assets is accepted
        // only when it starts with "http". Rejected paths return -1, and 0 means the page was
        // opened.
        if (!FileInner.ExitsAsset(mContent, path) && !path.matches("http(.*)")) {
            return -1;
        }
        Intent intent = new Intent(mContent, CommonMallActivity.class);
        // REORDER_TO_FRONT brings an existing CommonMallActivity forward instead of stacking a
        // second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("pagePath", path);
        intent.putExtra("screenOrientation", screen);
        ((BaseActivity) mContent).startActivity(intent);
        return 0;
    }

    @JavascriptInterface
    public void openMiniGamePlatform(Object msg) throws JSONException {
        final BaseActivity ba = (BaseActivity) mContent;
        // Started on the UI thread; any launch exception is printed and not reported to script.
        ba.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent(ba, StartGameActivity.class);
                    ba.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void backToGameActivity(Object msg) throws JSONException {
        ((BaseActivity) mContent).backToGameActivity();
    }

    //保存js传递的tab和模块列表
    @JavascriptInterface
    public void setNavigateList(Object msg) throws JSONException {
        List<Map<String, String>> ins = new ArrayList<>();
        org.json.JSONArray jsonarray = ((JSONObject) msg).getJSONArray("datas");
        // All or nothing: if any element lacks "type", the method returns before saving anything.
        // An empty array also saves nothing.
        for (int i = 0; i < jsonarray.length(); i++) {
            Map<String, String> map = (Map<String, String>) com.alibaba.fastjson.JSON.parse(jsonarray.get(i).toString());
            if (map.containsKey("type")) {
                ins.add(map);
            } else {
                return;
            }
        }
        if (ins.size() > 0) {
            // Kept both in persistent storage and in DataManager's memory, so the list survives
            // restarts and is readable at once.
            PersistenceData.getInstance().setNavigateList(com.alibaba.fastjson.JSON.toJSONString(ins));
            DataManager.getInstance().setNavigateList(ins);
        }
    }

    /**
     * 日志
     */
    @JavascriptInterface
    public void onEventRegister(Object msg) throws JSONException {
        JSONObject jsonObject = (JSONObject) msg;
        String channel = jsonObject.getString("channel");
        // The channel is logged as a registration event with its status fixed to true.
        ReflectionCallUtil.onEventRegister(channel, true);
    }

    @JavascriptInterface
    public void onEventCheckOut(Object msg) throws JSONException {
        // All seven fields are required, since each get call throws when its key is missing.
        // payResultNotification reads the same fields but logs a purchase instead of a check-out.
        JSONObject jsonObject = (JSONObject) msg;
        String type = jsonObject.getString("type");
        String name = jsonObject.getString("name");
        String id = jsonObject.getString("id");
        int count = jsonObject.getInt("count");
        String channel = jsonObject.getString("channel");
        Boolean status = jsonObject.getBoolean("status");
        int price = jsonObject.getInt("price");
        ReflectionCallUtil.onEventCheckOut(type, name, id, count, channel, status, price);
    }

    @JavascriptInterface
    public void payResultNotification(Object msg) throws JSONException {
        JSONObject jsonObject = (JSONObject) msg;
        String type = jsonObject.getString("type");
        String name = jsonObject.getString("name");
        String id = jsonObject.getString("id");
        int count = jsonObject.getInt("count");
        String channel = jsonObject.getString("channel");
        Boolean status = jsonObject.getBoolean("status");
        int price = jsonObject.getInt("price");
        ReflectionCallUtil.onEventPurchase(type, name, id, count, channel, status, price);
    }


    @JavascriptInterface
    public void updateAppVersionCode(Object msg) throws JSONException {
        JSONObject jsonObject = (JSONObject) msg;
        int version_code = jsonObject.getInt("version_code");
        // This value is what downloadFile appends as "?v=" to versioned file URLs.
        mGameUtil.setAppVersionCode(version_code);
    }

    @JavascriptInterface
    public String getAppInfo(Object msg) throws JSONException {
        // The application id is a fixed string, the same one getApplicationId returns, while the
        // version name comes from BuildConfig.
        Map<String, Object> map = new HashMap<>();
        map.put("appId","205");
        map.put("appVersion", BuildConfig.VERSION_NAME);
        map.put("isTest", false);

        return com.alibaba.fastjson.JSON.toJSONString(map);
    }


    @JavascriptInterface
    public int getAppRunningTime(Object msg) throws JSONException {
        // Integer division already floors the milliseconds into seconds before subtracting the
        // open time. Example: 5,000,750 ms becomes 5000 s, and with APP_OPEN_TIME at 4900 the
        // result is 100.
        return (int) Math.floor(System.currentTimeMillis() / 1000) - DataManager.APP_OPEN_TIME;
    }

    @JavascriptInterface
    public int getAppOpenTime(Object msg) throws JSONException {
        return DataManager.APP_OPEN_TIME;
    }

    @JavascriptInterface
    public void finishActivity(Object msg) throws JSONException {
        ((BaseActivity) this.mContent).finishAndRemoveTask();
    }

    @JavascriptInterface
    public boolean isMobileConnected(Object msg) throws JSONException {
        // Both network checks are answered by GameUtil, not by the callback registered in
        // netStateListen.
        return mGameUtil.isMobileConnected();
    }

    @JavascriptInterface
    public boolean isWifi(Object msg) throws JSONException {
        return mGameUtil.isWifi();
    }

    @JavascriptInterface
    public void setWebGlLost(Object msg) throws JSONException {
        mGameUtil.setWebGlLost(true);
    }

    @JavascriptInterface
    public void showProtocol(Object msg) throws JSONException {
        JSONObject jsonObject = (JSONObject) msg;
        // "index" is passed to ProtocolWebViewActivity as the protocolType extra. Nothing happens
        // if the activity is finishing, and launch exceptions are swallowed.
        final int protocolType = jsonObject.getInt("index");
        final BaseActivity ba = (BaseActivity) mContent;
        if (ba == null || ba.isFinishing())
            return;
        ba.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent(ba, ProtocolWebViewActivity.class);
                    intent.putExtra("protocolType", protocolType);
                    ba.startActivity(intent);
                } catch (Exception e) {
                }
            }
        });
    }

    @JavascriptInterface
    public boolean isMainGameLaunch(Object msg) throws JSONException {
        // Substring test on the activity's local class name, so any class whose name contains
        // "MainGameActivity" also counts.
        return ((Activity) mContent).getLocalClassName().indexOf("MainGameActivity") >= 0;
    }

    @JavascriptInterface
    public boolean isOnlineVersion(Object msg) throws JSONException {
        return GameUtil.isOnlineVersion();
    }

    @JavascriptInterface
    public void setOnlineVersion(Object msg) throws JSONException {
        JSONObject jsonObject = (JSONObject) msg;
        // The global flag set here changes what pay, getParentCenterMode and isAllowUseTiktok
        // return.
        GameUtil.setOnlineVersion(jsonObject.getBoolean("onlineVersion"));
    }

    @JavascriptInterface
    public void requestPermissions(Object msg, CompletionHandler<String> completionHandler) throws JSONException {
        // Without an Activity the method returns before completing the handler.
        if (mContent == null || !(mContent instanceof Activity))
            return;

        JSONObject jsonObject = (JSONObject) msg;
        String agree = jsonObject.getString("agree");
        // Only "1" counts as agreement: it logs an agree step, saves the agreement state and then
        // starts the ad SDK, in that order. Any other value just logs the refusal.
        if(agree.compareTo("1")==0){
            LoggerSelf.LogStep("agree_xieyi");
        }else{
            LoggerSelf.LogStep("disagree_xieyi");
        }
        if(!TextUtils.isEmpty(agree)&&agree.equals("1")){

            //android请求同意后，把协议同意状态保存
            PersistenceData.getInstance().saveUserAgreementStaus();
            AllAppTask.InitAdSkdAfterXieyi((Activity) mContent);
        }
        //请求android登陆
        HttpUtils.androidLogin(null);
        // The native login request is sent whatever the answer, and the handler always gets
        // "true".
        completionHandler.complete("true");
    }


    @JavascriptInterface
    public String getProtocolConfig(Object msg) throws JSONException {
        /*
         * 返回js所需要的配置信息
         */
        Map<String, Object> map = new HashMap<>();
        String domain = "http://www.protocol.example";
        // Three page links under one domain, keyed "user", "yinsi" and "contact", returned as a
        // fastjson string.
        map.put("user", domain + "/service.html");
        map.put("yinsi", domain + "/privatet.html");
        map.put("contact", domain + "/contact.html");
        return com.alibaba.fastjson.JSON.toJSONString(map);
    }


    public boolean isOPPOGameVersion(){
        return false;
    }

    public boolean isBBGVersion(){
        return false;
    }

    public boolean isMomoyuVersion(){
        return false;
    }

    public boolean isOnlineAndOPPOGameVersion(){
        // True only when the online flag is set and the server ad config for "dc_a_gamecenter"
        // equals 1.
        return GameUtil.isOnlineVersion()&&DataManager.getInstance().getServerAdConfig("dc_a_gamecenter")==1;
    }

    @JavascriptInterface
    public int getParentCenterMode(Object msg) throws JSONException {
        // Returns 3 for offline builds and 0 for online ones.
        if(!GameUtil.isOnlineVersion()){
            return 3;
        }
        return 0;
    }

    @JavascriptInterface
    public boolean isAndroidGame(Object msg) throws JSONException {
        return true;
    }

    @JavascriptInterface
    public String runExtraInfo(Object msg) throws JSONException {
        // Matches when this game's app id equals the name saved by runOtherMiniGameByScene. It
        // then marks the game as a sub game and returns its scene and extra as JSON.
        if (mGameUtil.getAppId().compareTo(GoToOtherGameManager.getInstance().getNextGameName())==0){
            mGameUtil.setSubGame(true);
            JSONObject json=new JSONObject();
            json.putOpt("scene",GoToOtherGameManager.getInstance().getNextGameScene());
            json.putOpt("extra",GoToOtherGameManager.getInstance().getNextGameExtra());
            String resultStr=json.toString();
            // Cleared after reading, so only the first call after a launch gets the data; any
            // other call returns "".
            GoToOtherGameManager.getInstance().clearNextGameInfo();
            return resultStr;
        }
        return "";
    }



    @JavascriptInterface
    public void runOtherMiniGameByScene(Object msg,CompletionHandler<String> callback) throws JSONException {
            JSONObject jsonObject = (JSONObject) msg;
            final String gameName = jsonObject.getString("gameName");
            String scene = jsonObject.getString("scene");
            String extra = jsonObject.getString("extra");

            //把传递进来的原来的用于打开第二个游戏的数据保存。
            GoToOtherGameManager.getInstance().setNextGameInfo(gameName,scene,extra);

            // optString gives "" for a missing key, so the download URL is used only when all five
            // descriptor fields are non-empty. Otherwise the game is launched by name alone.
            if( !jsonObject.optString("game_name").isEmpty() &&
                    !jsonObject.optString("real_name").isEmpty()&&
                    !jsonObject.optString("pic_url").isEmpty()&&
                    !jsonObject.optString("down_url").isEmpty()&&
                    !jsonObject.optString("version").isEmpty()
            ){
                final String downUrl=jsonObject.getString("down_url");
                if (mContent instanceof Activity) {
                    final Activity activity = (Activity) mContent;
                    if (!activity.isFinishing()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The callback gets "1" on the UI thread just before the launch.
                                // Unlike runMiniGame this path has no 2-second debounce.
                                callback.complete("1");
                                GameManager gm = new GameManager(activity, gameName);
                                gm.setDownloadUrl(downUrl);
                                gm.setGameHistory(gameName);
                                gm.runGame();
                            }
                        });
                    }

                }
            }else{
                if (mContent instanceof Activity) {
                    final Activity activity = (Activity) mContent;
                    if (!activity.isFinishing()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.complete("1");
                                GameManager gm = new GameManager(activity, gameName);
                                gm.setGameHistory(gameName);
                                gm.runGame();
                            }
                        });
                    }

                }
        }

    }

    @JavascriptInterface
    public boolean isSubGame(Object msg) throws JSONException {
        return mGameUtil.isSubGame();
    }


    //返回到首页随机游戏的页面
    @JavascriptInterface
    public void backToMainGame(Object msg) throws JSONException {
        // Mini-game screens only pop themselves off ActivityStack. Any other activity finishes,
        // and removes its task on API 21 and above.
        if(mContent instanceof MiniGamePortrait  || mContent instanceof  MiniGameLandscape){
            //游戏页面回退，从显示页面列表移除游戏
            ActivityStack.getInstance().pop();
        }else{
            Activity activity = (Activity) mContent;

            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                activity.finishAndRemoveTask();
            }else {
                activity.finish();
            }
        }
    }

    //显示和隐藏随机游戏按钮
    @JavascriptInterface
    public void setRandomGameButtonVisible(Object msg) throws JSONException {
        JSONObject jsonObject = (JSONObject) msg;
        boolean visible = jsonObject.getBoolean("visible");
        // Ignored unless the context is a MainGameActivity that is not finishing.
        if (mContent instanceof MainGameActivity) {
            MainGameActivity ma = (MainGameActivity) mContent;
            if (!ma.isFinishing()) {
                ma.homeBtnVisible(visible);
            }
        }
    }


    //返回值: ture表示用户已经在弹窗协议里点击 同意 返回值: false表示用户未在弹窗协议里点击 同意
    @JavascriptInterface
    public boolean isConfirmUserAgreement(Object msg) throws JSONException {
        return PersistenceData.getInstance().isConfirmUserAgreement();
    }


    @JavascriptInterface
    public void setGameCenterButtonVisible(Object msg) throws JSONException {
    }

    @JavascriptInterface
    public boolean isErgeVersion(Object msg) throws JSONException {
        return false;
    }

    @JavascriptInterface
    public boolean isAllowUseTiktok(Object msg) throws JSONException {
        // True only when the online flag is set and SdkManager reports its isGromoreAd flag.
        return GameUtil.isOnlineVersion()&&SdkManager.getInstance().isGromoreAd();
    }


    //打开抖音视频页面
    @JavascriptInterface
    public void openTikTok(Object msg) throws JSONException {
        if(mContent instanceof  BaseActivity)
            ReflectionCallUtil.openTiktokVideoActivity((BaseActivity) mContent);
    }


    /*
        读取最新的本地GameList数据
     */
    @JavascriptInterface
    public String readGameListCache(Object msg) throws JSONException {
        // Prefers the cached copy in the files directory, then the copy bundled in assets, and
        // returns "" when neither exists.
        String path=mContent.getFilesDir().getPath() + "/caches"+"/gamelist.json";
        if(FileInner.Exists(path)){
            return FileInner.ReadFile(path,"utf-8");
        }else if(FileInner.ExitsAsset(mContent,"gamelist.json")){
            return FileInner.readAssetFile(mContent, "gamelist.json");
        }
        return "";
    }

    //打开相册、打开相机
    @JavascriptInterface
    public void PhotoPicker(Object msg,CompletionHandler<String> callback) throws JSONException {
        // A null callback or a non-BaseActivity context makes the call do nothing.
        if(mContent instanceof  BaseActivity && callback!=null){
            ((BaseActivity)mContent).PhotoPicker(callback);
        }
    }


    //获取android登陆的信息
    @JavascriptInterface
    public void getAndroidLoginInfo(Object msg,final CompletionHandler<String> callbcak) throws JSONException {
        if(callbcak!=null){
            // If already logged in, the stored login data is returned at once. Otherwise a login
            // request is sent and the callback gets the response text, or "" on error.
            if(DataManager.getInstance().isAndroidLogin()){
                callbcak.complete(DataManager.getInstance().getAndroidLoginData().toString());
            }else{
                HttpUtils.androidLogin(new HttpResponseCall() {
                    @Override
                    public void onResponse(Object msg) {
                        callbcak.complete(msg.toString());
                    }
                    @Override
                    public void onError(Exception e) {
                        callbcak.complete("");
                    }
                });
            }

        }
    }





    @JavascriptInterface
    public void reloadPage(Object msg){
        // Uses the foreground activity rather than mContent, so the WebView of whichever
        // BaseActivity is showing gets reloaded.
        Activity activity = GameUtil.getCurrentActivity();
        if(activity instanceof BaseActivity){
            ((BaseActivity)activity).getGameUtil().getmDwebView().reload();
        }
    }


    @JavascriptInterface
    public void launchAppShop(Object msg) throws JSONException {
        String packName = mContent.getPackageName();
        Uri uri;
        try {
            if (TextUtils.isEmpty(packName)) {
                return;
            }
            uri = Uri.parse("market://details?id=" + packName);
            Intent aIntent = new Intent(Intent.ACTION_VIEW, uri);
            String activityFullName = "";
            //如果activityFullName不为空,则设置为默认.
            if (!TextUtils.isEmpty(activityFullName)) {
                aIntent.setPackage(activityFullName);
            }
            aIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContent.startActivity(aIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void clearAPPCache(Object msg) throws JSONException {
        // Mini-game screens are cleared first. The recursive delete of the whole files directory
        // then runs on its own thread, so the bridge call returns at once.
        ActivityStack.getInstance().clearAllMinigame();
        String path=mContent.getFilesDir().getAbsolutePath();
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileInner.DeleteFile(path);
            }
        }).start();
    }

    @JavascriptInterface
    public void getAppStorageStats(Object msg,final CompletionHandler<String> callbcak) throws JSONException {

        // The listener is set before init starts measuring, and it completes the callback with
        // cacheSize, dataSize and codeSize as a fastjson string.
        AppSizeUtils.getInstance().setDatasListent(new AppSizeUtils.OnBackListent() {
            @Override
            public void backData(long cacheSize, long dataSize, long codeSize) {
                com.alibaba.fastjson.JSONObject json=new com.alibaba.fastjson.JSONObject();
                json.put("cacheSize",cacheSize);
                json.put("dataSize",dataSize);
                json.put("codeSize",codeSize);
                if (callbcak!=null ){
                    callbcak.complete(json.toJSONString());
                }
            }
        }).init(MyApplication.getContext());
    }


    @JavascriptInterface
    public void resetAndroidTempOpenId(Object msg) throws JSONException {
        JSONObject jsonObject = (JSONObject) msg;
        // Replaces the stored temporary open id with the value sent by script.
        String openId = jsonObject.getString("openId");
        PersistenceData.getInstance().setTempOpenId(openId);
    }

    @JavascriptInterface
    public String getApplicationId(Object msg) throws JSONException{
        return "205";
    }

    @JavascriptInterface
    public String getCurPlatform(Object msg) throws JSONException{
        // Returns the build's channel string, the same constant pay compares against.
        return AllAppTask.CHANNEL;
    }


    @JavascriptInterface
    public void quietDownload(Object msg) throws JSONException {

    }

    @JavascriptInterface
    public String getUserDataPath(Object msg){
        // Virtual root for user data; script can resolve it through getRealPath.
        return "wx://user";
    }

    @JavascriptInterface
    public String testNoArgSyn(Object msg) throws JSONException {
        return "testNoArgSyn called [ syn call]";
    }

}

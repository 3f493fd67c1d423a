/*
 * Runs a single mini game in a DWebView, loading it either directly through GameUtil or, for H5
 * games, from a local HTTP server started on demand. onCreate reads the game id, sets up the
 * bridge objects and web client, then waits 800 ms before choosing the loading path. The server is
 * stopped when the activity stops and restarted on resume. Statistics events track launch,
 * foreground and background changes, and a play-duration bucket computed by sendTDData from the
 * shared startTime.
 */
package com.example.littleGame;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.example.littleGame.game.ActivityStack;
import com.example.littleGame.game.GameInstaller;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.service.DataStatistics;
import com.example.littleGame.service.myWebSite.myAndServer;
import com.example.littleGame.utils.AdApi;
import com.example.littleGame.utils.JsApi;
import com.example.littleGame.utils.JsLocalStorageApi;
import com.tencent.smtt.sdk.WebView;
import com.calsanex.txmxyy.R;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.utils.ReflectionCallUtil;

import wendu.dsbridge.DWebView;
import wendu.dsbridge.MyWebChromeClient;
import wendu.dsbridge.WebviewPageFinishedCallBack;
import wendu.dsbridge.WriteHandlingWebViewClient;

public class MiniGameLandscape extends BaseActivity {
    private DWebView dwebView;
    private long startTime = 0L;
    private myAndServer andServer;
    /**
     * Set from mGameUtil.isH5Game() in onCreate; true selects the local-server loading path.
     */
    private Boolean isRunAndServer = false;
    /// 统计用的游戏名
    private String gameName = "";
    /**
     * Static flag set by openCommonMall and cleared on the next onResume.
     */
    private static boolean isJumpToMall = false;


    /// 初始化web服务器
    private void initAndServer() {
        if (!isRunAndServer)
            return;
        andServer = new myAndServer();
        andServer.setContext(this);

        andServer.setListerner(new myAndServer.myAndServerListerner() {
            @Override
            public void onStarted() {
                String strHeadURL = "http://localhost:" + andServer.GetCurPort().toString() + "/index.html";
                if (dwebView != null)
                    dwebView.loadUrl(strHeadURL);
            }

            @Override
            public void onStopped() {
                System.out.println("onStopped");
            }

            @Override
            public void onException(Exception e) {
                System.out.println(e.toString());
            }
        });
        andServer.initServer();
        // initServer must run before StartServer, and the listener is attached before both so the
        // onStarted callback is not missed.
        andServer.StartServer();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Provisional start time; sendTDData(1) overwrites it when the page is actually loaded.
        startTime = System.currentTimeMillis();
        setContentView(R.layout.activity_test2);

        DataStatistics.onPushData(MiniGameLandscape.this, "游戏进程", "启动");
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // Both gameid and userid must be present before the game id is adopted as appId;
            // userid is not otherwise used here.
            String gameid = (String) bundle.get("gameid");
            String user_id = (String) bundle.get("userid");
            if (gameid != null && user_id != null) {
                appId = gameid;
                PersistenceData.getInstance().InitDefaultList();
            }
        }

        dwebView = findViewById(R.id.webview);
        // mGameUtil is created here and used on the following lines, so this call must stay first.
        initGameUtil(dwebView);
        mGameUtil.upadteUseNoadTicketStatus();
        gameName = mGameUtil.getGameName();
        isRunAndServer = mGameUtil.isH5Game();
        findViewById(R.id.top_opration).setVisibility(View.VISIBLE);

        DWebView.setWebContentsDebuggingEnabled(GameUtil.isDebug(this));
        dwebView.addJavascriptObject(new JsApi(this), null);
        dwebView.addJavascriptObject(new JsLocalStorageApi(this),"ls");
        dwebView.addJavascriptObject(new AdApi(this, null),"ad");

        WriteHandlingWebViewClient mWebViewClient = new WriteHandlingWebViewClient(dwebView);
        mWebViewClient.setCustomDataInterface(new WriteHandlingWebViewClient.CustomDataInterface() {
            @Override
            public InputStream ReadFileWithPackage(String url) {
                return getGameUtil().getGamePackageManager().ReadFileByWebUrl(url);
            }
        });
        mWebViewClient.setLoginDataCallback(DataManager.getInstance().getNativeAdConfigSaveHandler());
        mWebViewClient.setPageFinishedCallback(new WebviewPageFinishedCallBack(){
            @Override
            public void onFinish(WebView view, String url) {
                // Unlike the main activity, a finished page load here only runs the project JS,
                // with no deep-link routing.
                mGameUtil.loadProjectJs(url);
            }
        });
        dwebView.setWebViewClient(mWebViewClient);
        // 设置setWebChromeClient对象
        dwebView.setWebChromeClient(new MyWebChromeClient());

        initUI();
        initTitleLayer();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // Nothing starts once the screen is destroyed (dwebView is null then).
                if (dwebView == null)
                    return;
                // Non-H5 games load directly. H5 games load later from the server's onStarted
                // callback.
                if (!isRunAndServer) {
                    initWebView();
                } else {
                    initAndServer();
                }
            }
        }, 800);
    }

    /**
     * 延迟展示开屏广告
     */
    void loadSplash() {
        // After 1000 ms the splash ad is shown only if the game enables it; both statistics events
        // are pushed around the showSplash call.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (mGameUtil.isOpenSplashAd()) {
                    DataStatistics.onPushData(MiniGameLandscape.this, "游戏进程", "开屏展示广告");
                    ReflectionCallUtil.showSplash(MiniGameLandscape.this);
                    DataStatistics.onPushData(MiniGameLandscape.this, "游戏进程", "开屏广告关闭");
                }
            }
        }, 1000);
    }

    /**
     * 初始化webview
     */
    public void initWebView() {
        // Skipped while finishing. The JS file is injected into the entry path only for games, and
        // sendTDData(1) then restarts the duration clock at load time.
        if (!isFinishing()) {
            String url = mGameUtil.getGameEntryPath();
            if (mGameUtil.isGame())
                GameInstaller.InjectionJSFile(this, url);

            if (dwebView != null)
                mGameUtil.webviewLoad(dwebView);

            sendTDData(1);
        }

    }

    @Override
    protected void OnReset() {
        super.OnReset();
        dwebView.reload();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (!isRunAndServer && andServer != null) {
            andServer.StopServer();
            andServer.StartServer();
        }
    }

    @Override
    protected void onDestroy() {
        // dwebView is destroyed and later set to null, so the delayed start runnable from onCreate
        // sees null and does nothing.
        dwebView.destroy();

        DataStatistics.onPushData(this, "youxi", "退出");
        sendTDData(2);
        if(isRunAndServer&&andServer!=null){
            andServer.StopServer();
        }

        dwebView = null;
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void openCommonMall() {
        super.openCommonMall();
        isJumpToMall = true;
        final Intent main = new Intent(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        main.setClass(MiniGameLandscape.this, StartGameActivity.class);
        main.putExtra("type", "formall");
        main.putExtra("screenOrientation", "landscape");
        main.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MiniGameLandscape.this.startActivity(main);
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        DataStatistics.onPushData(this, "游戏进程", "进入后台");
        // The server is stopped whenever the game goes to the background; onResume restarts it.
        if(isRunAndServer&&andServer!=null){
            andServer.StopServer();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("TEST_LIU", "onPause: " + getLocalClassName());
        dwebView.onPause();
        dwebView.callHandler("audio_suspend", new Object[]{});
        GameUtil.needShowInterstitialAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        dwebView.onResume();
        dwebView.callHandler("audio_resume", new Object[]{});
        dwebView.evaluateJavascript("if(cc.game.isPaused()) cc.game.resume();");
        DataStatistics.onPushData(this, "游戏进程", "进入前台");

        if (isJumpToMall) {
            // Resets the flag to false once the mall return has been seen.
            isJumpToMall = !isJumpToMall;

        }
        if (mGameUtil != null && mGameUtil.isWebGlLost()) {
            mGameUtil.setWebGlLost(false);
            dwebView.reload();
        }
        // Restarts the local server on every resume of an H5 game, pairing with the stop in
        // onStop.
        if (isRunAndServer && andServer != null) {
            andServer.StopServer();
            andServer.StartServer();
        }
        // Registers this activity with ActivityStack on every resume; MainGameActivity.exit clears
        // these through clearAllMinigame.
        ActivityStack.getInstance().pushActivity(this);
    }

    /// 发送统计数据
    private void sendTDData(int type) {
        // Type 1 records an open event and resets startTime. Any other type records a duration
        // bucket: the elapsed seconds are rounded up to the first step of 100..1000. For example
        // 250 s gives "游戏时长300", and anything over 1000 s stays 1000.
        Map<String, Object> kv = new HashMap<>();
        String eventName = "";
        long nowTime = System.currentTimeMillis();
        if (type == 1) {
            startTime = nowTime;
            eventName = "游戏打开";
            kv.put(eventName, gameName);
        } else {
            // Both values are truncated to int before subtracting; the wrapped difference is still
            // correct while the real gap is under about 24 days.
            int diffTime = (int) nowTime - (int) startTime;
            diffTime = (int) Math.floor(diffTime / 1000);
            int durationSteps[] = new int[]{100, 200, 300, 400, 500, 600, 700, 800, 900, 1000};
            int showTime = 1000;
            for (int i = 0; i < durationSteps.length; i++) {
                showTime = durationSteps[i];
                if (diffTime <= showTime)
                    break;
            }
            eventName = "游戏时长" + showTime;
            kv.put(eventName, gameName);
        }
        DataStatistics.onPushData(this, eventName, kv);
    }

    // 暂停游戏
    @Override
    public void pauseWebview() {
        super.pauseWebview();
        // Pauses the WebView after the base class's own pause handling.
        dwebView.onPause();
    }

    // 恢复游戏
    @Override
    public void resumeWebview() {
        super.resumeWebview();
        dwebView.onResume();
    }

    void delayRemove() {
    }
}

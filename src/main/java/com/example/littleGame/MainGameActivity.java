/*
 * Hosts the main game in a DWebView and routes deep links into it. onCreate registers the JS
 * bridge objects and a web client that serves page files from the game package. It then installs
 * the game, after an optional health-reminder overlay, and loads the page. Each finished page load
 * runs the project JS and sends any pending deep link to the page's "deeplink_route" handler.
 * Links come from ACTION_VIEW intents or from Umeng push extras. Back presses either hand exit to
 * the OPPO or Vivo SDK or require a second press within two seconds.
 */
package com.example.littleGame;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.littleGame.game.ActivityStack;
import com.example.littleGame.game.GameInstaller;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.utils.AdApi;
import com.example.littleGame.utils.HttpUtils;
import com.example.littleGame.utils.JsApi;
import com.example.littleGame.utils.JsLocalStorageApi;
import com.tencent.smtt.sdk.WebView;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.calsanex.txmxyy.R;

import java.io.InputStream;
import java.util.Map;

import org.cocos2dx.javascript.AllAppTask;
import org.cocos2dx.javascript.service.SdkManager;
import org.cocos2dx.javascript.utils.DeviceInfoCollect;
import org.cocos2dx.javascript.utils.ReflectionCallUtil;
import org.lib.Cocos2dxLocalStorage;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;
import wendu.dsbridge.WebviewPageFinishedCallBack;
import wendu.dsbridge.WriteHandlingWebViewClient;

public class MainGameActivity extends BaseActivity {

    private final static String TAG = MainGameActivity.class.getSimpleName();
    private DWebView dwebView;
    private JsApi jsapi;
    /**
     * Static id used both as this activity's appId and as the id handed to GameInstaller.install.
     */
    static String gameid = "abckids_yy_main";

    /**
     * 检查来自外部的参数
     */
    void checkExternalArgs() {
        //设置友盟推送点击处理；
        //检测是否需要初始化sdk
        PushAgent.getInstance(this).setNotificationClickHandler(notificationClickHandler);
        // The extra defaults to false, so the ad SDK is started here only when the launcher
        // explicitly asks for it.
        if (getIntent() != null && getIntent().getBooleanExtra("isNeedInitSdk", false)) {
            AllAppTask.InitAdSkdAfterXieyi(this);
        }
    }

    /**
     * All four callbacks, including dismissNotification, forward the message to UMJumpPage, so
     * each of them can trigger page routing.
     */
    UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
        @Override
        public void dealWithCustomAction(Context context, UMessage msg) {
            UMJumpPage(context, msg);
        }

        @Override
        public void openActivity(Context context, UMessage msg) {
            Log.d(TAG, "openActivity: ");
            UMJumpPage(context, msg);
        }

        @Override
        public void launchApp(Context context, UMessage msg) {
            UMJumpPage(context, msg);
        }

        @Override
        public void dismissNotification(Context context, UMessage msg) {
            Log.d(TAG, "dismissNotification: ");
            UMJumpPage(context, msg);
        }
    };

    /**
     * Pending push page; an empty string means nothing is waiting. UMJumpPage sets it when the web
     * view does not exist yet, and onWebPageFinish sends it once and clears it.
     */
    static String umPage = "";

    /**
     * 根据友盟推送的parma对先行page跳转
     */
    void UMJumpPage(Context context, UMessage msg) {
        // Map keys are unique, so at most one "page" entry is acted on; the second handler
        // argument is "" because a push carries no first_aid.
        for (Map.Entry<String, String> param : msg.extra.entrySet()) {
            Object key = param.getKey();
            Object value = param.getValue();
            if ("page".equals(key)) {
                if (dwebView != null) {
                    dwebView.callHandler("deeplink_route", new Object[]{value, ""});
                } else {
                    umPage = value.toString();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkExternalArgs();

        Cocos2dxLocalStorage.init(getApplicationContext(), "jsb.sqlite", "data");

        if (PersistenceData.getInstance().isConfirmUserAgreement()) {   // 用户同意协议后再初始化
            ReflectionCallUtil.initMiUnionHelperSDK(this, "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY");
        }

        // Keeps the screen awake for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_maingame);
        setDowloadTipsVisible(false);
        appId = gameid;
        dwebView = findViewById(R.id.webview);
        initGameUtil(dwebView);
        DWebView.setWebContentsDebuggingEnabled(GameUtil.isDebug(this));
        jsapi = new JsApi(this);
        // JsApi is registered without a namespace, while the local-storage and ad objects are
        // registered under the "ls" and "ad" namespaces.
        dwebView.addJavascriptObject(jsapi, null);
        dwebView.addJavascriptObject(new JsLocalStorageApi(this),"ls");
        dwebView.addJavascriptObject(new AdApi(this, null),"ad");

        WriteHandlingWebViewClient mWebViewClient = new WriteHandlingWebViewClient(dwebView);
        mWebViewClient.setCustomDataInterface(new WriteHandlingWebViewClient.CustomDataInterface() {
            @Override
            public InputStream ReadFileWithPackage(String url) {
                // Lets the web client answer URL requests with streams read from the installed
                // game package instead of the network.
                return getGameUtil().getGamePackageManager().ReadFileByWebUrl(url);
            }
        });
        mWebViewClient.setLoginDataCallback(DataManager.getInstance().getNativeAdConfigSaveHandler());
        // Deep links are only routed after the page and its project JS are loaded, so the page's
        // handler exists when it is called.
        mWebViewClient.setPageFinishedCallback(new WebviewPageFinishedCallBack(){
            @Override
            public void onFinish(WebView view, String url) {
                mGameUtil.loadProjectJs(url);
                onWebPageFinish();
            }
        });
        dwebView.setWebViewClient(mWebViewClient);

        // The game is installed only after any health reminder has been removed, so loading never
        // starts under the overlay.
        checkShowTips(new Runnable() {
            @Override
            public void run() {
                // 提示结束后，才初始化游戏
                initMainGameActivity();
            }
        });
        HttpUtils.allYYGamedata(null);

        if (PersistenceData.getInstance().isConfirmUserAgreement()) {
            DeviceInfoCollect.getDeviceInfo(this);
        }
    }

    /**
     * Web加载完成
     */
    void onWebPageFinish() {
        if (dwebView != null) {
            if (getIntent() != null) {
                // Only ACTION_VIEW intents with data carry links; missing parameters become "".
                // For example, ?page=shop is sent as ["shop", ""].
                if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                    Uri data = getIntent().getData();
                    if (data != null) {
                        String first_aid = data.getQueryParameter("first_aid");
                        String page = data.getQueryParameter("page");

                        if(TextUtils.isEmpty(page)){
                            page = "";
                        }
                        if(TextUtils.isEmpty(first_aid)){
                            first_aid = "";
                        }
                        dwebView.callHandler("deeplink_route", new Object[]{page, first_aid});
                    }
                }
            }
            // Cleared after sending so that a later page load or new intent does not replay the
            // same push page.
            if (!TextUtils.isEmpty(umPage)) {
                dwebView.callHandler("deeplink_route", new Object[]{umPage, ""});
                umPage = "";
            }
        }
    }

    /**
     * Both channel checks return false here, so the callback runs synchronously. If either
     * returned true, a full-screen reminder would be added and removed after 2200 ms, and only
     * then would the callback run.
     */
    void checkShowTips(final Runnable callbck) {
        if (isMomoyuChannel() || isOPPOGameChannel()) {
            final ViewGroup viewGroup = findViewById(R.id.main);
            final View view = LayoutInflater.from(this).inflate(R.layout.health_reminder_layout, null, false);
            viewGroup.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewGroup.removeView(view);
                    callbck.run();
                }
            }, 2200);

        } else {
            callbck.run();
        }
    }

    boolean isMomoyuChannel() {
        return false;
    }

    boolean isOPPOGameChannel() {
        return false;
    }

    /**
     * 安装游戏，完成或失败后加载webview
     */
    private void initMainGameActivity() {
        // Both complete and onError load the web view, so an install failure still ends with the
        // page being loaded.
        GameInstaller.install(getApplicationContext(), gameid, new GameInstaller.InstallHandler() {
            @Override
            public void complete() {
                initWebView();
            }

            @Override
            public void onError(String error) {
                initWebView();
            }
        });
    }

    public void initWebView() {
        // Installer callbacks may arrive on any thread, and the WebView must be touched on the UI
        // thread, so the load is posted there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mGameUtil.webviewLoad(dwebView);
            }
        });
    }

    @Override
    protected void OnReset() {
        super.OnReset();
        dwebView.reload();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dwebView.destroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // singleTask: a deep link arriving while the page is up is routed at once.
        setIntent(intent);
        // This repeats the routing done after a page load against the intent just stored. umPage
        // was cleared earlier, so it is not sent again.
        onWebPageFinish();
    }

    @Override
    public void openCommonMall() {
        super.openCommonMall();
        final Intent main = new Intent(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        main.setClass(MainGameActivity.this, StartGameActivity.class);
        main.putExtra("type", "formall");
        main.putExtra("screenOrientation", "landscape");
        // REORDER_TO_FRONT brings an existing StartGameActivity forward instead of stacking a new
        // copy.
        main.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainGameActivity.this.startActivity(main);
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        dwebView.onPause();
        // Asks the page to suspend its audio; onResume sends the matching "audio_resume".
        dwebView.callHandler("audio_suspend", new Object[]{});
        GameUtil.needShowInterstitialAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        dwebView.onResume();
        // If the GL context was lost while in the background, the flag is reset and the page
        // reloaded so the game can recreate it.
        if (mGameUtil != null && mGameUtil.isWebGlLost()) {
            mGameUtil.setWebGlLost(false);
            dwebView.reload();
        }
        dwebView.callHandler("audio_resume", new Object[]{});
        // Resumes the Cocos game loop if it was left paused while the activity was hidden.
        dwebView.evaluateJavascript("if(cc.game.isPaused()) cc.game.resume();");
    }

    public void homeBtnVisible(final boolean visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageView img = findViewById(R.id.btn_game_home);
                img.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setDowloadTipsVisible(final boolean visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RelativeLayout dowloadTipsView = findViewById(R.id.dowloadErgeTips);
                if (dowloadTipsView != null) {
                    dowloadTipsView.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            }
        });
    }


    /**
     * Time of the last back press that showed the toast. It starts at 0, so the first press always
     * shows the toast.
     */
    long exitTime = 0;

    @Override
    public void onBackPressed() {
        // 判断是否为oppo平台，并退出
        {
            // On OPPO game builds the SDK handles exit and the app quits at once, without the
            // double press.
            if (SdkManager.getInstance().isOPPOGameSdk()) {
                ReflectionCallUtil.oppoGameExit(this);
                exit();
                return;
            }
        }
        // 判断是否为vivo平台，并弹出退出框
        {
            if (SdkManager.getInstance().isVivoUnion()) {
                ReflectionCallUtil.VivoExit(this, new CompletionHandler<Integer>() {
                    @Override
                    public void complete(Integer retValue) {
                        // Only a return value of 0 means the user confirmed exit; any other value
                        // leaves the app running.
                        if (retValue == 0) {
                            //用户选择退出
                            exit();
                        }
                    }

                    @Override
                    public void complete() {

                    }

                    @Override
                    public void setProgressData(Integer value) {
                    }
                });
                return;
            }
        }

        // A press at t=10000 ms shows the toast; a press at 11500 ms (1500 ≤ 2000) exits, while a
        // press at 12500 ms shows the toast again.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            if (!isFinishing()) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            }
            exitTime = System.currentTimeMillis();
        } else {
            //  用户选择退出
            exit();
        }

    }

    /**
     * Clears the mini-game activities and runs the app-exit hook first. On API 21+
     * finishAndRemoveTask also drops the task from recents; older versions just finish.
     */
    void exit() {
        ActivityStack.getInstance().clearAllMinigame();
        AllAppTask.onAppExit(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAndRemoveTask();
        } else {
            finish();
        }
    }
}

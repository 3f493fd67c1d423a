/*
 * Sets up the main game's webview with the JS bridge objects and a client that serves package
 * files and stores the server ad config. It then installs the bundled game package on a worker
 * thread before loading the page. The page is loaded whether the install succeeds or fails.
 * Routing to the intent's type waits for the page-finished callback, and onNewIntent routes again
 * for a new type. Pause and resume are forwarded both to the webview and to the page's audio
 * handlers.
 */
package com.example.littleGame;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.example.littleGame.game.GameInstaller;
import com.example.littleGame.game.GameManager;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.utils.AdApi;
import com.example.littleGame.utils.JsApi;
import com.example.littleGame.utils.JsLocalStorageApi;
import com.tencent.smtt.sdk.WebView;
import com.calsanex.txmxyy.R;

import java.io.InputStream;

import org.json.JSONObject;

import wendu.dsbridge.DWebView;
import wendu.dsbridge.WebviewPageFinishedCallBack;
import wendu.dsbridge.WriteHandlingWebViewClient;

/**
 * The mini-game platform: the main game's page opened on the part the intent's "type" names
 * ("formall", "forParent"; none for the platform itself), where games are downloaded and run.
 */
public class StartGameActivity extends BaseActivity {
    private DWebView dwebView;
    private boolean pageFinished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maingame);
        // The main game's layout: its download banner has nothing to tell here.
        findViewById(R.id.dowloadErgeTips).setVisibility(View.GONE);
        // appId is set to the main game's id before initGameUtil and the installer use the screen.
        appId = MainGameActivity.gameid;
        dwebView = findViewById(R.id.webview);
        initGameUtil(dwebView);
        dwebView.addJavascriptObject(new JsApi(this), null);
        // Bridge methods are reached from the page unprefixed for JsApi and under the "ls" and
        // "ad" namespaces for the others.
        dwebView.addJavascriptObject(new JsLocalStorageApi(this), "ls");
        dwebView.addJavascriptObject(new AdApi(this, null), "ad");

        WriteHandlingWebViewClient mWebViewClient = new WriteHandlingWebViewClient(dwebView);
        mWebViewClient.setCustomDataInterface(new WriteHandlingWebViewClient.CustomDataInterface() {
            @Override
            public InputStream ReadFileWithPackage(String url) {
                // Intercepted file requests are answered from the game's .jet package.
                return getGameUtil().getGamePackageManager().ReadFileByWebUrl(url);
            }
        });
        mWebViewClient.setLoginDataCallback(DataManager.getInstance().getNativeAdConfigSaveHandler());
        mWebViewClient.setPageFinishedCallback(new WebviewPageFinishedCallBack() {
            @Override
            public void onFinish(WebView view, String url) {
                // project.js runs before pageFinished is set, so the deeplink route is sent only
                // after the project script.
                mGameUtil.loadProjectJs(url);
                pageFinished = true;
                routeType();
            }
        });
        dwebView.setWebViewClient(mWebViewClient);

        // The installer calls back on its own thread, which is why loadPage switches to the UI
        // thread.
        GameInstaller.install(getApplicationContext(), appId, new GameInstaller.InstallHandler() {
            @Override
            public void complete() {
                loadPage();
            }

            @Override
            public void onError(String error) {
                // A failed install still loads the page from whatever files are already in place.
                loadPage();
            }
        });
    }

    private void loadPage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The install can finish after the screen was closed, so nothing is loaded into a
                // finishing activity.
                if (!isFinishing()) {
                    mGameUtil.webviewLoad(dwebView);
                }
            }
        });
    }

    /** Sends the page to the part the intent's type names. */
    private void routeType() {
        String type = getIntent().getStringExtra("type");
        // Before the page finishes there is nothing to receive the route; onFinish calls this
        // again, so a type from the launch intent is not lost. For example, type "formall" sends
        // deeplink_route with ["formall", ""].
        if (pageFinished && !TextUtils.isEmpty(type)) {
            dwebView.callHandler("deeplink_route", new Object[]{type, ""});
        }
    }

    /** Brought to front by another open: the page goes to the new type. */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, routeType would keep reading the launch intent's type.
        setIntent(intent);
        routeType();
    }

    /**
     * The page's downloadGameFile {"gameid", "url" (optional, else the game list's)}: the game is
     * fetched as runGame does, with the LoadingDialog showing the download, then run.
     */
    public void showLoadingView(Object msg) {
        // The message must be an org.json JSONObject. optString gives "" for a missing key, so an
        // absent url keeps the game list's download address.
        JSONObject json = (JSONObject) msg;
        final String gameid = json.optString("gameid");
        final String url = json.optString("url");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameManager gameManager = new GameManager(StartGameActivity.this, gameid);
                if (!TextUtils.isEmpty(url)) {
                    gameManager.setDownloadUrl(url);
                }
                gameManager.setGameHistory(gameid);
                gameManager.runGame();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        dwebView.onPause();
        // Page audio is suspended along with the webview, and onResume resumes it.
        dwebView.callHandler("audio_suspend", new Object[]{});
    }

    @Override
    protected void onResume() {
        super.onResume();
        dwebView.onResume();
        dwebView.callHandler("audio_resume", new Object[]{});
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dwebView.destroy();
    }
}

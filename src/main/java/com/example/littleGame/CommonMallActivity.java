/*
 * Shows a web page in a DWebView. onCreate picks the page from intent extras or falls back to a
 * bundled default, sets the screen orientation and exposes JsApi, JsLocalStorageApi as "ls" and
 * AdApi as "ad" to the page before loading it. Pause, resume and destroy reach the web view after
 * the base activity has handled them.
 */
package com.example.littleGame;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.example.littleGame.utils.AdApi;
import com.example.littleGame.utils.JsApi;
import com.example.littleGame.utils.JsLocalStorageApi;
import com.calsanex.txmxyy.R;

import org.cocos2dx.javascript.utils.ReflectionCallUtil;

import wendu.dsbridge.DWebView;
import wendu.dsbridge.H5WebviewClient;
import wendu.dsbridge.MyWebChromeClient;

public class CommonMallActivity extends BaseActivity{
    DWebView dwebView;
    @Override
    protected void onPause() {
        super.onPause();
        // dwebView is assigned only in onCreate.
        dwebView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        dwebView.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The web view is destroyed after the base has destroyed GameUtil and popped the activity.
        dwebView.destroy();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidBug5497Workaround.assistActivity(this);
        setContentView(R.layout.activity_mall);
        ReflectionCallUtil.initMiUnionHelperSDK(this, "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY");
        View webClose = findViewById(R.id.webClose);
        View topOperation = findViewById(R.id.top_opration);
        View quitImage = findViewById(R.id.btn_game_panel_quit);
         topOperation.setVisibility(View.INVISIBLE);
        Bundle bundle = getIntent().getExtras();
        // This bundled page is used when the activity starts without extras.
        String path =  "file:///android_asset/mall/index.html";
        if (bundle != null) {
            // When extras exist they must contain "pagePath"; otherwise calling toString on a null
            // value throws.
            String pagePath = bundle.get("pagePath").toString();
            int orientation = bundle.getInt("screenOrientation");
            if (!TextUtils.isEmpty(pagePath)) {
                if (!pagePath.matches("http(.*)")) {
                    pagePath = String.format("file:///android_asset/%s", pagePath);
                }
                path = pagePath;
                // A screenOrientation of 0 gives sensor landscape, and any other value gives
                // portrait. A missing key reads as 0, and orientation changes only when pagePath
                // is non-empty.
                if(orientation == 0){
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }else{
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        }else{
            // Without extras the close button is hidden and the top bar shown.
            webClose.setVisibility(View.INVISIBLE);
            topOperation.setVisibility(View.VISIBLE);
            ReflectionCallUtil.initHWUnionHelper(this);
        }
        // Set before initGameUtil so GameUtil receives this id.
        appId = "100000";
        dwebView = findViewById(R.id.webview);
        initGameUtil(dwebView);
        dwebView.addJavascriptObject(new JsApi(this), null);
        dwebView.addJavascriptObject(new JsLocalStorageApi(this), "ls");
        dwebView.addJavascriptObject(new AdApi(this,null), "ad");

        dwebView.setWebChromeClient(new MyWebChromeClient());
        dwebView.setWebViewClient(new H5WebviewClient());
        dwebView.loadUrl(path);

        webClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons finish the activity and remove its task.
                CommonMallActivity.this.finishAndRemoveTask();
            }
        });
        quitImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonMallActivity.this.finishAndRemoveTask();
            }
        });
    }
}

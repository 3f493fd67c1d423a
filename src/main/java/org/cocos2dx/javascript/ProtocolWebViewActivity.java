/*
 * Opens a full-screen web view on one of two protocol pages. The intent's protocolType picks a
 * key, and the page's protocol config, read through JsApi, maps that key to the address that is
 * loaded. The view is destroyed together with the screen.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.example.littleGame.utils.JsApi;
import com.tencent.smtt.sdk.WebView;

/**
 * Shows the user agreement (protocolType 1) or the privacy policy (protocolType 2) from the
 * addresses the page's protocol config gives.
 */
public class ProtocolWebViewActivity extends Activity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int protocolType = getIntent().getIntExtra("protocolType", 1);
        // A missing extra counts as 1, and any type other than 1 or 2 gives no key, so the screen
        // closes before any view is made.
        String key = protocolType == 1 ? "user" : protocolType == 2 ? "yinsi" : null;
        if (key == null) {
            finish();
            return;
        }
        webView = new WebView(this);
        setContentView(webView);
        try {
            webView.loadUrl(JSON.parseObject(new JsApi(this).getProtocolConfig(null)).getString(key));
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}

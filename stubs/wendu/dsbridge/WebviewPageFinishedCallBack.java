// Stand-in for DSBridge's page-finished callback (wendu.dsbridge, not served): told by
// WriteHandlingWebViewClient when a page has finished loading.
package wendu.dsbridge;

import com.tencent.smtt.sdk.WebView;

public interface WebviewPageFinishedCallBack {
    void onFinish(WebView view, String url);
}

// Stand-in for DSBridge's WriteHandlingWebViewClient (wendu.dsbridge, not served): the client of
// the game screens. It answers the page's requests for game files from its CustomDataInterface
// (files read out of the game's .jet package), reports page finish to its
// WebviewPageFinishedCallBack, and takes login data from the page: the page navigates to
// "logindata:<URL-encoded text>" and the decoded text is given to the login data callback.
package wendu.dsbridge;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.InputStream;

public class WriteHandlingWebViewClient extends WebViewClient {
    public static final String LOGIN_DATA_SCHEME = "logindata:";

    public interface CustomDataInterface {
        /** The file the url names, or null when the client should load it as usual. */
        InputStream ReadFileWithPackage(String url);
    }

    private CustomDataInterface customDataInterface;
    private CompletionHandler<String> loginDataCallback;
    private WebviewPageFinishedCallBack pageFinishedCallback;

    /** webView: the view this client is set on. */
    public WriteHandlingWebViewClient(DWebView webView) {
    }

    public void setCustomDataInterface(CustomDataInterface customDataInterface) {
        this.customDataInterface = customDataInterface;
    }

    public void setLoginDataCallback(CompletionHandler<String> loginDataCallback) {
        this.loginDataCallback = loginDataCallback;
    }

    public void setPageFinishedCallback(WebviewPageFinishedCallBack pageFinishedCallback) {
        this.pageFinishedCallback = pageFinishedCallback;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return shouldInterceptRequest(view, request.getUrl().toString());
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        InputStream data = customDataInterface == null ? null : customDataInterface.ReadFileWithPackage(url);
        if (data == null) {
            return super.shouldInterceptRequest(view, url);
        }
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
        return new WebResourceResponse(mimeType, "UTF-8", data);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith(LOGIN_DATA_SCHEME)) {
            if (loginDataCallback != null) {
                loginDataCallback.complete(Uri.decode(url.substring(LOGIN_DATA_SCHEME.length())));
            }
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (pageFinishedCallback != null) {
            pageFinishedCallback.onFinish(view, url);
        }
    }
}

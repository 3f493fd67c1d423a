// Stand-in for DSBridge's MyWebChromeClient (wendu.dsbridge, not served): the chrome client the
// game and mall screens set; it passes the page's console messages to the log.
package wendu.dsbridge;

import android.util.Log;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.sdk.WebChromeClient;

public class MyWebChromeClient extends WebChromeClient {
    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Log.d("chromium", consoleMessage.message());
        return true;
    }
}

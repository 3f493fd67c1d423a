// Stand-in for DSBridge's H5WebviewClient (wendu.dsbridge, not served): the client of the mall
// and H5 pages. It keeps the X5 client's defaults, so links load in the same view.
package wendu.dsbridge;

import com.tencent.smtt.sdk.WebViewClient;

public class H5WebviewClient extends WebViewClient {
}

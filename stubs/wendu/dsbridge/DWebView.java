// Stand-in for DSBridge's DWebView (wendu.dsbridge, not served): an X5 WebView with the bridge
// between page script and Java objects registered under a namespace.
//
// Page to Java: the page calls _dsbridge.call("namespace.method", argsJson) (no namespace: just
// "method"), where argsJson is {"data": <argument>, "_dscbstub": "<callback name>"}. The call
// returns {"code": 0, "data": <return value>}, or {"code": -1, "message": ...} when it fails.
// A method whose last parameter is a CompletionHandler answers later: complete(v) calls the
// page's global function <callback name>(v) and deletes it, setProgressData(v) calls it and
// keeps it.
// Java to page: callHandler(name, args) calls window._handleMessageFromNative({method, data}).
//
// callFromPage is the same entry with the argument alone, kept public so that a run acts as the
// page; getPageMessages (and pageListener) show everything sent to the page.
package wendu.dsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DWebView extends WebView {
    private static final String TAG = "DWebView";

    public interface PageListener {
        void onMessage(DWebView view, String message);
    }

    /** When set, every message sent to the page is also passed here. */
    public static PageListener pageListener;

    private final Map<String, Object> javaScriptNamespaceInterfaces = new HashMap<>();
    private final List<String> pageMessages = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        super.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public String call(String method, String argStr) {
                Map<String, Object> ret = new HashMap<>();
                try {
                    JSONObject args = new JSONObject(argStr);
                    Object data = args.opt("data");
                    ret.put("data", invoke(method, data == JSONObject.NULL ? null : data, args.optString("_dscbstub", null)));
                    ret.put("code", 0);
                } catch (Exception e) {
                    Log.e(TAG, "call " + method, e);
                    ret.put("code", -1);
                    ret.put("message", String.valueOf(e));
                }
                return JSON.toJSONString(ret);
            }
        }, "_dsbridge");
    }

    /** Registers obj's @JavascriptInterface methods under namespace (null: no namespace). */
    public void addJavascriptObject(Object obj, String namespace) {
        javaScriptNamespaceInterfaces.put(namespace == null ? "" : namespace, obj);
    }

    /** Calls the page's handler name with args. */
    public void callHandler(String name, Object[] args) {
        Map<String, Object> message = new HashMap<>();
        message.put("method", name);
        message.put("data", args);
        sendToPage("callHandler " + name + " " + JSON.toJSONString(args),
                "window._handleMessageFromNative&&window._handleMessageFromNative(" + JSON.toJSONString(message) + ")");
    }

    public void evaluateJavascript(String script) {
        sendToPage("evaluateJavascript " + script, script);
    }

    @Override
    public void loadUrl(String url) {
        record("loadUrl " + url);
        super.loadUrl(url);
    }

    /**
     * The page's call: method is "name" or "namespace.name", jsonArg the argument as JSON text
     * (null or "" for none). Returns the method's return value (null for void).
     */
    public Object callFromPage(String method, String jsonArg) throws Exception {
        Object arg = jsonArg == null || jsonArg.isEmpty() ? null : new JSONTokener(jsonArg).nextValue();
        return invoke(method, arg == JSONObject.NULL ? null : arg, null);
    }

    /** Everything sent to the page so far, in order. */
    public List<String> getPageMessages() {
        synchronized (pageMessages) {
            return new ArrayList<>(pageMessages);
        }
    }

    private Object invoke(final String method, Object arg, final String callback) throws Exception {
        int dot = method.lastIndexOf('.');
        Object target = javaScriptNamespaceInterfaces.get(dot < 0 ? "" : method.substring(0, dot));
        String name = method.substring(dot + 1);
        if (target != null) {
            for (Method m : target.getClass().getMethods()) {
                if (!m.getName().equals(name) || !m.isAnnotationPresent(JavascriptInterface.class)) {
                    continue;
                }
                Class<?>[] types = m.getParameterTypes();
                boolean async = types.length > 0 && types[types.length - 1] == CompletionHandler.class;
                Object[] params = new Object[types.length];
                if (async) {
                    params[types.length - 1] = handlerFor(method, callback);
                }
                if (types.length > (async ? 1 : 0)) {
                    params[0] = arg;
                }
                m.setAccessible(true);
                try {
                    return m.invoke(target, params);
                } catch (InvocationTargetException e) {
                    if (e.getCause() instanceof Exception) {
                        throw (Exception) e.getCause();
                    }
                    throw e;
                }
            }
        }
        throw new NoSuchMethodException("no bridge method " + method);
    }

    private CompletionHandler<Object> handlerFor(final String method, final String callback) {
        return new CompletionHandler<Object>() {
            @Override
            public void complete(Object retValue) {
                answer("complete " + method + " " + retValue, retValue, true);
            }

            @Override
            public void complete() {
                answer("complete " + method, null, true);
            }

            @Override
            public void setProgressData(Object value) {
                answer("progress " + method + " " + value, value, false);
            }

            private void answer(String message, Object value, boolean last) {
                String script = null;
                if (callback != null) {
                    String fn = "window['" + callback + "']";
                    script = "if(" + fn + "){" + fn + "(" + JSON.toJSONString(value) + ");"
                            + (last ? "delete " + fn + ";" : "") + "}";
                }
                sendToPage(message, script);
            }
        };
    }

    /** Records message and runs script (if any) in the page on the main thread. */
    private void sendToPage(String message, final String script) {
        record(message);
        if (script != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    DWebView.super.evaluateJavascript(script, null);
                }
            });
        }
    }

    private void record(String message) {
        synchronized (pageMessages) {
            pageMessages.add(message);
        }
        if (pageListener != null) {
            pageListener.onMessage(this, message);
        }
    }
}

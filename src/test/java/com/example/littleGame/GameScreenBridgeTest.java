/*
 * Tests what a started game screen does with its page. Each test writes game files under
 * files/games/<id>, starts a MiniGameLandscape through startGame and reads the DWebView's recorded
 * page messages. The URL that gets loaded decides what is checked next: a loopback http URL is
 * fetched with fetch, while a file URL is resolved through the view's WebViewClient. startGame
 * clears open game screens and replaces DataManager's game list first, so tests do not see each
 * other's screens or lists. Lifecycle steps are made explicitly, because the local server's
 * availability follows stop and restart.
 */
package com.example.littleGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import com.calsanex.txmxyy.R;
import com.example.littleGame.game.ActivityStack;
import com.example.littleGame.game.GameManager;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.GameInfo;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebViewClient;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import wendu.dsbridge.DWebView;

/** The game screen's bridge, its package client and the H5 game's local server. */
@RunWith(RobolectricTestRunner.class)
public class GameScreenBridgeTest {

    /**
     * Runs the game as the main screen's runMiniGame does with the page's game list, starts the
     * screen it asks for and lets that screen's delayed load run.
     */
    private static ActivityController<MiniGameLandscape> startGame(String appId, String version) {
        ActivityStack.getInstance().clearAllMinigame(); // screens left open by earlier tests
        DataManager.getInstance().setGameList(Collections.singletonList(
                new GameInfo(appId, appId, "", "http://127.0.0.1/" + appId + "/" + version + "/" + version + ".jet", version)));
        // A plain Activity acts as the host, so the intent that runGame starts can be read from
        // its shadow.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GameManager gm = new GameManager(host, appId);
        gm.setGameHistory(appId);
        gm.runGame();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(MiniGameLandscape.class.getName(), intent.getComponent().getClassName());
        // The game screen is built from the intent that runGame produced, and the screen class has
        // to be landscape.
        ActivityController<MiniGameLandscape> game = Robolectric.buildActivity(MiniGameLandscape.class, intent).setup();
        // Lets the screen's delayed load run, so callers can read the loads right away.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        return game;
    }

    private static DWebView webView(ActivityController<MiniGameLandscape> game) {
        return game.get().findViewById(R.id.webview);
    }

    /**
     * Strips the 8-character "loadUrl " prefix and keeps the order, so a repeated load appears
     * twice.
     */
    private static List<String> loads(DWebView view) {
        List<String> loads = new java.util.ArrayList<>();
        for (String m : view.getPageMessages()) {
            if (m.startsWith("loadUrl ")) {
                loads.add(m.substring(8));
            }
        }
        return loads;
    }

    /**
     * Creates the directory if it is missing and returns it either way, so tests can write into it
     * directly.
     */
    private static File gameDir(String appId) {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "games/" + appId);
        dir.mkdirs();
        return dir;
    }

    private static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Reads to the end in 4096-byte chunks, closes the stream and decodes the bytes as UTF-8.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    /**
     * Returns "<status> <body>". The body comes from the error stream for status 400 and above, so
     * a 404 returns "404 ..." instead of throwing. A refused connection still throws
     * ConnectException.
     */
    static String fetch(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            return c.getResponseCode() + " " + read(c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream());
        } finally {
            c.disconnect();
        }
    }

    @Test
    public void h5GameIsServedOnLoopbackAndKeepsItsPortAcrossBackground() throws Exception {
        File dir = gameDir("demo_h5yy");
        write(new File(dir, "index.html"), "<html>landscape h5</html>");
        write(new File(dir, "js/main.js"), "var a=1;");
        ActivityController<MiniGameLandscape> game = startGame("demo_h5yy", "1");
        DWebView view = webView(game);
        // The first load is the local server's index page.
        String url = loads(view).get(0);
        assertTrue(url, url.matches("http://localhost:\\d+/index\\.html"));
        String base = url.replace("localhost", "127.0.0.1").replace("/index.html", "");
        assertEquals("200 <html>landscape h5</html>", fetch(base + "/index.html"));
        assertEquals("200 var a=1;", fetch(base + "/js/main.js"));
        // A file the game does not have is answered with 404.
        assertTrue(fetch(base + "/missing.js").startsWith("404"));

        // After stop the server no longer accepts connections, so the fetch has to fail.
        game.pause().stop();
        try {
            fetch(base + "/index.html");
            fail("the server runs in the background");
        } catch (ConnectException expected) {
        }
        game.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // After restart the same URL is loaded again, so the port is kept across the background.
        assertEquals(Collections.nCopies(2, url), loads(view));
        assertEquals("200 <html>landscape h5</html>", fetch(base + "/index.html"));
        game.pause().stop().destroy();
    }

    @Test
    public void packageGameFilesAreAnsweredFromTheJetAndLoginDataIsKept() throws Exception {
        File dir = gameDir("jetgame");
        // The .jet is a zip named after version 3, matching the URL that startGame builds.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "3.jet")))) {
            zip.putNextEntry(new ZipEntry("test.html"));
            zip.write("<html>landscape jet</html>".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("src/game.js"));
            zip.write("var jet=1;".getBytes(StandardCharsets.UTF_8));
        }
        ActivityController<MiniGameLandscape> game = startGame("jetgame", "3");
        DWebView view = webView(game);
        String entry = "file://" + game.get().getFilesDir().getPath() + "/games/jetgame/test.html";
        // A package game loads its file entry page once, with no local server.
        assertEquals(Collections.singletonList(entry), loads(view));

        WebViewClient client = view.getWebViewClient();
        // The client answers file requests with the entry's bytes from the .jet.
        WebResourceResponse page = client.shouldInterceptRequest(view, entry);
        assertEquals("<html>landscape jet</html>", read(page.getData()));
        WebResourceResponse js = client.shouldInterceptRequest(view, entry.replace("test.html", "src/game.js"));
        assertEquals("var jet=1;", read(js.getData()));
        // A path that is not in the package is not intercepted.
        assertNull(client.shouldInterceptRequest(view, entry.replace("test.html", "src/none.js")));

        // A logindata: URL carrying encoded JSON is consumed (true), and its data.splash_ad value
        // reaches DataManager's ad config.
        assertTrue(client.shouldOverrideUrlLoading(view, "logindata:" + Uri.encode("{\"data\":{\"splash_ad\":2}}")));
        assertEquals(2, DataManager.getInstance().getServerAdConfig("splash_ad"));
        game.pause().stop().destroy();
    }

    @Test
    public void gameScreensOpenWithoutAUserIdAndListenToTheNetworkOnce() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MiniGameLandscape.class).putExtra("gameid", "g1");
        Robolectric.buildActivity(MiniGameLandscape.class, intent).setup();
        // A second screen built from the same intent, without a userid, must not add another
        // network callback.
        Robolectric.buildActivity(MiniGameLandscape.class, intent).setup();
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        assertEquals(1, shadowOf(network).getNetworkCallbacks().size());
    }

    @Test
    public void pageCallsReachRegisteredMethodsByNamespace() throws Exception {
        write(new File(gameDir("page_h5yy"), "index.html"), "<html>landscape</html>");
        ActivityController<MiniGameLandscape> game = startGame("page_h5yy", "1");
        DWebView view = webView(game);
        // A synchronous method returns its value to the page directly.
        assertEquals("hi［syn call］", view.callFromPage("testSyn", "\"hi\""));
        // An asynchronous method returns null and reports through a complete message.
        assertNull(view.callFromPage("testAsyn", "{\"a\":1}"));
        assertEquals("complete testAsyn {\"a\":1} [ asyn call]", last(view));
        try {
            view.callFromPage("testNever", "{\"msg\":\"x\"}");
            fail("a method without @JavascriptInterface is not reachable");
        } catch (NoSuchMethodException expected) {
        }
        try {
            // The method's JSONException for empty arguments propagates out of the call.
            view.callFromPage("ls.getItemBy2dxSql", "{}");
            fail("the method's own exception reaches the page");
        } catch (JSONException expected) {
        }
        view.callFromPage("callProgress", null);
        // Idling 12 s lets the timed progress steps run; a progress message with 10 appears and
        // the final complete carries 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        List<String> messages = view.getPageMessages();
        assertTrue(messages.toString(), messages.contains("progress callProgress 10"));
        assertEquals("complete callProgress 0", last(view));
        game.pause().stop().destroy();
    }

    /**
     * The most recent page message; throws if the view has recorded none.
     */
    private static String last(DWebView view) {
        List<String> messages = view.getPageMessages();
        return messages.get(messages.size() - 1);
    }
}

package com.example.littleGame.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;

import com.calsanex.txmxyy.R;
import com.example.littleGame.MiniGameLandscape;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.utils.GameServerCallsTest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import gameserver.GameServer;
import wendu.dsbridge.DWebView;

/** Shared steps of the runtime tests: bundled assets, zips, the game server, pages. */
public class GameTestKit {

    /** The game server on src/test/resources/server, the app pointed at it, the agreement given. */
    public static GameServer server() throws Exception {
        GameServer server = new GameServer(new File(GameTestKit.class.getResource("/server").toURI()));
        server.start();
        System.setProperty("game.api.base", server.getBaseUrl());
        PersistenceData.getInstance().saveUserAgreementStaus();
        // Process-wide state left by earlier tests' screens and lists.
        ActivityStack.getInstance().clearAllMinigame();
        DataManager.getInstance().setGameList(null);
        DataManager.getInstance().setNavigateList(new ArrayList<Map<String, String>>());
        return server;
    }

    /** Bundles name/content pairs (String or byte[]) into the app's assets, as an APK's assets. */
    public static void assets(Object... pairs) throws Exception {
        File apk = File.createTempFile("assets", ".apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            Object[] entries = pairs.clone();
            for (int i = 0; i < entries.length; i += 2) {
                entries[i] = "assets/" + entries[i];
            }
            out.write(zip(entries));
        }
        AssetManager am = RuntimeEnvironment.getApplication().getAssets();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(am, apk.getPath());
    }

    /** A zip of name/content pairs (String or byte[]). */
    public static byte[] zip(Object... pairs) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < pairs.length; i += 2) {
                zip.putNextEntry(new ZipEntry((String) pairs[i]));
                Object content = pairs[i + 1];
                zip.write(content instanceof byte[] ? (byte[]) content : ((String) content).getBytes("UTF-8"));
            }
        }
        return bytes.toByteArray();
    }

    public static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    public static DWebView page(Activity activity) {
        return activity.findViewById(R.id.webview);
    }

    public static String last(DWebView page) {
        List<String> messages = page.getPageMessages();
        return messages.get(messages.size() - 1);
    }

    /** The page finishes loading url, as the webview reports it. */
    public static void pageFinished(DWebView page, String url) {
        page.getWebViewClient().onPageFinished(page, url);
    }

    /** A game screen made for appId as GameManager starts it (created, not yet shown). */
    public static <T extends MiniGameLandscape> T gameScreen(Class<T> type, String appId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        intent.putExtra("gameid", appId).putExtra("userid", "0");
        return Robolectric.buildActivity(type, intent).create().get();
    }

    /** Waits (running the main looper) for the next screen activity starts. */
    public static Intent started(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        GameServerCallsTest.await(() -> next[0] != null || (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The page's runMiniGame is taken only 2 s after its bridge was made. */
    public static void pastDebounce() throws InterruptedException {
        Thread.sleep(2100);
    }
}

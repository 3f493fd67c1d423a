/*
 * Runs HttpUtils, Downloader and the JS bridge against a local GameServer, started for each test
 * from the /server resource folder and reached through the game.api.base system property. Each
 * test starts asynchronous work and then polls with await, which idles the main looper between
 * short sleeps. It waits until a cache file, a page message, a DataManager value or a recorded
 * server request appears. setUp clears DataManager's login, game list, navigate list and matrix
 * icons so values left by earlier tests are not reused, and tearDown stops the server.
 */
package com.example.littleGame.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.calsanex.txmxyy.R;
import com.example.littleGame.MiniGameLandscape;
import com.example.littleGame.game.GameManager;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.GameInfo;
import com.example.littleGame.model.PersistenceData;

import org.cocos2dx.javascript.utils.GetDeviceId;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;
import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;

/** The game server calls, against the stand-in serving src/test/resources/server. */
@RunWith(RobolectricTestRunner.class)
public class GameServerCallsTest {
    private GameServer server;
    private Application app;

    /** Runs the main looper until done holds, letting background work go on meanwhile. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // There are up to 400 rounds with a 25 ms sleep each, about 10 seconds in all. Each round
        // also idles the main looper so callbacks posted there get to run. The condition is
        // checked once more after the loop, so a timeout fails with "timed out".
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Collects the ids into a set, so comparisons ignore order and duplicates.
     */
    static Set<String> ids(List<GameInfo> games) {
        Set<String> ids = new HashSet<>();
        for (GameInfo game : games) {
            ids.add(game.getId());
        }
        return ids;
    }

    @Before
    public void setUp() throws Exception {
        // getResource gives null if the folder is not on the test classpath, and toURI then
        // throws.
        server = new GameServer(new File(getClass().getResource("/server").toURI()));
        server.start();
        // The base URL is set before any call is made, so the requests below can be directed to
        // this server.
        System.setProperty("game.api.base", server.getBaseUrl());
        app = RuntimeEnvironment.getApplication();
        PersistenceData.getInstance().setContext(app);
        // Nulls and empty lists reset the DataManager values that other tests in the same run may
        // have filled.
        DataManager.getInstance().setLoginData(null);
        DataManager.getInstance().setGameList(null);
        DataManager.getInstance().setNavigateList(new ArrayList<>());
        DataManager.getInstance().saveRandomMatrixIcons(new ArrayList<String>());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void gameListIsFetchedCachedAndItsRecommendedGamesKept() throws Exception {
        // The fetch finishes in the background; the cache file appearing is the signal that it is
        // done.
        HttpUtils.allYYGamedata(null);
        File cache = new File(app.getFilesDir(), "caches/gamelist.json");
        await(cache::exists);
        String cached = FileInner.ReadFile(cache.getPath(), "utf-8");
        // The cached cdn_domain must be this server's /files/ path, so game URLs are built from
        // it. For example, animal_song at version 3 gives <base>/files/erge/animal_song/3/3.zip.
        assertEquals(server.getBaseUrl() + "/files/", JSON.parseObject(cached).getJSONObject("data").getString("cdn_domain"));
        assertEquals(server.getBaseUrl() + "/files/erge/animal_song/3/3.zip", DataManager.getInstance().getGameUrl("animal_song"));
        assertEquals("2", DataManager.getInstance().getVersion("star_count"));
        // With no login data, the random matrix is expected to hold exactly color_train and
        // star_count.
        assertEquals(new HashSet<>(Arrays.asList("color_train", "star_count")), ids(DataManager.getInstance().randomJuzhenData()));
        // Collecting a game is expected to send an add_log request that names it; logged looks for
        // that request in the server's request record.
        assertTrue(PersistenceData.getInstance().CollectGameOrDisCollect("star_count"));
        await(() -> logged("add_log", "\"yy_game_name\":\"star_count\""));
    }

    @Test
    public void androidLoginAnswerIsHeldAndReusedWithItsMatrixIcons() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DWebView page = new DWebView(activity, null);
        page.addJavascriptObject(new JsApi(activity), null);
        // Login data was cleared in setUp, so this first call must go to the server.
        page.callFromPage("getAndroidLoginInfo", "{}");
        await(() -> page.getPageMessages().size() == 1);
        // Page messages read "complete <method> <value>", so cutting off the prefix leaves the
        // JSON answer.
        String answer = page.getPageMessages().get(0).substring("complete getAndroidLoginInfo ".length());
        assertEquals(GetDeviceId.getDeviceId(activity), JSON.parseObject(answer).getJSONObject("data").getString("userid"));
        assertTrue(DataManager.getInstance().isAndroidLogin());
        assertEquals(answer, DataManager.getInstance().getAndroidLoginData());
        // The held login answer also supplies the ad config, read back as 1 for dc_a_gamecenter.
        assertEquals(1, DataManager.getInstance().getServerAdConfig("dc_a_gamecenter"));

        HttpUtils.allYYGamedata(null);
        // After login, a new fetch is expected to leave only animal_song in the random matrix.
        await(() -> ids(DataManager.getInstance().randomJuzhenData()).equals(Collections.singleton("animal_song")));
        // The second call must be answered from held data: the text is identical, and the server
        // records just one login request.
        page.callFromPage("getAndroidLoginInfo", "{}");
        assertEquals("complete getAndroidLoginInfo " + answer, page.getPageMessages().get(1));
        int logins = 0;
        for (String request : server.getRequests()) {
            // Recorded requests have a space after the query, so the trailing space keeps a longer
            // act name that starts the same way from being counted.
            logins += request.startsWith("/api.php?act=yykj_login_android ") ? 1 : 0;
        }
        assertEquals(1, logins);
    }

    @Test
    public void jetPackageIsDownloadedAndItsFilesReadThroughGamePackageManager() throws Exception {
        String url = server.getBaseUrl() + "/files/erge/animal_song/3/3.jet";
        DataManager.getInstance().setGameList(Collections.singletonList(new GameInfo("animal_song", "Animal Song", "", url, "3")));
        List<String> got = Collections.synchronizedList(new ArrayList<String>());
        // The handler records the progress and completion callbacks. The last flag is true here,
        // while the failed-download test passes false.
        Downloader.addLoadTask(app.getFilesDir() + "/games/animal_song", url, handler(got), true);
        // Completion reports the file name 3.jet, and a progress of 100.0 must also have been
        // reported.
        await(() -> got.contains("complete 3.jet"));
        assertTrue(got.toString(), got.contains("progress 100.0"));

        Intent intent = new Intent(app, MiniGameLandscape.class).putExtra("gameid", "animal_song").putExtra("userid", "0");
        ActivityController<MiniGameLandscape> game = Robolectric.buildActivity(MiniGameLandscape.class, intent).setup();
        DWebView view = game.get().findViewById(R.id.webview);
        // readFile is expected to return the text of res/hello.txt from inside the downloaded .jet
        // package.
        view.callFromPage("readFile", "{\"name\":\"res/hello.txt\"}");
        await(() -> view.getPageMessages().contains("complete readFile hello from the jet"));
        assertEquals(0, new GameManager(game.get(), "animal_song").getScreenDir());
        // Pausing the game screen is expected to send an add_userkey_log request that names the
        // game.
        game.pause();
        await(() -> logged("add_userkey_log", "\"gameName\":\"animal_song\""));
    }

    private boolean logged(String act, String content) {
        for (String request : server.getRequests()) {
            // Matches "act=<act>" followed by a space, so that a longer act name sharing the same
            // start is not matched. The content fragment must also appear somewhere in the
            // recorded request text.
            if (request.contains("act=" + act + " ") && request.contains(content)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void failedDownloadGivesNullAndLeavesNoFile() throws Exception {
        List<String> got = Collections.synchronizedList(new ArrayList<String>());
        File target = new File(app.getFilesDir(), "temp.jpg");
        // The server has no file at this URL. The handler must get exactly one "complete null" and
        // no progress, and afterwards neither the target file nor any .part file may remain in the
        // folder.
        Downloader.load(target.getPath(), server.getBaseUrl() + "/files/none.jpg", handler(got), false);
        await(() -> !got.isEmpty());
        assertEquals(Collections.singletonList("complete null"), got);
        assertFalse(target.exists());
        assertEquals(0, target.getParentFile().list((d, n) -> n.endsWith(".part")).length);
    }

    /**
     * Writes each callback into the list as "complete <value>" or "progress <value>". The list is
     * synchronized because the test thread reads it while await polls.
     */
    private static CompletionHandler<String> handler(List<String> got) {
        return new CompletionHandler<String>() {
            @Override
            public void complete(String value) {
                got.add("complete " + value);
            }

            @Override
            public void complete() {
            }

            @Override
            public void setProgressData(String value) {
                got.add("progress " + value);
            }
        };
    }
}

/*
 * Exercises the runtime rules against a local GameServer. These cover how ActivityStack picks and
 * finishes game screens, and how a bundled zip is reinstalled only when a stored md5 changes. They
 * also cover deleting a game whose stored version differs from the list, reading orientation from
 * assets or files, and runGame's offline and online paths. setUp calls GameTestKit.server, which
 * gives the agreement and resets the stack and game lists. It then makes a portrait host screen,
 * and the host's files directory holds games/. tearDown stops the server.
 */
package com.example.littleGame.game;

import static com.example.littleGame.game.GameTestKit.assets;
import static com.example.littleGame.game.GameTestKit.gameScreen;
import static com.example.littleGame.game.GameTestKit.page;
import static com.example.littleGame.game.GameTestKit.started;
import static com.example.littleGame.game.GameTestKit.write;
import static com.example.littleGame.game.GameTestKit.zip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.example.littleGame.MiniGameLandscape;
import com.example.littleGame.MiniGamePortrait;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.GameInfo;
import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.utils.FileInner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import gameserver.GameServer;

/** The rules the runtime rests on: the screen stack, install, versions, runGame's paths. */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {
    private GameServer server;
    /** The screen the games are started from. */
    private MiniGamePortrait host;
    private String games;

    @Before
    public void setUp() throws Exception {
        server = GameTestKit.server();
        host = gameScreen(MiniGamePortrait.class, "host");
        games = host.getFilesDir() + "/games/";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void activityStackKeepsEachScreenOnceAndChoosesTheScreenForAGame() {
        ActivityStack stack = ActivityStack.getInstance();
        MiniGameLandscape b = gameScreen(MiniGameLandscape.class, "b");
        // With MiniGameLandscape already held by b, a new landscape id is sent to Sub2, while b's
        // own id gets its screen back.
        assertEquals(MiniGamePortrait.class, stack.getOpenActivityClass(false, "c"));
        assertEquals(MiniGameLandscapeSub2.class, stack.getOpenActivityClass(true, "c"));
        assertEquals(MiniGameLandscape.class, stack.getOpenActivityClass(true, "b"));
        MiniGameLandscapeSub2 sub = gameScreen(MiniGameLandscapeSub2.class, "s");
        assertEquals(MiniGameLandscapeSub2.class, stack.getOpenActivityClass(true, "s"));
        // Once Sub2 is held by s, a new landscape id is sent to MiniGameLandscape instead.
        assertEquals(MiniGameLandscape.class, stack.getOpenActivityClass(true, "c"));

        // Each pop finishes the top screen, first host and then sub, and b stays open until
        // clearAllMinigame finishes it.
        stack.pushActivity(host);
        stack.pop();
        assertTrue(host.isFinishing());
        stack.pop();
        assertTrue(sub.isFinishing());
        assertFalse(b.isFinishing());
        stack.clearAllMinigame();
        assertTrue(b.isFinishing());
    }

    /**
     * Waits up to ten seconds for the installer's complete callback; onError does nothing, so a
     * failed install shows up as the await timing out.
     */
    private static void install(String gameId) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        GameInstaller.install(RuntimeEnvironment.getApplication(), gameId, new GameInstaller.InstallHandler() {
            @Override
            public void complete() {
                done.countDown();
            }

            @Override
            public void onError(String error) {
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void bundledGameIsInstalledAgainOnlyWhenItsMd5Changes() throws Exception {
        // The bundled inst.zip holds a test.html reading v1, and the stored md5 decides whether a
        // later install rewrites it.
        assets("inst.zip", zip("test.html", "v1"));
        File page = new File(games + "inst/test.html");
        install("inst");
        assertEquals("v1", FileInner.ReadFile(page.getPath(), "utf-8"));
        write(page, "played");
        // A second install with the md5 unchanged leaves the edited page alone.
        install("inst");
        assertEquals("played", FileInner.ReadFile(page.getPath(), "utf-8"));
        // Storing a different md5 makes the next install unpack again, which restores v1 over the
        // edited page.
        PersistenceData.getInstance().saveGameMd5(host, "older");
        install("inst");
        assertEquals("v1", FileInner.ReadFile(page.getPath(), "utf-8"));
    }

    @Test
    public void isGameExistClearsAGameWhoseVersionChanged() throws Exception {
        DataManager.getInstance().setGameList(Collections.singletonList(new GameInfo("vg", "V", "", "u", "2")));
        write(new File(games + "vg/test.html"), "x");
        PersistenceData.getInstance().setGameVersion("vg", "2");
        // isGameExist is called through the page bridge; with stored and listed versions both "2"
        // the game counts as present.
        assertEquals(true, page(host).callFromPage("isGameExist", "{\"gameid\":\"vg\"}"));
        // A stored 1 against the listed 2 makes the call answer false and remove games/vg.
        PersistenceData.getInstance().setGameVersion("vg", "1");
        assertEquals(false, page(host).callFromPage("isGameExist", "{\"gameid\":\"vg\"}"));
        assertFalse(new File(games + "vg").exists());
    }

    @Test
    public void screenDirScansTheEntryPageFromAssetsOrFiles() throws Exception {
        // A game found only in the assets still exists, and its portrait page gives 1; a files-dir
        // game whose page has a landscape meta gives 0.
        assets("asgame/test.html", "<html>portrait</html>");
        GameManager inAssets = new GameManager(host, "asgame");
        assertTrue(inAssets.isGameExist());
        assertEquals(1, inAssets.getScreenDir());
        write(new File(games + "fl/test.html"), "<meta content=\"landscape\">");
        assertEquals(0, new GameManager(host, "fl").getScreenDir());
    }

    @Test
    public void runGameRunsAStaleGameOfflineAndUpdatesItOnline() throws Exception {
        // A temporary CDN serves stale/2/2.zip with a landscape page marked v2, while the
        // installed copy is v1 with stored version 1, so an update is due.
        File root = Files.createTempDirectory("cdn").toFile();
        new File(root, "stale/2").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(root, "stale/2/2.zip"))) {
            out.write(zip("test.html", "<meta content=\"landscape\"> v2"));
        }
        GameServer cdn = new GameServer(root);
        cdn.start();
        String url = cdn.getBaseUrl() + "/files/stale/2/2.zip";
        DataManager.getInstance().setGameList(Collections.singletonList(new GameInfo("stale", "S", "", url, "2")));
        File page = new File(games + "stale/test.html");
        write(page, "<meta content=\"landscape\"> v1");
        PersistenceData.getInstance().setGameVersion("stale", "1");

        ConnectivityManager cm = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, runGame opens the stale copy in a landscape screen and the CDN
        // receives no request.
        shadowOf(cm).setActiveNetworkInfo(null);
        new GameManager(host, "stale").runGame();
        assertEquals(MiniGameLandscape.class.getName(), started(host).getComponent().getClassName());
        assertTrue(cdn.getRequests().isEmpty());

        // Back online, runGame fetches the zip once, overwrites the page, stores version 2 and
        // opens the landscape screen.
        shadowOf(cm).setActiveNetworkInfo(online);
        new GameManager(host, "stale").runGame();
        assertEquals(MiniGameLandscape.class.getName(), started(host).getComponent().getClassName());
        assertEquals(Collections.singletonList("/files/stale/2/2.zip "), cdn.getRequests());
        assertEquals("<meta content=\"landscape\"> v2", FileInner.ReadFile(page.getPath(), "utf-8"));
        assertEquals("2", PersistenceData.getInstance().getGameVersion("stale"));
        // The update starts no second screen.
        assertNull(shadowOf(host).getNextStartedActivity());
        cdn.stop();
    }
}

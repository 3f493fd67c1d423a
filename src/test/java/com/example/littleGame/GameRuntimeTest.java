/*
 * Drives the app's screens under Robolectric and checks what they do. Each test builds a
 * MainGameActivity, a game screen, a mall screen or a platform screen, then moves it through
 * lifecycle calls or makes page calls through callFromPage on its DWebView. It then checks the
 * recorded page messages, the started intents, the files on disk and the stored preferences. A
 * GameServer obtained from GameTestKit is held for each test and stopped afterwards, and the
 * download tests inspect its request log. Work done after a call is awaited with await, or the
 * main looper is idled, before anything is asserted.
 */
package com.example.littleGame;

import static com.example.littleGame.game.GameTestKit.assets;
import static com.example.littleGame.game.GameTestKit.gameScreen;
import static com.example.littleGame.game.GameTestKit.last;
import static com.example.littleGame.game.GameTestKit.page;
import static com.example.littleGame.game.GameTestKit.pageFinished;
import static com.example.littleGame.game.GameTestKit.pastDebounce;
import static com.example.littleGame.game.GameTestKit.started;
import static com.example.littleGame.game.GameTestKit.write;
import static com.example.littleGame.game.GameTestKit.zip;
import static com.example.littleGame.utils.GameServerCallsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.calsanex.txmxyy.R;
import com.example.littleGame.game.GameTestKit;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.GameInfo;
import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.utils.FileInner;
import com.example.littleGame.utils.HttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

import gameserver.GameServer;
import wendu.dsbridge.DWebView;

/** The runtime's work, through the screens as the app starts them and the bridge as pages call it. */
@RunWith(RobolectricTestRunner.class)
public class GameRuntimeTest {
    /**
     * Held for one test so tearDown can stop it. Download tests read its request log, whose
     * entries end with a space, as the asserted paths show.
     */
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        server = GameTestKit.server();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds and sets up the main screen, then calls pastDebounce before returning. Tests that
     * fire a page call right after startup use this helper instead of a bare buildActivity.
     */
    private static MainGameActivity mainScreen() throws InterruptedException {
        MainGameActivity main = Robolectric.buildActivity(MainGameActivity.class).setup().get();
        pastDebounce();
        return main;
    }

    @Test
    public void mainScreenInstallsAndLoadsItsGameThenRoutesADeepLink() throws Exception {
        // The bundled zip is named after the main game's id, and the test expects it unpacked
        // under files/games/abckids_yy_main.
        assets("abckids_yy_main.zip", zip("test.html", "<html>main</html>"));
        // The page and first_aid query parameters should reach the route handler as its two
        // arguments, here ["shop","7"].
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("txmxyy://open?page=shop&first_aid=7"));
        ActivityController<MainGameActivity> screen = Robolectric.buildActivity(MainGameActivity.class, link).setup();
        MainGameActivity main = screen.get();
        DWebView page = page(main);
        String entry = "file://" + main.getFilesDir() + "/games/abckids_yy_main/test.html";
        // Waits until the screen has asked the view to load the unpacked entry page, so the file
        // check below runs only after installation.
        await(() -> page.getPageMessages().contains("loadUrl " + entry));
        assertEquals("<html>main</html>", FileInner.ReadFile(entry.substring(7), "utf-8"));
        // The deep-link route is checked only after the page-finished event for the entry URL has
        // been delivered.
        pageFinished(page, entry);
        assertEquals("callHandler deeplink_route [\"shop\",\"7\"]", last(page));
        // Single task: a later link reaches the running page.
        screen.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("txmxyy://open?page=songs")));
        // A link without first_aid routes with an empty string as the second argument.
        assertEquals("callHandler deeplink_route [\"songs\",\"\"]", last(page));
    }

    @Test
    public void mainScreenPausesResumesReloadsALostContextAndExitsOnASecondBack() throws Exception {
        ActivityController<MainGameActivity> screen = Robolectric.buildActivity(MainGameActivity.class).setup();
        MainGameActivity main = screen.get();
        DWebView page = page(main);
        // The private static sendTime field of HttpUtils is moved back in time through reflection,
        // so elapsed time can be set without waiting.
        java.lang.reflect.Field lastShownOrHidden = HttpUtils.class.getDeclaredField("sendTime");
        lastShownOrHidden.setAccessible(true);
        // Ten seconds before pause, so pausing should record 10 000 ms of use time.
        lastShownOrHidden.set(null, System.currentTimeMillis() - 10_000);
        screen.pause();
        assertEquals("callHandler audio_suspend []", last(page));
        // Reports a lost WebGL context, so the next resume is expected to reload the page once.
        page.callFromPage("setWebGlLost", "{}");
        // Ten minutes before resume. If the time in the background were counted, the sum below
        // would be 610 000 instead of 10 000.
        lastShownOrHidden.set(null, System.currentTimeMillis() - 600_000);
        screen.resume();
        // Use time counts the 10 s in front, not the 10 min in the background.
        long used = 0;
        // Sums every LocalStorage preference whose key starts with app_use_time_, so the check
        // does not depend on which day key was written.
        for (java.util.Map.Entry<String, ?> day : main.getSharedPreferences("LocalStorage", 0).getAll().entrySet()) {
            used += day.getKey().startsWith("app_use_time_") ? Long.parseLong(day.getValue().toString()) : 0;
        }
        assertEquals(10000L, used);
        assertEquals(1, shadowOf((android.webkit.WebView) page.getView()).getReloadInvocations());
        assertEquals("evaluateJavascript if(cc.game.isPaused()) cc.game.resume();", last(page));
        // The first back press leaves the screen open and the second one finishes it.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void mainScreenHidesItsHomeButtonOpensTheShopAndThePhotoPicker() throws Exception {
        MainGameActivity main = Robolectric.buildActivity(MainGameActivity.class).setup().get();
        DWebView page = page(main);
        // The call hides the home button; the looper is idled so the posted visibility change runs
        // before the check.
        page.callFromPage("setRandomGameButtonVisible", "{\"visible\":false}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.view.View.INVISIBLE, main.findViewById(R.id.btn_game_home).getVisibility());
        page.callFromPage("launchAppShop", "{}");
        // The shop opens a market details URL for the app's own package id.
        assertEquals("market://details?id=com.calsanex.txmxyy", started(main).getDataString());
        page.callFromPage("PhotoPicker", "{}");
        assertEquals(Intent.ACTION_PICK, started(main).getAction());
    }

    @Test
    public void runMiniGameUnpacksABundledZipIntoTheLandscapeScreen() throws Exception {
        // The landscape meta tag in the entry page is what the test relies on to get
        // MiniGameLandscape.
        assets("zipgame.zip", zip("test.html", "<meta content=\"landscape\">"));
        MainGameActivity main = mainScreen();
        page(main).callFromPage("runMiniGame", "{\"gameid\":\"zipgame\"}");
        Intent game = started(main);
        assertEquals(MiniGameLandscape.class.getName(), game.getComponent().getClassName());
        assertEquals("zipgame", game.getStringExtra("gameid"));
        // The bundled zip is unpacked into files/games/zipgame before the game starts.
        assertTrue(new File(main.getFilesDir(), "games/zipgame/test.html").exists());
    }

    @Test
    public void runMiniGameOpensABundledJetPackageInItsPortraitScreen() throws Exception {
        // Same as above, but with a .jet asset whose portrait meta tag should select
        // MiniGamePortrait.
        assets("jetgame.jet", zip("test.html", "<meta content=\"portrait\">"));
        MainGameActivity main = mainScreen();
        page(main).callFromPage("runMiniGame", "{\"gameid\":\"jetgame\"}");
        assertEquals(MiniGamePortrait.class.getName(), started(main).getComponent().getClassName());
    }

    @Test
    public void runMiniGameDownloadsAMissingGameWithTheLoadingView() throws Exception {
        MainGameActivity main = mainScreen();
        // Waits until the server's game list gives a URL for animal_song; runMiniGame needs it to
        // download.
        await(() -> DataManager.getInstance().getGameUrl("animal_song") != null);
        page(main).callFromPage("runMiniGame", "{\"gameid\":\"animal_song\"}");
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup loading = main.findViewById(R.id.loading_parent);
        ProgressBar bar = loading.findViewById(R.id.pb_main_download);
        Intent game = started(main);
        assertEquals(MiniGameLandscape.class.getName(), game.getComponent().getClassName());
        // The requested path carries version 3, and once the game has started the progress bar
        // reads 100.
        assertTrue(server.getRequests().contains("/files/erge/animal_song/3/3.jet "));
        assertEquals(100, bar.getProgress());
        assertTrue(new File(main.getFilesDir(), "games/animal_song/3.jet").exists());
        // The loading view's children are removed later than the start, so this waits for it.
        await(() -> loading.getChildCount() == 0);
    }

    @Test
    public void runMiniGameUpdatesAStaleJetGameWithOneDownloadAndStartsIt() throws Exception {
        // Stores version 2, older than the 3 the server lists, so runMiniGame has to update.
        PersistenceData.getInstance().setGameVersion("animal_song", "2");
        MainGameActivity main = mainScreen();
        await(() -> DataManager.getInstance().getGameUrl("animal_song") != null);
        page(main).callFromPage("runMiniGame", "{\"gameid\":\"animal_song\"}");
        assertEquals(MiniGameLandscape.class.getName(), started(main).getComponent().getClassName());
        assertEquals("3", PersistenceData.getInstance().getGameVersion("animal_song"));
        // Exactly one request for 3.jet: updating the stale game does not download it twice.
        assertEquals(1, Collections.frequency(server.getRequests(), "/files/erge/animal_song/3/3.jet "));
    }

    @Test
    public void runMiniGameWhoseDownloadFailsShowsTheToastAndStartsNoGame() throws Exception {
        MainGameActivity main = mainScreen();
        // The download of color_train is expected to fail here, so only the toast appears.
        await(() -> DataManager.getInstance().getGameUrl("color_train") != null);
        page(main).callFromPage("runMiniGame", "{\"gameid\":\"color_train\"}");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        // The exact toast text that a failed download shows.
        assertEquals("请检查网络后再重试", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void runMiniGameDownloadsAnH5PackageThatTheLocalServerAnswers() throws Exception {
        MainGameActivity main = mainScreen();
        await(() -> DataManager.getInstance().getGameUrl("drum_h5yy") != null);
        page(main).callFromPage("runMiniGame", "{\"gameid\":\"drum_h5yy\"}");
        // Builds the portrait screen from the intent the main screen started, then idles 800 ms so
        // its delayed load runs.
        ActivityController<MiniGamePortrait> game = Robolectric.buildActivity(MiniGamePortrait.class, started(main)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        String base = last(page(game.get())).replace("loadUrl ", "").replace("/index.html", "");
        // The body keeps the file's trailing newline as it was packaged.
        assertEquals("200 <html><body>drum</body></html>\n", GameScreenBridgeTest.fetch(base + "/index.html"));
        assertEquals("200 {\"bpm\":120}", GameScreenBridgeTest.fetch(base + "/beat.json"));
        // Tears the screen down so its local server does not outlive the test.
        game.pause().stop().destroy();
    }

    @Test
    public void runOtherMiniGameBySceneHandsItsSceneToTheGameItOpens() throws Exception {
        assets("scenegame.zip", zip("test.html", "<meta content=\"landscape\">"));
        MainGameActivity main = Robolectric.buildActivity(MainGameActivity.class).setup().get();
        // gameName selects the game; scene and extra are handed to the game that opens, and the
        // call completes with 1.
        page(main).callFromPage("runOtherMiniGameByScene", "{\"gameName\":\"scenegame\",\"scene\":\"s1\",\"extra\":\"e1\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("complete runOtherMiniGameByScene 1", last(page(main)));
        MiniGameLandscape game = Robolectric.buildActivity(MiniGameLandscape.class, started(main)).setup().get();
        // The first runExtraInfo returns scene and extra as JSON, and the second one returns an
        // empty string, so the info is consumed on first read.
        assertEquals("{\"scene\":\"s1\",\"extra\":\"e1\"}", page(game).callFromPage("runExtraInfo", "{}"));
        // A game opened by scene reports itself as a sub-game.
        assertEquals(true, page(game).callFromPage("isSubGame", "{}"));
        assertEquals("", page(game).callFromPage("runExtraInfo", "{}"));
    }

    @Test
    public void navigateToAsksFirstAndRunsTheGameOnlyOnYes() throws Exception {
        assets("navgame.zip", zip("test.html", "<meta content=\"landscape\">"));
        MainGameActivity main = Robolectric.buildActivity(MainGameActivity.class).setup().get();
        DWebView page = page(main);
        // The same arguments are reused for both rounds, so only the dialog answer differs.
        String game = "{\"gameid\":\"navgame\",\"url\":\"\",\"extraData\":\"\",\"list\":\"[]\"}";
        page.callFromPage("navigateTo", game);
        shadowOf(Looper.getMainLooper()).idle();
        // Answering no completes with false and starts no activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("complete navigateTo false", last(page));
        assertNull(shadowOf(main).getNextStartedActivity());

        page.callFromPage("navigateTo", game);
        shadowOf(Looper.getMainLooper()).idle();
        // Answering yes completes with true and starts the game.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("complete navigateTo true", last(page));
        assertEquals("navgame", started(main).getStringExtra("gameid"));
    }

    @Test
    public void fileCallsWorkOnCacheAndUserPaths() throws Exception {
        // Opens a landscape game screen for the game id filegame.
        MiniGameLandscape game = gameScreen(MiniGameLandscape.class, "filegame");
        DWebView page = page(game);
        String files = game.getFilesDir().getPath();
        assertEquals(files + "/caches/filegame/x", page.callFromPage("getRealPath", "{\"path\":\"wx://cache/x\"}"));
        assertEquals(true, page.callFromPage("writeFileSync", "{\"path\":\"wx://user/s.json\",\"data\":\"lv3\",\"encoding\":\"utf-8\"}"));
        assertEquals("lv3", page.callFromPage("readFileSync", "{\"name\":\"wx://user/s.json\"}"));
        assertEquals(true, page.callFromPage("fileExists", "{\"fileName\":\"s.json\"}"));

        page.callFromPage("copyFile", "{\"srcPath\":\"wx://user/s.json\",\"destPath\":\"wx://cache/c.json\"}");
        assertEquals("complete copyFile " + files + "/caches/filegame/c.json", last(page));
        // readFile completes asynchronously, so the test waits for its message.
        page.callFromPage("readFile", "{\"name\":\"wx://cache/c.json\"}");
        await(() -> last(page).equals("complete readFile lv3"));
        page.callFromPage("saveFile", "{\"srcPath\":\"wx://cache/c.json\",\"destPath\":\"wx://user/kept.json\"}");
        await(() -> last(page).startsWith("complete saveFile "));
        // After saveFile the cache source no longer exists and the user copy does, so saveFile
        // moves the file.
        assertEquals(false, page.callFromPage("exists", "{\"name\":\"wx://cache/c.json\"}"));
        assertEquals(true, page.callFromPage("exists", "{\"name\":\"wx://user/kept.json\"}"));

        // makeDir creates the nested directories d/e in one call.
        assertEquals(true, page.callFromPage("makeDir", "{\"path\":\"wx://cache/d/e\"}"));
        assertTrue(new File(files, "caches/filegame/d/e").isDirectory());
        // deleteFile also completes asynchronously, with true on success.
        page.callFromPage("deleteFile", "{\"name\":\"wx://user/s.json\"}");
        await(() -> last(page).equals("complete deleteFile true"));
        assertEquals(false, page.callFromPage("exists", "{\"name\":\"wx://user/s.json\"}"));
    }

    @Test
    public void storageIsKeptPerGameAndGloballyAcrossGames() throws Exception {
        // Two game screens with different ids, so their storage can be compared.
        DWebView a = page(gameScreen(MiniGameLandscape.class, "ls_a"));
        DWebView b = page(gameScreen(MiniGameLandscape.class, "ls_b"));
        a.callFromPage("ls.setItem", "{\"key\":\"k\",\"value\":\"from a\"}");
        b.callFromPage("ls.setItem", "{\"key\":\"k\",\"value\":\"from b\"}");
        // The same key k holds a separate value in each game.
        assertEquals("from a", a.callFromPage("ls.getItem", "{\"key\":\"k\"}"));
        assertEquals("from b", b.callFromPage("ls.getItem", "{\"key\":\"k\"}"));
        // Counts only game a's one key; game b's k is not included.
        assertEquals(1, a.callFromPage("ls.getLength", "{}"));

        a.callFromPage("ls.setGlobalItem", "{\"key\":\"g\",\"value\":\"shared\"}");
        assertEquals("shared", b.callFromPage("ls.getGlobalItem", "{\"key\":\"g\"}"));
        // Global items are visible through getGlobalItem from any game, but not through the
        // per-game getItem.
        assertNull(b.callFromPage("ls.getItem", "{\"key\":\"g\"}"));
        b.callFromPage("ls.removeGlobalItem", "{\"key\":\"g\"}");
        // Removing the global item from game b also removes it for game a.
        assertNull(a.callFromPage("ls.getGlobalItem", "{\"key\":\"g\"}"));
    }

    @Test
    public void openH5PageRefusesAPathThatIsNeitherAnAssetNorHttp() throws Exception {
        MainGameActivity main = mainScreen();
        DWebView page = page(main);
        // A relative path that is not an asset returns -1 and starts no screen.
        assertEquals(-1, page.callFromPage("openH5Page", "{\"pagePath\":\"mall/none.html\",\"screenOrientation\":1}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());

        // An http URL returns 0 and starts the mall screen, which loads that URL;
        // screenOrientation 1 gives portrait.
        assertEquals(0, page.callFromPage("openH5Page", "{\"pagePath\":\"http://127.0.0.1/p.html\",\"screenOrientation\":1}"));
        Intent open = started(main);
        CommonMallActivity mall = Robolectric.buildActivity(CommonMallActivity.class, open).setup().get();
        assertTrue(page(mall).getPageMessages().contains("loadUrl http://127.0.0.1/p.html"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, mall.getRequestedOrientation());
    }

    @Test
    public void platformScreenShowsThePartItWasOpenedForAndDownloadsGames() throws Exception {
        MainGameActivity main = mainScreen();
        // The intent carries the part to show in its type extra, here forParent.
        page(main).callFromPage("openParentCentert", "{}");
        Intent open = started(main);
        assertEquals("forParent", open.getStringExtra("type"));
        StartGameActivity platform = Robolectric.buildActivity(StartGameActivity.class, open).setup().get();
        DWebView page = page(platform);
        await(() -> last(page).startsWith("loadUrl file://"));
        // substring(8) strips "loadUrl " from the message to get the URL that finished loading.
        pageFinished(page, last(page).substring(8));
        // The platform screen routes its page to the part named in its type extra, with an empty
        // second argument.
        assertEquals("callHandler deeplink_route [\"forParent\",\"\"]", last(page));

        await(() -> DataManager.getInstance().getGameUrl("animal_song") != null);
        // downloadGameFile fetches animal_song and then starts the game from the platform screen.
        page.callFromPage("downloadGameFile", "{\"gameid\":\"animal_song\"}");
        assertEquals(MiniGameLandscape.class.getName(), started(platform).getComponent().getClassName());
    }

    @Test
    public void gameScreenLoadsItsPageWithTheAppScriptPausesAndQuits() throws Exception {
        // The app script asset that the game screen is expected to inject into the entry page.
        assets("injection.js", "window.app = 1;");
        // A one-game list, so the screen can resolve g1 without a server.
        DataManager.getInstance().setGameList(Collections.singletonList(new GameInfo("g1", "G", "", "u", "1")));
        File entry = new File(RuntimeEnvironment.getApplication().getFilesDir(), "games/g1/test.html");
        // The entry page references main.js, and the screen should add an injection.js script tag
        // in front of it.
        write(entry, "<html><script src=\"main.js\"></script></html>");
        ActivityController<MiniGameLandscape> screen = Robolectric.buildActivity(MiniGameLandscape.class,
                new Intent().putExtra("gameid", "g1").putExtra("userid", "0")).setup();
        MiniGameLandscape game = screen.get();
        // The page load is delayed, so 800 ms of looper time are idled before checking it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertTrue(page(game).getPageMessages().contains("loadUrl file://" + entry));
        assertEquals("<html><script src=\"injection.js\"></script><script src=\"main.js\"></script></html>",
                FileInner.ReadFile(entry.getPath(), "utf-8"));

        screen.pause();
        assertEquals("callHandler audio_suspend []", last(page(game)));
        screen.resume();
        assertEquals("evaluateJavascript if(cc.game.isPaused()) cc.game.resume();", last(page(game)));
        // The panel's quit button finishes the game screen.
        game.findViewById(R.id.btn_game_panel_quit).performClick();
        assertTrue(game.isFinishing());
    }
}

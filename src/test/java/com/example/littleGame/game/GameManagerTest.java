package com.example.littleGame.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.GameInfo;
import com.example.littleGame.utils.FileInner;
import com.example.littleGame.utils.LocalStorageHelp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import wendu.dsbridge.DWebView;

/** Where a game's files are, the play history order, and reading a .jet package. */
@RunWith(RobolectricTestRunner.class)
public class GameManagerTest {
    private Activity activity;
    private String files;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        files = activity.getFilesDir().getPath();
        DataManager.getInstance().setNavigateList(new ArrayList<>());
        DataManager.getInstance().setGameList(Arrays.asList(new GameInfo("pg", "P", "", "u", "5"), new GameInfo("flat", "F", "", "u", "1")));
    }

    @Test
    public void pathsFollowTheGameAndItsVersion() {
        GameManager gm = new GameManager(activity, "pg");
        assertEquals(files + "/caches/pg/x.json", gm.parseRealPath("wx://cache/x.json"));
        assertEquals(files + "/users/pg", gm.parseRealPath("wx://user"));
        assertEquals("/data/x", gm.parseRealPath("/data/x"));
        assertEquals(files + "/games/pg/res/a.png", gm.parseRealPath("res/a.png"));
        // The .jet file is named after the game's version in the list (5 for pg); an id not in the
        // list gives an empty path.
        assertEquals(files + "/games/pg/5.jet", gm.getJetFilePath());
        assertEquals("", new GameManager(activity, "unknown").getJetFilePath());
    }

    @Test
    public void playInfoKeepsOneEntryPerGameNewestFirst() {
        LocalStorageHelp store = LocalStorageHelp.getInstance(activity, "100000", "100000");
        // The stored history holds A, an entry with no gameId, then B; the empty entry must not
        // survive the update.
        store.setItem("GAME_PLAY_INFO", "[{\"gameId\":\"A\",\"playTime\":100},{},{\"gameId\":\"B\",\"playTime\":200}]");
        // Playing A moves it to the front, then playing the new game C goes ahead of it, giving C,
        // A, B with one entry each.
        new GameManager(activity, "A").updateGamePlayInfo();
        new GameManager(activity, "C").updateGamePlayInfo();
        List<String> order = new ArrayList<>();
        for (JSONObject item : JSON.parseArray(store.getItem("GAME_PLAY_INFO"), JSONObject.class)) {
            order.add(item.getString("gameId"));
        }
        assertEquals(Arrays.asList("C", "A", "B"), order);
    }

    /**
     * Writes games/<appId>/<version>.jet as a zip holding the entry page test.html and one
     * resource, res/a.txt.
     */
    private void jet(String appId, String version, String page) throws Exception {
        FileInner.MakeDir(files + "/games/" + appId);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(files + "/games/" + appId + "/" + version + ".jet"))) {
            zip.putNextEntry(new ZipEntry("test.html"));
            zip.write(page.getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("res/a.txt"));
            zip.write("A".getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void jetPackageAnswersItsEntriesAndTheOrientationOfItsPage() throws Exception {
        jet("pg", "5", "<html>landscape</html>");
        jet("flat", "1", "<html>portrait</html>");
        FileInner.WriteFile(files + "/plain.txt", "plain", "utf-8");
        GamePackageManager pm = new GameUtil("pg", new DWebView(activity, null), activity).getGamePackageManager();
        assertTrue(pm.isPackageResouce());
        // A path under the game's directory is answered from inside the package, while plain.txt
        // outside it is read from disk.
        assertEquals("A", pm.ReadFileByCocosPath(files + "/games/pg/res/a.txt"));
        assertEquals("plain", pm.ReadFileByCocosPath(files + "/plain.txt"));
        assertEquals('<', pm.ReadFileByWebUrl("file://" + files + "/games/pg/test.html").read());

        // The entry page's text decides orientation: a landscape page gives 0 and a portrait page
        // gives 1.
        assertEquals(0, new GameManager(activity, "pg").getScreenDir());
        assertEquals(1, new GameManager(activity, "flat").getScreenDir());
        assertTrue(GamePackageManager.isHasGameResouce(activity, "flat", files + "/games/flat/1.jet"));
        // For the portrait package the screen direction string read from it is empty.
        assertEquals("", GamePackageManager.getPackageScreenDir(activity, "flat", files + "/games/flat/1.jet"));
    }
}

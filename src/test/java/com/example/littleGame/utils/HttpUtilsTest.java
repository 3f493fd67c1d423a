/*
 * Calls HttpUtils' static helpers directly. cacheGameList is fed hand-built JSON, getType gets
 * category strings, and the login-listener registry is fed through dispatchedRegisterCallback.
 * Only the last test uses a server, and it is stopped before the call is made. Results are read
 * back from DataManager and PersistenceData. setUp clears the login data so that registering a
 * listener starts from the not-logged-in state.
 */
package com.example.littleGame.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.PersistenceData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import gameserver.GameServer;

/** How HttpUtils reads the game list and hands the login answer on. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
    private final DataManager dataManager = DataManager.getInstance();

    @Before
    public void setUp() {
        PersistenceData.getInstance().setContext(RuntimeEnvironment.getApplication());
        dataManager.setLoginData(null);
    }

    /**
     * Builds a game-list answer with the given errcode and one game entry. Because cdn_domain is
     * "D/", a kept game g1 at version 7 gets the URL D/erge/g1/7/7.zip.
     */
    private static String list(int errcode, String game) {
        return "{\"errcode\":" + errcode + ",\"data\":{\"cdn_domain\":\"D/\",\"game_list\":[" + game + "]}}";
    }

    @Test
    public void onlyWholeSuccessfulGameListsAreKept() {
        HttpUtils.cacheGameList(list(0, "{\"game_name\":\"g1\",\"real_name\":\"G\",\"pic_url\":\"p\",\"version\":\"7\",\"game_category\":\",3,5\"}"));
        assertEquals("D/erge/g1/7/7.zip", dataManager.getGameUrl("g1"));
        String kept = PersistenceData.getInstance().getNavigateList();
        // The saved navigate list is expected to carry type "3", the first non-empty entry of
        // ",3,5".
        assertTrue(kept, kept.contains("\"type\":\"3\""));

        // Two lists must be rejected whole: one with an errcode of 1, and one whose game has no
        // version. Neither game is kept, and the saved navigate list stays exactly as it was.
        HttpUtils.cacheGameList(list(1, "{\"game_name\":\"g2\",\"real_name\":\"G\",\"pic_url\":\"p\",\"version\":\"1\",\"game_category\":\"1\"}"));
        HttpUtils.cacheGameList(list(0, "{\"game_name\":\"g3\",\"real_name\":\"G\",\"pic_url\":\"p\",\"game_category\":\"1\"}"));
        assertNull(dataManager.getGameInfo("g2"));
        assertNull(dataManager.getGameInfo("g3"));
        assertEquals(kept, PersistenceData.getInstance().getNavigateList());
    }

    @Test
    public void typeIsTheFirstNonEmptyCategory() {
        // Expected rule: ",3,5" gives "3" and "4" gives "4". When no non-empty entry exists, as
        // with ",," or "", the result is "0".
        assertEquals("3", HttpUtils.getType(",3,5"));
        assertEquals("4", HttpUtils.getType("4"));
        assertEquals("0", HttpUtils.getType(",,"));
        assertEquals("0", HttpUtils.getType(""));
    }

    @Test
    public void loginListenersWaitForTheLoginAnswerAndHearItOnce() {
        List<Object> heard = new ArrayList<>();
        // The same listener is registered twice, and both registrations are expected to be called,
        // which is why "A" appears twice.
        HttpUtils.registerLoginCallback(heard::add);
        HttpUtils.registerLoginCallback(heard::add);
        // Only the android_login key reaches listeners. After the first answer they are expected
        // to be dropped, so "B" reaches no one.
        HttpUtils.dispatchedRegisterCallback("other", "x");
        assertTrue(heard.isEmpty());
        HttpUtils.dispatchedRegisterCallback("android_login", "A");
        HttpUtils.dispatchedRegisterCallback("android_login", "B");
        assertEquals(Arrays.asList("A", "A"), heard);

        // Once login data is present, a newly registered listener is expected to be called at once
        // with it.
        dataManager.setLoginData("L");
        HttpUtils.registerLoginCallback(heard::add);
        assertEquals(Arrays.asList("A", "A", "L"), heard);
    }

    @Test
    public void failedLoginTellsTheCallerAndGivesListenersNull() throws Exception {
        // Starting and then stopping a server leaves a base URL where nothing listens, so the
        // login request fails.
        GameServer gone = new GameServer(Files.createTempDirectory("gone").toFile());
        gone.start();
        System.setProperty("game.api.base", gone.getBaseUrl());
        gone.stop();
        List<Object> heard = Collections.synchronizedList(new ArrayList<>());
        HttpUtils.registerLoginCallback(heard::add);
        HttpUtils.androidLogin(new HttpResponseCall() {
            @Override
            public void onResponse(Object data) {
                heard.add("answer " + data);
            }

            @Override
            public void onError(Exception e) {
                heard.add("error");
            }
        });
        GameServerCallsTest.await(() -> heard.size() == 2);
        // The caller hears onError first, and then the registered listener receives null.
        assertEquals(Arrays.asList("error", null), heard);
        assertFalse(dataManager.isAndroidLogin());
    }
}

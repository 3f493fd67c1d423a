/*
 * Checks PersistenceData's day, VIP, agreement, version and default-list rules. Each test writes
 * raw values into the LocalStorageHelp store the singleton reads, then asserts what the singleton
 * answers. setUp points the singleton at the application and reads the clock once, so offsets such
 * as now - DAY all count from the same instant.
 */
package com.example.littleGame.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.example.littleGame.utils.LocalStorageHelp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.example.littleGame.game.GameManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;

/** The day, VIP, agreement and version rules kept in the app's store. */
@RunWith(RobolectricTestRunner.class)
public class PersistenceDataTest {
    /**
     * A day in milliseconds, 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final PersistenceData data = PersistenceData.getInstance();
    private LocalStorageHelp store;
    private long now;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        data.setContext(app);
        store = LocalStorageHelp.getInstance(app);
        now = System.currentTimeMillis();
    }

    @Test
    public void daysAreCalendarDaysAndTheMatrixDialogWaitsForTheNextOne() {
        // 23:50 plus 20 minutes crosses midnight, so the interval is one day after only 20
        // minutes; 23 hours back from 23:50 is 00:50 on the same date, giving 0.
        long lateEvening = new GregorianCalendar(2024, 0, 10, 23, 50).getTimeInMillis();
        assertEquals(1, PersistenceData.getDayInterval(lateEvening + 20 * 60 * 1000, lateEvening));
        assertEquals(0, PersistenceData.getDayInterval(lateEvening, lateEvening - 23 * 60 * 60 * 1000));

        // A fresh store answers true once and false after that; a stored flag from yesterday keeps
        // answering true until updateDayTimeFlag moves it to today.
        assertTrue(data.isNewDay());
        assertFalse(data.isNewDay());
        store.setItem("TIME_DAY_FLAG", String.valueOf(now - DAY));
        assertTrue(data.isNewDay());
        assertTrue(data.isNewDay());
        data.updateDayTimeFlag();
        assertFalse(data.isNewDay());

        // With the day flag a day old, the dialog also depends on the first open time: opened now
        // gives false, while two days back gives true.
        store.setItem("TIME_DAY_FLAG", String.valueOf(now - DAY));
        store.setItem("FIRST_OPPEN_TIME_01", String.valueOf(now));
        assertFalse(data.isShowBMatrixDialog());
        store.setItem("FIRST_OPPEN_TIME_01", String.valueOf(now - 2 * DAY));
        assertTrue(data.isShowBMatrixDialog());
    }

    @Test
    public void realVipNeedsALoginAndAnEndTimeStillAhead() {
        // VIP needs both a login with a non-empty openId and a vipEndTime in seconds that is later
        // than now (here now/1000 + 3600, an hour ahead); neither one is enough alone.
        assertFalse(data.getIsVip());
        store.setItem("vipEndTime", String.valueOf(now / 1000 + 3600));
        assertFalse(data.getIsVip());
        store.setItem("login", "{\"openId\":\"\"}");
        assertFalse(data.getIsVip());
        store.setItem("login", "{\"openId\":\"u1\"}");
        data.setEducationVip(false);
        assertTrue(data.getIsVip());
        assertTrue(data.getIsEducationVip());

        // An end time one second in the past ends both the VIP and education VIP answers, yet
        // setVip(true) still makes getIsVip true.
        store.setItem("vipEndTime", String.valueOf(now / 1000 - 1));
        assertFalse(data.getIsVip());
        assertFalse(data.getIsEducationVip());
        data.setVip(true);
        assertTrue(data.getIsVip());
    }

    @Test
    public void miAutoLoginIsReadFromWhereItIsSet() {
        // The flag set here is the one read back, both when enabled and when disabled.
        data.setMiAutoLoginEnble(true);
        assertTrue(data.IsMiAutoLogin());
        data.setMiAutoLoginEnble(false);
        assertFalse(data.IsMiAutoLogin());
    }

    @Test
    public void agreementIsKeptAndRefusalsWaitOneOrTwoDays() {
        assertFalse(data.isConfirmUserAgreement());
        data.saveUserAgreementStaus();
        assertTrue(data.isConfirmUserAgreement());

        assertTrue(data.isAllowAgainShowUserAgreement());
        // A refusal blocks the agreement for a day; back-dating it by a day and a second lifts the
        // block.
        data.saveRejectUserAgreementTime();
        assertFalse(data.isAllowAgainShowUserAgreement());
        store.setItem("saveRejectUserAgreementTime", String.valueOf(now - DAY - 1000));
        assertTrue(data.isAllowAgainShowUserAgreement());

        // Permission requests wait longer: a day and a second back is still blocked, while two
        // days and a second is allowed.
        store.setItem("saveRequestPermissionsTime", String.valueOf(now - DAY - 1000));
        assertFalse(data.isAllowAgainRequestPermissions());
        store.setItem("saveRequestPermissionsTime", String.valueOf(now - 2 * DAY - 1000));
        assertTrue(data.isAllowAgainRequestPermissions());
    }

    @Test
    public void onlyAKnownVersionThatDiffersNeedsAnUpdate() {
        // With no stored version nothing needs updating; once 1 is stored, only a different
        // non-null version does.
        assertFalse(data.isNeedUpdateMinigame("g", "2"));
        data.setGameVersion("g", "1");
        assertTrue(data.isNeedUpdateMinigame("g", "2"));
        assertFalse(data.isNeedUpdateMinigame("g", "1"));
        assertFalse(data.isNeedUpdateMinigame("g", null));

        // With no md5 saved, or with one that differs from the value given, an install is needed;
        // only the saved value "a" skips it.
        assertTrue(data.isNeedUpdateInstall(RuntimeEnvironment.getApplication(), "a"));
        data.saveGameMd5(RuntimeEnvironment.getApplication(), "a");
        assertFalse(data.isNeedUpdateInstall(RuntimeEnvironment.getApplication(), "a"));
        assertTrue(data.isNeedUpdateInstall(RuntimeEnvironment.getApplication(), "b"));
    }

    @Test
    public void aGameScreenWithNoListSeedsItFromThePlayHistory() {
        DataManager.getInstance().setGameList(null);
        data.InitDefaultList(); // a fresh install: no history yet
        assertEquals(0, DataManager.getInstance().getGameList().size());
        DataManager.getInstance().setGameList(new ArrayList<>(Arrays.asList(new GameInfo("g1", "Song", "p.png", "u.zip", "3"))));
        // Recording g1 in the play history is what the next InitDefaultList, run with no list,
        // uses to rebuild the list.
        new GameManager(RuntimeEnvironment.getApplication(), "g1").setGameHistory("g1");
        DataManager.getInstance().setGameList(null);
        data.InitDefaultList();
        assertEquals("g1", DataManager.getInstance().getGameList().get(0).getId());
    }
}

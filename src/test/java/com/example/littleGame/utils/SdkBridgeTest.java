/*
 * Saves the user agreement, starts MainGameActivity with isNeedInitSdk, and drives its web view
 * through callFromPage as the page would. Answers arrive in several forms. Some are page messages
 * such as "complete <method> <value>" or "callHandler ...". Others show up as started activities,
 * notifications, dialogs, or entries in the MobclickAgent log. The main looper is idled before any
 * of these are read. The GameServer is started on an empty temporary folder for each test and only
 * provides the base URL.
 */
package com.example.littleGame.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.calsanex.libs.um.MyCustomMessageService;
import com.calsanex.libs.um.MyCustomNotificationClickActivity;
import com.calsanex.txmxyy.R;
import com.calsanex.txmxyy.wxapi.WXPayEntryActivity;
import com.example.littleGame.MainGameActivity;
import com.example.littleGame.MiniGameLandscape;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.GameInfo;
import com.example.littleGame.model.PersistenceData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import gameserver.GameServer;
import wendu.dsbridge.DWebView;

/** Logins, pay, share, push and statistics, called as the page calls them on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SdkBridgeTest {
    /**
     * order_info holds a JSON string, so its inner quotes are escaped once for the outer JSON and
     * once more for the Java literal.
     */
    private static final String MI_ORDER = "{\"order_info\":\"{\\\"cpOrderId\\\":\\\"o1\\\",\\\"productCode\\\":\\\"p1\\\",\\\"cpUserInfo\\\":\\\"u1\\\"}\"}";
    private GameServer server;
    private Application app;
    private DWebView page;

    @Before
    public void start() throws Exception {
        server = new GameServer(Files.createTempDirectory("server").toFile());
        server.start();
        System.setProperty("game.api.base", server.getBaseUrl());
        app = RuntimeEnvironment.getApplication();
        // This is saved before the activity is built, so the screen starts already in the agreed
        // state.
        PersistenceData.getInstance().saveUserAgreementStaus();
        MainGameActivity main = Robolectric.buildActivity(MainGameActivity.class,
                new Intent(app, MainGameActivity.class).putExtra("isNeedInitSdk", true)).setup().get();
        page = main.findViewById(R.id.webview);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Calls method as the page does and gives the values its handler was completed with. */
    private List<String> call(String method, String arg) throws Exception {
        // The message count is taken first, so only messages added during this call are scanned.
        int seen = page.getPageMessages().size();
        page.callFromPage(method, arg);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> results = new ArrayList<>();
        for (String m : page.getPageMessages().subList(seen, page.getPageMessages().size())) {
            if (m.startsWith("complete " + method + " ")) {
                // Strips "complete " (9 characters), the method name and one space, which is
                // method.length() + 10 characters. For "getAuth" that is 17.
                results.add(m.substring(method.length() + 10));
            }
        }
        return results;
    }

    @Test
    public void getAuthWeChatSignsInThroughUmeng() throws Exception {
        // platformId 1 is expected to answer with status success and a uid.
        String result = call("getAuth", "{\"platformId\":1}").get(0);
        assertTrue(result, result.contains("\"status\":\"success\"") && result.contains("\"uid\":\""));
    }

    @Test
    public void getAuthXiaomiSignsInThroughTheGameCenter() throws Exception {
        // platformId 4 is expected to answer with status "1", a uid and a session.
        String result = call("getAuth", "{\"platformId\":4}").get(0);
        assertTrue(result, result.contains("\"status\":\"1\"") && result.contains("\"uid\":\"") && result.contains("\"session\":\""));
    }

    @Test
    public void oneClickLoginGivesAToken() throws Exception {
        String result = call("oneClickLogin", "{}").get(0);
        assertTrue(result, result.contains("\"status\":\"success\"") && result.contains("\"token\":\"") && result.contains("\"verifyId\":\""));
    }

    @Test
    public void logoutDropsTheUmengSignInsAndAnswersWithTheXiaomiLogin() throws Exception {
        // This getAuth leaves a pending handler that the logout must not complete.
        call("getAuth", "{\"platformId\":1}");
        int seen = page.getPageMessages().size();
        String result = call("logout", "{}").get(0);
        assertTrue(result, result.contains("\"status\":\"1\""));
        // QQ and WeChat sign-ins are deleted, and the last getAuth handler hears nothing of it.
        assertEquals(0, page.getPageMessages().subList(seen, page.getPageMessages().size())
                .stream().filter(m -> m.startsWith("complete getAuth")).count());
    }

    @Test
    public void pushTokenFromRegistrationReachesThePage() throws Exception {
        // getPushToken returns its value directly from callFromPage instead of through a page
        // message.
        String token = (String) page.callFromPage("getPushToken", "{}");
        assertTrue(token, token != null && !token.isEmpty());
    }

    @Test
    public void xiaomiPayAndPayAnswerUnpaid() throws Exception {
        // Signed in with platformId 4 first. Both xiaomiPay and pay must then return the same
        // unpaid JSON with empty fields.
        call("getAuth", "{\"platformId\":4}");
        String unpaid = "{\"xm_uid\":\"\",\"cpOrderId\":\"\",\"cpUserInfo\":\"\"}";
        assertEquals(unpaid, call("xiaomiPay", MI_ORDER).get(0));
        assertEquals(unpaid, call("pay", MI_ORDER).get(0));
    }

    @Test
    public void payWechatAppAnswersUnpaidThroughWXPayEntryActivity() throws Exception {
        String order = "{\"appid\":\"wx1\",\"partnerid\":\"p\",\"prepayid\":\"pp\",\"package\":\"Sign=WXPay\",\"noncestr\":\"n\",\"timestamp\":\"1\",\"sign\":\"s\"}";
        // JSONObject.quote turns the order into a JSON string literal, because order_info is a
        // string field. Every PayReq field is filled, so checkArgs passes and WeChat's answer
        // comes back as a user cancel.
        call("payWechatApp", "{\"order_info\":" + org.json.JSONObject.quote(order) + "}");
        Intent started = shadowOf(app).getNextStartedActivity();
        // Other activities may have been started first, so intents are skipped until the pay entry
        // activity appears.
        while (!started.getComponent().getClassName().equals(WXPayEntryActivity.class.getName())) {
            started = shadowOf(app).getNextStartedActivity();
        }
        // Creating the entry activity from the started intent delivers the answer. The page must
        // get the cancel text, the held pay handle must be cleared, and the activity must finish.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, started).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.getPageMessages().contains("complete payWechatApp 您已取消付款"));
        assertNull(GameUtil.getWechatAppPayHandle());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void shareCompletesItsHandlerWithTheShareResultOrFalseWhenTheBoardIsClosed() throws Exception {
        call("share", "{\"title\":\"t\",\"text\":\"d\",\"imgUrl\":\"i\",\"pageUrl\":\"\"}");
        int seen = page.getPageMessages().size();
        // Clicking item 0 on the share board picks a platform.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Picking a platform closes the board too; only the share result is reported.
        assertEquals(List.of("complete share true"), page.getPageMessages().subList(seen, page.getPageMessages().size()));

        call("share", "{\"title\":\"t\",\"text\":\"d\",\"imgUrl\":\"i\",\"pageUrl\":\"\"}");
        seen = page.getPageMessages().size();
        // Closing the board without picking anything must complete the handler with false.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("complete share false"), page.getPageMessages().subList(seen, page.getPageMessages().size()));
    }

    @Test
    public void pushClickRoutesThePageToTheMainGame() throws Exception {
        // A push body whose after_open is go_app and whose extra page is "mall".
        Intent message = new Intent(app, MyCustomMessageService.class).putExtra(MyCustomMessageService.EXTRA_BODY,
                "{\"msg_id\":\"m1\",\"display_type\":\"notification\",\"body\":{\"title\":\"hi\",\"after_open\":\"go_app\"},\"extra\":{\"page\":\"mall\"}}");
        Robolectric.buildService(MyCustomMessageService.class, message).create().startCommand(0, 1);
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        // The click is simulated by building the click activity from the intent saved in the
        // notification's PendingIntent.
        Intent click = shadowOf(shown.contentIntent).getSavedIntent();
        Robolectric.buildActivity(MyCustomNotificationClickActivity.class, click).create();
        // The page is expected to receive a deeplink_route handler call with the page name and an
        // empty second argument.
        assertTrue(page.getPageMessages().contains("callHandler deeplink_route [\"mall\",\"\"]"));
    }

    @Test
    public void gameStatisticsReachAnalyticsUnderMappedKeys() {
        // The game list the page hands over (navigateTo), which the game screen starts from.
        DataManager.getInstance().setGameList(List.of(new GameInfo("g1", "G", "", "", "1")));
        Intent intent = new Intent(app, MiniGameLandscape.class).putExtra("gameid", "g1").putExtra("userid", "0");
        Robolectric.buildActivity(MiniGameLandscape.class, intent).setup();
        // 800 ms of main-looper time lets delayed statistics posts run before the log is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
            events.add(item.msg);
        }
        // "游戏进程" becomes "youxi"; "游戏打开" names the event itself, so its value goes under "1".
        assertTrue(events.toString(), events.contains("event youxi {1=启动}"));
        assertTrue(events.toString(), events.contains("event youxidakai {1=G}"));
    }
}

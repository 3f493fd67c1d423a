/*
 * Robolectric tests that drive ShareUtil the way the bridge does, after setUp builds a live
 * activity and calls ShareUtil.Init on it. One test reads back the link a share actually sent,
 * taken from the last ShareAction log line, for three page URLs. The other feeds three failing
 * sign-ins through one handler and checks that each one yields the same fail status.
 */
package com.calsanex.libs.um;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import wendu.dsbridge.CompletionHandler;

/** The rules of sharing and signing in that the bridge calls rest on. */
@RunWith(RobolectricTestRunner.class)
public class ShareUtilTest {
    /**
     * Collects every value the handler completes with, in call order, so one assertion can check
     * several calls at once.
     */
    private final List<String> results = new ArrayList<>();
    private final CompletionHandler<String> handler = new CompletionHandler<String>() {
        @Override
        public void complete(String value) {
            results.add(value);
        }

        @Override
        public void complete() {
        }

        @Override
        public void setProgressData(String value) {
        }
    };
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareUtil.Init(activity, "key");
    }

    /** Opens the board for pageUrl, picks WeChat and gives the link that was shared. */
    private String sharedLink(String pageUrl) {
        ShareUtil.openShareBoard(activity, "t", "d", "i", pageUrl, null);
        // Draining the main looper runs posted work, such as showing the board, before the latest
        // dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        List<ShadowLog.LogItem> shares = ShadowLog.getLogsForTag("ShareAction");
        // The link is the third space-separated word of the newest ShareAction log message.
        return shares.get(shares.size() - 1).msg.split(" ")[2];
    }

    @Test
    public void sharedLinkCarriesThePackageName() {
        String pkg = activity.getPackageName();
        // A URL with a query gets &package=, one without gets ?package=, and an empty URL falls
        // back to a fixed share page.
        assertEquals("http://x.example/p?a=1&package=" + pkg, sharedLink("http://x.example/p?a=1"));
        assertEquals("http://x.example/p?package=" + pkg, sharedLink("http://x.example/p"));
        assertEquals("http://www.share.example/?package=" + pkg, sharedLink(""));
    }

    @Test
    public void failedSignInsSendOnlyAFailStatus() {
        ShareUtil.getThirdAuth(0, handler);  // no platform: the SDK reports an error
        ShareUtil.getThirdAuth(4, handler);  // outside the platform table
        shadowOf(activity.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        ShareUtil.oneClickLogin(handler);    // no SIM card: no token
        assertEquals(List.of("{\"status\":\"fail\"}", "{\"status\":\"fail\"}", "{\"status\":\"fail\"}"), results);
    }
}

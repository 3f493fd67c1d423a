/*
 * Robolectric tests of MiUnionHelper's login and pay replies. Each test gets a fresh activity.
 * After each test, the game center singleton in MiCommplatform is cleared by reflection, so a
 * stubbed instance cannot leak into the next test. Results arrive in order through one shared
 * handler, so a test can read login's reply at index 0 and pay's reply at index 1.
 */
package com.calsanex.xiaomi_pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import wendu.dsbridge.CompletionHandler;

/** Xiaomi's result codes as MiUnionHelper reads them. */
@RunWith(RobolectricTestRunner.class)
public class MiUnionHelperTest {
    private static final String ORDER = "{\"cpOrderId\":\"o1\",\"productCode\":\"p1\",\"cpUserInfo\":\"u1\"}";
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
    }

    @After
    public void newGameCenter() throws Exception {
        setStatic(MiCommplatform.class, "instance", null);
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    @Test
    public void loginBeforeInitReportsFailure() {
        MiUnionHelper.loginMiAccout(activity, handler);
        // Login before init replies with status 0, given as a string.
        assertEquals(List.of("{\"status\":\"0\"}"), results);
    }

    @Test
    public void payBeforeLoginLogsInInsteadOfPaying() throws Exception {
        // Clearing the stored uid makes the helper treat the user as not signed in, whatever an
        // earlier test left behind.
        setStatic(MiUnionHelper.class, "xiaomiUid", null);
        MiUnionHelper.initMiUnionHelperSDK(activity, "id", "key");
        MiUnionHelper.pay(activity, ORDER, handler);
        // No reply means pay did not call back, and isLoginAccount shows that a login was started
        // instead.
        assertTrue(results.isEmpty());
        assertTrue(MiUnionHelper.isLoginAccount());
    }

    @Test
    public void paidCodeReportsTheOrderBack() throws Exception {
        MiUnionHelper.initMiUnionHelperSDK(activity, "id", "key");
        MiUnionHelper.loginMiAccout(activity, handler);
        // A game center that takes the money: only this test has one.
        setStatic(MiCommplatform.class, "instance", new MiCommplatform() {
            @Override
            public void miUniPay(Activity a, MiBuyInfo info, OnPayProcessListener listener) {
                // The stub answers with -4006, the code the helper has to treat as paid.
                listener.finishPayProcess(-4006, "");
            }
        });
        MiUnionHelper.pay(activity, ORDER, handler);
        JSONObject paid = JSON.parseObject(results.get(1));
        // The uid from login's reply must come back as xm_uid in the pay reply.
        assertEquals(JSON.parseObject(results.get(0)).getString("uid"), paid.getString("xm_uid"));
        assertEquals("o1", paid.getString("cpOrderId"));
        assertEquals("u1", paid.getString("cpUserInfo"));
    }
}

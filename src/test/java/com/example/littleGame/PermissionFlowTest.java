/*
 * Drives the agreement and permission screen through its dialog under Robolectric (ticking the
 * boxes, confirming, quitting, opening the protocol links), then checks what it stores in the
 * PersistenceData singleton and which activity it starts next. The helpers start the screen and
 * run the main looper so posted work has settled, click views in the latest dialog, and read
 * started intents while skipping those with no component. Answers depend on the shared local
 * store, so each test first sets up the saved agreement, reject time or permission grants it
 * needs. The first test clears the store before each of its two passes so the second pass starts
 * fresh.
 */
package com.example.littleGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.calsanex.txmxyy.R;
import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.utils.LocalStorageHelp;
import com.tencent.smtt.sdk.WebView;

import org.cocos2dx.javascript.ProtocolWebViewActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PermissionFlowTest {

    private Activity start() {
        Activity activity = Robolectric.buildActivity(PermissionActivityLand.class).setup().get();
        // Idling the main looper runs anything the screen posted during setup before the test
        // inspects dialogs or intents.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void click(int id) {
        // Acts on the most recently shown dialog, and idles the looper afterwards so the click
        // handler's effects are visible to the next assertion.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity the app started, past the system's permission request. */
    private Intent next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Keeps reading until an intent names a component or none are left, so null means the app
        // opened no further screen.
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return intent;
    }

    @Test
    public void agreeingWithBothBoxesOpensTheMainGameWithTheSdksOnceThePermissionsAreAnswered() {
        // The same flow runs once with every permission granted and once with every one denied;
        // both answers must lead to the main game with the SDKs started.
        for (int answer : new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}) {
            // Clearing the store keeps the agreement and request time saved by the first pass from
            // changing what the second pass sees.
            LocalStorageHelp.getInstance(RuntimeEnvironment.getApplication()).clear();
            Activity activity = start();
            click(R.id.text_user_check);
            click(R.id.text_private_check);
            click(R.id.confirm_button);
            assertTrue(PersistenceData.getInstance().isConfirmUserAgreement());
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.READ_PHONE_STATE));
            // Until the answer arrives no screen opens and another request is still allowed; the
            // answer given below is what turns that flag off.
            assertNull(next());
            assertTrue(PersistenceData.getInstance().isAllowAgainRequestPermissions());

            // One result per requested permission, each equal to this pass's answer.
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, answer);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            assertFalse(PersistenceData.getInstance().isAllowAgainRequestPermissions());
            Intent intent = next();
            assertEquals(MainGameActivity.class.getName(), intent.getComponent().getClassName());
            assertTrue(intent.getBooleanExtra("isNeedInitSdk", false));
            // After handing over, the screen finishes itself, and it has started only the one
            // screen.
            assertTrue(activity.isFinishing());
            assertNull(next());
        }
    }

    @Test
    public void agreeingWithThePermissionsGrantedAsksNothingAndOpensTheMainGameAtOnce() {
        // Pre-granting both permissions the flow checks makes confirm skip the system request and
        // go straight to the main game.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity activity = start();
        click(R.id.text_user_check);
        click(R.id.text_private_check);
        click(R.id.confirm_button);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertTrue(next().getBooleanExtra("isNeedInitSdk", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void agreeingUntickedShowsTheToastAndStays() {
        Activity activity = start();
        // Only the user box is ticked, so confirm must refuse: the agreement toast is shown,
        // nothing is saved, the dialog stays up and the screen stays open.
        click(R.id.text_user_check);
        click(R.id.confirm_button);
        assertEquals("请阅读并同意《用户协议》、《隐私政策》!", ShadowToast.getTextOfLatestToast());
        assertFalse(PersistenceData.getInstance().isConfirmUserAgreement());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(next());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void quittingRecordsTheTimeAndLeaves() {
        Activity activity = start();
        // Quitting saves the reject time, which blocks the agreement from being shown again for
        // now, and closes the screen without starting another.
        click(R.id.text_quit);
        assertFalse(PersistenceData.getInstance().isAllowAgainShowUserAgreement());
        assertTrue(activity.isFinishing());
        assertNull(next());
    }

    @Test
    public void aStartWithinADayOfQuittingOpensTheMainGameWithoutSdks() {
        // A reject time of now is still inside the one-day wait, so no dialog appears and the main
        // game opens with isNeedInitSdk false.
        PersistenceData.getInstance().saveRejectUserAgreementTime();
        start();
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(next().getBooleanExtra("isNeedInitSdk", true));
    }

    @Test
    public void aStartAfterAMoreThanADayShowsTheAgreementAgain() {
        // Back-dating the reject time by 86,400,000 ms plus 1,000 ms puts it one second past the
        // one-day wait, so the dialog shows again and nothing is started.
        LocalStorageHelp.getInstance(RuntimeEnvironment.getApplication()).setItem("saveRejectUserAgreementTime",
                String.valueOf(System.currentTimeMillis() - 24 * 60 * 60 * 1000 - 1000));
        start();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(next());
    }

    @Test
    public void aStartAfterAgreeingGoesStraightToTheMainGame() {
        // A saved agreement skips the dialog entirely and hands over to the main game with the
        // SDKs to be started.
        PersistenceData.getInstance().saveUserAgreementStaus();
        Activity activity = start();
        assertNull(ShadowDialog.getLatestDialog());
        Intent intent = next();
        assertEquals(MainGameActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("isNeedInitSdk", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theProtocolLinksOpenTheUserAgreementAndThePrivacyPolicy() {
        start();
        click(R.id.text_user);
        // Each link starts the protocol screen, and the URL is read from the screen built from
        // that intent rather than from the intent's extras.
        assertEquals("http://www.protocol.example/service.html", protocolUrl(next()));
        click(R.id.text_private);
        assertEquals("http://www.protocol.example/privatet.html", protocolUrl(next()));
    }

    private String protocolUrl(Intent intent) {
        // Builds the protocol screen from the intent the app sent and returns the URL loaded by
        // its WebView, which is the first child of the content frame.
        Activity page = Robolectric.buildActivity(ProtocolWebViewActivity.class, intent).setup().get();
        return ((WebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getUrl();
    }
}

/*
 * Drives MusicService under Robolectric by broadcasting intents and checking the notification with
 * id 1 that it posts. The service is created and started once, and each broadcast is followed by
 * idling the main looper so the receiver runs before anything is read. The notification's
 * RemoteViews are then inflated into real views so their icons and text can be inspected. Order
 * matters: the final broadcast is expected to remove the notification, so nothing can be read
 * after it.
 */
package com.example.littleGame.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsanex.txmxyy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Broadcasts the intent and idles the main looper so the receiver handles it. It then inflates
     * the current contentView of notification 1 into a throwaway FrameLayout parent. If no
     * notification 1 exists, getNotification gives null and the contentView access throws a
     * NullPointerException.
     */
    private View send(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(manager).getNotification(1).contentView.apply(app, new FrameLayout(app));
    }

    /**
     * Reads which drawable resource id the ImageView was built from, through Robolectric's shadow
     * of its drawable.
     */
    private int icon(View shown, int id) {
        return shadowOf(((ImageView) shown.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void broadcastsChangeTheNotification() {
        // The arguments are start flags 0 and start id 1.
        Robolectric.buildService(MusicService.class).create().startCommand(0, 1);
        // Right after start, notification 1 must carry the ongoing flag.
        assertEquals(Notification.FLAG_ONGOING_EVENT, shadowOf(manager).getNotification(1).flags & Notification.FLAG_ONGOING_EVENT);
        // ACTION3 with a play state of false is expected to show the play_fill icon.
        View shown = send(new Intent(MusicService.ACTION3).putExtra(MusicService.KEY_PLAY_STATE, false));
        assertEquals(R.drawable.play_fill, icon(shown, R.id.notification_play));
        // A next action is expected to swap in the next_1 icon and change the title text.
        shown = send(new Intent(MusicService.ACTION).putExtra(MusicService.KEY_USR_ACTION, MusicService.ACTION_NEXT));
        assertEquals(R.drawable.next_1, icon(shown, R.id.notification_next));
        assertEquals("切换中...", ((TextView) shown.findViewById(R.id.notification_title)).getText().toString());
        app.sendBroadcast(new Intent(MusicService.ACTION4));
        shadowOf(Looper.getMainLooper()).idle();
        // ACTION4 is expected to cancel notification 1.
        assertNull(shadowOf(manager).getNotification(1));
    }
}

/*
 * Parses each push payload from the intent extra into a UMessage, then either hands a custom
 * message to the PushAgent's message handler or posts a notification for it. The notification id
 * and the click PendingIntent's request code both come from the message id's hash. On Android O
 * and later the channel is registered before each post. A payload that fails to parse or build is
 * logged with its raw body and dropped.
 */
package com.calsanex.libs.um;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageService;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

/**
 * The push service PushHelper names. A custom message goes to the message handler set on
 * PushAgent; any other message is shown as a notification whose click opens
 * MyCustomNotificationClickActivity with the message JSON.
 */
public class MyCustomMessageService extends UmengMessageService {
    private static final String TAG = "MyCustomMessageService";
    private static final String CHANNEL_ID = "push";

    @Override
    public void onMessage(Context context, Intent intent) {
        String body = intent.getStringExtra(EXTRA_BODY);
        try {
            UMessage msg = new UMessage(new JSONObject(body));
            if (UMessage.DISPLAY_TYPE_CUSTOM.equals(msg.display_type)) {
                PushAgent.getInstance(context).getMessageHandler().dealWithCustomMessage(context, msg);
                return;
            }
            Intent click = new Intent(context, MyCustomNotificationClickActivity.class);
            click.putExtra(MyCustomNotificationClickActivity.EXTRA_BODY, body);
            click.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Using the msg_id hash as request code gives each message its own PendingIntent, so
            // FLAG_UPDATE_CURRENT only refreshes the extras of the same message; the immutability
            // flag is needed on Android 12 and later.
            PendingIntent pending = PendingIntent.getActivity(context, msg.msg_id.hashCode(), click,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel with an existing id does not add a second channel, so calling
                // this for every message is harmless.
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "push", NotificationManager.IMPORTANCE_DEFAULT));
                builder = new Notification.Builder(context, CHANNEL_ID);
            } else {
                builder = new Notification.Builder(context);
            }
            // The same hash as notification id means a repeated message id replaces its earlier
            // notification instead of stacking.
            manager.notify(msg.msg_id.hashCode(), builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                    .setContentTitle(msg.title).setContentText(msg.text)
                    .setContentIntent(pending).setAutoCancel(true).build());
        } catch (Exception e) {
            // A body that is not JSON, or a message without msg_id (its hashCode call throws),
            // ends here, and nothing is shown.
            Log.e(TAG, "bad push message: " + body, e);
        }
    }
}

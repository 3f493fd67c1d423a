/*
 * Runs a started, unbound service that keeps an ongoing notification with previous, play/pause and
 * next buttons and a cover image. onStartCommand builds the channel, mBuilder and remoteView. The
 * receiver registered in onCreate then edits that same remoteView on the app's to_service
 * broadcasts. updateNotification pushes each change by rebuilding from mBuilder under the single
 * notifyId. Button taps do nothing here: they send index_activity_ui broadcasts with an
 * UPDATE_ACTION extra for other code to handle.
 */
package com.example.littleGame.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.example.littleGame.StartGameActivity;
import com.example.littleGame.utils.Downloader;
import com.example.littleGame.utils.FileInner;
import com.calsanex.txmxyy.R;

import java.io.FileInputStream;

import wendu.dsbridge.CompletionHandler;

public class MusicService extends Service  {
    public static String UPDATE_ACTION = "update_action";
    public static String ACTION = "to_service";
    public static String ACTION2 = "to_service2";
    public static String ACTION3 = "to_service3";
    public static String ACTION4 = "to_service4";
    public static String MAIN_UPDATE_UI = "index_activity_ui";
    public static final int ACTION_PRE = 0;
    public static final int ACTION_PLAY_PAUSE = 1;
    public static final int ACTION_NEXT = 2;
    public static String KEY_USR_ACTION = "key_usr_action";
    public static String KEY_PLAY_STATE = "key_play_state";
    public static String KEY_SONG_NAME = "key_song_name";
    public static String KEY_COVER_URL = "key_cover_url";
    /**
     * Channel id used on Android 8 and later; older versions ignore it.
     */
    private String notificationChannelId = "playMusic";
    private Context context;
    private RemoteViews remoteView;
    /**
     * Every post uses this id, so each update replaces the one notification instead of adding
     * another.
     */
    private int notifyId = 1;
    private Notification notification;
    /**
     * Created in initNotificationBar and reused by updateNotification, so a start command must run
     * before any update.
     */
    NotificationCompat.Builder mBuilder;
    /**
     * 监听切换歌曲的动作
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // to_service marks a skip in progress, to_service2 loads a new song, to_service3 sets
            // the play icon, and to_service4 removes notifications.
            String action = intent.getAction();
            if (ACTION.equals(action)) {//上下首按钮切换
                // A missing extra defaults to 0, which is ACTION_PRE. ACTION_PLAY_PAUSE matches no
                // case, so it changes only the title.
                int type = intent.getIntExtra(KEY_USR_ACTION, 0);
                switch (type) {
                    case ACTION_PRE:
                        remoteView.setImageViewResource(R.id.notification_previous, R.drawable.previous_1);
                        break;
                    case ACTION_NEXT:
                        remoteView.setImageViewResource(R.id.notification_next, R.drawable.next_1);
                        break;
                }
                remoteView.setTextViewText(R.id.notification_title, "切换中...");
                updateNotification();
            } else if (ACTION2.equals(action)) {    //更换歌曲
                String songName = intent.getStringExtra(KEY_SONG_NAME);
                String coverUrl = intent.getStringExtra(KEY_COVER_URL);
                // Both skip buttons get their normal icons back, undoing the pressed look set by
                // the to_service branch.
                remoteView.setImageViewResource(R.id.notification_previous, R.drawable.previous);
                remoteView.setImageViewResource(R.id.notification_next, R.drawable.next);
                remoteView.setTextViewText(R.id.notification_title, songName);
                updateCover(coverUrl);
                updateNotification();
            } else if (ACTION3.equals(action)) {  //播放暂停
                // Defaults to true, so a broadcast without the extra shows the pause icon.
                boolean isPlay = intent.getBooleanExtra(KEY_PLAY_STATE, true);
                int drawable = R.drawable.pause;
                if (!isPlay) {
                    drawable = R.drawable.play_fill;
                }
                remoteView.setImageViewResource(R.id.notification_play, drawable);
                updateNotification();
            } else if (ACTION4.equals(action)) {
                // cancelAll removes every notification this app has posted, not just notifyId; the
                // service itself keeps running.
                NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                //取消"正在运行"通知栏
                manager.cancelAll();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION);
        filter.addAction(ACTION2);
        filter.addAction(ACTION3);
        filter.addAction(ACTION4);
        // The receiver takes the app's own broadcasts only: from Android 13 it says it is not
        // exported, before that it asks senders for the app's signature permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // With a null handler, onReceive runs on the main thread.
            registerReceiver(receiver, filter, getPackageName() + ".permission.MUSIC_NOTIFICATION", null);
        }
    }

    @Override
    public void onDestroy() {
        // Undoes the registration made in onCreate so the receiver does not outlive the service.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command rebuilds everything. The new RemoteViews drops the title and cover
        // set by earlier broadcasts until new ones arrive.
        initNotificationBar();
        return super.onStartCommand(intent, flags, startId);
    }

    private void initNotificationBar(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            String channelId = notificationChannelId;
            String channelName = "通知栏播放";
            // IMPORTANCE_MIN posts without sound and without a status bar icon.
            int importance = NotificationManager.IMPORTANCE_MIN;
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
            mChannel.setDescription("notification description");
            mChannel.setLightColor(Color.RED);
            // In the platform's vibration pattern format, values alternate wait and vibrate
            // durations in milliseconds, starting with a wait.
            long[] pattern = new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400};
            mChannel.setVibrationPattern(pattern);
            // Creating a channel whose id already exists adds no second channel, so doing it on
            // every start command still leaves one channel.
            mNotificationManager.createNotificationChannel(mChannel);
            mBuilder = new NotificationCompat.Builder(this, channelId);
        } else {
            mBuilder = new NotificationCompat.Builder(this, notificationChannelId);
        }
        Log.d("通知栏播放页init", "updateNotification: 更新状态栏歌曲新息");
        remoteView = new RemoteViews(getPackageName(), R.layout.notification);

        //下首歌的意图
        Intent nextIntent = new Intent(MAIN_UPDATE_UI + "1");
        // All three button intents use request code 0, but their actions differ by suffix 1, 2 and
        // 3. PendingIntent identity compares actions, so they stay separate. FLAG_UPDATE_CURRENT
        // only refreshes the extras of a matching intent.
        nextIntent.putExtra(UPDATE_ACTION, ACTION_NEXT);
        remoteView.setOnClickPendingIntent(R.id.notification_next,
                PendingIntent.getBroadcast(this, 0, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        //上首歌的意图
        Intent pIntent = new Intent(MAIN_UPDATE_UI + "2");
        pIntent.putExtra(UPDATE_ACTION, ACTION_PRE);
        remoteView.setOnClickPendingIntent(R.id.notification_previous, PendingIntent.getBroadcast(this, 0, pIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        // The play/pause intent is built the same way with suffix 3.
        Intent ppIntent = new Intent(MAIN_UPDATE_UI + "3");
        ppIntent.putExtra(UPDATE_ACTION, ACTION_PLAY_PAUSE);
        remoteView.setOnClickPendingIntent(R.id.notification_play, PendingIntent.getBroadcast(this, 0, ppIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        // Ongoing on the builder too, so each notification that updateNotification rebuilds stays
        // undismissable.
        mBuilder.setWhen(System.currentTimeMillis()).setOngoing(true).setContentTitle("兔小萌儿歌")
                .setContent(remoteView).setSmallIcon(R.drawable.icon_music).setLargeIcon
                (BitmapFactory.decodeResource(getResources(), R.drawable.icon_music));
        notification = mBuilder.build();
        // Assigning instead of OR-ing replaces every flag the builder set, but only on this first
        // notification. Later ones come from updateNotification and keep the builder's ongoing
        // flag.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.notify(notifyId, notification);
        // Posts again at once, this time with the content intent that updateNotification attaches.
        updateNotification();
    }

    /**
     * 更新notification内容
     */
    private void updateNotification() {
        Log.d("通知栏播放页updata", "updateNotification: 更新状态栏歌曲新息");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(this, StartGameActivity.class);
        // NEW_TASK is needed to start an activity from a service context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        /**
         * 点击notification打开StartGameActivity
         */
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mBuilder.setContentIntent(contentIntent);

        notification.contentView = remoteView;
        // The builder already holds remoteView through setContent, so the rebuilt notification
        // shows the latest view edits.
        notification = mBuilder.build();
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(notifyId, notification);
    }

    public void updateCover(String url) {
        // The cover always goes to one fixed file, which is deleted first so each download starts
        // from no file.
        String img_path = context.getFilesDir().getPath() + "/temp.jpg";
        FileInner.DeleteFile(img_path);
        Downloader.load(img_path, url, new CompletionHandler<String>() {
            @Override
            public void complete(String retValue) {
                // Only a return value of temp.jpg counts as success. Anything else, including
                // null, leaves the previous cover in place.
                if(retValue != null && retValue.equals("temp.jpg")) {
                    try{
                        FileInputStream fis = new FileInputStream(img_path);
                        Bitmap bmp = BitmapFactory.decodeStream(fis);
                        fis.close();
                        remoteView.setImageViewBitmap(R.id.notification_album, bmp);
                        updateNotification();
                    } catch(Exception e) {
                        // A read or decode failure is printed, and the notification keeps its
                        // previous cover.
                        System.out.print(e);
                    }
                }
            }
            @Override
            public void complete() { }
            @Override
            public void setProgressData(String value) { }
        }, false);
    }

}

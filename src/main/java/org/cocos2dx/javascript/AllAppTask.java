package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;

import com.calsanex.libs.um.ShareUtil;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.PersistenceData;

import wendu.dsbridge.CompletionHandler;

/**
 * What runs once the user agreement is confirmed, and on leaving the app.
 */
public class AllAppTask {
    public static final String UM_KEY = "YOUR_UM_APP_KEY";
    public static final String UM_SECRET = "YOUR_UM_MESSAGE_SECRET";
    public static final String CHANNEL = "xiaomi_union";
    private static boolean isUMInit = false;

    public static void InitAdSkdAfterXieyi(Activity activity) {
        LoggerSelf.LogStep("init_sdk_after_xieyi");
        SDKWrapper.getInstance().init(activity);
        GameUtil.checkIsNeedInitUM(activity.getApplicationContext());
        PersistenceData.getInstance().checkIsNextDayStart();
    }

    /**
     * Umeng's full start (MyApplication made its pre-init); once per process.
     */
    public static synchronized void initUM(Context context) {
        if (!isUMInit) {
            isUMInit = true;
            // The device token that push registration gives is what the page and the logs read.
            ShareUtil.regsterUMPush(context, new CompletionHandler<String>() {
                @Override
                public void complete(String token) {
                    DataManager.getInstance().setPushToken(token);
                }

                @Override
                public void complete() {
                }

                @Override
                public void setProgressData(String value) {
                }
            });
            ShareUtil.initUM(context, UM_KEY, CHANNEL, UM_SECRET);
        }
    }

    public static void onAppExit(Activity activity) {
        PersistenceData.getInstance().saveAppUseTime();
    }
}

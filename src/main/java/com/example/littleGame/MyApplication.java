package com.example.littleGame;

import android.app.Application;
import android.content.Context;

import com.calsanex.libs.um.ShareUtil;
import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.service.DataStatistics;

import org.cocos2dx.javascript.AllAppTask;

public class MyApplication extends Application {
    private static Context mContext;

    public static Context getContext() {
        return mContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        PersistenceData.getInstance().setContext(this);
        // Only what may run before the user agreement: the Xiaomi SDK's application hook and the
        // Umeng pre-init. The full SDK start waits for the agreement (AllAppTask).
        DataStatistics.call("com.calsanex.xiaomi_pay.MiUnionHelper", "setMiApplication",
                new Class[]{Application.class}, this);
        ShareUtil.preInitUMSdk(this, AllAppTask.UM_KEY, AllAppTask.CHANNEL, AllAppTask.UM_SECRET);
    }
}

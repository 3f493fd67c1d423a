package com.calsanex.libs.um;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * The analytics target DataStatistics.pushToSdk reaches by name: each event goes to Umeng
 * analytics under its key.
 */
public class YYWLAnalytics {
    public void onPushData(Context context, String key, Map<String, Object> data) {
        MobclickAgent.onEventObject(context, key, data);
    }
}

package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Umeng share SDK's UMShareAPI (a sign-in service not rebuilt here). There is no
 * platform server: getPlatformInfo signs the device's local account for that platform in (an id
 * made once and kept in preferences) and reports it with a fresh access token; deleteOauth drops
 * it. A call without a platform reports an error. Results go to the given listener at once.
 */
public class UMShareAPI {
    private static UMShareAPI instance;
    private final SharedPreferences accounts;

    private UMShareAPI(Context context) {
        accounts = context.getApplicationContext().getSharedPreferences("umeng_socialize_standin", 0);
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI(context);
        }
        return instance;
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        if (platform == null) {
            listener.onError(null, 2, new IllegalArgumentException("no platform"));
            return;
        }
        String uid = accounts.getString(platform.name(), null);
        if (uid == null) {
            uid = UUID.randomUUID().toString().replace("-", "");
            accounts.edit().putString(platform.name(), uid).apply();
        }
        Map<String, String> data = new HashMap<>();
        data.put("uid", uid);
        data.put("openid", uid);
        data.put("accessToken", UUID.randomUUID().toString().replace("-", ""));
        listener.onComplete(platform, 2, data);
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        accounts.edit().remove(platform.name()).apply();
        listener.onComplete(platform, 1, new HashMap<String, String>());
    }
}

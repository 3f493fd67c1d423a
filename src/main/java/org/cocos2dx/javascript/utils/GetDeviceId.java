package org.cocos2dx.javascript.utils;

import android.content.Context;
import android.text.TextUtils;

import com.example.littleGame.utils.LocalStorageHelp;
import com.example.littleGame.utils.UUtils;

import java.util.UUID;

/**
 * A stable id of this device: its ANDROID_ID, or else a random id made once and kept.
 */
public class GetDeviceId {

    public static String getDeviceId(Context context) {
        String androidId = UUtils.getAndroidReal(context);
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        LocalStorageHelp store = LocalStorageHelp.getInstance(context);
        String id = store.getItem("DEVICE_ID");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            store.setItem("DEVICE_ID", id);
        }
        return id;
    }
}

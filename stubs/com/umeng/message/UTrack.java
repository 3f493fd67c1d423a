package com.umeng.message;

import android.util.Log;

import com.umeng.message.entity.UMessage;

/** Stand-in for the Umeng push SDK's UTrack (a push service not rebuilt here): a click is only logged. */
public class UTrack {
    private static final UTrack instance = new UTrack();

    public static UTrack getInstance() {
        return instance;
    }

    public void trackMsgClick(UMessage msg) {
        Log.i("UTrack", "click " + msg.msg_id);
    }
}

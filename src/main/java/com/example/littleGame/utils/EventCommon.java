package com.example.littleGame.utils;

import android.os.Message;

/**
 * Messages handed to the screens.
 */
public class EventCommon {

    public interface HandleMsgListener {
        void handleMsg(Message msg);
    }
}

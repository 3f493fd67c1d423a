package com.xiaomi.gamecenter.sdk;

/** Stand-in for the Xiaomi game-center pay listener (the game center is not rebuilt here). */
public interface OnPayProcessListener {
    void finishPayProcess(int code, String msg);
}

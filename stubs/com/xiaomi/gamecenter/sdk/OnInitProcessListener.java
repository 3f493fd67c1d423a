package com.xiaomi.gamecenter.sdk;

/** Stand-in for the Xiaomi game-center init listener (the game center is not rebuilt here). */
public interface OnInitProcessListener {
    void finishInitProcess(int retCode, String retMsg);
}

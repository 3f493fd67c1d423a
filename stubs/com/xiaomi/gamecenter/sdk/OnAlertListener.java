package com.xiaomi.gamecenter.sdk;

/** Stand-in for the Xiaomi game-center alert listener (the game center is not rebuilt here). */
public interface OnAlertListener {
    void onAlert(int level, String title, String message);
}

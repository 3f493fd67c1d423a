/*
 * Adds play seconds to a running per-game total stored as decimal text. The method is synchronized
 * on the one shared instance, so two concurrent adds can't read the same old total.
 */
package com.example.littleGame.utils;

import android.text.TextUtils;

import com.example.littleGame.model.PersistenceData;

/**
 * Each game's total play time in seconds, kept in the game's store under "GAME_TIME".
 */
public class CountGameTime {

    private static final CountGameTime instance = new CountGameTime();

    public static CountGameTime getInstance() {
        return instance;
    }

    public synchronized void AddGameTime(String appId, long seconds) {
        LocalStorageHelp store = LocalStorageHelp.getInstance(PersistenceData.getInstance().getContext(), appId, "100000");
        if (store == null || TextUtils.isEmpty(appId)) {
            return;
        }
        String time = store.getItem("GAME_TIME");
        // An unset key counts as 0: a stored "120" plus 30 seconds writes "150".
        long total = TextUtils.isEmpty(time) ? 0 : Long.parseLong(time);
        store.setItem("GAME_TIME", String.valueOf(total + seconds));
    }
}

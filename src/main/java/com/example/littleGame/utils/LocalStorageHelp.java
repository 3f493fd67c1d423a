package com.example.littleGame.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Key-value storage like a page's localStorage, kept across restarts in SharedPreferences: one
 * store for the app, and one per game and user.
 */
public class LocalStorageHelp {

    private final SharedPreferences mPreferences;

    private LocalStorageHelp(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    /** The app's store; null without a context. */
    public static LocalStorageHelp getInstance(Context context) {
        return open(context, "LocalStorage");
    }

    /** The store of one game and user. */
    public static LocalStorageHelp getInstance(Context context, String appId, String userId) {
        return open(context, "LocalStorage_" + appId + "_" + userId);
    }

    private static LocalStorageHelp open(Context context, String name) {
        if (context == null) {
            return null;
        }
        return new LocalStorageHelp(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    /** The value, or null when the key is not set. */
    public String getItem(String key) {
        return mPreferences.getString(key, null);
    }

    /** A null value removes the key. */
    public void setItem(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public void removeItem(String key) {
        mPreferences.edit().remove(key).apply();
    }

    public void clear() {
        mPreferences.edit().clear().apply();
    }

    /** The key at index in sorted key order, or null past the end. */
    public String getKey(int index) {
        List<String> keys = new ArrayList<>(mPreferences.getAll().keySet());
        Collections.sort(keys);
        return index >= 0 && index < keys.size() ? keys.get(index) : null;
    }

    public int getLength() {
        return mPreferences.getAll().size();
    }
}

/*
 * Exposes key-value storage to JavaScript in a web view. Each @JavascriptInterface method casts
 * its argument to a JSONObject, reads its "key" (and "value") fields and forwards them to
 * LocalStorageHelp. The plain methods use a store scoped to the current game's app id and user id.
 * The Global methods use a store obtained from the context alone, and getItemBy2dxSql reads from
 * Cocos2dxLocalStorage.
 */
package com.example.littleGame.utils;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.example.littleGame.BaseActivity;
import com.example.littleGame.game.GameUtil;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;
import org.lib.Cocos2dxLocalStorage;

public class JsLocalStorageApi {
    /**
     * The context is held weakly, so this bridge does not keep the activity alive.
     */
    WeakReference<Context> mContextReference;
    public JsLocalStorageApi(Context context) {
        mContextReference = new WeakReference<>(context);
    }

    /**
     * The store is resolved again on each call from the activity's current GameUtil. The context
     * must still be a live BaseActivity.
     */
    public LocalStorageHelp getStorage() {
        GameUtil mGameUtil = ((BaseActivity)mContextReference.get()).getGameUtil();
        return LocalStorageHelp.getInstance(mContextReference.get(), mGameUtil.getAppId(), mGameUtil.getUserId());
    }

    @JavascriptInterface
    public void setItem(Object data) throws JSONException {
        JSONObject json = (JSONObject) data;
        String key = json.getString("key");
        String value = json.getString("value");
        getStorage().setItem(key, value);
    }


    @JavascriptInterface
    public String getItem(Object data) throws JSONException {
        JSONObject json = (JSONObject) data;
        String key = json.getString("key");
        return getStorage().getItem(key);
    }


    @JavascriptInterface
    public void removeItem(Object data) throws JSONException {
        JSONObject json = (JSONObject) data;
        String key = json.getString("key");
        getStorage().removeItem(key);
    }


    @JavascriptInterface
    public void clear(Object data) {
        getStorage().clear();
    }

    @JavascriptInterface
    public String key(Object data) throws JSONException {
        JSONObject json = (JSONObject) data;
        int pos = json.getInt("key");
        return getStorage().getKey(pos);
    }


    @JavascriptInterface
    public int getLength(Object data) {
        return getStorage().getLength();
    }

    @JavascriptInterface
    public void setGlobalItem(Object data) throws JSONException {
        JSONObject json = (JSONObject) data;
        String key = json.getString("key");
        String value = json.getString("value");
        // This store depends only on the context and is shared across games. When no store is
        // returned, the write is skipped.
        LocalStorageHelp store = LocalStorageHelp.getInstance(mContextReference.get());
        if(store != null) {
            store.setItem(key, value);
        }
    }

    @JavascriptInterface
    public String getGlobalItem(Object data) throws JSONException {
        JSONObject json = (JSONObject) data;
        String key = json.getString("key");
        LocalStorageHelp store = LocalStorageHelp.getInstance(mContextReference.get());
        // Returns null when no global store is available.
        if(store != null) {
            return store.getItem(key);
        }
        return null;
    }

    @JavascriptInterface
    public void removeGlobalItem(Object data) throws JSONException {
        JSONObject json = (JSONObject) data;
        String key = json.getString("key");
        LocalStorageHelp store = LocalStorageHelp.getInstance(mContextReference.get());
        if(store != null) {
            store.removeItem(key);
        }
    }

    @JavascriptInterface
    public String getItemBy2dxSql(Object data) throws JSONException {
        JSONObject json = (JSONObject) data;
        String key = json.getString("key");
        return Cocos2dxLocalStorage.getItem(key);
    }

}

/*
 * Landscape mini-game activity that inherits everything from MiniGameLandscape, except that a
 * reused instance registers itself with ActivityStack again.
 */
package com.example.littleGame.game;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.example.littleGame.MiniGameLandscape;

public class MiniGameLandscapeSub2 extends MiniGameLandscape {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("222222233333333333333", "onNewIntent 1111111111 : ");
        // Runs after the parent handles the new intent.
        ActivityStack.getInstance().pushActivity(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}

package com.example.littleGame.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * Hands a game over to the next one (runOtherMiniGameByScene sets the next game's name, scene and
 * extra; the next game reads them once with runExtraInfo), and puts the app's main scripts into
 * unpacked game folders.
 */
public class GoToOtherGameManager {

    /** The scripts every non-H5 game page loads from the app, as GamePackageManager serves them. */
    static final String[] MAIN_JS = {"cocos2d-js-min.js", "injection.js"};

    private static final GoToOtherGameManager instance = new GoToOtherGameManager();

    private String nextGameName = "";
    private String nextGameScene = "";
    private String nextGameExtra = "";

    public static GoToOtherGameManager getInstance() {
        return instance;
    }

    /** Copies each main script the app's assets hold into the game folder gamePath. */
    public void CopyMainJSToGamePath(Context context, String gamePath) {
        for (String name : MAIN_JS) {
            try {
                FileInner.copyToFile(context.getAssets().open(name), new File(gamePath, name));
            } catch (IOException e) {
                // Not in assets: the game brings its own.
            }
        }
    }

    public void setNextGameInfo(String name, String scene, String extra) {
        nextGameName = name;
        nextGameScene = scene;
        nextGameExtra = extra;
    }

    public String getNextGameName() {
        return nextGameName;
    }

    public String getNextGameScene() {
        return nextGameScene;
    }

    public String getNextGameExtra() {
        return nextGameExtra;
    }

    public void clearNextGameInfo() {
        setNextGameInfo("", "", "");
    }
}

/*
 * Runs a package read as a FileTask: it passes args[0] to the package manager given at
 * construction and hands back the text that manager returns as the task's result.
 */
package com.example.littleGame.utils;

import com.example.littleGame.game.GamePackageManager;

import wendu.dsbridge.CompletionHandler;

/**
 * Reads the text of args[0] from the game's .jet package.
 */
public class ReadFileByPackage extends FileTask<String> {

    private final GamePackageManager mPackageManager;

    public ReadFileByPackage(CompletionHandler<String> handler, GamePackageManager packageManager) {
        super(handler);
        mPackageManager = packageManager;
    }

    @Override
    protected String doInBackground(String... args) {
        return mPackageManager.ReadFileByCocosPath(args[0]);
    }
}

package com.example.littleGame.game;

/**
 * Where a game's .jet package lies: bundled in assets as "<appId>.jet", or downloaded to its
 * jet file path.
 */
public enum PACKAGE_TYPE {
    ASSETS_SING_PACKAGE,
    SING_PACKAGE
}

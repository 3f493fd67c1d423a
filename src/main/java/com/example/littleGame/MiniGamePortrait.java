package com.example.littleGame;

/**
 * The portrait game screen: MiniGameLandscape's screen, held in portrait by the manifest.
 */
public class MiniGamePortrait extends MiniGameLandscape {
}

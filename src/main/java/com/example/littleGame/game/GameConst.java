package com.example.littleGame.game;

/**
 * Fixed texts of the game screens. The share board picks title and content by the same index.
 */
public class GameConst {
    public static final String[] SHARE_TITLES = {"一起来玩儿歌小游戏", "宝宝最爱的儿歌游戏"};
    public static final String[] SHARE_CONTENTS = {"边玩边学，快来和我一起玩吧！", "好玩的儿歌小游戏，等你来挑战！"};
}

package com.example.littleGame.model;

/**
 * A game as kept in the "history" and "collect" lists, in the game server's field names.
 * Public fields and a no-argument constructor, so fastjson writes and reads it.
 */
public class GameRealData {
    public String game_name;
    public String real_name;
    public String pic_url;
    public String down_url;
    public String version;
    public String type;

    public GameRealData() {
    }

    public GameRealData(String game_name, String real_name, String pic_url, String down_url, String version, String type) {
        this.game_name = game_name;
        this.real_name = real_name;
        this.pic_url = pic_url;
        this.down_url = down_url;
        this.version = version;
        this.type = type;
    }
}

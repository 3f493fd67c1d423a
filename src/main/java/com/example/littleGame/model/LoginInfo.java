package com.example.littleGame.model;

/**
 * The logged-in user as stored under "login"; read with fastjson.
 */
public class LoginInfo {
    private String openId = "";

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }
}

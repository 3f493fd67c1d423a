package com.example.littleGame.service.myWebSite;

import android.content.Context;

import com.example.littleGame.BaseActivity;
import com.example.littleGame.game.GameUtil;
import com.yanzhenjie.andserver.framework.config.Delegate;
import com.yanzhenjie.andserver.framework.config.WebConfig;
import com.yanzhenjie.andserver.framework.website.StorageWebsite;

/**
 * The local web server's config: serves the folder of the game whose screen started the server
 * (files/games/<appId>/), so that http://localhost:PORT/index.html is the game's index.html.
 */
public class myWebConfig implements WebConfig {

    @Override
    public void onConfig(Context context, Delegate delegate) {
        GameUtil gameUtil = ((BaseActivity) context).getGameUtil();
        delegate.addWebsite(new StorageWebsite(gameUtil.getGameDirPath() + "/" + gameUtil.getAppId()));
    }
}

package com.example.littleGame.service.myWebSite;

import android.content.Context;

import com.example.littleGame.BaseActivity;
import com.example.littleGame.game.GamePackageManager;
import com.example.littleGame.game.GameUtil;
import com.yanzhenjie.andserver.framework.config.Delegate;
import com.yanzhenjie.andserver.framework.config.WebConfig;
import com.yanzhenjie.andserver.framework.website.StorageWebsite;
import com.yanzhenjie.andserver.framework.website.Website;

import java.io.InputStream;

/**
 * The local web server's config: serves the game whose screen started the server, so that
 * http://localhost:PORT/index.html is the game's index.html. A game with a .jet package is served
 * out of the package through GamePackageManager, as the game screens' WriteHandlingWebViewClient
 * does; any other game from its folder files/games/<appId>/.
 */
public class myWebConfig implements WebConfig {

    @Override
    public void onConfig(Context context, Delegate delegate) {
        GameUtil gameUtil = ((BaseActivity) context).getGameUtil();
        final GamePackageManager packageManager = gameUtil.getGamePackageManager();
        if (packageManager.isPackageResouce()) {
            delegate.addWebsite(new Website() {
                @Override
                public boolean intercept(String path) {
                    return open(path) != null;
                }

                @Override
                public InputStream open(String path) {
                    return packageManager.ReadFileByWebUrl(path.substring(1));
                }
            });
        } else {
            delegate.addWebsite(new StorageWebsite(gameUtil.getGameDirPath() + "/" + gameUtil.getAppId()));
        }
    }
}

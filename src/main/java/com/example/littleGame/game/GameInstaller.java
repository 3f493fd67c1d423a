package com.example.littleGame.game;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.utils.FileInner;
import com.example.littleGame.utils.ZipUtils;

import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Installs a game bundled in assets as "<gameId>.zip" into files/games/<gameId>/, again only when
 * the bundled package's md5 differs from the one PersistenceData saved at the last install.
 */
public class GameInstaller {

    public interface InstallHandler {
        void complete();

        void onError(String error);
    }

    /** Works on its own thread and calls back there. */
    public static void install(final Context context, final String gameId, final InstallHandler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String assetName = gameId + ".zip";
                try {
                    if (FileInner.ExitsAsset(context, assetName)) {
                        String md5 = md5(context, assetName);
                        if (PersistenceData.getInstance().isNeedUpdateInstall(context, md5)) {
                            String path = context.getFilesDir().getPath() + "/games/" + gameId + "/";
                            new File(path).mkdirs();
                            try (InputStream is = context.getAssets().open(assetName)) {
                                ZipUtils.unZipByStream(is, path);
                            }
                            PersistenceData.getInstance().saveGameMd5(context, md5);
                        }
                    }
                } catch (Exception e) {
                    Log.e("GameInstaller", "install " + gameId, e);
                    handler.onError(String.valueOf(e));
                    return;
                }
                handler.complete();
            }
        }).start();
    }

    static String md5(Context context, String assetName) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream is = context.getAssets().open(assetName)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = is.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
        }
        return String.format("%032x", new BigInteger(1, digest.digest()));
    }

    /**
     * Puts the app's injection.js into the game's entry page at url (a file) before its first
     * script, once; the script itself lies beside the page (GoToOtherGameManager copies it there,
     * a package's page gets it from the app's assets).
     */
    public static void InjectionJSFile(Activity activity, String url) {
        String html = FileInner.Exists(url) ? FileInner.ReadFile(url, "utf-8") : null;
        if (html == null || html.contains("injection.js") || !FileInner.ExitsAsset(activity, "injection.js")) {
            return;
        }
        int at = html.indexOf("<script");
        at = at < 0 ? html.length() : at;
        FileInner.WriteFile(url, html.substring(0, at) + "<script src=\"injection.js\"></script>" + html.substring(at), "utf-8");
    }
}

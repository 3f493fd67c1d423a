/*
 * Reads game files out of a single .jet package through native packload handles, where the package
 * is either the asset "<appId>.jet" or a file at GameUtil's jet path. Reads fall back to the file
 * system when a path is not in the package. For an instance, the constructor picks the package
 * type (asset first), initFile opens the handle fd, the readers use it, and destory closes it.
 * isHasGameResouce and getPackageScreenDir work without an instance and share only the static
 * checkedPackageType.
 */
package com.example.littleGame.game;

import android.content.Context;
import android.util.Log;

import com.example.littleGame.utils.FileInner;
import com.yypack.packload;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;

public class GamePackageManager {

    static final String TAG = "chromium";
    /**
     * Stays null when neither package exists; isPackageResouce is then false and no handle is
     * opened.
     */
    private PACKAGE_TYPE mPackageType;
    private Context mContext;
    /**
     * Native handle from pInit; values of 0 or less mean failure, and destory resets it to 0.
     */
    long   fd;

    /**
     * Static and shared. It is set by the last isHasGameResouce call and read by
     * getPackageScreenDir, so call them in that order for the same game.
     */
    private static PACKAGE_TYPE   checkedPackageType;

    public boolean isPackageResouce()
    {
        return mPackageType == PACKAGE_TYPE.ASSETS_SING_PACKAGE || mPackageType == PACKAGE_TYPE.SING_PACKAGE;
    }

    /**
     * getPackagePath and the URL helpers dereference this without a null check.
     */
    WeakReference<GameUtil>  gameUtilWeakReference;

    public GamePackageManager(Context context, GameUtil gameUtil)
    {
        mContext = context;
        gameUtilWeakReference  = new WeakReference<>(gameUtil);

        String appId  = gameUtil.getAppId();
        String jetPath = gameUtil.getJetFilePath();

        // An asset package takes precedence over a downloaded one.
        if(FileInner.ExitsAsset(mContext,appId + ".jet"))
        {
            mPackageType = PACKAGE_TYPE.ASSETS_SING_PACKAGE;
        }else if(FileInner.Exists(jetPath))
        {
            mPackageType = PACKAGE_TYPE.SING_PACKAGE;
        }

        initFile();
    }

    public void initFile() {
        if(isPackageResouce()) {
            String packagePath = getPackagePath();
            // Asset packages are opened by their relative asset name through the AssetManager;
            // file packages by their absolute path.
            fd = packload.pInit(mContext.getAssets(), packagePath);
            if (fd <= 0) {
                Log.d("GAME", "GamePackageManager: init error  not  packageFile");
            }
        }
    }

    String  getPackagePath(){

        if (mPackageType ==  PACKAGE_TYPE.ASSETS_SING_PACKAGE){
            return String.format("%s.jet",gameUtilWeakReference.get().getAppId());
       }
       return gameUtilWeakReference.get().getJetFilePath();
    }

    /**
     * Requires non-empty data, so a zero-length entry counts as missing.
     */
    boolean exists(String relativePath) {

       return isPackageResouce() && packload.pReaddata(fd,relativePath).length > 0;
    }

    String indexHtml(){
       return  readFile("test.html");
    }

    /**
     * A path not in the package is read as a file-system path; an entry that exists but is empty
     * returns null.
     */
    String readFile(String relativePath) {

        String ret = null;

        if (packload.pExist(fd, relativePath)) {
            byte[] bytesFile = packload.pReaddata(fd, relativePath);
            if (bytesFile.length > 0) {
                ret = new String(bytesFile, StandardCharsets.UTF_8);
            } else {
                Log.d(TAG, "readFile: " + relativePath + " : NULL!");
            }
        }else {
            ret = FileInner.ReadFile(relativePath,"UTF-8");
        }
        return ret;
    }

    InputStream  readFileStream(String relativePath){

        InputStream ret = null;

        if (packload.pExist(fd, relativePath)) {
            byte[] bytesFile = packload.pReaddata(fd, relativePath);
            if (bytesFile.length > 0) {
                ret = new ByteArrayInputStream(bytesFile);
            } else {
                Log.d(TAG, "readFile: " + relativePath + " : NULL!");
            }
        } else {
            ret = FileInner.ReadFileStream(relativePath);
        }

        return ret;
    }

    public InputStream ReadFileByWebUrl(String urlPath)
    {
        try {

            if (!isPackageResouce()) {
                return null;
            }

            String gameDir = "file://" + gameUtilWeakReference.get().getGameDirPath();
            String  relativePath = urlPath.replace(gameDir + "/","");
            if (relativePath.startsWith(gameUtilWeakReference.get().getAppId() + "/")) {
                relativePath = relativePath.replace(gameUtilWeakReference.get().getAppId() + "/","");
            }

            if (relativePath.equals("cocos2d-js-min.js")) {
               return mContext.getAssets().open(relativePath);
            }

            if (relativePath.equals("injection.js")) {
                return mContext.getAssets().open(relativePath);
            }

            return readFileStream(relativePath);

        } catch (Exception e) {

            e.printStackTrace();
        }
        return null;

    }

    /**
     * Strips the "<gamesDir>/<appId>/" prefix; a path without it reaches readFile unchanged.
     */
    public String ReadFileByCocosPath(String cocos_prePath) {

       String relativePath = cocos_prePath.replace(gameUtilWeakReference.get().getGameDirPath() + "/" + gameUtilWeakReference.get().getAppId() + "/","");
        return readFile(relativePath);
    }

    /**
     * Safe to call repeatedly, because fd is zeroed after closing.
     */
    public  void  destory()
    {
        if (fd > 0) {
            packload.pClose(fd);
            fd = 0;
        }
    }
    /**
     * Same asset-first precedence as the constructor. The static type is reset first, so a miss
     * leaves it null for getPackageScreenDir.
     */
    public static  boolean  isHasGameResouce(Context context, String appId, String jetPath)
    {
        checkedPackageType = null;
        if(FileInner.ExitsAsset(context,appId + ".jet"))
        {
            checkedPackageType = PACKAGE_TYPE.ASSETS_SING_PACKAGE;
        }else if(FileInner.Exists(jetPath))
        {
            checkedPackageType = PACKAGE_TYPE.SING_PACKAGE ;
        }

        return checkedPackageType == null ? false : true;
    }

    /**
     * Opens its own temporary handle, reads test.html, and returns "landscape" when that word
     * occurs after position 0; it returns "" otherwise, including when the open fails. With no
     * checked type, the path stays "" and the pInit result decides.
     */
    public static String getPackageScreenDir(Context context, String appId, String jetFilePath)
    {
        String path = "";
        if (checkedPackageType == PACKAGE_TYPE.ASSETS_SING_PACKAGE){
            path = String.format("%s.jet",appId);
        }
        else if(checkedPackageType == PACKAGE_TYPE.SING_PACKAGE)
        {
            path = jetFilePath;
        }

        long    packageFd = packload.pInit(context.getAssets(), path);
        if (packageFd <= 0) {
            Log.d("GAME", "GamePackageManager: init error  not  packageFile");
            return  "";
        }

        String relativePath  = "test.html";
        String  content;

        byte[] bytesFile = packload.pReaddata(packageFd, relativePath);
        if (bytesFile.length <= 0) {
            Log.d(TAG, "readFile: " + relativePath + " : NULL!");
        }
        content = new String(bytesFile, StandardCharsets.UTF_8);

        int  index = content.indexOf("landscape");
        path = "";
        if (index >0) {
          path = "landscape";
        }

        // Closes only this temporary handle, which is separate from any instance's fd.
        packload.pClose(packageFd);
        return path;
    }
}

/*
 * Measures the app's cache, data and code bytes on a worker thread and hands the three numbers to
 * a listener. A caller sets the listener with setDatasListent, whose return value lets the call
 * chain into init. init captures the listener at the moment it is called, so setting a new one
 * later does not redirect a measurement already running. System storage stats are tried first on
 * Android 8.0 and up, and folder and package-file sizes are the fallback.
 */
package org.cocos2dx.javascript.utils;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.os.storage.StorageManager;
import android.util.Log;

import com.example.littleGame.utils.FileInner;

import java.io.File;

/**
 * The app's storage use: cache, data and code bytes. From StorageStatsManager where it works,
 * else from the sizes of the app's folders and its package file.
 */
public class AppSizeUtils {

    public interface OnBackListent {
        void backData(long cacheSize, long dataSize, long codeSize);
    }

    private static final AppSizeUtils instance = new AppSizeUtils();
    private OnBackListent mListent;

    public static AppSizeUtils getInstance() {
        return instance;
    }

    public AppSizeUtils setDatasListent(OnBackListent listent) {
        mListent = listent;
        return this;
    }

    /** Measures on a background thread and reports to the listener set last. */
    public void init(final Context context) {
        final OnBackListent listent = mListent;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // null means "no stats yet", and it is what sends the code to the fallback below.
                long[] sizes = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    try {
                        StorageStatsManager manager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
                        StorageStats stats = manager.queryStatsForUid(StorageManager.UUID_DEFAULT, Process.myUid());
                        sizes = new long[]{stats.getCacheBytes(), stats.getDataBytes(), stats.getAppBytes()};
                    } catch (Exception e) {
                        Log.w("AppSizeUtils", "no storage stats: " + e);
                    }
                }
                if (sizes == null) {
                    String apk = context.getApplicationInfo().sourceDir;
                    // Cache is the size of the cache folder, data is the size of the folder above
                    // filesDir, and code is the length of the sourceDir file; a null sourceDir
                    // counts as 0.
                    sizes = new long[]{FileInner.getFolderSize(context.getCacheDir()),
                            FileInner.getFolderSize(context.getFilesDir().getParentFile()),
                            apk == null ? 0 : new File(apk).length()};
                }
                // With no listener set, the numbers are measured and then dropped.
                if (listent != null) {
                    listent.backData(sizes[0], sizes[1], sizes[2]);
                }
            }
        }).start();
    }
}

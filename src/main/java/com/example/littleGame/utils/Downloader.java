/*
 * Downloads a URL to disk with OkHttp. It writes first to a sibling ".part" file and renames it
 * over the target only after the read loop ends, so the target name only gets a finished body.
 * addLoadTask runs downloads one at a time on one shared thread, while load gives each its own
 * thread; both end in download, which reports through the handler.
 */
package com.example.littleGame.utils;

import android.os.Handler;
import android.os.Looper;

import com.example.littleGame.model.PersistenceData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import wendu.dsbridge.CompletionHandler;

/**
 * HTTP downloads. With isCache, path is a folder and the file keeps the URL's file name;
 * otherwise path is the file itself. The handler gets the percentage done as float text through
 * setProgressData on the download's thread, then the file name on success or null on failure on
 * the main thread.
 */
public class Downloader {

    private static final OkHttpClient client = new OkHttpClient();
    private static final ExecutorService queue = Executors.newSingleThreadExecutor();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Queued: the downloads run one after another. */
    public static void addLoadTask(final String path, final String url, final CompletionHandler<String> handler, final boolean isCache) {
        queue.execute(new Runnable() {
            @Override
            public void run() {
                download(path, url, handler, isCache);
            }
        });
    }

    /** Starts at once on a thread of its own. */
    public static void load(final String path, final String url, final CompletionHandler<String> handler, final boolean isCache) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(path, url, handler, isCache);
            }
        }).start();
    }

    static void download(String path, String url, CompletionHandler<String> handler, boolean isCache) {
        String urlPath = url.split("[?#]")[0];
        File target = isCache ? new File(path, urlPath.substring(urlPath.lastIndexOf('/') + 1)) : new File(path);
        File part = new File(target.getPath() + ".part");
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code() + " " + url);
            }
            // contentLength is -1 when the server sends no length; then no progress is reported,
            // only the end result.
            long total = body.contentLength();
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int shown = -1;
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    // Progress is sent only when the whole percent changes, so there are at most
                    // 101 calls. With total 1000, reads ending at 5 and 9 bytes both give 0, so
                    // only the first is sent. The text is the exact float: 1234 of 10000 sends
                    // "12.34".
                    if (total > 0 && (int) (done * 100 / total) != shown) {
                        shown = (int) (done * 100 / total);
                        handler.setProgressData(String.valueOf(done * 100f / total));
                    }
                }
            }
            // An old target is removed first, since renameTo may fail onto an existing file.
            target.delete();
            if (!part.renameTo(target)) {
                throw new IOException("can't write " + target);
            }
        } catch (Exception e) {
            // Any failure, whether HTTP, network or disk, drops the partial file, records a
            // failure and completes with null.
            part.delete();
            PersistenceData.getInstance().saveDownLoadFailInfo(1);
            complete(handler, null);
            return;
        }
        complete(handler, target.getName());
    }

    /**
     * Results are posted to the main thread, so the handler's complete runs there even for a
     * background download.
     */
    private static void complete(final CompletionHandler<String> handler, final String fileName) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.complete(fileName);
            }
        });
    }
}

package com.example.littleGame.utils;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File and asset helpers for the game files. Text read failures give "" (a page without text),
 * stream and write failures null and false; they are logged, not thrown.
 */
public class FileInner {

    private static final String TAG = "FileInner";
    private static final String ASSET_PREFIX = "/android_asset/";

    public static boolean Exists(String path) {
        return path != null && !path.isEmpty() && new File(path).exists();
    }

    /** The file's text, or "" when it can't be read. */
    public static String ReadFile(String path, String encoding) {
        InputStream is = ReadFileStream(path);
        return is == null ? "" : readText(is, encoding);
    }

    public static InputStream ReadFileStream(String path) {
        try {
            return new FileInputStream(path);
        } catch (IOException e) {
            Log.w(TAG, "ReadFileStream: " + path + " " + e.getMessage());
            return null;
        }
    }

    /** Reads an asset; path may start with "/android_asset/". "" when there is no such asset. */
    public static String readAssetFile(Context context, String path) {
        try {
            return readText(context.getAssets().open(assetName(path)), "utf-8");
        } catch (IOException e) {
            Log.w(TAG, "readAssetFile: " + path + " " + e.getMessage());
            return "";
        }
    }

    public static boolean ExitsAsset(Context context, String path) {
        try {
            context.getAssets().open(assetName(path)).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static String assetName(String path) {
        return path.startsWith(ASSET_PREFIX) ? path.substring(ASSET_PREFIX.length()) : path;
    }

    /** Writes data to path, creating its folder; false on failure. */
    public static boolean WriteFile(String path, String data, String encoding) {
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            try (OutputStream os = new FileOutputStream(file)) {
                os.write(data.getBytes(encoding == null || encoding.isEmpty() ? "utf-8" : encoding));
            }
            return true;
        } catch (IOException e) {
            Log.w(TAG, "WriteFile: " + path + " " + e.getMessage());
            return false;
        }
    }

    /** True when the folder exists afterwards. */
    public static boolean MakeDir(String path) {
        File dir = new File(path);
        return dir.mkdirs() || dir.isDirectory();
    }

    /** Deletes a file or a whole folder; true when nothing is left. */
    public static boolean DeleteFile(String path) {
        File file = new File(path);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                DeleteFile(child.getPath());
            }
        }
        return file.delete() || !file.exists();
    }

    /** Bytes of a file, or of all files in a folder. */
    public static long getFolderSize(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.isFile() ? file.length() : 0;
        }
        long size = 0;
        for (File child : children) {
            size += getFolderSize(child);
        }
        return size;
    }

    /** Copies the stream into file, creating its folder, and closes the stream. */
    public static void copyToFile(InputStream is, File file) throws IOException {
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (InputStream in = is; OutputStream os = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                os.write(buffer, 0, n);
            }
        }
    }

    private static String readText(InputStream is, String encoding) {
        try (InputStream in = is) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bos.write(buffer, 0, n);
            }
            return bos.toString(encoding == null || encoding.isEmpty() ? "utf-8" : encoding);
        } catch (IOException e) {
            Log.w(TAG, "read: " + e.getMessage());
            return "";
        }
    }
}

// Stand-in for the native game package reader com.yypack.packload (not served): opens a .jet
// package, read here as a zip archive, from the app's assets (an asset name) or from a file
// path, and reads its entries by name through the handle it returns.
package com.yypack;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class packload {
    private static final AtomicLong nextHandle = new AtomicLong(1);
    private static final Map<Long, Map<String, byte[]>> packages = new HashMap<>();

    /** Opens the package; returns its handle, or 0 when it can't be read as a zip archive. */
    public static long pInit(AssetManager assets, String path) {
        if (path == null || path.isEmpty()) {
            return 0;
        }
        Map<String, byte[]> entries = new HashMap<>();
        try (ZipInputStream zip = new ZipInputStream(open(assets, path))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                if (!entry.isDirectory()) {
                    entries.put(entry.getName(), readAll(zip));
                }
            }
        } catch (IOException e) {
            Log.e("packload", "pInit " + path, e);
            return 0;
        }
        if (entries.isEmpty()) {
            return 0;
        }
        long handle = nextHandle.getAndIncrement();
        synchronized (packages) {
            packages.put(handle, entries);
        }
        return handle;
    }

    public static boolean pExist(long handle, String name) {
        return entries(handle).containsKey(name);
    }

    /** The entry's bytes; an empty array when the package or the entry is absent. */
    public static byte[] pReaddata(long handle, String name) {
        byte[] data = entries(handle).get(name);
        return data == null ? new byte[0] : data;
    }

    public static void pClose(long handle) {
        synchronized (packages) {
            packages.remove(handle);
        }
    }

    private static Map<String, byte[]> entries(long handle) {
        synchronized (packages) {
            Map<String, byte[]> entries = packages.get(handle);
            return entries == null ? new HashMap<String, byte[]>() : entries;
        }
    }

    private static InputStream open(AssetManager assets, String path) throws IOException {
        if (new File(path).isFile()) {
            return new FileInputStream(path);
        }
        return assets.open(path);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}

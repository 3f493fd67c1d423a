package com.example.littleGame.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks zip archives.
 */
public class ZipUtils {

    /**
     * Unpacks every entry of the stream under destPath, replacing files there, and closes the
     * stream.
     */
    public static void unZipByStream(InputStream is, String destPath) throws IOException {
        File dest = new File(destPath);
        try (ZipInputStream zis = new ZipInputStream(is)) {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File file = new File(dest, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    FileInner.copyToFile(new NoCloseStream(zis), file);
                }
            }
        }
    }

    /** Lets an entry be copied without closing the archive. */
    private static class NoCloseStream extends java.io.FilterInputStream {
        NoCloseStream(InputStream in) {
            super(in);
        }

        @Override
        public void close() {
        }
    }
}

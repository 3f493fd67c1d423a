package com.example.littleGame.utils;

import java.io.File;
import java.io.FileInputStream;

import wendu.dsbridge.CompletionHandler;

/**
 * Moves the file args[0] to args[1], creating the target folder. The handler gets the new path,
 * or null on failure.
 */
public class RenameFile extends FileTask<String> {

    public RenameFile(CompletionHandler<String> handler) {
        super(handler);
    }

    @Override
    protected String doInBackground(String... args) {
        File src = new File(args[0]);
        File dst = new File(args[1]);
        if (dst.getParentFile() != null) {
            dst.getParentFile().mkdirs();
        }
        if (src.renameTo(dst)) {
            return dst.getPath();
        }
        try {
            FileInner.copyToFile(new FileInputStream(src), dst);
            src.delete();
            return dst.getPath();
        } catch (Exception e) {
            return null;
        }
    }
}

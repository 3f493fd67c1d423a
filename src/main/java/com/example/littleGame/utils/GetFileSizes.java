package com.example.littleGame.utils;

import java.io.File;

import wendu.dsbridge.CompletionHandler;

/**
 * Counts the bytes of the file or folder args[0].
 */
public class GetFileSizes extends FileTask<Long> {

    public GetFileSizes(CompletionHandler<Long> handler) {
        super(handler);
    }

    @Override
    protected Long doInBackground(String... args) {
        return FileInner.getFolderSize(new File(args[0]));
    }
}

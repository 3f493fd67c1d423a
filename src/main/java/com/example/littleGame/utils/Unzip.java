package com.example.littleGame.utils;

import java.io.FileInputStream;

import wendu.dsbridge.CompletionHandler;

/**
 * Unpacks the zip file args[0] into the folder args[1]. The handler gets null on success and the
 * error text on failure.
 */
public class Unzip extends FileTask<String> {

    public Unzip(CompletionHandler<String> handler) {
        super(handler);
    }

    @Override
    protected String doInBackground(String... args) {
        try {
            ZipUtils.unZipByStream(new FileInputStream(args[0]), args[1]);
            return null;
        } catch (Exception e) {
            return String.valueOf(e);
        }
    }
}

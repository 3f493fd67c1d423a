package com.example.littleGame.utils;

import android.content.Context;

import wendu.dsbridge.CompletionHandler;

/**
 * Reads the text of args[0]: a file when one lies there, else an asset. "" when neither is.
 */
public class ReadFile extends FileTask<String> {

    private final Context mContext;

    public ReadFile(CompletionHandler<String> handler, Context context) {
        super(handler);
        mContext = context.getApplicationContext();
    }

    @Override
    protected String doInBackground(String... args) {
        if (FileInner.Exists(args[0])) {
            return FileInner.ReadFile(args[0], "utf-8");
        }
        return FileInner.readAssetFile(mContext, args[0]);
    }
}

package com.example.littleGame.utils;

import android.os.AsyncTask;

import wendu.dsbridge.CompletionHandler;

/**
 * A file job run in the background by execute(args); its result goes to the handler on the UI
 * thread.
 */
abstract class FileTask<T> extends AsyncTask<String, Void, T> {

    private final CompletionHandler<T> mHandler;

    FileTask(CompletionHandler<T> handler) {
        mHandler = handler;
    }

    @Override
    protected void onPostExecute(T result) {
        if (mHandler != null) {
            mHandler.complete(result);
        }
    }
}

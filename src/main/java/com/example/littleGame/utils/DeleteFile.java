package com.example.littleGame.utils;

import wendu.dsbridge.CompletionHandler;

/**
 * Deletes the file or folder args[0]; the handler gets whether nothing is left.
 */
public class DeleteFile extends FileTask<Boolean> {

    public DeleteFile(CompletionHandler<Boolean> handler) {
        super(handler);
    }

    @Override
    protected Boolean doInBackground(String... args) {
        return FileInner.DeleteFile(args[0]);
    }
}

package com.example.littleGame.utils;

import wendu.dsbridge.CompletionHandler;

/**
 * Writes the text args[1] to the file args[0] in the encoding args[2]; the handler gets whether
 * it worked.
 */
public class WriteFile extends FileTask<Boolean> {

    public WriteFile(CompletionHandler<Boolean> handler) {
        super(handler);
    }

    @Override
    protected Boolean doInBackground(String... args) {
        return FileInner.WriteFile(args[0], args[1], args[2]);
    }
}

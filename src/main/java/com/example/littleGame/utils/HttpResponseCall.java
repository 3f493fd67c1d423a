package com.example.littleGame.utils;

/**
 * The answer of a game server request: the body text, or the error.
 */
public interface HttpResponseCall {
    void onResponse(Object data);

    void onError(Exception e);
}

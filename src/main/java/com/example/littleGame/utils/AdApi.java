package com.example.littleGame.utils;

import android.content.Context;

/**
 * The page's "ad" bridge object. No ad SDK is in this build and the page's ad calls name no
 * method here, so it holds nothing beyond its constructor.
 */
public class AdApi {

    public AdApi(Context context, Object listener) {
    }
}

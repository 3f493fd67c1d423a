package com.umeng.socialize.media;

import android.content.Context;

/** Stand-in for the Umeng share SDK's image media (a service not rebuilt here): keeps the image's url or path. */
public class UMImage {
    private final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return String.valueOf(url);
    }
}

// Stand-in for okhttputils' OkHttpUtils (com.zhy.http.okhttp, not served): builds requests that
// run on the served okhttp3 client.
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.PostStringBuilder;

import okhttp3.OkHttpClient;

public class OkHttpUtils {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static OkHttpClient getOkHttpClient() {
        return CLIENT;
    }

    /** A POST whose body is a string. */
    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }
}

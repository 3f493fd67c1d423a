package com.umeng.umverify.listener;

/** Stand-in for the Umeng one-click sign-in token listener (a sign-in service not rebuilt here). */
public interface UMTokenResultListener {
    void onTokenSuccess(String result);

    void onTokenFailed(String result);
}

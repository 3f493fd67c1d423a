/*
 * Lists the calls a screen must implement for the bridge: webview pause and resume, the logins and
 * pays of several vendors, order checks, a banner ad and a mall. Most calls return nothing
 * directly and answer through a CompletionHandler of String; pauseWebview, resumeWebview,
 * backToGameActivity, showBannerAd and openCommonMall take no handler.
 */
package com.example.littleGame.service;

import com.example.littleGame.model.PayInfo;

import wendu.dsbridge.CompletionHandler;

/**
 * What a screen offers the bridge: logins, pay and the webview's pause and resume.
 */
public interface SDKInterface {
    void pauseWebview();

    void resumeWebview();

    void backToGameActivity();

    void miLogin(CompletionHandler<String> handler);

    void miAutoLogin(CompletionHandler<String> handler);

    void xiaomiPay(String productCode, CompletionHandler<String> handler);

    void huaweiPay(String productName, String productDesc, CompletionHandler<String> handler);

    void huaweiLogin(CompletionHandler<String> handler);

    void huaweiAutoLogin(CompletionHandler<String> handler);

    void huaweiLogout(CompletionHandler<String> handler);

    void checkMissOrders(CompletionHandler<String> handler);

    void notifyOrderOver(String outer_trade_no, CompletionHandler<String> handler);

    void oneClickLogin(CompletionHandler<String> handler);

    void logout(CompletionHandler<String> handler);

    void alipay(String payInfo, CompletionHandler<String> handler);

    /**
     * Unlike alipay and wechatAppPay, which take the order as text, this takes the whole PayInfo.
     */
    void wechatPay(PayInfo payInfo, CompletionHandler<String> handler);

    void wechatAppPay(String orderInfo, CompletionHandler<String> handler);

    void showBannerAd(int adType);

    void openCommonMall();
}

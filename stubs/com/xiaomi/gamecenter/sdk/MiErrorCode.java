package com.xiaomi.gamecenter.sdk;

/**
 * Stand-in for the Xiaomi game-center result codes (the game center is not rebuilt here). The
 * success codes are those the app checks; the others are this stand-in's.
 */
public final class MiErrorCode {
    public static final int MI_XIAOMI_INIT_SUCCESS = -2001;
    public static final int MI_XIAOMI_INIT_FAILURE = -2002;
    public static final int MI_XIAOMI_LOGIN_SUCCESS = -3007;
    public static final int MI_XIAOMI_LOGIN_NOT_INIT = -3008;
    public static final int MI_XIAOMI_PAYMENT_UNPAID = -4005;
    public static final int MI_XIAOMI_PAYMENT_NOT_LOGGED_IN = -4007;
}

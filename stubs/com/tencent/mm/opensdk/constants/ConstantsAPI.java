package com.tencent.mm.opensdk.constants;

/** Stand-in for the WeChat open SDK's command types (WeChat is not rebuilt here). */
public final class ConstantsAPI {
    public static final int COMMAND_PAY_BY_WX = 5;
    public static final int COMMAND_LAUNCH_WX_MINIPROGRAM = 19;
}

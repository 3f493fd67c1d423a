package com.tencent.mm.opensdk.modelbase;

/** Stand-in for the WeChat open SDK's request base (WeChat is not rebuilt here). */
public abstract class BaseReq {
    public abstract int getType();

    public boolean checkArgs() {
        return true;
    }
}

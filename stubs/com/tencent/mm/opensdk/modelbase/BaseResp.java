package com.tencent.mm.opensdk.modelbase;

/** Stand-in for the WeChat open SDK's answer base (WeChat is not rebuilt here). */
public abstract class BaseResp {
    public int errCode;

    public abstract int getType();

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
    }
}

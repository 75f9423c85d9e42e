package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's answer (no registry serves the SDK): the result code (ErrCode)
 * that IWXAPI.handleIntent hands to an IWXAPIEventHandler.
 */
public class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
}

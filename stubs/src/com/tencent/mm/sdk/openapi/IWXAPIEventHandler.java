package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat SDK's answer handler (no registry serves the SDK): gets the answer that
 * IWXAPI.handleIntent finds in the intent WeChat opened the app with.
 */
public interface IWXAPIEventHandler {
    void onResp(BaseResp resp);
}

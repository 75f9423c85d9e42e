package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's request base (no registry serves the SDK), written from this app's
 * callers: what IWXAPI.sendReq takes; the transaction id matches a request with its answer.
 */
public abstract class BaseReq {
    public String transaction;
}

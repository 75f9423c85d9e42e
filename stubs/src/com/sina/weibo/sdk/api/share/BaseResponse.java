package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Weibo SDK's answer to a share (no registry serves the SDK), written from this
 * app's callers: a WBConstants.ErrorCode and a message.
 */
public class BaseResponse {
    public int errCode;
    public String errMsg;
}

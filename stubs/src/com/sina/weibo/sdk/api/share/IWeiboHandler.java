package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Weibo SDK's handler types (no registry serves the SDK), written from this app's
 * callers: Response receives the answer to a share.
 */
public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse baseResponse);
    }
}

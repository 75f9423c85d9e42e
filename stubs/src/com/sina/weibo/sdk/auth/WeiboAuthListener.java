package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Stand-in for the Weibo SDK's sign-in listener (no registry serves the SDK), written from this
 * app's callers.
 */
public interface WeiboAuthListener {
    void onWeiboException(WeiboException exception);

    void onComplete(Bundle bundle);

    void onCancel();
}

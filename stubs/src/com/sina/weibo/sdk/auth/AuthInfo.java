package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * Stand-in for the Weibo SDK's app sign-in details (no registry serves the SDK), written from this
 * app's callers: app key, redirect URL and scope. The stand-in signs nobody in, so they are not
 * kept.
 */
public class AuthInfo {

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}

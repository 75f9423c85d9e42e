package com.sina.weibo.sdk.auth;

import android.os.Bundle;

/**
 * Stand-in for the Weibo SDK's access token (no registry serves the SDK), written from this app's
 * callers: the token string, read from a sign-in result bundle ("access_token").
 */
public class Oauth2AccessToken {
    private final String token;

    public Oauth2AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        return bundle == null ? null : new Oauth2AccessToken(bundle.getString("access_token", ""));
    }
}

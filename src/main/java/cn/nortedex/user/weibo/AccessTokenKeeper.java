/*
 * Keeps one authorisation token in a private preferences file. Only the token string is written,
 * and a read rebuilds an Oauth2AccessToken from that string alone, so no other fields of the token
 * are kept.
 */
package cn.nortedex.user.weibo;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 保存微博授权得到的 token（SharedPreferences），下次网页分享时取用
 */
public class AccessTokenKeeper {

    private static final String PREFERENCES_NAME = "nortedex.share";
    private static final String KEY_ACCESS_TOKEN = "weibo_access_token";

    /**
     * A null token (a failed authorisation) is not kept.
     */
    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        if (token == null) {
            return;
        }
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read right after this already sees the new token.
        getPreferences(context).edit().putString(KEY_ACCESS_TOKEN, token.getToken()).apply();
    }

    /**
     * Null when no token has been kept.
     */
    public static Oauth2AccessToken readAccessToken(Context context) {
        String token = getPreferences(context).getString(KEY_ACCESS_TOKEN, null);
        return token == null ? null : new Oauth2AccessToken(token);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}

package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.constant.WBConstants;

/**
 * Stand-in for the Weibo share SDK (no registry serves it; nothing leaves the machine), written
 * from this app's callers. The IWeiboShareAPI it makes acts as an installed Weibo client: every
 * share request is accepted and, on the main looper, answered ERR_OK ("sent") to the sending
 * activity through handleWeiboResponse when that activity is an IWeiboHandler.Response. No sign-in
 * happens, so the auth listener of the web share is never called.
 */
public class WeiboShareSDK {
    private static final String EXTRA_ERR_CODE = "weibo_resp_err_code";

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return true;
            }

            @Override
            public boolean isWeiboAppInstalled() {
                return true;
            }

            @Override
            public boolean isWeiboAppSupportAPI() {
                // Always true in this stub, unlike the SDK, which answers from the version of the
                // installed Weibo client.
                return true;
            }

            @Override
            public boolean sendRequest(final Activity activity, SendMultiMessageToWeiboRequest request) {
                if (activity instanceof IWeiboHandler.Response) {
                    final Intent answer = new Intent().putExtra(EXTRA_ERR_CODE, WBConstants.ErrorCode.ERR_OK);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            handleWeiboResponse(answer, (IWeiboHandler.Response) activity);
                        }
                    });
                }
                return true;
            }

            @Override
            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo,
                                       String token, WeiboAuthListener authListener) {
                return sendRequest(activity, request);
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                BaseResponse baseResponse = new BaseResponse();
                baseResponse.errCode = intent.getIntExtra(EXTRA_ERR_CODE, WBConstants.ErrorCode.ERR_FAIL);
                response.onResponse(baseResponse);
                return true;
            }
        };
    }
}

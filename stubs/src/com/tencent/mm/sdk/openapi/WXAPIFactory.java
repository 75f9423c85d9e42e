package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * Stand-in for the WeChat SDK (no registry serves it; nothing leaves the machine), written from
 * this app's callers. The IWXAPI it makes acts as an installed WeChat: share requests are accepted
 * and reported as sent. Pay requests are a billing stand-in: WeChat's answer is delivered the way
 * WeChat does it, by opening the app's {@code <package>.wxapi.WXPayEntryActivity} with an intent
 * that handleIntent reads, and the answer is always "not paid" (ERR_USER_CANCEL), except once after
 * a test's own call to {@link #setNextPaymentMadeForTest()}.
 */
public class WXAPIFactory {
    private static final String EXTRA_ERR_CODE = "wxapi_resp_err_code";

    private static boolean nextPaymentMade;

    /** Test hook only: the next pay request is answered as paid. The app never calls it. */
    public static void setNextPaymentMadeForTest() {
        nextPaymentMade = true;
    }

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                return true;
            }

            @Override
            public boolean isWXAppSupportAPI() {
                // Always true in this stub, unlike the SDK, which answers from the version of the
                // installed WeChat app.
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!(req instanceof PayReq)) {
                    return true;
                }
                boolean paid = nextPaymentMade;
                nextPaymentMade = false;
                Context app = context.getApplicationContext();
                Intent answer = new Intent().setClassName(app, app.getPackageName() + ".wxapi.WXPayEntryActivity")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra(EXTRA_ERR_CODE, paid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL);
                try {
                    app.startActivity(answer);
                    return true;
                } catch (RuntimeException e) {
                    return false;
                }
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                BaseResp resp = new BaseResp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
                handler.onResp(resp);
                return true;
            }
        };
    }
}

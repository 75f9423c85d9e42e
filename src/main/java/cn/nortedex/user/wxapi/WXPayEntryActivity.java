/*
 * Hands the intent that opened the screen to the SDK, which reports the payment result through
 * onResp. The result is then rebroadcast inside the app and the screen closes.
 */
package cn.nortedex.user.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.nortedex.user.constants.BroadCast;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调界面：微信付款后打开它，它把结果以 "we_chat_pay_success" 广播（isSuccess）
 * 告诉等待中的支付界面，然后关闭
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When handleIntent returns false, the screen closes at once instead of staying open with
        // nothing to show.
        if (!WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID").handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        // setPackage keeps the broadcast inside this app.
        Intent intent = new Intent(BroadCast.WE_CHAT_PAY_SUCCESS).setPackage(getPackageName());
        sendBroadcast(intent.putExtra("isSuccess", resp.errCode == BaseResp.ErrCode.ERR_OK));
        finish();
    }
}

package cn.nortedex.user.modules.main.task.wxpay;

import android.app.Activity;
import android.os.Handler;

import cn.nortedex.user.modules.main.model.Order;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付：把订单作为预支付单交给微信，然后通知 handler，支付界面随即等待
 * "we_chat_pay_success" 广播（由微信回调界面发出，带 isSuccess）
 */
public class GetPrepayIdTask {

    private Activity activity;
    private Order order;
    private Handler handler;

    public GetPrepayIdTask(Activity activity, Order order, Handler handler) {
        this.activity = activity;
        this.order = order;
        this.handler = handler;
    }

    /**
     * The backend has no prepay call, so the order's sid stands as the prepay id. The handler is
     * told right after the request goes to WeChat, before WeChat answers.
     */
    public void execute() {
        IWXAPI wxApi = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");
        // The app id is registered before sendReq so that WeChat accepts the request.
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        PayReq req = new PayReq();
        req.appId = "YOUR_WECHAT_APP_ID";
        req.prepayId = order.sid;
        req.packageValue = "Sign=WXPay";
        // The nonce differs on each call; the timestamp is in seconds, e.g. 1700000000123 ms
        // becomes 1700000000.
        req.nonceStr = String.valueOf(System.nanoTime());
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        // This lets the answer be matched to this order's code.
        req.transaction = order.code;
        wxApi.sendReq(req);
        handler.sendEmptyMessage(0);
    }
}

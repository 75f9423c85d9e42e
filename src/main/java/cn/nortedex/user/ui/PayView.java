/*
 * Payment-method picker offering Alipay and WeChat Pay as two rows that behave like radio buttons.
 * Tapping a row or its checkbox checks that method and clears the other. pay then starts the
 * matching task on the enclosing activity. The WeChat row is hidden when WeChat is missing or
 * cannot handle its API.
 */
package cn.nortedex.user.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import cn.nortedex.user.R;
import cn.nortedex.user.modules.main.model.Order;
import cn.nortedex.user.modules.main.task.alipay.AliPayTask;
import cn.nortedex.user.modules.main.task.wxpay.GetPrepayIdTask;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class PayView extends LinearLayout {

    private Context context;

    private CheckBox aliCb;
    private CheckBox weChatCb;

    public PayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        initView();
    }

    public PayView(Context context) {
        super(context);
        this.context = context;

        initView();
    }

    private void initView() {
        // Inflated with no parent and then added, so the root's XML layout parameters are not
        // applied.
        View view = LayoutInflater.from(context).inflate(R.layout.include_pay_type, null);

        aliCb = (CheckBox) view.findViewById(R.id.cb_ali);
        weChatCb = (CheckBox) view.findViewById(R.id.cb_wechat);

        // listener is a field initializer, which runs before the constructor body, so it is
        // already set when initView runs.
        view.findViewById(R.id.layout_alipay).setOnClickListener(listener);
        view.findViewById(R.id.layout_wechat).setOnClickListener(listener);
        aliCb.setOnClickListener(listener);
        weChatCb.setOnClickListener(listener);

        addView(view);

        // Runs after addView because it looks up the WeChat row through this view's own
        // findViewById.
        hideWeChatIfNotInstalled();
    }

    private void hideWeChatIfNotInstalled() {
        try {
            IWXAPI wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
            if (!wxApi.isWXAppInstalled() || !wxApi.isWXAppSupportAPI()) {
                findViewById(R.id.layout_wechat).setVisibility(GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private OnClickListener listener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cb_ali:
                case R.id.layout_alipay:
                    aliCb.setChecked(true);
                    weChatCb.setChecked(false);
                    break;
                case R.id.cb_wechat:
                case R.id.layout_wechat:
                    aliCb.setChecked(false);
                    weChatCb.setChecked(true);
                    break;
            }
        }
    };

    public void pay(Order order, Handler aliPayHandler, Handler payResultHandler) {
        // Anything but a checked Alipay box goes to WeChat, including the case where neither box
        // is checked.
        if (aliCb.isChecked()) {//支付宝支付
            aliPay(order, aliPayHandler);
        } else {//微信支付
            weChatPay(order, payResultHandler);
        }
    }

    private void weChatPay(Order order, Handler payResultHandler) {
        // Both tasks cast context to Activity, so this view must be created with an activity
        // context.
        GetPrepayIdTask getPrepayId = new GetPrepayIdTask((Activity) context, order, payResultHandler);
        getPrepayId.execute();
    }

    private void aliPay(Order order, Handler aliPayHandler) {
        AliPayTask task = new AliPayTask((Activity) context, order, aliPayHandler);
        task.execute();
    }
}

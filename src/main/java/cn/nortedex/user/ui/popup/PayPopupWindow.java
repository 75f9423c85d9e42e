/*
 * Payment-method popup whose subclasses decide what happens on Alipay, WeChat Pay and cancel. The
 * constructor inflates the pay layout and sets it as content before calling initView. initView
 * hides the WeChat row when the WeChat app is missing or lacks API support. setListener then
 * routes clicks to onClick, which only dispatches to the abstract methods and never dismisses the
 * window itself.
 */
package cn.nortedex.user.ui.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import cn.nortedex.common.base.BasePopupWindow;
import cn.nortedex.user.R;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public abstract class PayPopupWindow extends BasePopupWindow {

    public PayPopupWindow(Context context) {
        super(context);

        //解析获取布局
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(context.getApplicationContext().LAYOUT_INFLATER_SERVICE);
        View contentView = layoutInflater.inflate(R.layout.layout_popupwindow_pay, null);
        // Set before initView and setListener, since both look up views of this layout.
        this.setContentView(contentView);

        initView();
        setListener();
    }

    @Override
    protected void initView() {
        // 是否安装微信
        try {
            IWXAPI wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
            if (!wxApi.isWXAppInstalled() || !wxApi.isWXAppSupportAPI()) {
                // 只可以使用支付宝
                findViewById(R.id.layout_wechat).setVisibility(View.GONE);
                // The Alipay row takes the selector background as the only remaining option.
                findViewById(R.id.layout_alipay).setBackgroundResource(R.drawable.custom_selector_shape);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.initView();
    }

    private void setListener() {
        findViewById(R.id.layout_wechat).setOnClickListener(this);
        findViewById(R.id.layout_alipay).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.layout_pay_all).setOnClickListener(this);
        // pop_layout has no case in onClick, so its clicks do nothing.
        findViewById(R.id.pop_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_cancel:
                onCancel();
                break;
            case R.id.layout_alipay:
                aliPay();
                break;
            case R.id.layout_wechat:
                weChatPay();
                break;
            // Taps on layout_pay_all are handled like the cancel button.
            case R.id.layout_pay_all:
                onCancel();
                break;
        }
    }

    public abstract void aliPay();

    public abstract void weChatPay();

    public abstract void onCancel();
}

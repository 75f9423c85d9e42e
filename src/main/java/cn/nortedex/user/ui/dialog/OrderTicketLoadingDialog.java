/*
 * Themed dialog from a fixed layout; only its text line can change.
 */
package cn.nortedex.user.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import cn.nortedex.user.R;

/**
 * 订单发送中对话框：转圈加一行说明文字
 */
public class OrderTicketLoadingDialog extends Dialog {

    private TextView textTv;

    public OrderTicketLoadingDialog(Activity activity) {
        super(activity, R.style.DialogTheme);
        setContentView(R.layout.dialog_order_ticket_loading);
        textTv = (TextView) findViewById(R.id.tv_loading_text);
    }

    /**
     * Works any time after construction, since the view is looked up once in the constructor.
     */
    public void setText(String text) {
        textTv.setText(text);
    }
}

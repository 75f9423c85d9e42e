/*
 * Shows an order confirmation with the ticket price, the quantity and an optional remark, then
 * reports the user's choice through OrderTicketListener. The constructor stores the values,
 * onCreate inflates the layout and fills the views from them, and the close icon, confirm button
 * and back key each call the listener, when one is set, before the dialog goes away.
 */
package cn.nortedex.user.modules.appointment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.nortedex.user.R;
import cn.nortedex.user.util.StringUtil;

/**
 * 订票提示
 */

public class OrderTicketDialog extends Dialog implements View.OnClickListener {
    private long ticketPrice; // 票面价(分)
    private int ticketQuantity; // 票数
    private String remark; // 备注

    private TextView ticketPriceTv;
    private TextView ticketQuantityTv;
    private TextView remarkTv;

    public OrderTicketDialog(Context context, long ticketPrice, int ticketQuantity, String remark) {
        super(context, R.style.DialogTheme);
        this.ticketPrice = ticketPrice;
        this.ticketQuantity = ticketQuantity;
        this.remark = remark;
        // Blocking outside taps keeps the dialog from closing on a tap that would skip the
        // listener callbacks.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_order_ticket);
        initView();
        setListener();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        ticketPriceTv = (TextView) findViewById(R.id.tv_ticket_price);
        ticketQuantityTv = (TextView) findViewById(R.id.tv_ticket_quantity);
        remarkTv = (TextView) findViewById(R.id.tv_remark);

        ticketPriceTv.setText("票面价：￥" + StringUtil.getPriceString(ticketPrice));
        ticketQuantityTv.setText("数量：×" + ticketQuantity);
        // The remark row is hidden when StringUtil.isNull reports the remark missing, so no bare
        // label shows.
        if (StringUtil.isNull(remark)) {
            remarkTv.setVisibility(View.GONE);
        } else {
            remarkTv.setVisibility(View.VISIBLE);
            remarkTv.setText("备注：" + remark);
        }

    }

    /**
     * 设置监听事件
     */
    private void setListener() {
        findViewById(R.id.iv_close_dialog).setOnClickListener(this);
        findViewById(R.id.btn_sure).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close_dialog:
                // The listener is optional; with none set the dialog still dismisses.
                if (orderTicketListener != null) {
                    orderTicketListener.onCancel();
                }
                dismiss();
                break;
            case R.id.btn_sure:
                if (orderTicketListener != null) {
                    orderTicketListener.onSure();
                }
                dismiss();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back counts as cancel, and super.onBackPressed then closes the dialog.
        if (orderTicketListener != null) {
            orderTicketListener.onCancel();
        }
        super.onBackPressed();
    }

    /**
     * 监听确认与取消事件
     */
    public interface OrderTicketListener {
        public void onSure();

        public void onCancel();
    }

    /**
     * Read at click time, so it may be set any time before the user taps.
     */
    private OrderTicketListener orderTicketListener;

    public void setOrderTicketListener(OrderTicketListener orderTicketListener) {
        this.orderTicketListener = orderTicketListener;
    }

}

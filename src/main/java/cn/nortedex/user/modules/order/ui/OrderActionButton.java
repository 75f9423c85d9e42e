/*
 * Maps an order action to a Chinese button label, and hides the button for any action it has no
 * label for.
 */
package cn.nortedex.user.modules.order.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import cn.nortedex.user.modules.main.model.Order;

/**
 * 订单按钮
 */
public class OrderActionButton extends Button {

    public OrderActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOrderAction(Order.OrderAction orderAction) {
        setButtonText(orderAction);
    }

    private void setButtonText(Order.OrderAction orderAction) {
        // Shown first so a reused button hidden for an earlier action reappears; the default
        // branch hides it again, and a null action throws when switched on.
        setVisibility(VISIBLE);
        switch (orderAction) {
            case BIDDING:
                setText("选择报价");
                break;
            case CANCEL:
                setText("取消订单");
                break;
            case PAY:
                setText("立即支付");
                break;
            case RECEIVE:
                setText("确认收货");
                break;
            case COMMENT:
                setText("立即评价");
                break;
            default:
                setVisibility(GONE);
                break;
        }
    }
}

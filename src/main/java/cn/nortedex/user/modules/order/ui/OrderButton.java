/*
 * A button whose background selector and text colors are chosen once, at construction, from its
 * view id.
 */
package cn.nortedex.user.modules.order.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import cn.nortedex.user.R;

/** 订单控制按钮*/
public class OrderButton extends Button {

    public OrderButton(Context context) {
        super(context);
        initView();
    }

    public OrderButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public OrderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Ids from XML are already set here, since the View constructor applies android:id; the
        // context-only constructor has no id yet, so it takes the default style, and a later setId
        // does not restyle.
        switch (getId()) {
            case R.id.btn_receive:
            case R.id.btn_comment:
                setBackgroundResource(R.drawable.selector_order_button);
                setTextColor(getResources().getColorStateList(R.color.white));
                break;
            default:
                setBackgroundResource(R.drawable.selector_order_button_black);
                setTextColor(getResources().getColorStateList(R.color.selector_cbtn));
        }
    }
}

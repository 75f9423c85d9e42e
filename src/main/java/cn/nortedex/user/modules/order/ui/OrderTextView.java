/*
 * A TextView whose String setter also shows the view for any non-empty text and hides it as GONE
 * for the empty string.
 */
package cn.nortedex.user.modules.order.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/***
 * 订单文字
 */
public class OrderTextView extends TextView {

    private BufferType mBufferType = BufferType.NORMAL;

    public OrderTextView(Context context) {
        super(context);
    }

    public OrderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OrderTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setText(String text) {
        // A null String is not equal to the empty string, so it leaves the view visible.
        if (!"".equals(text)) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
        setText(text, mBufferType);
    }
}

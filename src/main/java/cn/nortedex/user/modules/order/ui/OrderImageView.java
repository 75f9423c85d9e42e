/*
 * An ImageView with the three usual constructors, each passing straight to ImageView; it adds no
 * behavior, so it acts as a plain ImageView.
 */
package cn.nortedex.user.modules.order.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/***
 * 订单图片
 */
public class OrderImageView extends ImageView {

    public OrderImageView(Context context) {
        super(context);
    }

    public OrderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OrderImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

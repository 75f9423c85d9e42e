/*
 * A radio button variant that changes only the layout its base class puts on mLayout.
 */
package cn.nortedex.user.modules.order.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import cn.nortedex.common.ui.CustomRadioButton;

/***
 *座位号按钮
 */
public class SeatRadioButton extends CustomRadioButton {

    public SeatRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initLayoutParams() {
        // mLayout gets wrap-content size centered vertically in its RelativeLayout parent, and the
        // inherited left margin is set to zero.
        RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        imageLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        mLayout.setLayoutParams(imageLayoutParams);
        marginLeft = 0;
    }

}

/*
 * A text tag with a checked state that swaps background drawable and text color together: white
 * text on the base button shape when checked, theme-colored text on the tag box shape when not.
 */
package cn.nortedex.user.modules.order.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.nortedex.user.R;

/***
 * 订单详情评价标签
 */
public class CommentTagTextView extends TextView {

    /**是否选中**/
    private boolean isChecked = true;

    public CommentTagTextView(Context context) {
        super(context);
    }

    public CommentTagTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 外部设置是否选中
     * @param isChecked
     */
    public void setChecked(boolean isChecked) {
        // Restyles only on a real change; since the field starts true, setChecked(true) on a new
        // tag does nothing and its first look comes from the layout.
        if (isChecked != this.isChecked) {
            this.isChecked = isChecked;
            setBackgroundWithCheck();
        }
    }
    /**
     * 外部取得是否选中
     */
    public boolean isChecked() {
        return this.isChecked;
    }

    /**
     * 设置不同的背景、字色
     */
    private void setBackgroundWithCheck() {
        if (isChecked) {
            setBackgroundResource(R.drawable.shape_base_button_normal);
            setTextColor(getResources().getColor(R.color.white));
        }
        else {
            setBackgroundResource(R.drawable.shape_comment_tag_box);
            setTextColor(getResources().getColor(R.color.theme_color));
        }
    }
}

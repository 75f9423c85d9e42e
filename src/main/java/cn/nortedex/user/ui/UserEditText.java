/*
 * Sets this module's edit style and theme cursor color before running the shared clearable edit
 * text's initParams, and exposes the inner EditText to callers.
 */
package cn.nortedex.user.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import cn.nortedex.common.ui.CleanAbleEditText;
import cn.nortedex.user.R;

public class UserEditText extends CleanAbleEditText {


    public UserEditText(Context context) {
        super(context);
    }

    public UserEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initParams() {
        baseStyle = R.style.BaseEditStyle;
        cursorColor = getResources().getColor(R.color.theme_color);
        super.initParams();
    }

    /**
     * Returns the inherited editText field, so callers can reach the inner EditText directly.
     */
    public EditText getEditText() {
        return editText;
    }

}

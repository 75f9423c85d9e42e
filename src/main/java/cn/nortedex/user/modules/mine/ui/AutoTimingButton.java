/*
 * Extends TimeCountButton with helpers that zero the inherited remaining-time counter and put back
 * the default label text.
 */
package cn.nortedex.user.modules.mine.ui;

import android.content.Context;
import android.util.AttributeSet;

import cn.nortedex.common.ui.TimeCountButton;

public class AutoTimingButton extends TimeCountButton {


    public AutoTimingButton(Context ctx, int maxTime) {
        super(ctx,maxTime);
    }

    public AutoTimingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Has the same effect as reset(): both set the inherited lastTime counter to 0.
     */
    public void setLast() {
        lastTime = 0;
    }

    public void reset() {
        this.lastTime = 0;
    }


    /**
     * Writes the fixed default label into the inherited text field.
     */
    public void resetText() {
        this.text = "发送验证码";
    }
}

/*
 * A clickable RelativeLayout that draws a radio-style row: a horizontal LinearLayout with a state
 * icon and a label, centred vertically and set in by marginLeft. The label and the starting
 * checked state come from the standard android:text and android:checked layout attributes. A click
 * checks the button when clicking is enabled and reports it to a single listener. A click never
 * unchecks the button, so clearing the other buttons is up to the listener. The icon shows
 * disabled, checked or normal.
 */
package cn.nortedex.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.nortedex.common.R;
import cn.nortedex.common.util.DisplayUtil;

/**
 * 自定义单选框：左侧选中图标加文字，放在 CustomRadioGroup 中使用
 */
public class CustomRadioButton extends RelativeLayout {

    /**
     * Attributes are looked up in the android namespace, so the button reads the usual
     * android:text and android:checked from XML.
     */
    private static final String NAME_SPACE = "http://schemas.android.com/apk/res/android";

    /**
     * 图标和文字所在的布局
     */
    protected LinearLayout mLayout;
    /**
     * Left margin of mLayout in pixels, 15 dp unless a subclass changes it in initLayoutParams
     * before it is applied.
     */
    protected int marginLeft;

    private ImageView checkImage;
    private TextView textView;
    private boolean checked;
    private boolean clickEnable = true;
    private IOnCheckChangedListener listener;

    public CustomRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        marginLeft = DisplayUtil.dip2px(context, 15);
        mLayout = new LinearLayout(context);
        mLayout.setOrientation(LinearLayout.HORIZONTAL);
        mLayout.setGravity(Gravity.CENTER_VERTICAL);
        checkImage = new ImageView(context);
        textView = new TextView(context);
        // A string resource reference wins; otherwise the literal attribute value is used, which
        // is null when android:text is absent.
        int textRes = attrs.getAttributeResourceValue(NAME_SPACE, "text", 0);
        textView.setText(textRes != 0 ? context.getString(textRes) : attrs.getAttributeValue(NAME_SPACE, "text"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setTextColor(getResources().getColor(R.color.black));
        textView.setPadding(DisplayUtil.dip2px(context, 6), 0, 0, 0);
        mLayout.addView(checkImage);
        mLayout.addView(textView);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        mLayout.setLayoutParams(params);
        // It runs after mLayout gets its params and before the margin is applied and the layout
        // added. Because it is called from this constructor, a subclass's own field initializers
        // have not run yet.
        initLayoutParams();
        ((LayoutParams) mLayout.getLayoutParams()).leftMargin = marginLeft;
        addView(mLayout);
        setClickable(true);
        // The flag is set directly rather than through setChecked, so no listener is notified;
        // none could be registered yet anyway.
        checked = attrs.getAttributeBooleanValue(NAME_SPACE, "checked", false);
        refreshCheckImage();
    }

    /**
     * 子类可重写以调整 mLayout 的布局参数和 marginLeft
     */
    protected void initLayoutParams() {
    }

    @Override
    public boolean performClick() {
        // When clicking is disabled the state is kept, but the click still reaches super, so any
        // OnClickListener still runs.
        if (clickEnable) {
            setChecked(true);
        }
        return super.performClick();
    }

    /**
     * 选中时通知监听者（包括代码设置），取消选中时不通知
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        refreshCheckImage();
        if (checked && listener != null) {
            listener.onCheckChanged(this);
        }
    }

    public String getText() {
        return textView.getText().toString();
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * This only affects clicks and the icon; setChecked from code still works while clicking is
     * disabled.
     */
    public void setClickEnable(boolean clickEnable) {
        this.clickEnable = clickEnable;
        refreshCheckImage();
    }

    public void setOnCheckChangedListener(IOnCheckChangedListener listener) {
        this.listener = listener;
    }

    private void refreshCheckImage() {
        // Disabled takes precedence over checked, so a checked but disabled button shows the
        // disabled icon.
        checkImage.setImageResource(!clickEnable ? R.drawable.radio_disabled
                : checked ? R.drawable.radio_checked : R.drawable.radio_normal);
    }

    public interface IOnCheckChangedListener {
        void onCheckChanged(CustomRadioButton checkedButton);
    }
}

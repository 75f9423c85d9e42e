/*
 * Makes CustomRadioButton children act as one choice. addView sets the group as each button's
 * check listener and adds the button to a list; onViewRemoved drops it from that list. When a
 * button reports a check, the group unchecks every other button in the list and passes the checked
 * button's id to its own listener.
 */
package cn.nortedex.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义单选组件
 */
public class CustomRadioGroup extends LinearLayout implements CustomRadioButton.IOnCheckChangedListener {

    /**
     * Only direct children added through addView are tracked, until they are removed; buttons
     * nested deeper are never registered.
     */
    private List<CustomRadioButton> buttons = new ArrayList<>();//所有单选框
    private IOnCheckChangedListener mListener;

    public CustomRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Any View can be added, but only CustomRadioButton instances get the listener and join
        // the list.
        if (child instanceof CustomRadioButton) {
            CustomRadioButton button = (CustomRadioButton) child;
            button.setOnCheckChangedListener(this);
            buttons.add(button);
        }
        super.addView(child, index, params);
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        // For a child that is not in the list, remove finds nothing and the list stays the same.
        buttons.remove(child);
    }

    @Override
    public void onCheckChanged(CustomRadioButton checkedButton) {
        // Buttons are handled in the order they were added. For example, with A, B and C where B
        // reports the check, A is unchecked, the listener gets B's id, and only then is C
        // unchecked.
        for (CustomRadioButton button : buttons) {
            if (checkedButton != button) {
                button.setChecked(false);
            } else if (mListener != null) {
                mListener.onCheckedChanged(this, button.getId());
            }
        }
    }

    /***
     * 设置单选框监听
     *
     * @param listener 监听
     */
    public void setOnCheckedChangeListener(IOnCheckChangedListener listener) {
        this.mListener = listener;
    }

    /***
     * 设置是否可点击
     *
     * @param clickEnable 是否可点击
     */
    public void setClickEnable(boolean clickEnable) {
        for (CustomRadioButton button : buttons) {
            button.setClickEnable(clickEnable);
        }
    }

    /***
     * 获取当前选中的单选框
     */
    public CustomRadioButton getCurrentButton() {
        // Returns the first checked button in the order they were added, or null when none is
        // checked.
        for (CustomRadioButton button : buttons) {
            if (button.isChecked()) {
                return button;
            }
        }
        return null;
    }

    /***
     * 获取当前选中的单选框id
     */
    public int getCurrentButtonId() {
        for (CustomRadioButton button : buttons) {
            if (button.isChecked()) {
                return button.getId();
            }
        }
        // Returns 0 when no tracked button is checked.
        return 0;
    }

    public interface IOnCheckChangedListener {
        void onCheckedChanged(CustomRadioGroup group, int checkedId);
    }
}

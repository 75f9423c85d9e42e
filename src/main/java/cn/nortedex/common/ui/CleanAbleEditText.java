/*
 * A LinearLayout that wraps an EditText and adds a small clear button drawn over its right edge.
 * The XML constructor first reads android-namespace attributes into fields in initAttrs, and
 * initParams then builds the EditText and after it the button. So the fields must be filled before
 * initParams runs. The inner EditText's listeners forward to single listener fields set through
 * the public setters. Each text or focus change also calls checkEditor, which shows the button
 * only while the field has focus and is not empty. When imeOptions is NEXT and the text reaches
 * maxLength, focus moves to the linked nextEditText.
 */
package cn.nortedex.common.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.nortedex.common.R;
import cn.nortedex.common.util.DisplayUtil;

import java.lang.reflect.Field;

/**
 * 带清除按钮的输入框
 */
public class CleanAbleEditText extends LinearLayout {

    /**
     * Holds the application context rather than the one passed in, and both inner views are
     * created with it.
     */
    protected Context context;
    private static final String NAME_SPACE = "http://schemas.android.com/apk/res/android";
    /**
     * -1 means unset: initEditText applies baseStyle and cursorColor only when they were changed
     * from -1 before initParams runs.
     */
    protected int baseStyle = -1;
    protected int cursorColor = -1;
    protected boolean isSingleLine = false;

    protected int textRes;
    protected String text;
    protected int textColor = -1;
    protected float textSize;

    protected int hintTextRes;
    protected String hintText;

    protected int gravity;
    protected int inputType;
    protected int imeOptions;

    /**
     * Read only in initClearIcon, so changing it after construction does not restyle the existing
     * button.
     */
    protected int clearIconRes = R.mipmap.camera_deletepic;


    protected EditText editText;
    protected Button clearButton;

    protected View.OnFocusChangeListener onFocusChangeListener;
    protected TextView.OnEditorActionListener onEditorActionListener;
    protected TextWatcher textWatcher;

    /**
     * 0 means no limit, both here and in setMaxLength; it also gates the jump to nextEditText in
     * afterTextChanged.
     */
    protected int maxLength;
    protected CleanAbleEditText nextEditText;


    /**
     * Without attributes, gravity, inputType and imeOptions stay 0. inputType 0 passes the >= 0
     * check and is set as TYPE_NULL, imeOptions 0 is IME_ACTION_UNSPECIFIED, and gravity 0 is
     * NO_GRAVITY.
     */
    public CleanAbleEditText(Context context) {
        super(context);
        this.context = context.getApplicationContext();
        initParams();
    }

    public CleanAbleEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context.getApplicationContext();
        initAttrs(attrs);
        initParams();
    }

    protected void initAttrs(AttributeSet attrs) {
        // Each attribute is looked up by name in the android namespace. When absent, the defaults
        // are IME_ACTION_NONE, not single line, CENTER_VERTICAL, TYPE_CLASS_TEXT and a maxLength
        // of 0.
        imeOptions = attrs.getAttributeIntValue(NAME_SPACE, "imeOptions", EditorInfo.IME_ACTION_NONE);

        isSingleLine = attrs.getAttributeBooleanValue(NAME_SPACE, "singleLine", false);

        // Both the resource id and the raw string are read; initEditText uses the id when it is
        // non-zero and falls back to the string.
        textRes = attrs.getAttributeResourceValue(NAME_SPACE, "text", 0);
        text = attrs.getAttributeValue(NAME_SPACE, "text");

        hintTextRes = attrs.getAttributeResourceValue(NAME_SPACE, "hint", 0);
        hintText = attrs.getAttributeValue(NAME_SPACE, "hint");

        gravity = attrs.getAttributeIntValue(NAME_SPACE, "gravity", Gravity.CENTER_VERTICAL);

        inputType = attrs.getAttributeIntValue(NAME_SPACE, "inputType", InputType.TYPE_CLASS_TEXT);

        maxLength = attrs.getAttributeIntValue(NAME_SPACE, "maxLength", 0);

        String tSize = attrs.getAttributeValue(NAME_SPACE, "textSize");
        if (tSize != null) {
            // A reference comes back as "@" followed by the decimal resource id, so "@123" gives
            // id 123. The dimension in pixels is converted to sp because
            // EditText.setTextSize(float) expects sp.
            if (tSize.contains("@")) {
                int id = Integer.parseInt(tSize.replaceAll("@", ""));
                textSize = DisplayUtil.px2sp(context, getResources().getDimension(id));
            } else if (tSize.contains("sp")) {
                // Only sp literals are parsed, for example "16sp" gives 16.0. Values in dp or px
                // leave textSize at 0, so initEditText applies no size.
                textSize = Float.parseFloat(tSize.replaceAll("sp", ""));
            }
        }

        String tColor = attrs.getAttributeValue(NAME_SPACE, "textColor");
        if (tColor != null) {
            // The "@id" form is resolved as a colour resource, and a literal such as "#FF0000"
            // goes through Color.parseColor. Any other form leaves textColor at -1, and no colour
            // is applied.
            if (tColor.contains("@")) {
                int id = Integer.parseInt(tColor.replaceAll("@", ""));
                textColor = getResources().getColor(id);
            } else if (tColor.contains("#")) {
                textColor = Color.parseColor(tColor);
            }
        }
    }

    /**
     * The EditText is added before the button so the button comes after it in the horizontal
     * layout. The button's negative left margin then pulls it into the right margin the EditText
     * leaves free.
     */
    protected void initParams() {
        initEditText();
        initClearIcon();
    }

    protected void initEditText() {
        editText = new EditText(context);
        // A fully transparent background replaces the EditText's default background drawable.
        editText.setBackgroundColor(Color.parseColor("#00000000"));

        if (baseStyle != -1) {
            editText.setTextAppearance(context, baseStyle);
        }

        if (cursorColor != -1) {
            setCursorDrawableColor(editText, cursorColor);
        }

        if (textRes != 0) {
            editText.setText(textRes);
        } else if (text != null) {
            editText.setText(text);
        }

        if (hintTextRes != 0) {
            editText.setHint(hintTextRes);
        } else if (hintText != null) {
            editText.setHint(hintText);
        }

        // IME_ACTION_NONE is 1, so the XML default still passes this check and is applied.
        if (imeOptions >= 0) {
            editText.setImeOptions(imeOptions);
        }

        if (textSize > 0) {
            editText.setTextSize(textSize);
        }

        if (textColor != -1) {
            editText.setTextColor(textColor);
        }

        // setFilters replaces the EditText's filter list with this single length cap.
        if (maxLength > 0) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }

        editText.setSingleLine(isSingleLine);

        // 设置输入类型，无效时使用普通文本
        if (inputType >= 0) {
            editText.setInputType(inputType);
        } else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        editText.setGravity(gravity);

        // Clears the EditText's default padding, so the text starts at the edges of its own area.
        editText.setPadding(0, 0, 0, 0);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (textWatcher != null) {
                    textWatcher.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (textWatcher != null) {
                    textWatcher.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button's visibility is updated before the caller's watcher runs, so the
                // caller already sees the current state.
                checkEditor();
                if (textWatcher != null) {
                    textWatcher.afterTextChanged(s);
                }

                // For example, with imeOptions NEXT and maxLength 6, typing the sixth character
                // moves focus to nextEditText with the cursor at its end. A maxLength of 0 turns
                // this off.
                if (nextEditText != null && imeOptions == EditorInfo.IME_ACTION_NEXT) {
                    if (maxLength != 0 && maxLength == (editText.getText().toString()).length()) {
                        nextEditText.requestEditorFocus();
                    }
                }
            }
        });

        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                checkEditor();
                if (onFocusChangeListener != null) {
                    // The wrapper is passed as the view, not the inner EditText, so callers get
                    // back the object they registered on.
                    onFocusChangeListener.onFocusChange(CleanAbleEditText.this, hasFocus);
                }
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (onEditorActionListener != null) {
                    return onEditorActionListener.onEditorAction(v, actionId, event);
                }
                // Returning false lets the EditText's default handling of the editor action go
                // ahead.
                return false;
            }
        });

        // The 30dp right margin reserves a strip on the right for the clear button.
        LayoutParams editParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        editParams.rightMargin = DisplayUtil.dip2px(context, 30);
        addView(editText, editParams);
    }

    protected void initClearIcon() {
        clearButton = new Button(context);
        clearButton.setBackgroundResource(clearIconRes);

        clearButton.setVisibility(GONE);

        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editText != null) {
                    editText.setText("");
                    editText.requestFocus();
                }
            }
        });
        // The button is 15dp square. It would start right after the EditText's 30dp margin, at the
        // container's right edge, and the -22.5dp left margin moves it back to span from 22.5dp to
        // 7.5dp short of that edge.
        LayoutParams clearParams = new LayoutParams(DisplayUtil.dip2px(context, 15), DisplayUtil.dip2px(context, 15));
        clearParams.leftMargin = DisplayUtil.dip2px(context, -22.5f);
        clearParams.gravity = Gravity.CENTER_VERTICAL;
        addView(clearButton, clearParams);
    }

    protected void checkEditor() {
        if (clearButton != null) {
            // Both conditions are needed. For example, leaving the field while it still holds text
            // hides the button, and so does clearing the text while focused.
            if (editText.hasFocus() && !(editText.getText().toString().isEmpty())) {
                clearButton.setVisibility(VISIBLE);
            } else {
                clearButton.setVisibility(GONE);
            }
        }
    }

    /**
     * Recolours the text cursor by reading TextView's private cursor resource and swapping two
     * tinted copies into its editor's mCursorDrawable through reflection. Any failure, such as a
     * missing field, is swallowed, and the cursor keeps its default look.
     */
    protected void setCursorDrawableColor(EditText editText, int color) {
        try {
            Field fCursorDrawableRes = TextView.class
                    .getDeclaredField("mCursorDrawableRes");
            fCursorDrawableRes.setAccessible(true);
            int mCursorDrawableRes = fCursorDrawableRes.getInt(editText);
            Field fEditor = TextView.class.getDeclaredField("mEditor");
            fEditor.setAccessible(true);
            Object editor = fEditor.get(editText);
            Class<?> clazz = editor.getClass();
            Field fCursorDrawable = clazz.getDeclaredField("mCursorDrawable");
            fCursorDrawable.setAccessible(true);
            Drawable[] drawables = new Drawable[2];
            drawables[0] = editText.getContext().getResources().getDrawable(mCursorDrawableRes);
            drawables[1] = editText.getContext().getResources().getDrawable(mCursorDrawableRes);
            // SRC_IN keeps the drawable's shape and replaces its pixels with the given colour.
            drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            fCursorDrawable.set(editor, drawables);
        } catch (Throwable ignored) {
        }
    }

    public void setNextEditText(CleanAbleEditText nextEditText) {
        this.nextEditText = nextEditText;
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        this.onFocusChangeListener = onFocusChangeListener;
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener onEditorActionListener) {
        this.onEditorActionListener = onEditorActionListener;
    }

    /**
     * Unlike EditText, only one watcher is kept, and a second call replaces the first.
     */
    public void addTextChangedListener(TextWatcher textWatcher) {
        this.textWatcher = textWatcher;
    }

    /**
     * Goes straight to the inner EditText without updating the imeOptions field. So setting NEXT
     * here does not turn on the jump to nextEditText, which checks that field.
     */
    public void setImeOptions(int imeOptions) {
        editText.setImeOptions(imeOptions);
    }

    public void setSingleLine(boolean isSingleLine) {
        editText.setSingleLine(isSingleLine);
    }

    public void setMaxLines(int maxLines) {
        editText.setMaxLines(maxLines);
    }

    public void setMinLines(int minLines) {
        editText.setMinLines(minLines);
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public void setText(int text) {
        editText.setText(text);
    }

    public Editable getText() {
        return editText.getText();
    }

    public void setTextSize(float textSize) {
        editText.setTextSize(textSize);
    }

    public void setTextColor(ColorStateList colorStateList) {
        editText.setTextColor(colorStateList);
    }

    public void setTextColor(int color) {
        editText.setTextColor(color);
    }

    public void setHint(String hintText) {
        editText.setHint(hintText);
    }

    @Override
    public void setGravity(int gravity) {
        this.gravity = gravity;
        if (editText != null) {
            editText.setGravity(gravity);
        }
    }

    public void setFocusAble(boolean enable) {
        this.setFocusable(enable);
        editText.setFocusable(enable);
    }

    public void requestEditorFocus() {
        editText.requestFocus();
        // Puts the cursor after the last character, for example at position 3 for "abc".
        editText.setSelection(editText.getText().toString().length());
    }

    @Override
    public void clearFocus() {
        // The inner EditText is cleared first because it, not the wrapper, holds the actual focus.
        editText.clearFocus();
        super.clearFocus();
    }

    public void setEnable(boolean enable) {
        // Only the two inner views change state; the layout itself keeps its own enabled flag.
        editText.setEnabled(enable);
        clearButton.setEnabled(enable);
    }

    public boolean isEnable() {
        return editText.isEnabled();
    }

    /**
     * As on the XML path, 0 means no limit. It also replaces any other filters.
     */
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        editText.setFilters(maxLength > 0 ? new InputFilter[]{new InputFilter.LengthFilter(maxLength)} : new InputFilter[0]);
    }

    public void setSelection(int start) {
        editText.setSelection(start);
    }

    public int getMaxLength() {
        return maxLength;
    }
}

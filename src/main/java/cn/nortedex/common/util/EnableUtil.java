/*
 * Enables a button only while every tracked text field holds some non-whitespace text. Fields can
 * be plain EditTexts, TextViews or CleanAbleEditTexts, and each is kept in its own list. A single
 * TextWatcher is attached to each field and runs doCheck after every text change. doCheck scans
 * all three lists through checkTexts and pushes the result to the button only when it differs from
 * the last value it set.
 */
package cn.nortedex.common.util;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.nortedex.common.ui.CleanAbleEditText;

import java.util.ArrayList;
import java.util.List;

public class EnableUtil {

    private Activity context;
    private Button mLockButton;
    private List<EditText> mEditors;
    private List<TextView> mTexts;
    /**
     * This mirrors the last state pushed to the button. It starts as null, so the first check
     * always sets the button.
     */
    private Boolean clickable = null;
    private List<CleanAbleEditText> mCleanAbleEditors;


    /**
     * The Activity is needed only by addView to look up views by id. Instances built with the
     * other constructors have no context for that lookup.
     */
    public EnableUtil(Activity context, Button btn) {
        this.context = context;
        this.mLockButton = btn;
        mEditors = new ArrayList<>();
        mTexts = new ArrayList<>();
    }

    public EnableUtil(Button btn) {
        this.mLockButton = btn;
        mEditors = new ArrayList<>();
        mTexts = new ArrayList<>();
    }

    /**
     * Uses the caller's list as given and attaches the watcher to each entry. mTexts is left null
     * until addTextView or addView creates it. No check runs here, so the button keeps its current
     * state until the first text change.
     */
    public EnableUtil(List<EditText> editors, Button btn) {
        this.mEditors = editors;
        this.mLockButton = btn;
        setListener();
    }

    public void addEditText(EditText editText) {
        // A field that is already tracked only gets the watcher attached again and is not added to
        // the list twice. Either way, the check then runs at once.
        if (mEditors.indexOf(editText) > -1) {
            editText.addTextChangedListener(mWatcher);
        } else {
            mEditors.add(editText);
            editText.addTextChangedListener(mWatcher);
        }
        doCheck();
    }

    public void addEditText(CleanAbleEditText editText) {
        if (mCleanAbleEditors == null) {
            mCleanAbleEditors = new ArrayList<>();
        }
        // Unlike the EditText overload, this one runs no check, so the button reflects the new
        // field only on the next text change or check.
        if (mCleanAbleEditors.indexOf(editText) > -1) {
            editText.addTextChangedListener(mWatcher);
        } else {
            mCleanAbleEditors.add(editText);
            editText.addTextChangedListener(mWatcher);
        }
    }

    public void addTextView(TextView textView) {
        if (mTexts == null) {
            mTexts = new ArrayList<>();
        }
        if (mTexts.indexOf(textView) > -1) {
            textView.addTextChangedListener(mWatcher);
        } else {
            mTexts.add(textView);
            textView.addTextChangedListener(mWatcher);
        }
    }

    public void addView(int resId) {
        if (mTexts == null) {
            mTexts = new ArrayList<>();
        }

        // The view is added without a duplicate test and is cast to TextView, so the id must refer
        // to a TextView in the Activity's layout.
        TextView tx = (TextView) context.findViewById(resId);
        mTexts.add(tx);
        tx.addTextChangedListener(mWatcher);
    }

    public void removeEditor(EditText editText) {
        editText.removeTextChangedListener(mWatcher);
        if (mEditors.indexOf(editText) > -1) {
            editText.removeTextChangedListener(mWatcher);
            mEditors.remove(editText);
        }
        // Rechecking after removal lets the button become enabled when the removed field was the
        // only empty one.
        doCheck();
    }

    private TextWatcher mWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            doCheck();
        }
    };

    private void setListener() {
        for (EditText edt : mEditors) {
            edt.addTextChangedListener(mWatcher);
        }
    }

    private void doCheck() {
        boolean b = checkTexts();
        // After the first check, setEnabled is called only when the result flips, which keeps
        // typing from repeatedly touching the button.
        if (clickable == null || clickable != b) {
            mLockButton.setEnabled(b);
            clickable = b;
        }
    }

    private boolean checkTexts() {
        // Whitespace-only text counts as empty, and the first empty field ends the scan with
        // false. With nothing tracked, the result is true and the button is enabled.
        for (EditText edt : mEditors) {
            if (edt.getText().toString().trim().isEmpty()) {
                return false;
            }
        }
        if (mTexts != null) {
            for (TextView txt : mTexts) {
                if (txt.getText().toString().trim().isEmpty()) {
                    return false;
                }
            }
        }

        if (mCleanAbleEditors != null) {
            for (CleanAbleEditText cleanAbleEditText : mCleanAbleEditors) {
                if (cleanAbleEditText.getText().toString().trim().isEmpty()) {
                    return false;
                }
            }
        }
        return true;
    }
}

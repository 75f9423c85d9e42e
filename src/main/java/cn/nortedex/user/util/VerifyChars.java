/*
 * Turns every edit of the field into a yes-or-no report: after each change the trimmed text is
 * checked by VerifyUtils.verifyNewName, and the answer goes to the listener that was set.
 */
package cn.nortedex.user.util;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches a nickname field and reports after each change whether the text is a valid nickname.
 */
public class VerifyChars implements TextWatcher {

    public interface verifyCharListener {
        void verified(boolean isValid);
    }

    private verifyCharListener listener;

    public void setVerifyCharListener(verifyCharListener listener) {
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // With no listener set, edits are not checked at all.
        if (listener != null) {
            listener.verified(VerifyUtils.verifyNewName(s.toString().trim()));
        }
    }
}

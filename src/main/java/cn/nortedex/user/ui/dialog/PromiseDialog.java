/*
 * Themed dialog from a fixed layout showing one message, either a given string or the default
 * promise_show string resource, with a single button that dismisses it.
 */
package cn.nortedex.user.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.nortedex.user.R;

/**
 * 承诺说明对话框：首次进入某些界面时显示一次，点按钮关闭
 */
public class PromiseDialog extends Dialog {

    /**
     * Shows the default promise, the one of the show detail screen.
     */
    public PromiseDialog(Context context) {
        this(context, context.getResources().getString(R.string.promise_show));
    }

    public PromiseDialog(Context context, String message) {
        super(context, R.style.DialogTheme);
        setContentView(R.layout.dialog_promise);
        ((TextView) findViewById(R.id.tv_promise)).setText(message);
        // Dismissing is the button's only action; nothing is reported back to the caller.
        findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}

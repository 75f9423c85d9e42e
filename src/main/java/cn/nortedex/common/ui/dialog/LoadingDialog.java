/*
 * A dialog with the app's dialog theme and loading layout; a touch outside does not dismiss it,
 * but back can still cancel it.
 */
package cn.nortedex.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;

import cn.nortedex.common.R;

/**
 * 加载中对话框
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context, R.style.DialogTheme);
		setContentView(R.layout.dialog_loading);
		setCanceledOnTouchOutside(false);
	}
}

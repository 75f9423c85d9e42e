/*
 * Shows a Toast, short by default.
 */
package cn.nortedex.common.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 提示
 */
public class ToastUtil {

	public static void showToast(Context context, String message) {
		showToast(context, message, Toast.LENGTH_SHORT);
	}

	public static void showToast(Context context, String message, int duration) {
		// The duration is passed straight to Toast.makeText, as LENGTH_SHORT or LENGTH_LONG.
		Toast.makeText(context, message, duration).show();
	}
}

/*
 * Launches system screens from any context.
 */
package cn.nortedex.common.util.aes;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 系统功能调用
 */
public class SystemUtils {

	/**
	 * 打开拨号界面；context 可能是 Application，所以新开任务
	 */
	public static void call(Context context, String phone) {
		// ACTION_DIAL only fills the number into the dialer and the user still places the call, so
		// no call permission is needed.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
